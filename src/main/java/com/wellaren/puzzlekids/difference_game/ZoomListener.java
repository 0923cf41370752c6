package com.wellaren.puzzlekids.difference_game;

public interface ZoomListener {
    void onZoomChanged(float scale, float dx, float dy, boolean touching);
    /**
     * x and y are view-local; ZoomLayout always passes isAllowed as true.
     */
    void onTap(float x, float y, boolean isAllowed);
}
