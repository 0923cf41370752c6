/*
 * An image view for one jigsaw piece that carries its own size, target position and movability
 * flag. Once it has a drawable it measures to pieceWidth by pieceHeight, ignoring the parent's
 * constraints.
 */
package com.wellaren.puzzlekids;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class PuzzlePieceView extends AppCompatImageView {

    public int pieceWidth, pieceHeight;
    public boolean isMovable = true;
    /**
     * Left and top margins that PieceTouchListener snaps the piece to when it is dropped near
     * them.
     */
    public int targetLeft, targetTop;


    public PuzzlePieceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            setMeasuredDimension(pieceWidth, pieceHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
