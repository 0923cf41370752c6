package com.wellaren.puzzlekids;

import android.widget.ImageView;

/**
 * Holds one memory card's view together with its x and y place on the board.
 */
public class PuzzlePiece {
	public int x;
    public int y;
	public ImageView view;
	
	public PuzzlePiece(ImageView view, int x, int y) {
		super();
		this.x = x;
        this.y=y;
		this.view = view;
	}
	



}
