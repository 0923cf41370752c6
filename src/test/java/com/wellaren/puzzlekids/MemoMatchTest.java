/*
 * Drives the memory-match game from the menu's difficulty dialog and reads the board back from the
 * view tree. The cards are ImageViews in the TableLayout that is the first child of TableRow03.
 * The dealt pair numbers come from the private cardValues array by reflection, and a card's face
 * is the resource its drawable was made from. The tests check board size and pairing per level,
 * turning over, turning back and vanishing, and the completion panel, replay and exit. The pair
 * check runs on a timer thread, so every second tap is followed by polling with waitFor.
 */
package com.wellaren.puzzlekids;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MemoMatchTest {

    private MainActivity menu;

    @Before
    public void toMenu() {
        AppRun.agreedPrivacy();
        menu = AppRun.toMenu();
    }

    /** Menu -> btn_match -> the difficulty dialog -> the level's layout -> the board. */
    private MemoMatchActivity open(int level) {
        // A difficulty dialog that is still showing is reused, and btn_match is tapped only when
        // none is up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            AppRun.tap(menu.findViewById(R.id.btn_match));
            dialog = ShadowDialog.getLatestDialog();
        }
        int[] lays = {R.id.easy_lay, R.id.medium_lay, R.id.hard_lay};
        // level is 1-based: 1 picks easy_lay and 3 picks hard_lay; any other value falls outside
        // the array.
        AppRun.tap(dialog.findViewById(lays[level - 1]));
        return AppRun.follow(menu, MemoMatchActivity.class);
    }

    /** The cards row by row, as the board shows them. */
    private static List<List<ImageView>> board(MemoMatchActivity game) {
        // The grid is the first child of TableRow03, with one child ViewGroup per board row and
        // one ImageView per card.
        TableRow holder = game.findViewById(R.id.TableRow03);
        TableLayout table = (TableLayout) holder.getChildAt(0);
        List<List<ImageView>> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            List<ImageView> cards = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) {
                cards.add((ImageView) row.getChildAt(c));
            }
            rows.add(cards);
        }
        return rows;
    }

    private static List<ImageView> cards(MemoMatchActivity game) {
        List<ImageView> all = new ArrayList<>();
        for (List<ImageView> row : board(game)) {
            all.addAll(row);
        }
        return all;
    }

    /** The pair number dealt under a card (its id is x * 100 + y); the deal is random. */
    private static int value(MemoMatchActivity game, ImageView card) throws Exception {
        Field f = MemoMatchActivity.class.getDeclaredField("cardValues");
        f.setAccessible(true);
        int[][] values = (int[][]) f.get(game);
        // The id holds the cell, so id 305 reads cardValues[3][5]; this works only while the
        // second index stays below 100.
        return values[card.getId() / 100][card.getId() % 100];
    }

    private static int face(ImageView card) {
        // Faces are compared by the drawable's source resource id, so two cards show the same face
        // only when they come from the same resource.
        return shadowOf(card.getDrawable()).getCreatedFromResId();
    }

    private static boolean coverShown(ImageView card) {
        // A card counts as face down when its drawable comes from any of the four cover resources.
        return Arrays.asList(R.drawable.cover1, R.drawable.cover2, R.drawable.cover3, R.drawable.cover4)
                .contains(face(card));
    }

    /** The check runs on a java.util.Timer thread 1.3 s after the second card: wait for it. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 80 times. Each round sleeps 50 ms of real time so the timer thread can run,
        // then idles the looper 20 ms so posted UI work runs, about 4 s in all before failing.
        for (int i = 0; i < 80 && !done.call(); i++) {
            Thread.sleep(50);
            AppRun.idle(20);
        }
        assertTrue("the pair check never came", done.call());
    }

    @Test
    public void eachLevelDealsItsBoardFaceDownInPairs() throws Exception {
        // {rows, columns} per level: easy 2 x 5, medium 4 x 7, hard 4 x 8.
        int[][] sizes = {{2, 5}, {4, 7}, {4, 8}};
        for (int level = 1; level <= 3; level++) {
            MemoMatchActivity game = open(level);
            assertEquals(level, GameConfig.matchLevel);
            List<List<ImageView>> rows = board(game);
            assertEquals(sizes[level - 1][0], rows.size());
            // One counter per pair number: a 2 x 5 board has 10 cards, so pair numbers 0 to 4, and
            // each must be dealt exactly twice.
            int[] count = new int[sizes[level - 1][0] * sizes[level - 1][1] / 2];
            for (List<ImageView> row : rows) {
                assertEquals(sizes[level - 1][1], row.size());
                for (ImageView card : row) {
                    assertTrue(coverShown(card));
                    count[value(game, card)]++;
                }
            }
            for (int c : count) {
                assertEquals(2, c);
            }
            // Finishing the board lets the next level start from the menu again.
            game.finish();
        }
    }

    @Test
    public void twoCardsTurnOverThenPairVanishesOrTurnsBack() throws Exception {
        MemoMatchActivity game = open(1);
        List<ImageView> cards = cards(game);
        ImageView a = cards.get(0), partner = null, other = null;
        // Finds a's partner and the first card with a different pair number; a 2 x 5 board has
        // both.
        for (ImageView card : cards.subList(1, cards.size())) {
            if (value(game, card) == value(game, a)) {
                partner = card;
            } else if (other == null) {
                other = card;
            }
        }
        final ImageView b = partner, c = other;

        a.performClick();
        c.performClick();
        assertFalse(coverShown(a));
        assertFalse(coverShown(c));
        assertNotEquals(face(a), face(c));
        // b is tapped while a and c are face up and their check is still pending.
        b.performClick();
        assertTrue("a third tap during the check is ignored", coverShown(b));
        // On a mismatch both cards turn back to covers and stay VISIBLE.
        waitFor(() -> coverShown(c));
        assertTrue(coverShown(a));
        assertEquals(View.VISIBLE, a.getVisibility());

        a.performClick();
        b.performClick();
        assertEquals(face(a), face(b));
        // On a match both cards become INVISIBLE rather than GONE, so the row keeps its layout;
        // the unrelated card c stays face down.
        waitFor(() -> b.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, a.getVisibility());
        assertEquals(View.VISIBLE, c.getVisibility());
        assertTrue(coverShown(c));
    }

    @Test
    public void allPairsShowCompletionThenReplayDealsAgainAndExitReturnsToMenu() throws Exception {
        MemoMatchActivity game = open(1);
        View complete = game.findViewById(R.id.complete_lay);
        List<ImageView> cards = cards(game);
        // Cleared cards are skipped, and each remaining card is tapped with its partner. The panel
        // must stay GONE until the last pair is gone.
        for (ImageView a : cards) {
            if (a.getVisibility() != View.VISIBLE) {
                continue;
            }
            assertEquals(View.GONE, complete.getVisibility());
            for (final ImageView b : cards) {
                if (b != a && value(game, b) == value(game, a)) {
                    a.performClick();
                    b.performClick();
                    waitFor(() -> b.getVisibility() == View.INVISIBLE);
                }
            }
        }
        assertEquals(View.VISIBLE, complete.getVisibility());

        // Replay finishes this activity and starts a fresh one at the same level: a new face-down
        // 2 x 5 deal with the panel hidden.
        AppRun.tap(game.findViewById(R.id.iv_replay));
        assertTrue(game.isFinishing());
        MemoMatchActivity again = AppRun.follow(game, MemoMatchActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.complete_lay).getVisibility());
        assertEquals(2, board(again).size());
        for (ImageView card : cards(again)) {
            assertTrue(card.isShown() && coverShown(card));
        }
        assertEquals(5, board(again).get(0).size());

        // Exit finishes the board and returns to the menu, where btn_match is shown.
        AppRun.tap(again.findViewById(R.id.btnExit));
        assertTrue(again.isFinishing());
        MainActivity back = AppRun.follow(again, MainActivity.class);
        assertTrue(back.findViewById(R.id.btn_match).isShown());
    }
}
