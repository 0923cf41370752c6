package com.wellaren.puzzlekids.scene_design;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * A sticker painted into the scene: its drawable, square box, angle (kept as scale) and flip
 * (kept as selected).
 */
public class StickerSprite {
    int index;
    Coordinate owner;
    int size;
    float scale;
    boolean selected;
    Bitmap bitmap;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerSprite(int drawableId, Coordinate owner, int size) {
        this.index = drawableId;
        this.owner = owner;
        this.size = size;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean contains(int x, int y) {
        return x >= owner.x && x < owner.x + size && y >= owner.y && y < owner.y + size;
    }
}
