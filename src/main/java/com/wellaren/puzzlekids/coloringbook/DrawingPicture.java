package com.wellaren.puzzlekids.coloringbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * PENDING: the coloring canvas (issue 7 completes it).
 */
public class DrawingPicture extends View {
    boolean paintEnabled = true;
    Bitmap pictureBitmap;
    Bitmap canvasBitmap;

    public DrawingPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setupCanvas() {
    }

    void setPathColor(int color) {
    }

    void setPattern(String name) {
    }

    void addSticker(int drawableId) {
    }

    void clearCanvas() {
    }
}
