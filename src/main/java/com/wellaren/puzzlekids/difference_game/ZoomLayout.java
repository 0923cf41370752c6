/*
 * Turns touches on this FrameLayout into a pinch scale between 1 and 4 and a pan offset, and
 * reports them through ZoomListener.onZoomChanged rather than transforming any view itself. One
 * finger drags only once zoomed in, a second finger switches to zoom mode, and the
 * ScaleGestureDetector feeds onScale after the switch has updated the mode. Every event then
 * clamps the offsets against the first three children's sizes, so the layout needs at least three
 * children before touches arrive. A lift with no movement inside the bounds is reported through
 * onTap.
 */
package com.wellaren.puzzlekids.difference_game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * NONE ignores single-finger moves, DRAG pans while zoomed, and ZOOM marks a multi-finger
     * pinch; any mode other than NONE is reported as touching.
     */
    public enum TouchMode {
        NONE
        , DRAG
        , ZOOM
        ;
    }

    public ZoomListener zoomListener;

    private TouchMode touchMode = TouchMode.NONE;

    /**
     * Current zoom, kept within 1 to 4 by onScale; resetZoom returns it to 1.
     */
    private float scale = 1.0f;
    /**
     * Previous factor seen by onScale; 0 means none, which lets the next factor apply
     * unconditionally.
     */
    private float lastScaleFactor = 0f;
    /**
     * Touch point minus the saved offset at ACTION_DOWN, so subtracting it from a later position
     * yields the saved offset plus the finger's movement.
     */
    private float dragStartX = 0f;
    private float dragStartY = 0f;
    /**
     * Live pan offset reported to the listener, kept between minus the first child's size times
     * (scale - 1) and 0.
     */
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * Offset at the last ACTION_UP, used as the starting point for the next drag.
     */
    private float savedTranslateX = 0f;
    private float savedTranslateY = 0f;
    /**
     * Clamped against the second and third children's sizes the same way as the main offset.
     */
    private float secondX = 0f;
    private float secondY = 0f;
    private float thirdX = 0f;
    private float thirdY = 0f;

    public ZoomLayout(final Context context) {
        super(context);
        initTouch(context);
    }

    public ZoomLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initTouch(context);
    }

    public ZoomLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouch(context);
    }

    /**
     * Cleared on each ACTION_DOWN and set by a drag or a second finger; a lift while it is false
     * may count as a tap.
     */
    boolean hasMoved = false;

    private void initTouch(final Context context) {
        setOnTouchListener(new OnTouchListener() {
            private final ScaleGestureDetector scaleGestureDetector =
                    new ScaleGestureDetector(context, ZoomLayout.this);

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        Log.i("ZoomLayout", "DOWN");

                        // Dragging starts only when zoomed in. With a saved offset of -50 and a
                        // touch at x 200, dragStartX is 250; moving to x 230 then makes translateX
                        // -20.
                        if (scale > 1f) {
                            touchMode = TouchMode.DRAG;
                            dragStartX = event.getX() - savedTranslateX;
                            dragStartY = event.getY() - savedTranslateY;
                        }

                        hasMoved = false;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger ends any drag and rules out a tap for the rest of this
                        // gesture.
                        if(event.getPointerCount() > 1) {
                            touchMode = TouchMode.ZOOM;
                            hasMoved = true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        // At scale 1 no drag mode was entered, so finger movement neither pans nor
                        // sets hasMoved, and the lift can still report a tap.
                        if (event.getPointerCount() == 1 && touchMode == TouchMode.DRAG) {
                            translateX = event.getX() - dragStartX;
                            translateY = event.getY() - dragStartY;
                            hasMoved = true;
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        Log.i("ZoomLayout", "UP");
                        touchMode = TouchMode.NONE;

                        // Keeps the offset so the next ACTION_DOWN resumes the drag from here.
                        savedTranslateX = translateX;
                        savedTranslateY = translateY;

                        // A tap must come from a single pointer that never moved, and must lie
                        // strictly inside the view.
                        if (!hasMoved && event.getPointerCount() == 1) {
                            if (event.getX() < v.getWidth() && event.getY() < v.getHeight() && event.getX() > 0 && event.getY() > 0) {
                                if (zoomListener != null) {
                                    zoomListener.onTap(event.getX(), event.getY(), true);
                                }
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers leaves zoom without resuming a drag, since
                        // DRAG is only entered on ACTION_DOWN.
                        touchMode = TouchMode.NONE;
                        break;

                    default:
                        break;
                }

                // Runs after the switch, so onScale sees the updated mode, and its changes to
                // scale and offset are clamped just below in the same event.
                scaleGestureDetector.onTouchEvent(event);

                if (touchMode == TouchMode.ZOOM && event.getPointerCount() > 1) {
                    // Keeps the parent from taking over the gesture while this layout handles it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float maxDx = getFirstChild().getWidth() * (scale - 1);

                    float maxDy = (getFirstChild().getHeight()) * (scale - 1);
                    float maxSecondDx = getSecondChild().getWidth() * (scale - 1);
                    float maxSecondDy = (getSecondChild().getHeight()) * (scale - 1);
                    float maxThirdDx = getThirdChild().getWidth() * (scale - 1);
                    float maxThirdDy = (getThirdChild().getHeight()) * (scale - 1);
                    // Clamps each offset to [-size * (scale - 1), 0]. With a 1000 px child at
                    // scale 2, -1200 becomes -1000 and 30 becomes 0; at scale 1 every offset is
                    // forced to 0.
                    translateX = Math.min(Math.max(translateX, -maxDx), 0);
                    translateY = Math.min(Math.max(translateY, -maxDy), 0);
                    secondX = Math.min(Math.max(secondX, -maxSecondDx), 0);
                    secondY = Math.min(Math.max(secondY, -maxSecondDy), 0);
                    thirdX = Math.min(Math.max(thirdX, -maxThirdDx), 0);
                    thirdY = Math.min(Math.max(thirdY, -maxThirdDy), 0);
                    Log.i("ZoomLayout", "Width: " + getFirstChild().getWidth() + ", scale " + scale + ", dx " + translateX + ", max " + maxDx);
                    applyTransform();
                } else {
                    // The same clamp runs for all other events, so drag offsets are bounded before
                    // they are reported.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float maxDx = getFirstChild().getWidth() * (scale - 1);
                    float maxDy = (getFirstChild().getHeight()) * (scale - 1);
                    float maxSecondDx = getSecondChild().getWidth() * (scale - 1);
                    float maxSecondDy = (getSecondChild().getHeight()) * (scale - 1);
                    float maxThirdDx = getThirdChild().getWidth() * (scale - 1);
                    float maxThirdDy = (getThirdChild().getHeight()) * (scale - 1);
                    translateX = Math.min(Math.max(translateX, -maxDx), 0);
                    translateY = Math.min(Math.max(translateY, -maxDy), 0);
                    secondX = Math.min(Math.max(secondX, -maxSecondDx), 0);
                    secondY = Math.min(Math.max(secondY, -maxSecondDy), 0);
                    thirdX = Math.min(Math.max(thirdX, -maxThirdDx), 0);
                    thirdY = Math.min(Math.max(thirdY, -maxThirdDy), 0);
                    Log.i("ZoomLayout", "Width: " + getFirstChild().getWidth() + ", scale " + scale + ", dx " + translateX + ", max " + maxDx);
                    applyTransform();

                }
                return true;
            }
        });

    }

    private View getFirstChild() {
        return getChildAt(0);
    }

    private View getSecondChild() { return getChildAt(1);}

    private View getThirdChild() { return getChildAt(2);}

    /**
     * Reports the current scale and offset, with touching true while in DRAG or ZOOM; nothing
     * happens when no listener is set.
     */
    public void applyTransform() {
        if (zoomListener != null) {
            boolean touching = touchMode != TouchMode.NONE;
            zoomListener.onZoomChanged(scale, translateX, translateY, touching);
        }
    }

    /**
     * Resets only when a listener is set; with none, scale and offset stay unchanged. The reset is
     * reported with touching true.
     */
    public void resetZoom() {
        if (zoomListener != null) {
            scale = 1.0f;
            translateX = 0f;
            translateY = 0f;
            zoomListener.onZoomChanged(1f, 0f, 0f, true);
        }
    }

    @Override
    public boolean onScale(final ScaleGestureDetector sgd) {
        final float scaleFactor = sgd.getScaleFactor();
        Log.i("ZoomLayout", "onScale(), scaleFactor = " + scaleFactor);

        // A factor is applied when no previous one is recorded or when its sign matches the
        // previous one; otherwise the record is cleared and this event is skipped.
        if (lastScaleFactor == 0
                || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {

            float oldScale = scale;


            scale *= scaleFactor;
            // Clamping to 1..4 happens before the adjusted factor is taken, so at the limits the
            // offset stops moving too.
            scale = Math.max(1, Math.min(scale, 4.0f));
            lastScaleFactor = scaleFactor;

            // The change actually applied after clamping: at scale 4 with factor 1.2 the scale
            // stays 4, this is 1, and the offset is unchanged.
            float adjustedScaleFactor = scale / oldScale;

            Log.d("ZoomLayout", "onScale, adjustedScaleFactor = " + adjustedScaleFactor);

            Log.d("ZoomLayout", "onScale, BEFORE dx/dy = " + translateX + "/" + translateY);

            float focusX = sgd.getFocusX();
            float focusY = sgd.getFocusY();

            Log.d("ZoomLayout", "onScale, focusX/focusY = " + focusX + "/" + focusY);

            // Shifts the offset so the pinch focus stays under the fingers. From scale 1 with
            // factor 1.5, offset 0 and focus x 200, translateX becomes (0 - 200) * 0.5 = -100.
            translateX += (translateX - focusX) * (adjustedScaleFactor - 1);
            translateY += (translateY - focusY) * (adjustedScaleFactor - 1);

            Log.d("ZoomLayout", "onScale, dx/dy = " + translateX + "/" + translateY);
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        // Returning true lets the detector go on to call onScale for this gesture.
        Log.i("ZoomLayout", "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {

        Log.i("ZoomLayout", "onScaleEnd");
    }

}
