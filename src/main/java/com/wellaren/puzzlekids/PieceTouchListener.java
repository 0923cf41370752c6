/*
 * Lets the player drag a jigsaw piece and snaps it into its slot when it is released close enough.
 * ACTION_DOWN records the offset between the finger's raw position and the piece's margins.
 * ACTION_MOVE turns that offset into new margins, clamped to the screen width and to a bottom
 * limit. ACTION_UP compares the margins with the piece's target. A snapped piece is locked and
 * moved behind the others, and 300 ms later the activity is asked whether the puzzle is solved.
 */
package com.wellaren.puzzlekids;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class PieceTouchListener implements View.OnTouchListener {

    /**
     * Set on ACTION_DOWN and read on each ACTION_MOVE, so a move always uses the offsets from the
     * latest press.
     */
    private float touchOffsetX, touchOffsetY;
    int maxTop, screenWidth;

    private JigsawPuzzleActivity activity;

    public PieceTouchListener(JigsawPuzzleActivity puzzleActivity) {

        activity = puzzleActivity;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // For a screen 1920 px tall, maxTop is round(192 * 8.2) = round(1574.4) = 1574.
        int screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // pieces may not be dragged below 82% of the screen height
        maxTop = Math.round((screenHeight / 10f) * 8.2f);

    }

    /**
     * The 50 ms duration overrides whatever duration the animation resource declares.
     */
    private void playBounceAnimation(View imageView) {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.bounce_low);
        anim.setDuration(50);
        imageView.startAnimation(anim);
    }

    /**
     * Keeps the piece's bottom edge above maxTop. With maxTop 1574 and pieceHeight 300, a margin
     * of 1400 becomes 1274, 1000 stays, and -20 becomes 0. A piece taller than maxTop gets a
     * negative margin from the last line.
     */
    public int clampTopMargin(int topMargin, PuzzlePieceView piece) {

        if (topMargin < 0) {
            return 0;
        }
        if (topMargin + piece.pieceHeight < maxTop) {
            return topMargin;
        }
        return maxTop - piece.pieceHeight;

    }

    /**
     * Removes every child of the piece's container, not only this piece.
     */
    public void clearParent(View imageView) {

        ViewGroup parent = (ViewGroup) imageView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

    }

    /**
     * Index 0 is drawn first, so re-adding the view there puts it beneath its siblings. The bounce
     * starts before the view is moved.
     */
    public void moveViewToBack(View imageView) {

        playBounceAnimation(imageView);

        ViewGroup parent = (ViewGroup) imageView.getParent();
        if (parent != null) {
            parent.removeView(imageView);
            Log.e("ADDDD", "ADDDDDDDD");
            parent.addView(imageView, 0);
        }

    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {

        final float x = event.getRawX();
        final float y = event.getRawY();

        // Snap tolerance is a tenth of the view's diagonal. For a 300 by 400 view this is 500 / 10
        // = 50 px.
        double snapDistance = Math.sqrt(Math.pow(view.getWidth(), 2) + Math.pow(view.getHeight(), 2)) / 10;

        final PuzzlePieceView piece = (PuzzlePieceView) view;

        // Placed pieces still consume the event, so they cannot be dragged again.
        if (!piece.isMovable) {
            return true;
        }

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Masking strips the pointer-index bits, so the action is compared on its type alone.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                touchOffsetX = x - lParams.leftMargin;
                touchOffsetY = y - lParams.topMargin;
                // to bring to top anytime view selected.
                piece.bringToFront();

                break;

            case MotionEvent.ACTION_MOVE:

                // Subtracting the saved offset keeps the point that was grabbed under the finger.
                lParams.leftMargin = (int) (x - touchOffsetX);
                lParams.topMargin = (int) (y - touchOffsetY);
                lParams.topMargin = clampTopMargin(lParams.topMargin, piece);

                // The right edge is clamped first, then the left margin is held at 1 or more. A
                // piece wider than the screen therefore ends at margin 1.
                if (lParams.leftMargin > (screenWidth - piece.pieceWidth)) {
                    lParams.leftMargin = (screenWidth - piece.pieceWidth);
                }
                if (lParams.leftMargin < 1) {
                    lParams.leftMargin = 1;
                }

                Log.d("TouchListener", piece.pieceWidth + " margin left " + lParams.leftMargin + " margin top " + lParams.topMargin + " X " + x + " Y " + y);

                view.setLayoutParams(lParams);
                break;

            case MotionEvent.ACTION_UP:

                // Both axes must be within tolerance, so the snap zone is a square. With target
                // (100, 200), a drop at (140, 230) and a tolerance of 50, the piece snaps.
                int xDiff = StrictMath.abs(piece.targetLeft - lParams.leftMargin);
                int yDiff = StrictMath.abs(piece.targetTop - lParams.topMargin);

                if (xDiff <= snapDistance && yDiff <= snapDistance) {

                    lParams.leftMargin = piece.targetLeft;
                    lParams.topMargin = piece.targetTop;
                    piece.setLayoutParams(lParams);
                    // Once isMovable is cleared, the early return above ignores all later touches
                    // on this piece.
                    piece.isMovable = false;

                    // Send the placed piece to the bottom so loose pieces stay above it
                    moveViewToBack(piece);

                    // The Handler uses the current thread's looper, which is the UI thread here.
                    // If onPuzzleSolved returns true, the piece's whole container is emptied.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.onPuzzleSolved()) {
                                clearParent(piece);
                            }
                        }
                    }, 300);
                }
                break;
        }
        // Returning true on every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this listener.
        return true;
    }


}
