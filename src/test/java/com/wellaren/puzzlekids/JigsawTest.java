/*
 * Robolectric tests of the jigsaw screens: category lists, the piece-count choice, dragging and
 * snapping pieces, the completion dialog, the hint picture, the dino lock and grid sizes. The
 * helpers drive the UI through AppRun. menu() consents and launches, open(), list() and play() tap
 * and follow the next activity, and pieces() reads the board's children. drag() sends one touch
 * gesture, and solve() drops every piece just beside its target place. Some state outlives a
 * screen: SharedPreferences written by pref() and the static GameConfig.jigsawPieces, which
 * direct() sets and the piece-count tap is expected to change.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class JigsawTest {

    /**
     * Consent is stored first so that toMenu gets past the splash.
     */
    static MainActivity menu() {
        AppRun.agreedPrivacy();
        return AppRun.toMenu();
    }

    /**
     * AppRun.tap already waits past the click lock. follow() asserts which screen started, and 200
     * ms more let it settle.
     */
    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        AppRun.tap(from.findViewById(button));
        T next = AppRun.follow(from, screen);
        AppRun.idle(200);
        return next;
    }

    static JigsawImagesActivity list(MainActivity menu, int button) {
        return open(menu, button, JigsawImagesActivity.class);
    }

    /**
     * Works on a Dialog or an Activity; anything else fails the cast.
     */
    static View find(Object in, int id) {
        return in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
    }

    static void tap(Object in, int id) {
        AppRun.tap(find(in, id));
    }

    static boolean visible(Object in, int id) {
        return find(in, id).getVisibility() == View.VISIBLE;
    }

    static View item(Activity list, int position, int id) {
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static JigsawPuzzleActivity play(Activity list, int position) {
        AppRun.tap(item(list, position, R.id.l_item));
        JigsawPuzzleActivity game = AppRun.follow(list, JigsawPuzzleActivity.class);
        AppRun.idle(200);
        return game;
    }

    /**
     * Every child of the board is taken as a piece, in child order.
     */
    static List<PuzzlePieceView> pieces(Activity game) {
        ViewGroup board = game.findViewById(R.id.layout);
        List<PuzzlePieceView> list = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) list.add((PuzzlePieceView) board.getChildAt(i));
        return list;
    }

    /** "rows x columns" of the pieces' places. */
    static String grid(Activity game) {
        // Pieces in one row share a targetTop and pieces in one column share a targetLeft. Six
        // pieces in three rows of two give "3 x 2".
        Set<Integer> tops = new HashSet<>(), lefts = new HashSet<>();
        for (PuzzlePieceView p : pieces(game)) {
            tops.add(p.targetTop);
            lefts.add(p.targetLeft);
        }
        return tops.size() + " x " + lefts.size();
    }

    /**
     * Pieces are placed by RelativeLayout margins, and the margins are read as the piece's corner.
     */
    static RelativeLayout.LayoutParams at(View piece) {
        return (RelativeLayout.LayoutParams) piece.getLayoutParams();
    }

    /** A finger drags the piece so that its corner ends at (left, top). */
    static void drag(PuzzlePieceView piece, int left, int top) {
        // The finger goes down at the corner's current margins and lifts at (left, top), so the
        // gesture's offset equals the wanted move of the corner.
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at(piece).leftMargin, at(piece).topMargin, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, left, top, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, left, top, 0));
    }

    /** Drops each piece near its place at a child's pace; gives the completion dialog. */
    static Dialog solve(Activity game) {
        for (PuzzlePieceView p : pieces(game)) {
            // An offset of 2 px on each axis is well inside the snap tolerance, so every piece
            // should lock in place.
            drag(p, p.targetLeft + 2, p.targetTop - 2);
            // 400 ms after each drop give the snap time to finish before the next piece.
            AppRun.idle(400);
        }
        // One more second lets the completion dialog appear.
        AppRun.idle(1000);
        return ShadowDialog.getLatestDialog();
    }

    static int middle(Bitmap b) {
        // The centre pixel serves as a fingerprint for telling pictures apart.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The middle colour of the reference picture. */
    static int shown(Activity game) {
        return middle(((BitmapDrawable) ((ImageView) game.findViewById(R.id.imageView)).getDrawable()).getBitmap());
    }

    static int animal(int n) throws Exception {
        return middle(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("animals/animal" + n + ".png")));
    }

    /** The asset Glide was asked for (its cropped pixels stay blank under legacy graphics). */
    static String glided(View view) throws Exception {
        // Reads the request Glide stored on the view and takes its private model field by
        // reflection, then strips the asset prefix to leave a path such as "animals/animal2.png".
        Object request = new DrawableImageViewTarget((ImageView) view).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request)).replace("file:///android_asset/", "");
    }

    static int res(View view) {
        // Robolectric records the resource id each drawable was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static void pref(String file, String key, int value) {
        // commit() writes at once, so the next screen reads the value.
        RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).edit().putInt(key, value).commit();
    }

    @Test
    public void eachCategoryListsItsPicturesWithThumbnailsAndBackReturnsToMenu() throws Exception {
        int[] buttons = {R.id.iv_cat_animal, R.id.iv_cat_fantasy, R.id.iv_cat_halloween, R.id.iv_cat_island,
                R.id.iv_cat_space, R.id.iv_cat_underwater, R.id.iv_cat_motorland, R.id.iv_cat_winterland,
                R.id.iv_cat_love, R.id.iv_cat_real, R.id.iv_cat_cute, R.id.iv_cat_aroundworld, R.id.iv_cat_dino};
        // The three arrays line up by index. At index 2 (halloween) the list has 17 pictures and
        // its first thumbnail asks for "halloween/scary1.png".
        int[] counts = {22, 26, 17, 23, 15, 15, 16, 17, 15, 33, 25, 25, 26};
        String[] first = ("animals/animal fantasy/fantasy halloween/scary kids/kids space/outer underwater/water "
                + "motor/motor winter/cold love/love real/real cute/cute aworld/aworld dino/dino").split(" ");
        MainActivity menu = menu();
        for (int k = 0; k < buttons.length; k++) {
            JigsawImagesActivity list = list(menu, buttons[k]);
            assertEquals(counts[k], ((RecyclerView) find(list, R.id.recyclerview)).getAdapter().getItemCount());
            ImageView thumbnail = (ImageView) item(list, 0, R.id.thumbnail);
            assertEquals(first[k] + "1.png", glided(thumbnail));
            for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
                Thread.sleep(20); // Glide decodes on its own threads
                AppRun.idle(20);
            }
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
            tap(list, R.id.back);
            assertTrue(list.isFinishing());
            // Back finishes the list and starts the menu again.
            assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pieceCountFrameIsHighlightedAloneAndRememberedAgeOneHidesFour() {
        // A minute of sound per player lets the music start, which destroyLetsMusicGo needs.
        AppRun.music();
        MainActivity menu = menu();
        JigsawImagesActivity list = list(menu, R.id.iv_cat_animal);
        int[] frames = {R.id.fl_ps6, R.id.fl_ps9, R.id.fl_ps16, R.id.fl_ps25, R.id.fl_ps36, R.id.fl_ps49, R.id.fl_ps64, R.id.fl_ps81};
        // Only the frames at indexes 1 to 4 (9, 16, 25 and 36 pieces) show; 6, 49, 64 and 81 stay
        // hidden.
        for (int i = 0; i < 8; i++) assertEquals(i > 0 && i < 5, visible(list, frames[i]));
        tap(list, R.id.fl_ps25);
        tap(list, R.id.back);
        list = list(menu, R.id.iv_cat_space);
        int[] icons = {R.id.iv_ps6, R.id.iv_ps9, R.id.iv_ps16, R.id.iv_ps25, R.id.iv_ps36, R.id.iv_ps49, R.id.iv_ps64, R.id.iv_ps81};
        // The 25 chosen in one category carries over to the next: only its icon uses the selected
        // background, and the static count is 25.
        for (int i = 0; i < 8; i++) assertEquals(i == 3 ? R.drawable.jig_piece_bg_sl : R.drawable.jig_piece_bg, res(find(list, icons[i])));
        assertEquals(25, GameConfig.jigsawPieces);
        AppRun.destroyLetsMusicGo(list, "bgMusic");
    }

    @Test
    public void playingSnapsNearPiecesNotFarOnesAndCompletionCountsAndShowsNext() throws Exception {
        // An age of 2 is stored, and the 6-piece frame tapped below relies on it.
        pref("pref_name_age", "pref_key_age", 2);
        JigsawImagesActivity list = list(menu(), R.id.iv_cat_animal);
        tap(list, R.id.fl_ps6);
        JigsawPuzzleActivity game = play(list, 0);
        assertEquals(animal(1), shown(game));
        assertEquals("3 x 2", grid(game));
        View picture = find(game, R.id.imageView);
        int left = 0, right = 0;
        for (PuzzlePieceView p : pieces(game)) {
            int middle = at(p).leftMargin + p.getWidth() / 2;
            left += middle < picture.getLeft() ? 1 : 0;
            right += middle > picture.getRight() ? 1 : 0;
        }
        // Each piece's centre lies left or right of the reference picture, never over it, and both
        // sides get some of the six pieces.
        assertTrue(left > 0 && right > 0 && left + right == 6);

        List<PuzzlePieceView> pieces = pieces(game);
        PuzzlePieceView far = pieces.get(0);
        // A move of half the piece's width, on x only, lands outside the snap tolerance, so the
        // piece stays movable.
        drag(far, far.targetLeft + far.getWidth() / 2, far.targetTop);
        AppRun.idle(400);
        assertTrue(far.isMovable);

        // The completed count is read before solving and must grow by exactly one.
        int done = new PrefsStore("", "").getImgDone(game);
        Dialog dialog = solve(game);
        // Solving locks every piece, including the one dropped far away before.
        for (PuzzlePieceView p : pieces) assertFalse(p.isMovable);
        assertEquals(done + 1, new PrefsStore("", "").getImgDone(game));
        assertTrue(dialog.isShowing());
        assertEquals("animals/animal2.png", glided(find(dialog, R.id.next_img)));
    }

    @Test
    public void completionDialogBrowsesAndPlaysCloseOffersNextAndReplay() throws Exception {
        // No piece count is chosen here, and the replay below finds 9 pieces.
        JigsawPuzzleActivity game = play(list(menu(), R.id.iv_cat_animal), 0);
        Dialog dialog = solve(game);
        View preview = find(dialog, R.id.next_img);
        assertEquals("animals/animal2.png", glided(preview));
        tap(dialog, R.id.next);
        // next and prev step the preview one picture at a time, with no round started.
        assertEquals("animals/animal3.png", glided(preview));
        tap(dialog, R.id.prev);
        assertEquals("animals/animal2.png", glided(preview));
        tap(dialog, R.id.close);
        assertFalse(dialog.isShowing());
        // Closing the dialog shows the next and replay buttons on the game screen.
        assertTrue(visible(game, R.id.btn_next) && visible(game, R.id.btn_replay));

        tap(game, R.id.btn_replay);
        assertEquals(animal(1), shown(game));
        assertEquals(9, pieces(game).size());
        // A replayed round starts with the replay button hidden again.
        assertFalse(visible(game, R.id.btn_replay));

        tap(solve(game), R.id.close);
        tap(game, R.id.btn_next);
        assertEquals(animal(2), shown(game));

        dialog = solve(game);
        assertEquals("animals/animal3.png", glided(find(dialog, R.id.next_img)));
        // play starts the previewed picture (animal 3) at once and closes the dialog.
        tap(dialog, R.id.play);
        assertFalse(dialog.isShowing());
        assertEquals(animal(3), shown(game));
        assertEquals(9, pieces(game).size());

        // next and replay follow the round the dialog started
        tap(solve(game), R.id.close);
        tap(game, R.id.btn_next);
        // After the round the dialog started on animal 3, next gives animal 4, and replay after
        // animal 4 keeps animal 4.
        assertEquals(animal(4), shown(game));
        tap(solve(game), R.id.close);
        tap(game, R.id.btn_replay);
        assertEquals(animal(4), shown(game));
    }

    @Test
    public void hintButtonShowsAndHidesTheFaintReferencePicture() {
        JigsawPuzzleActivity game = play(list(menu(), R.id.iv_cat_fantasy), 2);
        // With the default 9 pieces the reference picture starts hidden.
        assertFalse(visible(game, R.id.imageView));
        tap(game, R.id.btn_hard);
        assertTrue(visible(game, R.id.imageView));
        // The hint shows the picture at 20 % opacity and swaps the button's drawable.
        assertEquals(0.2f, find(game, R.id.imageView).getAlpha(), 0.001f);
        assertEquals(R.drawable.jig_hint_on, res(find(game, R.id.btn_hard)));
        tap(game, R.id.btn_hard);
        assertFalse(visible(game, R.id.imageView));
        assertEquals(R.drawable.jig_hint_off, res(find(game, R.id.btn_hard)));
    }

    @Test
    public void dinoOpensOnlyWhatTheCompletedCountUnlocks() {
        // With nine completed, dino row 2 wears imgcover1 and row 3 wears imgcoverfull. Tapping
        // either starts nothing and shows the toast, while row 1 opens dino2.png.
        pref("imgdone_name", "imgdone_key", 9);
        JigsawImagesActivity list = list(menu(), R.id.iv_cat_dino);
        assertEquals(R.drawable.imgcover1, res(item(list, 2, R.id.frame)));
        assertEquals(R.drawable.imgcoverfull, res(item(list, 3, R.id.frame)));
        AppRun.tap(item(list, 2, R.id.l_item));
        AppRun.tap(item(list, 3, R.id.l_item));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("Complete more puzzles to Unlock", ShadowToast.getTextOfLatestToast());
        assertEquals("dino/dino2.png", play(list, 1).getIntent().getStringExtra("mAssetName"));
    }

    /**
     * Skips the menu: it sets the static piece count and starts the game with a one-picture list.
     * The count stays set afterwards for the rest of the test.
     */
    static Activity direct(int count) {
        GameConfig.jigsawPieces = count;
        ArrayList<PuzzleItem> items = new ArrayList<>(Collections.singletonList(new PuzzleItem("real/real1.png", false)));
        Activity game = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), JigsawPuzzleActivity.class)
                .putParcelableArrayListExtra("jigImgList", items).putExtra("mAssetName", "real/real1.png"));
        AppRun.idle(200);
        return game;
    }

    @Test
    public void gridSizeFollowsPieceCount() {
        // A count of 0 gives the same 3 x 3 grid as 9.
        int[] counts = {6, 9, 16, 25, 36, 49, 64, 81, 0};
        String[] grids = {"3 x 2", "3 x 3", "4 x 4", "5 x 5", "6 x 6", "7 x 7", "8 x 8", "9 x 9", "3 x 3"};
        for (int i = 0; i < counts.length; i++) {
            Activity game = direct(counts[i]);
            assertEquals(grids[i], grid(game));
            // the big grids start with the reference picture showing
            assertEquals(counts[i] >= 64, visible(game, R.id.imageView));
            game.finish();
        }
    }

    @Test
    public void snapToleranceIsATenthOfTheDiagonalOnEachAxisAndPlacedPiecesStay() {
        List<PuzzlePieceView> pieces = pieces(direct(9));
        PuzzlePieceView in = pieces.get(0), out = pieces.get(1);
        // The tolerance is a tenth of the piece's diagonal, cut to an int, and applies on each
        // axis. A 100 by 100 piece has a diagonal of about 141.4, which gives 14.
        int tolIn = (int) (Math.hypot(in.getWidth(), in.getHeight()) / 10);
        int tolOut = (int) (Math.hypot(out.getWidth(), out.getHeight()) / 10);
        drag(in, in.targetLeft + tolIn, in.targetTop + tolIn);
        // One pixel past the tolerance on y keeps the second piece free.
        drag(out, out.targetLeft, out.targetTop + tolOut + 1);
        AppRun.idle(400);
        assertFalse(in.isMovable);
        assertEquals(in.targetTop, at(in).topMargin);
        assertTrue(out.isMovable);
        // A snapped piece ignores later drags and keeps its target margins.
        drag(in, 5, 5);
        assertEquals(in.targetLeft, at(in).leftMargin);
    }

    @Test
    public void dinoLockRuleBelowFourAndInTheCompletionDialog() {
        pref("imgdone_name", "imgdone_key", 3);
        MainActivity menu = menu();
        JigsawImagesActivity list = list(menu, R.id.iv_cat_dino);
        // With three completed, the first dino row shows imgcover3 and a tap opens nothing.
        assertEquals(R.drawable.imgcover3, res(item(list, 0, R.id.frame)));
        AppRun.tap(item(list, 0, R.id.l_item));
        assertNull(shadowOf(list).getNextStartedActivity());
        tap(list, R.id.back);

        pref("imgdone_name", "imgdone_key", 4);
        JigsawPuzzleActivity game = play(list(menu, R.id.iv_cat_dino), 0);
        Dialog dialog = solve(game);
        // With four completed, row 0 opens, but the dialog shows a lock over the next picture.
        assertTrue(visible(dialog, R.id.next_img_lock));
        tap(dialog, R.id.play);
        assertTrue(dialog.isShowing());
        // With the next picture locked, play leaves the dialog up and starts no round, so the
        // board stays empty.
        assertEquals(0, pieces(game).size());
    }
}
