/*
 * Mutable integer x and y pair for positions of pieces and stickers.
 */
package com.wellaren.puzzlekids.scene_design;

public class Coordinate {
    int x;
    int y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
