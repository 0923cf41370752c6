package com.wellaren.puzzlekids.difference_game;

public interface ZoomListener {
    /**
     * ZoomLayout passes its touching flag as final_change.
     */
    void onZoomChanged(float scale, float dx, float dy, boolean final_change);
    /**
     * x and y are view-local; ZoomLayout always passes tapTest as true.
     */
    void onTap(float x, float y, boolean tapTest);
}
