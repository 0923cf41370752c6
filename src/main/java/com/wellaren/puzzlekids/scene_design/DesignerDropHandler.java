/*
 * Turns sticker gestures into scene changes for SceneDesignerActivity; each event plays a click
 * unless music is off. A drop copies the active sticker's drawable, angle, size, position and flip
 * onto the design canvas as a fixed piece. Both drop and delete then remove the sticker's view
 * from the scene layout and clear the active sticker.
 */
package com.wellaren.puzzlekids.scene_design;

import android.util.Log;

import com.wellaren.puzzlekids.R;

/**
 * Handles drop of view to draw
 */
class DesignerDropHandler implements StickerView.StickerListener {
    final SceneDesignerActivity activity;

    DesignerDropHandler(SceneDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFlip() {
        if (!activity.musicOff) activity.soundPlayer.play(R.raw.click);
    }

    @Override
    public void onDropped(int stickerIndex) {
        if (!activity.musicOff) activity.soundPlayer.play(R.raw.click);

        // Reads activeSticker before it is set to null below, so this call must stay first.
        activity.drawingView.addPiece(
                activity.activeSticker.getDrawableId(),
                activity.activeSticker.getCurrentAngle(),
                activity.activeSticker.getSize(),
                activity.activeSticker.getPoints(),
                activity.activeSticker.flipped
                );
        activity.sceneLayout.performClick();
        activity.sceneLayout.removeViewAt(stickerIndex);
        activity.activeSticker = null;

        Log.d("dsds", "onDrop1 called");
    }

    @Override
    public void onDeleted(int stickerIndex) { // removes the deleted sticker's view from the scene
        if (!activity.musicOff) {
            activity.soundPlayer.play(R.raw.click);
        }
        // stickerIndex must be the sticker view's child index in sceneLayout.
        activity.sceneLayout.removeViewAt(stickerIndex);
        activity.activeSticker = null;
    }
}
