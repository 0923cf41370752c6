/*
 * Forwards any click to DifferenceActivity.onNextClicked, handing over the preview, lock icon and
 * play button captured at construction together with the clicked view, so one activity method
 * serves each view this listener is attached to.
 */
package com.wellaren.puzzlekids.difference_game;

import android.view.View;
import android.widget.ImageView;

public final class DifferenceClickListener implements View.OnClickListener {

    private DifferenceActivity activity;
    private ImageView preview, lockIcon, playButton;

    public DifferenceClickListener(DifferenceActivity activity, ImageView preview, ImageView lockIcon, ImageView playButton) {
        this.activity = activity;
        this.preview = preview;
        this.lockIcon = lockIcon;
        this.playButton = playButton;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.onNextClicked(preview, lockIcon, playButton, v);
    }
}
