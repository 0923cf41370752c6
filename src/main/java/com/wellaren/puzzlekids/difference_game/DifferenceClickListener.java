package com.wellaren.puzzlekids.difference_game;

import android.view.View;
import android.widget.ImageView;

/**
 * Passes each click to the activity's onNextClicked, together with the three image views fixed at
 * construction and the clicked view last.
 */
public final class DifferenceClickListener implements View.OnClickListener {

    private DifferenceActivity activity;
    private ImageView imageOne, imageTwo, imageThree;

    public DifferenceClickListener(DifferenceActivity activity, ImageView imageOne, ImageView imageTwo, ImageView imageThree) {
        this.activity = activity;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.onNextClicked(imageOne, imageTwo, imageThree, v);
    }
}
