/*
 * Robolectric tests that drive the coloring book from the main menu to the page grid and then to
 * the drawing screen. They feed synthetic touches to the drawing view and check pixels of its
 * canvas bitmap. openPage fills the shared fields draw and pic, and the touch, drag, px, pickMenu
 * and lineX helpers all read them, so a page must be opened first. freshProcess resets global
 * GameConfig settings before each test because static fields carry over between tests in the same
 * process. Most checks compare the canvas with the page outline bitmap, with a decoded drawable
 * resource, or with itself before and after an action.
 */
package com.wellaren.puzzlekids.coloringbook;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.AppRun;
import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.JigsawPuzzleActivity;
import com.wellaren.puzzlekids.MainActivity;
import com.wellaren.puzzlekids.PuzzleItem;
import com.wellaren.puzzlekids.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ColoringTest {
    private static final int WHITE = Color.WHITE;
    /**
     * The drawing activity and its drawing view. Both stay null until openPage runs or a test
     * assigns them directly.
     */
    private DrawActivityColoringBook draw;
    private DrawingPicture pic;

    @Before
    public void freshProcess() {
        // Resets the brush width and locked mode, which are static and could still hold values set
        // by an earlier test.
        GameConfig.brushWidth = 0;
        GameConfig.lockedMode = false;
        AppRun.agreedPrivacy();
    }

    private GridActivity toGrid() {
        MainActivity menu = AppRun.toMenu();
        AppRun.tap(menu.findViewById(R.id.btn_color));
        // AppRun.follow returns the GridActivity started from the menu, so the tap must come
        // first.
        return AppRun.follow(menu, GridActivity.class);
    }

    /** Menu -> page list -> page (1 is item_1, an outlined ellipse) -> drawing screen. */
    private GridActivity openPage(int position) {
        GridActivity grid = toGrid();
        // Only works for a row that is already laid out, because row() reads a live view holder.
        AppRun.tap(row(grid.gridRecycler, position));
        draw = AppRun.follow(grid, DrawActivityColoringBook.class);
        pic = draw.findViewById(R.id.draw);
        // Gives the drawing screen 200 ms of idle time before any test reads its bitmaps.
        AppRun.idle(200);
        return grid;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws a NullPointerException for off-screen rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int id) {
        AppRun.tap(draw.findViewById(id));
    }

    /** Taps the i-th row shown in the drawing screen's side menu and gives its item. */
    private ItemInfo pickMenu(int i) {
        RecyclerView menu = draw.findViewById(R.id.horizontal_recycler_view);
        AppRun.idle(100);
        View row = menu.getChildAt(i);
        // Maps the child view to its adapter position, so the right item is found even if the
        // visible child index differs from the adapter index. The item is read before the tap.
        ItemInfo item = ((DrawActivityColoringBook.MenuAdapter) menu.getAdapter()).items.get(menu.getChildAdapterPosition(row));
        AppRun.tap(row.findViewById(R.id.imageview));
        return item;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both the current uptime, with
        // no meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void drag(float x, float y0, float y1) {
        // Makes a straight vertical stroke at x: down at y0, one move at the midpoint, then up at
        // y1. For example, drag(80, 50, 380) moves through y = 215.
        touch(pic, MotionEvent.ACTION_DOWN, x, y0);
        touch(pic, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2);
        touch(pic, MotionEvent.ACTION_UP, x, y1);
    }

    private int px(int x, int y) {
        // Reads the canvas bitmap, which holds what the child painted. pictureBitmap keeps the
        // page outline.
        return pic.canvasBitmap.getPixel(x, y);
    }

    private static int colour(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    /** The first outline pixel right of the centre of the page. */
    private int lineX() {
        // Reads pictureBitmap rather than the canvas, so fills do not change the result. The loop
        // walks right along row 215 until the red channel drops to 60 or below. If no such pixel
        // exists, getPixel throws once x passes the width.
        int x = pic.pictureBitmap.getWidth() / 2;
        while (Color.red(pic.pictureBitmap.getPixel(x, 215)) > 60) {
            x++;
        }
        return x;
    }

    @Test
    public void pagesList26WithLaterOnesLockedAndOpensThePickedPage() {
        AppRun.music();
        GridActivity grid = toGrid();
        RecyclerView.Adapter adapter = grid.gridRecycler.getAdapter();
        // Rows past the screen are not laid out. Each holder is therefore created and bound by
        // hand, and the test checks that the lock icon shows exactly from index 14 on.
        assertEquals(26, adapter.getItemCount());
        for (int i = 0; i < 26; i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(grid.gridRecycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            assertEquals("page " + i, i >= 14, h.itemView.findViewById(R.id.lock).getVisibility() == View.VISIBLE);
        }
        AppRun.tap(row(grid.gridRecycler, 1));
        draw = AppRun.follow(grid, DrawActivityColoringBook.class);
        pic = draw.findViewById(R.id.draw);
        Bitmap page = BitmapFactory.decodeResource(draw.getResources(), R.drawable.item_1);
        // The page is expected to be item_1 scaled to the 700 x 430 canvas. Every 7th pixel of row
        // 215 is compared.
        page = Bitmap.createScaledBitmap(page, 700, 430, true);
        assertEquals(700, pic.canvasBitmap.getWidth());
        for (int x = 0; x < 700; x += 7) {
            assertEquals(page.getPixel(x, 215), px(x, 215));
        }
        AppRun.destroyLetsMusicGo(grid, "mediaPlayer");
    }

    @Test
    public void bucketFillsInsideOnlyThenOutsideOnlyAndALineTapChangesNothing() {
        openPage(1);
        int blue = colour(pickMenu(0).resourceId);
        // The first fill uses the default tool. A tap at the centre lies inside the ellipse, so
        // blue reaches 3 px left of the outline but not 14 px right of it or the corner.
        touch(pic, MotionEvent.ACTION_DOWN, 350, 215);
        assertEquals(blue, px(350, 215));
        assertEquals(blue, px(lineX() - 3, 215));
        assertEquals(WHITE, px(lineX() + 14, 215));
        assertEquals(WHITE, px(3, 3));
        // The outline position is taken once and reused. lineX reads the unchanged outline, so
        // calling it again would give the same value.
        int line = lineX();
        touch(pic, MotionEvent.ACTION_DOWN, 3, 3);
        assertEquals(blue, px(line + 14, 215));
        assertEquals(blue, px(699, 429));
        // The outline pixel itself keeps its colour after both fills.
        assertNotEquals(blue, px(line, 215));
        int[] before = new int[700 * 430];
        pic.canvasBitmap.getPixels(before, 0, 700, 0, 0, 700, 430);
        pickMenu(1);
        touch(pic, MotionEvent.ACTION_DOWN, line, 215);
        int[] after = new int[700 * 430];
        pic.canvasBitmap.getPixels(after, 0, 700, 0, 0, 700, 430);
        // Tapping the outline with another colour must leave every pixel as it was, so a tap on a
        // dark pixel starts no fill.
        assertTrue(java.util.Arrays.equals(before, after));
    }

    @Test
    public void crayonDrawsTheChosenColourAndWidthAndTheEraserTakesItOff() {
        openPage(1);
        tap(R.id.pen);
        // Brush size 3 gives a stroke that covers x ± 39 but not x + 42, so its half-width lies
        // between 39 and 42 px. y = 5 lies above the stroke's start and stays white.
        AppRun.tap(draw.findViewById(R.id.ivBrushSize3));
        int colour = colour(pickMenu(2).resourceId);
        drag(80, 50, 380);
        assertEquals(colour, px(80, 200));
        assertEquals(colour, px(80 - 39, 200));
        assertEquals(colour, px(80 + 39, 200));
        assertEquals(WHITE, px(80 + 42, 200));
        assertEquals(WHITE, px(80, 5));
        tap(R.id.eraser);
        drag(80, 50, 380);
        // The eraser stroke clears the centre but leaves x + 39 coloured, so it is narrower than
        // the size-3 crayon stroke.
        assertEquals(WHITE, px(80, 200));
        assertEquals(colour, px(80 + 39, 200));
    }

    @Test
    public void patternAndGlitterFillWithTheirTileAndAStickerLandsOnThePage() {
        openPage(1);
        tap(R.id.mPat);
        int pattern = pickMenu(2).resourceId;
        touch(pic, MotionEvent.ACTION_DOWN, 350, 215);
        Bitmap tile = BitmapFactory.decodeResource(draw.getResources(), pattern);
        for (int x = 300; x < 400; x += 5) {
            // The pattern tile is anchored at the canvas origin: canvas pixel (x, y) equals tile
            // pixel (x mod width, y mod height).
            assertEquals(tile.getPixel(x % tile.getWidth(), 215 % tile.getHeight()), px(x, 215));
        }
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int x = 300; x < 348; x++) {
            seen.add(px(x, 200));
        }
        // At least two colours along 48 pixels of row 200, so the fill is not a single flat
        // colour.
        assertTrue(seen.size() > 1);
        tap(R.id.mGli);
        int glitter = pickMenu(4).resourceId;
        touch(pic, MotionEvent.ACTION_DOWN, 3, 3);
        tile = BitmapFactory.decodeResource(draw.getResources(), glitter);
        for (int x = 0; x < 48; x++) {
            // Compares the glitter outside the ellipse with the tile shifted 48 px. getPixel(x, 3)
            // for x up to 47 also needs the tile to be at least 48 px wide.
            assertEquals(tile.getPixel(x, 3), px(x + 48, 3));
        }
        tap(R.id.mStickr);
        Bitmap s = BitmapFactory.decodeResource(draw.getResources(), pickMenu(0).getImageId());
        // Picking a sticker puts it on the page so that its centre pixel shows at the canvas
        // centre (350, 215).
        assertEquals(s.getPixel(s.getWidth() / 2, s.getHeight() / 2), px(350, 215));
        touch(pic, MotionEvent.ACTION_DOWN, 3, 3);
        // After a sticker-tool tap at the corner, the corner still shows the glitter tile.
        assertEquals(tile.getPixel(3, 3), px(3, 3));
    }

    @Test
    public void zoomDoublesThePageTheBarsMoveItAndASecondTapReturnsIt() {
        openPage(1);
        View frame = draw.findViewById(R.id.zoomFrame);
        tap(R.id.mZoom);
        // The first zoom tap doubles the frame and shows the scroll bars. The 100 ms idle lets the
        // bars lay out before their progress is set.
        assertEquals(2f, frame.getScaleX(), 0f);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.seekbar_lay).getVisibility());
        AppRun.idle(100);
        ((android.widget.SeekBar) draw.findViewById(R.id.seekbar_hor)).setProgress(80);
        assertEquals(560f, frame.getPivotX(), 0f);
        VerticalSeekBar bar = draw.findViewById(R.id.seekbar_var);
        touch(bar, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 4f);
        // A touch a quarter of the way down the vertical bar gives progress 75, so that bar counts
        // from the bottom. Moving it changes only pivotY.
        assertEquals(75, bar.getProgress());
        assertEquals(322f, frame.getPivotY(), 0f);
        assertEquals(560f, frame.getPivotX(), 0f);
        tap(R.id.mZoom);
        assertEquals(1f, frame.getScaleX(), 0f);
        assertEquals(View.GONE, draw.findViewById(R.id.seekbar_lay).getVisibility());
    }

    @Test
    public void clearAfterConfirmingGivesBackThePageAsLoaded() {
        openPage(1);
        touch(pic, MotionEvent.ACTION_DOWN, 350, 215);
        tap(R.id.clear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppRun.tap(dialog.findViewById(R.id.iv_gal));
        int[] page = new int[700 * 430];
        int[] now = new int[700 * 430];
        pic.pictureBitmap.getPixels(page, 0, 700, 0, 0, 700, 430);
        pic.canvasBitmap.getPixels(now, 0, 700, 0, 0, 700, 430);
        // After the confirmation, the canvas matches the page outline pixel for pixel, so the
        // earlier fill is gone.
        assertTrue(java.util.Arrays.equals(page, now));
    }

    @Test
    public void saveWritesTheDrawingOpensItAsJigsawAndMyPicturesListsOpensAndDeletesIt() {
        // The permission is granted through Robolectric's application shadow before saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridActivity grid = openPage(1);
        int colour = colour(pickMenu(0).resourceId);
        touch(pic, MotionEvent.ACTION_DOWN, 350, 215);
        tap(R.id.save);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.cal_lay).getVisibility());
        File[] files = draw.getDir("gallery", Context.MODE_PRIVATE).listFiles();
        // The save writes exactly one file into the app's private "gallery" directory. The decoded
        // file must show the fill at the centre and white at the corner.
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(colour, saved.getPixel(350, 215));
        assertEquals(WHITE, saved.getPixel(3, 3));
        tap(R.id.iv_puzzle2);
        assertTrue(draw.isFinishing());
        // Choosing the puzzle option finishes the drawing screen and starts the jigsaw on the
        // saved file.
        assertPuzzleOf(shadowOf(draw).getNextStartedActivity(), files[0]);

        // back in the page list opened before the save
        AppRun.tap(grid.findViewById(R.id.btn_imgs));
        // The list of saved pictures shows one entry. Tapping it starts the same jigsaw, and
        // deleting it after confirmation removes both the file and the row.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.pages_lay).getVisibility());
        RecyclerView mine = grid.findViewById(R.id.img_recyclerview);
        assertEquals(1, mine.getAdapter().getItemCount());
        AppRun.tap(row(mine, 0).findViewById(R.id.l_item));
        assertPuzzleOf(shadowOf(grid).getNextStartedActivity(), files[0]);
        AppRun.tap(row(mine, 0).findViewById(R.id.delete));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_gal));
        assertFalse(files[0].exists());
        assertEquals(0, mine.getAdapter().getItemCount());
    }

    private static void assertPuzzleOf(Intent intent, File file) {
        assertEquals(JigsawPuzzleActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<PuzzleItem> list = intent.getParcelableArrayListExtra("jigImgList");
        // img_pos defaults to -1 when missing, so list.get throws instead of passing silently. The
        // path must match both in the list entry and in mCurrentPhotoPath.
        assertEquals(file.getPath(), list.get(intent.getIntExtra("img_pos", -1)).getPath());
        assertEquals(file.getPath(), intent.getStringExtra("mCurrentPhotoPath"));
    }

    @Test
    public void backAsksAndLeavingReturnsToThePageList() {
        openPage(1);
        tap(R.id.back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(draw.isFinishing());
        AppRun.tap(dialog.findViewById(R.id.iv_gal));
        assertTrue(draw.isFinishing());
        // Leaving starts no new activity. The drawing screen only finishes, which uncovers the
        // page list beneath it.
        assertNull(shadowOf(draw).getNextStartedActivity());
    }

    /** A page drawn here: a one-pixel diagonal line, a dark grey bar and a light grey (anti-aliased) bar. */
    @Test
    public void fillIsFourConnectedStopsAtDarkPixelsAndCoversLightEdges() {
        openPage(0);
        // Replaces the loaded outline with a 100 x 60 page. It has a black diagonal from (0,0) to
        // (59,59), a dark column at x = 80 and a light column at x = 70.
        Bitmap page = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        page.eraseColor(WHITE);
        for (int i = 0; i < 60; i++) {
            page.setPixel(i, i, Color.BLACK);
        }
        for (int y = 0; y < 60; y++) {
            page.setPixel(80, y, Color.rgb(100, 100, 100));
            page.setPixel(70, y, Color.rgb(200, 200, 200));
        }
        pic.pictureBitmap = page;
        // setupCanvas is called again so the canvas is rebuilt from the replaced outline.
        pic.setupCanvas();
        GameConfig.coloringTool = 0;
        pic.setPathColor(Color.RED);
        // Tool 0 with red. The tap at (50, 5) lies above the diagonal, where x > y.
        touch(pic, MotionEvent.ACTION_DOWN, 50, 5);
        assertEquals(Color.RED, px(79, 0));
        assertEquals(Color.RED, px(70, 30));
        assertEquals(Color.RED, px(59, 58));
        assertEquals(WHITE, px(81, 0));
        // Red reaches (59, 58) right beside the diagonal and covers the light column, but stops at
        // the dark column. (5, 50) below the diagonal stays white: a one-pixel diagonal blocks a
        // fill that moves only in four directions.
        assertEquals(WHITE, px(5, 50));
        assertEquals(Color.rgb(100, 100, 100), px(80, 5));
        assertEquals(Color.BLACK, px(10, 10));
    }
}
