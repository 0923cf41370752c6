/*
 * Holds what is needed to paint one sticker: its drawable id, the top-left corner and side of its
 * square box, a rotation angle, a flip flag, the decoded bitmap and a smoothing paint. contains()
 * hit-tests taps against the box.
 */
package com.wellaren.puzzlekids.scene_design;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * A sticker painted into the scene: its drawable, square box, angle and flip.
 */
public class StickerSprite {
    int drawableId;
    Coordinate position;
    /**
     * Side of the square box, in the same units as position.
     */
    int size;
    float angle;
    boolean flipped;
    Bitmap bitmap;
    /**
     * Anti-aliasing and bitmap filtering smooth the bitmap when it is scaled or rotated.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerSprite(int drawableId, Coordinate position, int size) {
        this.drawableId = drawableId;
        this.position = position;
        this.size = size;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Half-open test on the box without rotation. With a corner at (10, 20) and size 50, x from 10
     * to 59 hits and x = 60 misses.
     */
    public boolean contains(int x, int y) {
        return x >= position.x && x < position.x + size && y >= position.y && y < position.y + size;
    }
}
