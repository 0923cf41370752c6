/*
 * Turns a horizontal SeekBar on its side: measuring and sizing swap width and height so the base
 * class lays its track along this view's height, and onDraw rotates the canvas to match. Touch
 * maps the finger's y back onto progress, and setProgress runs onSizeChanged again after each
 * change.
 */
package com.wellaren.puzzlekids.coloringbook;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar turned on its side: the top is 100, the bottom 0.
 */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class sees this view's height as its width, which is the length of the track.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured with the specs swapped, then the result swapped back, so the view's height
        // becomes the bar's length.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height turns the base track, drawn left to
        // right, into one running bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * Moving the finger up raises the progress; the change reaches the listener through setProgress.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // y is flipped: with max 100 on a 200 px tall bar, a touch at y 50 gives 100 - 25 =
            // 75.
            int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
            // Clamped because a held finger can move above or below the view.
            setProgress(Math.max(0, Math.min(getMax(), progress)));
        }
        return true;
    }
}
