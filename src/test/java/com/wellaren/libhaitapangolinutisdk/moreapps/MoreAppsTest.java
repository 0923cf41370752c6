/*
 * Robolectric tests of two screens: the list of other apps with its kids and grown-ups tabs, and
 * the prompt whose buttons appear once a fan animation has flown in. Each screen comes from
 * start(), which pauses frames through AppRun.host(), builds and resumes the activity, and lets
 * 100 ms of clock run. Store links are checked by taking each intent the screen started and
 * reading its id= parameter. The first test appends to the static MoreApps.AD_ITEMS list, so it
 * removes that item in finally to keep later tests on the built-in list.
 */
package com.wellaren.libhaitapangolinutisdk.moreapps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.wellaren.libhaitapangolinutisdk.R;
import com.wellaren.puzzlekids.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A landscape 800 by 480 dp screen at mdpi, so one dp is one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MoreAppsTest {

    private static <T extends Activity> T start(Class<T> type) {
        AppRun.host();
        T activity = Robolectric.buildActivity(type).setup().get();
        AppRun.idle(100);
        return activity;
    }

    /** The id= of the store link the screen handed on (market://details?id=... or its web page). */
    private static String openedApp(Activity screen) {
        // getNextStartedActivity takes the intent off the queue, so each call reads the next link
        // that was opened.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getData().getQueryParameter("id");
    }

    private static View row(RecyclerView list, int position, int id) {
        // The row must already be laid out, since findViewHolderForAdapterPosition gives null for
        // rows that are not on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void moreAppsListsAppsOpensTheirStoreLinksAndSplitsTabsByGameFlag() {
        // The nine built-in apps are all games: one more, not a game, shows the grown-ups tab.
        AdItem grownUp = new AdItem(R.drawable.photo_baby, "market://details?id=com.example.grownup", false);
        MoreApps.AD_ITEMS.add(grownUp);
        try {
            MoreAppsActivity screen = start(MoreAppsActivity.class);
            RecyclerView list = screen.findViewById(R.id.recyclerView);
            // Nine built-in apps plus the one added above make 10 rows.
            assertEquals(10, list.getAdapter().getItemCount());

            // The picture and the button both open the row's store link: row 0 through its
            // picture, row 1 through its button.
            AppRun.tap(row(list, 0, R.id.picture));
            assertEquals("com.wellaren.coloring.games.preschool", openedApp(screen));
            AppRun.tap(row(list, 1, R.id.button));
            assertEquals("com.wellaren.math.riddles", openedApp(screen));

            AppRun.tap(screen.findViewById(R.id.kids));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.kid_sel).getVisibility());
            // The kids tab shows only the nine game rows.
            assertEquals(9, list.getAdapter().getItemCount());
            AppRun.tap(screen.findViewById(R.id.grownUps));
            assertEquals(View.GONE, screen.findViewById(R.id.kid_sel).getVisibility());
            // The grown-ups tab hides kid_sel and keeps only the added non-game item, which is now
            // row 0.
            assertEquals(1, list.getAdapter().getItemCount());
            AppRun.tap(row(list, 0, R.id.button));
            assertEquals("com.example.grownup", openedApp(screen));

            AppRun.tap(screen.findViewById(R.id.more));
            // The more button opens a link whose data carries the publisher name checked here.
            assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains("Example Publisher"));
            AppRun.tap(screen.findViewById(R.id.back));
            assertTrue(screen.isFinishing());
        } finally {
            MoreApps.AD_ITEMS.remove(grownUp);
        }
    }

    @Test
    public void newAppFliesInShowsButtonsThenFliesOutOnceAndCloses() throws Exception {
        NewApp screen = start(NewApp.class);
        int[] buttons = {R.id.btnYes, R.id.btnNever, R.id.btnCancel};
        for (int id : buttons) {
            // The three buttons start invisible rather than gone.
            assertEquals(View.INVISIBLE, screen.findViewById(id).getVisibility());
        }
        LottieAnimationView fan = screen.findViewById(R.id.fan);
        // Lottie loads the composition off the main thread, so the loop sleeps real time and also
        // moves the clock, up to 100 times.
        for (int i = 0; i < 100 && fan.getComposition() == null; i++) {
            Thread.sleep(20);
            AppRun.idle(20);
        }
        // 1.4 s of clock lets the fly-in finish and show the buttons.
        AppRun.idle(1400);
        assertNotNull("the fan animation did not load", fan.getComposition());
        for (int id : buttons) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }

        screen.findViewById(R.id.btnNever).performClick();
        // One tap hides the buttons as the fly-out starts.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnYes).getVisibility());
        // The host steps view animations 15 ms a frame, a frame per 20 ms of AppRun.idle: the 1 s
        // flight ends between 1 and 1.5 s after the first tap; one restarted at 0.5 s would not.
        AppRun.idle(500);
        // Back and a Yes tap arrive halfway through the flight, and either one restarting it would
        // push the end past the 1.5 s check.
        screen.onBackPressed();
        screen.findViewById(R.id.btnYes).performClick();
        AppRun.idle(500);
        assertFalse(screen.isFinishing());
        AppRun.idle(500);
        assertTrue("a second tap or back must not restart the flight", screen.isFinishing());
        // Once the flight has ended, the copter stays hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.copter).getVisibility());
    }
}
