package com.wellaren.puzzlekids;

import android.widget.ImageView;

/**
 * Holds one puzzle piece's view together with its index and slot numbers.
 */
public class PuzzlePiece {
	public int index;
    public int slot;
	public ImageView view;
	
	public PuzzlePiece(ImageView view, int index, int slot) {
		super();
		this.index = index;
        this.slot=slot;
		this.view = view;
	}
	



}
