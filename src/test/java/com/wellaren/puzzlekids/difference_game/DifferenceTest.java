/*
 * Robolectric tests of the spot-the-difference game: the level list, finding spots, losing hearts
 * on wrong taps, the end-of-level dialogs, pinch zoom, and the scan that builds hit circles from a
 * colour mask. openLevel fills the shared fields for the level and its two panes. spots holds the
 * circles for the right pane and spots0 their twins for the left pane, and the tap helpers use
 * them. Touches are built by event() with real pointer properties, so two-finger gestures can be
 * dispatched. Hearts and boxes are checked through the drawable resource id recorded by
 * Robolectric's shadow.
 */
package com.wellaren.puzzlekids.difference_game;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.AppRun;
import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.MainActivity;
import com.wellaren.puzzlekids.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DifferenceTest {

    private DifferenceActivity level;
    /**
     * The right pane is the one whose size sets the mask scale and the missPoint grid. The left
     * pane is tapped through spots0.
     */
    private ZoomLayout left, right;
    private ViewGroup spots, spots0;

    @Before
    public void setUp() {
        AppRun.agreedPrivacy();
        GameConfig.lockedMode = false;
    }

    /** Launcher, menu, then the difference button. */
    private DiffListActivity toList() {
        MainActivity menu = AppRun.toMenu();
        AppRun.tap(menu.findViewById(R.id.btn_difference));
        DiffListActivity list = AppRun.follow(menu, DiffListActivity.class);
        AppRun.idle(100);
        return list;
    }

    /** Taps the list item pos and opens its level. */
    private void openLevel(DiffListActivity list, int pos) {
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        // Scrolling and then idling lays out the target row, so findViewHolderForAdapterPosition
        // does not return null for far positions such as 39.
        rv.scrollToPosition(pos);
        AppRun.idle(100);
        AppRun.tap(rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.l_item));
        level = AppRun.follow(list, DifferenceActivity.class);
        AppRun.idle(100);
        left = level.findViewById(R.id.layout1);
        right = level.findViewById(R.id.layout2);
        spots = level.findViewById(R.id.diff_layout);
        spots0 = level.findViewById(R.id.diff_layout0);
    }

    private static Bitmap asset(String path) {
        try {
            return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(path));
        } catch (IOException e) {
            // A missing asset fails the test with the IOException as its cause.
            throw new AssertionError(e);
        }
    }

    private static boolean shows(View image, String path) {
        // sameAs compares pixels and configuration. The cast fails if the image does not hold a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().sameAs(asset(path));
    }

    private static int res(View image) {
        // The resource id the drawable was created from, as recorded by Robolectric's drawable
        // shadow.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static MotionEvent event(int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, ... in argument order, so pointer index and id agree.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // The arguments after the coordinates are metaState, buttonState, xPrecision, yPrecision,
        // deviceId, edgeFlags, source and flags.
        return MotionEvent.obtain(t, t, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger's tap at (x, y) in the pane. */
    private static void touch(View pane, float x, float y) {
        pane.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[]{x, y}));
        // The 60 ms between down and up and the 100 ms after give posted work in the panes time to
        // run.
        AppRun.idle(60);
        pane.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[]{x, y}));
        AppRun.idle(100);
    }

    /** Taps the pane at the centre of spot i's hit circle in the given spot layer. */
    private static void tapSpot(View pane, ViewGroup layer, int i) {
        View c = layer.getChildAt(i);
        // Uses the child's bounds inside the layer as pane coordinates, which assumes the layer
        // and the pane share an origin.
        touch(pane, c.getX() + c.getWidth() / 2f, c.getY() + c.getHeight() / 2f);
    }

    /** The point of the pane nearest (tx, ty), on a 10 px grid, that no hit circle covers. */
    private float[] missPoint(float tx, float ty) {
        float[] best = null;
        // Scans points 5, 15, 25, ... in rows. Only the right pane's circles in spots are tested,
        // and the result is also used on the left pane.
        for (int y = 5; y < right.getHeight(); y += 10) {
            for (int x = 5; x < right.getWidth(); x += 10) {
                boolean hit = false;
                for (int i = 0; i < spots.getChildCount(); i++) {
                    View c = spots.getChildAt(i);
                    hit |= x >= c.getX() && x < c.getX() + c.getWidth() && y >= c.getY() && y < c.getY() + c.getHeight();
                }
                // The strict < keeps the first point found among equal distances. missPoint(0, 0)
                // gives (5, 5) unless a circle covers it. If every grid point is covered, the
                // result is null.
                if (!hit && (best == null || Math.hypot(x - tx, y - ty) < Math.hypot(best[0] - tx, best[1] - ty))) {
                    best = new float[]{x, y};
                }
            }
        }
        return best;
    }

    private void assertHearts(int full) {
        ViewGroup hearts = level.findViewById(R.id.life_layout);
        for (int i = 0; i < 3; i++) {
            // Hearts empty from the left. With full = 2, children 1 and 2 must be full and child 0
            // empty, since i >= 3 - 2.
            assertEquals(i >= 3 - full ? R.drawable.full_heart_2 : R.drawable.bank_heart_2, res(hearts.getChildAt(i)));
        }
    }

    private void assertGreenBoxes(int green) {
        int[] boxes = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5};
        for (int i = 0; i < 5; i++) {
            // Boxes turn green from the first: green = 2 expects p1 and p2 green and p3 to p5
            // grey.
            assertEquals(i < green ? R.drawable.green_box : R.drawable.grey_box, res(level.findViewById(boxes[i])));
        }
    }

    @Test
    public void levelListHasFortyThumbnailsAndATapOpensThatLevel() {
        AppRun.music();
        DiffListActivity list = toList();
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        assertEquals(40, rv.getAdapter().getItemCount());
        // List positions are 0-based, while asset numbers start at 1, so position 1 shows o2.png.
        assertTrue(shows(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail), "difference/o2.png"));

        openLevel(list, 1);
        assertTrue(shows(level.findViewById(R.id.imageView1), "difference/o2.png"));
        assertTrue(shows(level.findViewById(R.id.imageView2), "difference/d2.png"));
        ImageView dots = level.findViewById(R.id.imageView3);
        Bitmap mask = ((BitmapDrawable) dots.getDrawable()).getBitmap();
        // The dots mask is the asset scaled to the right pane's size without filtering, and it
        // stays invisible.
        assertTrue(mask.sameAs(Bitmap.createScaledBitmap(asset("difference/dots2.png"), right.getWidth(), right.getHeight(), false)));
        assertEquals(View.INVISIBLE, dots.getVisibility());
        assertHearts(3);
        assertGreenBoxes(0);
        assertEquals(5, spots.getChildCount());
        assertEquals(5, spots0.getChildCount());

        AppRun.tap(list.findViewById(R.id.back));
        assertTrue(list.isFinishing());
        AppRun.destroyLetsMusicGo(list, "bgMusicPlayer");
    }

    @Test
    public void aFoundSpotShowsInBothPicturesAndCountsOnce() {
        openLevel(toList(), 0);
        ImageView circle = (ImageView) spots.getChildAt(0), twin = (ImageView) spots0.getChildAt(0);
        // Alpha 0 means the circle is hidden until its spot is found.
        assertEquals(0, circle.getImageAlpha());

        tapSpot(right, spots, 0);
        assertEquals(255, circle.getImageAlpha());
        assertEquals(255, twin.getImageAlpha());
        assertGreenBoxes(1);

        tapSpot(left, spots0, 0);
        // Tapping a spot that is already found on the other picture neither counts again nor costs
        // a heart.
        assertGreenBoxes(1);
        assertHearts(3);

        tapSpot(left, spots0, 3);
        assertEquals(255, ((ImageView) spots.getChildAt(3)).getImageAlpha());
        assertGreenBoxes(2);
    }

    @Test
    public void wrongTapsCostLivesThenGameOverReplaysOrLeaves() {
        openLevel(toList(), 0);
        float[] p = missPoint(0, 0);
        View cross = level.findViewById(R.id.iv_wrong), cross2 = level.findViewById(R.id.iv_wrong2);

        touch(right, p[0], p[1]);
        assertEquals(View.VISIBLE, cross.getVisibility());
        assertEquals(View.VISIBLE, cross2.getVisibility());
        // The cross is placed 480 / 20 px left of the tap, within half a pixel. It is hidden again
        // after 500 ms.
        assertEquals(p[0] - 480 / 20, cross.getX(), 0.5f);
        assertHearts(2);
        AppRun.idle(500);
        assertEquals(View.GONE, cross.getVisibility());

        touch(left, p[0], p[1]);
        touch(right, p[0], p[1]);
        assertHearts(0);
        // The game-over dialog appears only after a delay, hence the 1100 ms idle.
        AppRun.idle(1100);
        Dialog over = ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        assertTrue(over.findViewById(R.id.tv_gameover).isShown());

        AppRun.tap(over.findViewById(R.id.btnreplay));
        assertFalse(over.isShowing());
        assertHearts(3);
        tapSpot(right, spots, 1);
        // After replay, one tap gives one green box, so the found count started again from zero.
        assertGreenBoxes(1);

        // Three misses on the left pane also end the game. Close then finishes the level.
        for (int i = 0; i < 3; i++) touch(left, p[0], p[1]);
        AppRun.idle(1100);
        over = ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        AppRun.tap(over.findViewById(R.id.close));
        assertTrue(level.isFinishing());
    }

    @Test
    public void allFiveFoundOffersTheNextLevelWithPreviousAndNext() {
        openLevel(toList(), 39);
        for (int i = 0; i < 5; i++) tapSpot(right, spots, i);
        assertGreenBoxes(5);
        AppRun.idle(1100);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        View preview = done.findViewById(R.id.next_img);
        // From the last level (position 39), the next-level preview wraps to the first image. prev
        // steps back to o40, and two next taps reach o2.
        assertTrue(shows(preview, "difference/o1.png"));

        AppRun.tap(done.findViewById(R.id.prev));
        assertTrue(shows(preview, "difference/o40.png"));
        AppRun.tap(done.findViewById(R.id.next));
        AppRun.tap(done.findViewById(R.id.next));
        assertTrue(shows(preview, "difference/o2.png"));

        AppRun.tap(done.findViewById(R.id.play));
        assertFalse(done.isShowing());
        // Play loads the previewed level into the same activity and rebuilds five circles with no
        // boxes green.
        assertTrue(shows(level.findViewById(R.id.imageView1), "difference/o2.png"));
        assertTrue(shows(level.findViewById(R.id.imageView2), "difference/d2.png"));
        assertGreenBoxes(0);
        assertEquals(5, spots.getChildCount());
        tapSpot(right, spots, 0);
        assertGreenBoxes(1);
        // onStop is called directly, and the level must not finish because of it.
        level.onStop();
        assertFalse(level.isFinishing());
    }

    @Test
    public void pinchingOnePictureZoomsBoth() {
        openLevel(toList(), 0);
        // two fingers put down where no spot is, then spread apart
        float[] a = missPoint(0.1f * left.getWidth(), left.getHeight() / 2f);
        float[] b = missPoint(0.9f * left.getWidth(), left.getHeight() / 2f);
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        left.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, a));
        // The second pointer's index goes into the action bits, which makes this a pointer-down
        // for index 1.
        left.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, a, b));
        for (int d = 10; d <= 60; d += 10) {
            // Each move spreads the two fingers 10 px further apart, up to 60 px on each side.
            left.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{a[0] - d, a[1]}, new float[]{b[0] + d, b[1]}));
        }
        left.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, new float[]{a[0] - 60, a[1]}, new float[]{b[0] + 60, b[1]}));
        left.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[]{a[0] - 60, a[1]}));
        AppRun.idle(100);

        View zoomed = left.getChildAt(0);
        assertTrue(zoomed.getScaleX() > 1.2f);
        assertTrue(zoomed.getTranslationX() < 0);
        for (ZoomLayout pane : new ZoomLayout[]{left, right}) {
            for (int i = 0; i < 3; i++) {
                // scaleY is compared with scaleX, so the first three children of both panes share
                // one uniform scale and one translation.
                assertEquals(zoomed.getScaleX(), pane.getChildAt(i).getScaleY(), 0.001f);
                assertEquals(zoomed.getTranslationX(), pane.getChildAt(i).getTranslationX(), 0.001f);
            }
        }
        // No heart is lost, so a pinch is not counted as a wrong tap.
        assertHearts(3);
    }

    @Test
    public void scanFindsFiveSpotsInAMaskAndNoneWithoutTheMarkerColour() {
        openLevel(toList(), 0);
        Bitmap mask = Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        paint(mask, 30, 50, Color.rgb(6, 249, 47));
        spots.removeAllViews();
        spots0.removeAllViews();
        // A square of rgb(6, 249, 47) is one blue unit away from the marker colour used below and
        // yields no circles. The first two arguments are passed as null here.
        level.findDifferencePixels(null, null, mask);
        assertEquals(0, spots.getChildCount());

        // five 10 px squares, the last two with a single empty column between them
        int[][] at = {{30, 50}, {80, 200}, {150, 20}, {220, 120}, {231, 250}};
        for (int[] p : at) paint(mask, p[0], p[1], Color.rgb(6, 249, 46));
        level.findDifferencePixels(null, null, mask);
        assertEquals(5, spots.getChildCount());
        assertEquals(5, spots0.getChildCount());
        for (int i = 0; i < 5; i++) {
            View circle = spots.getChildAt(i);
            // Circles are added in the order the squares are listed. Each circle's centre is
            // expected at the square's top-left corner from at, not at its middle.
            assertEquals(at[i][0], circle.getX() + circle.getLayoutParams().width / 2f, 0.5f);
            assertEquals(at[i][1], circle.getY() + circle.getLayoutParams().height / 2f, 0.5f);
        }
    }

    private static void paint(Bitmap mask, int left, int top, int colour) {
        // Fills a 10 x 10 square from (left, top). There is no bounds check, so squares must lie
        // inside the mask.
        for (int x = left; x < left + 10; x++) {
            for (int y = top; y < top + 10; y++) {
                mask.setPixel(x, y, colour);
            }
        }
    }
}
