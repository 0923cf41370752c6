package com.wellaren.puzzlekids.scene_design;

/**
 * Hands a piece lifted from the canvas back to the designer, which turns it into an editable
 * sticker again.
 */
class SceneDesignerForwarder implements DesignCanvasView.PieceLiftListener {
    final SceneDesignerActivity activity;

    SceneDesignerForwarder(SceneDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPieceLifted(int drawableId, int width, Coordinate point, float angle, boolean flipped) {
        activity.restoreSticker(drawableId, width, point, angle, flipped);
    }
}
