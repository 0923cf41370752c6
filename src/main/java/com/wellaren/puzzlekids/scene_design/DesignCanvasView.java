/*
 * Draws a background drawable with a stack of fixed pieces on top, and lets a tap lift the topmost
 * piece under the finger back out. addPiece decodes a resource, scales it to a square bitmap and
 * appends a StickerSprite, so later pieces draw over earlier ones. onDraw sizes the background on
 * the first draw that has a size, then draws each piece through one shared matrix that translates,
 * rotates and optionally mirrors it. onTouchEvent walks the list from the end, hands the hit
 * piece's settings to the PieceLiftListener and removes the piece from the canvas.
 */
package com.wellaren.puzzlekids.scene_design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class DesignCanvasView extends View {
    /**
     * Pieces in drawing order: the last one is drawn on top and is the first one tested on touch.
     */
    private ArrayList<StickerSprite> pieces = new ArrayList<>();
    private PieceLiftListener listener;

    int width = 0;
    int height = 0;

    Context context;
    Drawable drawable;
    /**
     * Shared by every piece in onDraw; setTranslate resets it before each piece, so no transform
     * carries over from one piece to the next.
     */
    Matrix matrix = new Matrix();

    /**
     * Null until the first draw with a size; once set it is not recomputed, so the background
     * keeps the size it had at that draw.
     */
    Rect bounds = null;

    public DesignCanvasView(Context context, int width, int backgroundId) {
        super(context);
        this.context = context;
        // Loads the background through loadDrawable, which also stores it in the field.
        drawable = loadDrawable(backgroundId);
        new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public DesignCanvasView(Context context, int width, Drawable drawable) {
        super(context);
        this.context = context;
        this.drawable = drawable;
        new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Replaces the background as well as returning it, but does not redraw the view.
     */
    public Drawable loadDrawable(int resourceId) {
        drawable = ContextCompat.getDrawable(context, resourceId);
        return drawable;
    }

    // Adds a new piece to the set of pieces currently arranged on the canvas
    public void addPiece
    (
            int drawableId,
            float angle,
            int width,
            Coordinate point,
            boolean flipped
    ) {
        // A zero resource id is ignored: no piece is added and nothing is redrawn.
        if(drawableId == 0) return;

        Log.d("dsds", "drawable: " + drawableId);
        Log.d("dsds", "rotation: " + angle);
        Log.d("dsds", "size: " + width);
        Log.d("dsds", "point.x: " + point.x);

        Bitmap b = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap bNew;

        // Scales to a width by width square whatever the source's aspect ratio, so a 200x100 image
        // becomes 120x120 for a width of 120.
        bNew = Bitmap.createScaledBitmap(b, width, width, false);
        if (bNew != b) b.recycle(); // Dispose original bitmap unless scaling returned it
        StickerSprite piece = new StickerSprite(drawableId, point, width);
        piece.setAngle(angle);
        piece.setBitmap(bNew);
        piece.setFlipped(flipped);
        // Appending puts the new piece on top of every earlier one.
        pieces.add(piece);
        Log.d("dsds", "size: " + pieces.size());
        invalidate();
    }


    // Passes the picked-up piece's information to the PieceLiftListener
    public void dispatchPieceLifted
    (
            int drawableId,
            int width,
            Coordinate point,
            float angle,
            boolean flipped
    ) {
        // Without a listener the lifted piece's settings are dropped; the listener receives the
        // piece's own Coordinate object, not a new one.
        if (listener != null) {
            listener.onPieceLifted(drawableId, width, point, angle, flipped);
        }
    }

    // A simple interface to allow the canvas view to communicate with whatever is listening
    // for pieces picked up from it.
    public interface PieceLiftListener {
        void onPieceLifted
        (
                int drawableId,
                int width,
                Coordinate point,
                float angle,
                boolean flipped
        );
    }

    public void setListener(PieceLiftListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();

        // Skips drawing until the view has a size; a size of zero in only one direction still
        // draws.
        if (width == 0 && height == 0 ) return;
        if(bounds == null) {
            bounds = new Rect(0, 0, width, height);
            drawable.setBounds(bounds);
        }

        drawable.draw(canvas);

        for (int p = 0; p < pieces.size(); p++) {
            StickerSprite piece = pieces.get(p);
            // Move to the piece's top-left, then rotate about its centre. Position (100, 50) with
            // size 80 gives a pivot of (140, 90).
            matrix.setTranslate(piece.position.x, piece.position.y);

            // Rotating by the negated angle and then mirroring about the centre equals mirroring
            // first and then rotating by the angle, so flipped pieces turn the same way on screen
            // as unflipped ones.
            if(piece.flipped) {
                matrix.postRotate(-piece.angle, piece.position.x + piece.size / 2,piece.position.y + piece.size / 2);
                matrix.postScale(-1, 1, piece.position.x + piece.size / 2,piece.position.y + piece.size / 2);
            } else {
                matrix.postRotate(piece.angle, piece.position.x + piece.size / 2,piece.position.y + piece.size / 2);
                matrix.postScale(1, 1, piece.position.x + piece.size / 2,piece.position.y + piece.size / 2);

            }

            canvas.drawBitmap(piece.bitmap, matrix, piece.paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Masking strips the pointer index bits so only the action kind is compared; pointer down
        // and up for extra fingers fall to the default branch.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Searches from the topmost piece downward, so a tap on overlapping pieces lifts
                // only the one drawn last.
                int index = pieces.size() - 1;
                while (index >= 0) {
                    StickerSprite piece = pieces.get(index);
                    if (piece.contains((int) x, (int) y)) {
                        dispatchPieceLifted(piece.drawableId, piece.size,
                                piece.position, piece.angle, piece.flipped);
                        // The piece is removed only after its settings have been passed to the
                        // listener.
                        pieces.remove(index);
                        break;
                    }
                    index--;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;

            default:
                // Other actions, such as cancel, are not consumed and cause no redraw.
                return false;
        }
        // Redraws after every down, move and up, whether or not a piece was lifted.
        invalidate();
        return true;
    }

}
