package com.wellaren.puzzlekids;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class JigsawTest {

    // --- host helpers ---

    static JigsawImagesActivity category(MainActivity menu, int button) {
        AppRun.tap(menu.findViewById(button));
        JigsawImagesActivity list = AppRun.follow(menu, JigsawImagesActivity.class);
        AppRun.idle(200);
        return list;
    }

    static View item(Object screen, int position) {
        RecyclerView rv = ((android.app.Activity) screen).findViewById(R.id.recyclerview);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static JigsawPuzzleActivity play(android.app.Activity list, int position) {
        AppRun.tap(item(list, position).findViewById(R.id.l_item));
        JigsawPuzzleActivity game = AppRun.follow(list, JigsawPuzzleActivity.class);
        AppRun.idle(200);
        return game;
    }

    static List<PuzzlePieceView> pieces(JigsawPuzzleActivity game) {
        RelativeLayout board = game.findViewById(R.id.layout);
        List<PuzzlePieceView> list = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) list.add((PuzzlePieceView) board.getChildAt(i));
        return list;
    }

    /** Drags a piece with a finger so that its top-left corner ends at (left, top). */
    static void drag(PuzzlePieceView piece, int left, int top) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) piece.getLayoutParams();
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, lp.leftMargin, lp.topMargin, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, left, top, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, left, top, 0));
    }

    /** Drops every piece a little off its place at a child's pace, then waits for the completion dialog. */
    static Dialog solve(JigsawPuzzleActivity game) {
        for (PuzzlePieceView p : pieces(game)) {
            drag(p, p.targetLeft + 2, p.targetTop - 2);
            AppRun.idle(400);
        }
        AppRun.idle(1000);
        return ShadowDialog.getLatestDialog();
    }

    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static int asset(String name) throws IOException {
        return centre(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(name)));
    }

    /** The colour in the middle of the picture the puzzle's reference image shows. */
    static int shown(ImageView view) {
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /**
     * The asset Glide was asked to show in an image view (its cropped pixels are blank under the
     * host's legacy graphics, so the request is read instead).
     */
    static String glided(ImageView view) throws ReflectiveOperationException {
        Object request = new DrawableImageViewTarget(view).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request)).replace("file:///android_asset/", "");
    }

    static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void setInt(String file, String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    // --- jobs ---

    @Test
    public void eachCategoryListsItsPicturesWithThumbnailsAndBackReturnsToMenu() throws Exception {
        int[] buttons = {R.id.iv_cat_animal, R.id.iv_cat_fantasy, R.id.iv_cat_halloween, R.id.iv_cat_island,
                R.id.iv_cat_space, R.id.iv_cat_underwater, R.id.iv_cat_motorland, R.id.iv_cat_winterland,
                R.id.iv_cat_love, R.id.iv_cat_real, R.id.iv_cat_cute, R.id.iv_cat_aroundworld, R.id.iv_cat_dino};
        int[] counts = {22, 26, 17, 23, 15, 15, 16, 17, 15, 33, 25, 25, 26};
        String[] first = {"animals/animal1", "fantasy/fantasy1", "halloween/scary1", "kids/kids1", "space/outer1",
                "underwater/water1", "motor/motor1", "winter/cold1", "love/love1", "real/real1", "cute/cute1",
                "aworld/aworld1", "dino/dino1"};
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        for (int k = 0; k < buttons.length; k++) {
            JigsawImagesActivity list = category(menu, buttons[k]);
            RecyclerView rv = list.findViewById(R.id.recyclerview);
            assertEquals(first[k], counts[k], rv.getAdapter().getItemCount());
            ImageView thumbnail = item(list, 0).findViewById(R.id.thumbnail);
            assertEquals(first[k] + ".png", glided(thumbnail));
            for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
                Thread.sleep(20); // Glide decodes on its own threads
                AppRun.idle(20);
            }
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
            AppRun.tap(list.findViewById(R.id.back));
            assertTrue(list.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pieceCountFrameIsHighlightedAloneAndRememberedAgeOneHidesFour() {
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        JigsawImagesActivity list = category(menu, R.id.iv_cat_animal);
        int[] frames = {R.id.fl_ps6, R.id.fl_ps9, R.id.fl_ps16, R.id.fl_ps25, R.id.fl_ps36, R.id.fl_ps49, R.id.fl_ps64, R.id.fl_ps81};
        int[] icons = {R.id.iv_ps6, R.id.iv_ps9, R.id.iv_ps16, R.id.iv_ps25, R.id.iv_ps36, R.id.iv_ps49, R.id.iv_ps64, R.id.iv_ps81};
        boolean[] shown = {false, true, true, true, true, false, false, false};
        for (int i = 0; i < frames.length; i++) {
            assertEquals(shown[i], list.findViewById(frames[i]).getVisibility() == View.VISIBLE);
        }
        AppRun.tap(list.findViewById(R.id.fl_ps25));
        AppRun.tap(list.findViewById(R.id.back));
        JigsawImagesActivity again = category(menu, R.id.iv_cat_space);
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = again.findViewById(icons[i]);
            assertEquals(i == 3 ? R.drawable.jig_piece_bg_sl : R.drawable.jig_piece_bg, res(icon));
        }
        assertEquals(25, GameConfig.unlockedLevel);
    }

    @Test
    public void playingSnapsNearPiecesIgnoresFarOnesAndCompletionCountsAndShowsNext() throws Exception {
        setInt("pref_name_age", "pref_key_age", 2);
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        JigsawImagesActivity list = category(menu, R.id.iv_cat_animal);
        AppRun.tap(list.findViewById(R.id.fl_ps6));
        JigsawPuzzleActivity game = play(list, 0);
        ImageView picture = game.findViewById(R.id.imageView);
        assertEquals(asset("animals/animal1.png"), shown(picture));

        List<PuzzlePieceView> pieces = pieces(game);
        Set<Integer> lefts = new HashSet<>(), tops = new HashSet<>();
        int leftSide = 0, rightSide = 0;
        for (PuzzlePieceView p : pieces) {
            lefts.add(p.targetLeft);
            tops.add(p.targetTop);
            int middle = ((RelativeLayout.LayoutParams) p.getLayoutParams()).leftMargin + p.pieceWidth / 2;
            if (middle < picture.getLeft()) leftSide++;
            if (middle > picture.getRight()) rightSide++;
        }
        assertEquals(6, pieces.size());
        assertEquals("rows", 3, tops.size());
        assertEquals("columns", 2, lefts.size());
        assertTrue(leftSide > 0 && rightSide > 0 && leftSide + rightSide == 6);

        PuzzlePieceView far = pieces.get(0);
        drag(far, far.targetLeft + far.getWidth() / 2, far.targetTop);
        AppRun.idle(400);
        assertTrue(far.isMovable);
        assertEquals(far.targetLeft + far.getWidth() / 2, ((RelativeLayout.LayoutParams) far.getLayoutParams()).leftMargin);

        int done = new PrefsStore("", "").getImgDone(game);
        Dialog dialog = solve(game);
        for (PuzzlePieceView p : pieces) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) p.getLayoutParams();
            assertFalse(p.isMovable);
            assertEquals(p.targetLeft, lp.leftMargin);
            assertEquals(p.targetTop, lp.topMargin);
        }
        assertEquals(done + 1, new PrefsStore("", "").getImgDone(game));
        assertEquals(0, ((RelativeLayout) game.findViewById(R.id.layout)).getChildCount());
        assertTrue(dialog.isShowing());
        assertEquals("animals/animal2.png", glided((ImageView) dialog.findViewById(R.id.next_img)));
    }

    @Test
    public void completionDialogBrowsesPlaysAndCloseOffersNextAndReplay() throws Exception {
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        JigsawPuzzleActivity game = play(category(menu, R.id.iv_cat_animal), 0);
        ImageView picture = game.findViewById(R.id.imageView);
        int a1 = asset("animals/animal1.png"), a2 = asset("animals/animal2.png"), a3 = asset("animals/animal3.png");
        String p2 = "animals/animal2.png", p3 = "animals/animal3.png";

        Dialog dialog = solve(game);
        ImageView preview = dialog.findViewById(R.id.next_img);
        assertEquals(p2, glided(preview));
        AppRun.tap(dialog.findViewById(R.id.next));
        assertEquals(p3, glided(preview));
        AppRun.tap(dialog.findViewById(R.id.prev));
        assertEquals(p2, glided(preview));
        AppRun.tap(dialog.findViewById(R.id.close));
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_replay).getVisibility());

        AppRun.tap(game.findViewById(R.id.btn_replay));
        assertEquals(a1, shown(picture));
        assertEquals(9, pieces(game).size());
        assertEquals(View.GONE, game.findViewById(R.id.btn_replay).getVisibility());

        AppRun.tap(solve(game).findViewById(R.id.close));
        AppRun.tap(game.findViewById(R.id.btn_next));
        assertEquals(a2, shown(picture));

        dialog = solve(game);
        assertEquals(p3, glided((ImageView) dialog.findViewById(R.id.next_img)));
        AppRun.tap(dialog.findViewById(R.id.play));
        assertFalse(dialog.isShowing());
        assertEquals(a3, shown(picture));
        assertEquals(9, pieces(game).size());
    }

    @Test
    public void hintButtonShowsAndHidesFaintReferencePicture() {
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        JigsawPuzzleActivity game = play(category(menu, R.id.iv_cat_fantasy), 2);
        ImageView picture = game.findViewById(R.id.imageView);
        ImageView hint = game.findViewById(R.id.btn_hard);
        assertEquals(View.INVISIBLE, picture.getVisibility());
        AppRun.tap(hint);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(0.2f, picture.getAlpha(), 0.001f);
        assertEquals(R.drawable.jig_hint_on, res(hint));
        AppRun.tap(hint);
        assertEquals(View.INVISIBLE, picture.getVisibility());
        assertEquals(R.drawable.jig_hint_off, res(hint));
    }

    @Test
    public void dinoOpensOnlyWhatTheCompletedCountUnlocks() {
        setInt("imgdone_name", "imgdone_key", 9);
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        JigsawImagesActivity list = category(menu, R.id.iv_cat_dino);
        assertEquals(R.drawable.imgcover1, res((ImageView) item(list, 2).findViewById(R.id.frame)));
        assertEquals(R.drawable.imgcoverfull, res((ImageView) item(list, 3).findViewById(R.id.frame)));
        AppRun.tap(item(list, 2).findViewById(R.id.l_item));
        AppRun.tap(item(list, 3).findViewById(R.id.l_item));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("Complete more puzzles to Unlock", ShadowToast.getTextOfLatestToast());
        JigsawPuzzleActivity game = play(list, 1);
        assertEquals("dino/dino2.png", game.getIntent().getStringExtra("mAssetName"));
    }

    // --- rules ---

    static JigsawPuzzleActivity direct(String asset, int count) {
        GameConfig.unlockedLevel = count;
        ArrayList<PuzzleItem> items = new ArrayList<>();
        items.add(new PuzzleItem(asset, false));
        items.add(new PuzzleItem("animals/animal2.png", false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JigsawPuzzleActivity.class).putExtra("img_pos", 0)
                .putParcelableArrayListExtra("jigImgList", items).putExtra("mAssetName", asset).putExtra("mCurrentPhotoPath", "");
        JigsawPuzzleActivity game = (JigsawPuzzleActivity) AppRun.start(intent);
        AppRun.idle(200);
        return game;
    }

    @Test
    public void gridSizeFollowsPieceCount() {
        int[][] grids = {{6, 3, 2}, {9, 3, 3}, {16, 4, 4}, {25, 5, 5}, {36, 6, 6}, {49, 7, 7}, {64, 8, 8}, {81, 9, 9}, {0, 3, 3}};
        for (int[] g : grids) {
            JigsawPuzzleActivity game = direct("real/real1.png", g[0]);
            Set<Integer> lefts = new HashSet<>(), tops = new HashSet<>();
            for (PuzzlePieceView p : pieces(game)) {
                lefts.add(p.targetLeft);
                tops.add(p.targetTop);
            }
            assertEquals(g[0] + " rows", g[1], tops.size());
            assertEquals(g[0] + " columns", g[2], lefts.size());
            assertEquals(g[1] * g[2], pieces(game).size());
            // the big grids start with the reference picture showing
            assertEquals(g[0] >= 64, game.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);
            game.finish();
        }
    }

    @Test
    public void snapToleranceIsATenthOfTheDiagonalOnEachAxis() {
        JigsawPuzzleActivity game = direct("love/love3.png", 9);
        List<PuzzlePieceView> pieces = pieces(game);
        PuzzlePieceView in = pieces.get(0), out = pieces.get(1);
        int tolIn = (int) Math.floor(Math.hypot(in.getWidth(), in.getHeight()) / 10);
        int tolOut = (int) Math.floor(Math.hypot(out.getWidth(), out.getHeight()) / 10);
        drag(in, in.targetLeft + tolIn, in.targetTop + tolIn);
        drag(out, out.targetLeft, out.targetTop + tolOut + 1);
        AppRun.idle(400);
        assertFalse(in.isMovable);
        assertEquals(in.targetTop, ((RelativeLayout.LayoutParams) in.getLayoutParams()).topMargin);
        assertTrue(out.isMovable);
        // a placed piece no longer moves
        drag(in, 5, 5);
        assertEquals(in.targetLeft, ((RelativeLayout.LayoutParams) in.getLayoutParams()).leftMargin);
    }

    @Test
    public void dinoLockRuleAtFewerThanFourAndInTheCompletionDialog() {
        setInt("imgdone_name", "imgdone_key", 3);
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        JigsawImagesActivity list = category(menu, R.id.iv_cat_dino);
        assertEquals(R.drawable.imgcover3, res((ImageView) item(list, 0).findViewById(R.id.frame)));
        AppRun.tap(item(list, 0).findViewById(R.id.l_item));
        assertNull(shadowOf(list).getNextStartedActivity());
        AppRun.tap(list.findViewById(R.id.back));

        setInt("imgdone_name", "imgdone_key", 4);
        JigsawPuzzleActivity game = play(category(menu, R.id.iv_cat_dino), 0);
        Dialog dialog = solve(game);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.next_img_lock).getVisibility());
        AppRun.tap(dialog.findViewById(R.id.play));
        assertTrue(dialog.isShowing());
        assertEquals(0, pieces(game).size());
    }
}
