/*
 * Robolectric tests of the scene designer. The flow goes from the menu to the background list to
 * the designer. Stickers are placed by dragging, edited with their own buttons, and dropped into
 * the drawn scene. Touching the drawn scene lifts a sticker back out. Saved scenes and camera
 * shots are checked pixel by pixel against a rendering of the drawing view. The last two tests
 * build a DesignCanvasView directly, with no activity. There is no per-test setup, so openDesigner
 * and the first test call AppRun.agreedPrivacy themselves.
 */
package com.wellaren.puzzlekids.scene_design;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.puzzlekids.AppRun;
import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.JigsawPuzzleActivity;
import com.wellaren.puzzlekids.MainActivity;
import com.wellaren.puzzlekids.PuzzleItem;
import com.wellaren.puzzlekids.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SceneDesignerTest {

    private static SceneBgListActivity openList(MainActivity menu) {
        AppRun.tap(menu.findViewById(R.id.btn_scene));
        return AppRun.follow(menu, SceneBgListActivity.class);
    }

    private static SceneDesignerActivity openDesigner(int background) {
        AppRun.agreedPrivacy();
        SceneBgListActivity list = openList(AppRun.toMenu());
        AppRun.tap(tile(list.backgroundList, background));
        SceneDesignerActivity designer = AppRun.follow(list, SceneDesignerActivity.class);
        // The 600 ms idle lets the designer finish its posted setup before stickers are used.
        AppRun.idle(600);
        return designer;
    }

    private static View tile(ViewGroup list, int position) {
        // Takes the first child of the list child at index position. This is a visible child
        // index, not an adapter position.
        return ((ViewGroup) list.getChildAt(position)).getChildAt(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0. Each touch is followed by 40 ms of idle time.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        AppRun.idle(40);
    }

    private static Bitmap drawn(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /** The picture in the file holds the w x h part of the scene that starts at x = left, y = 0. */
    private static void assertPart(Bitmap scene, int left, int w, int h, String file) {
        Bitmap picture = BitmapFactory.decodeFile(file);
        int[] expected = new int[w * h], actual = new int[w * h];
        scene.getPixels(expected, 0, w, left, 0, w, h);
        picture.getPixels(actual, 0, w, 0, 0, w, h);
        assertEquals(w, picture.getWidth());
        assertEquals(h, picture.getHeight());
        assertArrayEquals(expected, actual);
    }

    /** Picks a category and a sticker, then drags the sticker so its top-left lands on (x, y). */
    private static StickerView place(SceneDesignerActivity d, int category, int sticker, int x, int y) {
        AppRun.tap(tile(d.categoryRecycler, category));
        AppRun.tap(tile(d.stickerRecycler, sticker));
        StickerView s = d.activeSticker;
        // Grabs the sticker 10 px inside its top-left corner. The move keeps that 10 px offset, so
        // the top-left lands on (x, y).
        touch(s, MotionEvent.ACTION_DOWN, 10, s.layoutParams.topMargin + 10);
        touch(s, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        return s;
    }

    @Test
    public void backgroundListOpensDesignerOnTheChosenBackground() {
        AppRun.agreedPrivacy();
        SceneBgListActivity list = openList(AppRun.toMenu());
        assertEquals(12, list.backgroundList.getAdapter().getItemCount());
        assertEquals(0, list.savedList.getAdapter().getItemCount());
        AppRun.tap(tile(list.backgroundList, 2));
        SceneDesignerActivity d = AppRun.follow(list, SceneDesignerActivity.class);
        // Background index 2 sets GameConfig.sceneIndex to 2. The designer then shows sc3_bg with
        // one category per entry of scene3ObjectIds.
        assertEquals(2, GameConfig.sceneIndex);
        Bitmap background = ((BitmapDrawable) d.drawingView.drawable).getBitmap();
        assertTrue(background.sameAs(BitmapFactory.decodeResource(d.getResources(), R.drawable.sc3_bg)));
        assertEquals(GameConfig.scene3ObjectIds.length, d.categoryRecycler.getAdapter().getItemCount());
    }

    @Test
    public void stickerIsEditedDroppedIntoSceneAndLiftedBack() {
        SceneDesignerActivity d = openDesigner(0);
        StickerView s = place(d, 2, 1, 100, 100);
        assertArrayEquals(new int[]{R.drawable.sc1_ob3_chair1, R.drawable.sc1_ob3_chair2}, d.resourceIds);
        assertSame(d.sceneLayout, s.getParent());
        assertEquals(R.drawable.sc1_ob3_chair2, s.getDrawableId());
        assertEquals(100, s.getPoints().x);
        assertEquals(100, s.getPoints().y);

        touch(s.scaleButton, MotionEvent.ACTION_DOWN, 0, 0);
        for (int i = 1; i <= 5; i++) touch(s.scaleButton, MotionEvent.ACTION_MOVE, i * 5, i * 5);
        // Five moves of 5 px on the scale button grow the sticker past twice the default object
        // size.
        assertTrue(s.getSize() > 2 * GameConfig.objectSize);
        // the scene lower on the screen, as under a status bar: the pointer's place is on screen
        d.sceneLayout.setTranslationY(40);
        int cx = s.layoutParams.leftMargin + s.getSize() / 2, cy = s.layoutParams.topMargin + s.getSize() / 2;
        touch(s.rotateButton, MotionEvent.ACTION_DOWN, 0, 0);
        // The rotate move adds the 40 px scene offset to the y value. Relative to the sticker
        // centre, the pointer lands 100 px right and 100 px down, which must give -90 degrees.
        touch(s.rotateButton, MotionEvent.ACTION_MOVE, cx + 100, 40 + cy + 100);
        assertEquals(-90f, s.getRotation(), 0.01f);
        touch(s.flipButton, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(-1f, s.stickerImage.getScaleX(), 0f);

        Coordinate at = s.getPoints();
        int size = s.getSize();
        touch(s.dropButton, MotionEvent.ACTION_DOWN, 0, 0);
        // Dropping removes the sticker view and clears the active sticker. What it painted stays
        // in the drawing view.
        assertNull(s.getParent());
        assertNull(d.activeSticker);

        AppRun.tap(tile(d.stickerRecycler, 0));
        StickerView second = d.activeSticker;
        AppRun.tap(tile(d.stickerRecycler, 0));
        assertNull(second.getParent());
        StickerView deleted = d.activeSticker;
        AppRun.tap(deleted.deleteButton);
        // Deleting removes the sticker without painting it, since no later touch finds it.
        assertNull(deleted.getParent());

        touch(d.drawingView, MotionEvent.ACTION_DOWN, cx, cy);
        StickerView lifted = d.activeSticker;
        assertSame(d.sceneLayout, lifted.getParent());
        assertEquals(R.drawable.sc1_ob3_chair2, lifted.getDrawableId());
        assertEquals(-90f, lifted.getCurrentAngle(), 0.01f);
        assertTrue(lifted.getFlipValue());
        assertEquals(size, lifted.getSize());
        // Touching the painted sticker's centre lifts it back with the same drawable, angle, flip,
        // size and position.
        assertEquals(at.x, lifted.getPoints().x);
        assertEquals(at.y, lifted.getPoints().y);
        // a painted sticker is lifted while another is in progress, which is dropped into the scene
        touch(d.drawingView, MotionEvent.ACTION_DOWN, 20, second.getPoints().y + 20);
        // The touch lifts the earlier chair1 sticker, and the lifted chair2 in progress is dropped
        // back into the scene.
        assertNull(lifted.getParent());
        assertEquals(R.drawable.sc1_ob3_chair1, d.activeSticker.getDrawableId());
        touch(d.drawingView, MotionEvent.ACTION_DOWN, cx, cy);
        assertEquals(R.drawable.sc1_ob3_chair2, d.activeSticker.getDrawableId());
    }

    @Test
    public void savedSceneIsListedAndReopensWithCamera() {
        SceneDesignerActivity d = openDesigner(0);
        place(d, 0, 0, 100, 100);
        AppRun.tap(d.saveButton);
        File[] saved = d.getDir("SceneDesigning", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, saved.length);
        Bitmap scene = drawn(d.drawingView);
        // The one file in the private "SceneDesigning" directory must equal the whole rendered
        // drawing view.
        assertPart(scene, 0, scene.getWidth(), scene.getHeight(), saved[0].getPath());
        AppRun.tap(d.menuButton);
        assertTrue(d.isFinishing());

        MainActivity menu = AppRun.toMenu();
        SceneBgListActivity list = openList(menu);
        assertEquals(1, list.savedList.getAdapter().getItemCount());
        AppRun.tap(tile(list.savedList, 0));
        Intent opened = shadowOf(list).peekNextStartedActivity();
        // Opening a saved scene passes its absolute path under GameConfig.savedPosKey.
        assertEquals(saved[0].getAbsolutePath(), opened.getStringExtra(GameConfig.savedPosKey));
        SceneDesignerActivity again = AppRun.follow(list, SceneDesignerActivity.class);
        assertTrue(again.isSavedScene);
        assertEquals(View.GONE, again.categoryRecycler.getVisibility());
        AppRun.idle(1100);
        // A reopened saved scene hides the category list. After 1100 ms it has one view in the
        // crop layout.
        assertEquals(1, again.cropLayout.getChildCount());
    }

    @Test
    public void cameraShootsThePartUnderTheFrameAndOpensItAsJigsaw() {
        SceneDesignerActivity d = openDesigner(0);
        place(d, 0, 0, 200, 100);
        AppRun.tap(d.cameraButton);
        Bitmap scene = drawn(d.drawingView);
        // The crop frame starts screenHeight / 12 px from the scene's left edge.
        int left = d.screenHeight / 12;

        AppRun.tap(d.shutterButton);
        int w = d.cropRect.getWidth(), h = d.cropRect.getHeight();
        assertPart(scene, left, w, h, d.lastPhotoPath);

        AppRun.tap(d.retakeButton);
        touch(d.cropContainer, MotionEvent.ACTION_DOWN, 300, 200);
        touch(d.cropContainer, MotionEvent.ACTION_MOVE, 400, 200);
        // The crop frame moves 100 px right and then 50 px back, so the next shot starts 50 px
        // further right.
        touch(d.cropContainer, MotionEvent.ACTION_MOVE, 350, 200);
        AppRun.tap(d.shutterButton);
        assertPart(scene, left + 50, w, h, d.lastPhotoPath);

        AppRun.tap(d.puzzleButton);
        Intent puzzle = shadowOf(d).getNextStartedActivity();
        assertEquals(JigsawPuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(d.lastPhotoPath, puzzle.getStringExtra("mCurrentPhotoPath"));
        ArrayList<PuzzleItem> photos = puzzle.getParcelableArrayListExtra("jigImgList");
        assertEquals(d.lastPhotoPath, photos.get(puzzle.getIntExtra("img_pos", -1)).getPath());
        // The puzzle button starts the jigsaw on the last photo and finishes the designer.
        assertTrue(d.isFinishing());
    }

    @Test
    public void menuButtonLeavesTheDesigner() {
        SceneDesignerActivity d = openDesigner(1);
        AppRun.tap(d.menuButton);
        assertTrue(d.isFinishing());
    }

    @Test
    public void canvasTouchLiftsTheTopmostPieceWhoseBoxHoldsIt() {
        DesignCanvasView canvas = new DesignCanvasView(RuntimeEnvironment.getApplication(), 80, R.drawable.sc1_bg);
        List<String> lifted = new ArrayList<>();
        // Records each lift as "id width x,y angle flipped" so the order and values can be
        // compared as strings.
        canvas.setListener((id, width, point, angle, flipped) ->
                lifted.add(id + " " + width + " " + point.x + "," + point.y + " " + angle + " " + flipped));
        canvas.addPiece(R.drawable.sc1_ob1_boat1, 30f, 100, new Coordinate(0, 0), false);
        canvas.addPiece(R.drawable.sc1_ob8_sun1, 0f, 100, new Coordinate(50, 50), true);
        touch(canvas, MotionEvent.ACTION_DOWN, 150, 120);
        touch(canvas, MotionEvent.ACTION_DOWN, 149, 149);
        touch(canvas, MotionEvent.ACTION_DOWN, 60, 60);
        touch(canvas, MotionEvent.ACTION_DOWN, 60, 60);
        // Four touches give two lifts. (150, 120) lifts nothing, so x = 150 lies outside the sun's
        // box, which starts at 50 and is 100 wide. (149, 149) lifts the sun. The first (60, 60)
        // lifts the boat. The second (60, 60) finds nothing, because lifted pieces are removed.
        assertEquals(Arrays.asList(R.drawable.sc1_ob8_sun1 + " 100 50,50 0.0 true",
                R.drawable.sc1_ob1_boat1 + " 100 0,0 30.0 false"), lifted);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pieceAddedAtItsImageSizeKeepsItsBitmap() throws Exception {
        DesignCanvasView canvas = new DesignCanvasView(RuntimeEnvironment.getApplication(), 80, R.drawable.sc1_bg);
        canvas.addPiece(R.drawable.sc1_ob1_boat1, 0f, 64, new Coordinate(0, 0), false);
        // Reads the private pieces list by reflection. It checks that the first sprite's bitmap is
        // not recycled after adding the piece at size 64.
        Field pieces = DesignCanvasView.class.getDeclaredField("pieces");
        pieces.setAccessible(true);
        assertFalse(((List<StickerSprite>) pieces.get(canvas)).get(0).bitmap.isRecycled());
    }
}
