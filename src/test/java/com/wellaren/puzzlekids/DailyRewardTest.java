/*
 * Tests the daily reward path. After privacy consent, a launch goes from the splash to the menu,
 * and the menu may then open the reward screen by itself. That screen fetches its picture from a
 * local HTTPS stub server, saves it under the app's DailyReward directory, and its play button
 * opens the jigsaw with that file. The tests move the stored challenge date to yesterday to get a
 * new day, start no server to get a failed download, and stop any server after each test.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpsServer;
import com.wellaren.stubs.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DailyRewardTest {
    private HttpsServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // Stops at once, so the next test can start its own server.
            server.stop(0);
        }
    }

    /** Launches the app and returns the reward screen the menu opened on its own, or null. */
    private static DailyRewardDIalogActivity launchToReward() {
        // Consent is stored first, so the launch runs as it would after an earlier agreement.
        AppRun.agreedPrivacy();
        Activity splash = AppRun.launch();
        // Five seconds of clock let the splash finish; follow() then asserts that the menu came
        // next.
        AppRun.idle(5000);
        MainActivity menu = AppRun.follow(splash, MainActivity.class);
        // The menu's own started intent is the reward screen. It is null when nothing was opened,
        // as on a second launch the same day.
        Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null ? null : (DailyRewardDIalogActivity) AppRun.start(next);
    }

    /** Lets Volley's threads answer and the main looper deliver their result. */
    private static void waitFor(DailyRewardDIalogActivity reward) throws InterruptedException {
        // Up to 200 rounds of 50 ms: the sleep gives Volley's threads real time to work and the
        // idle delivers their answer. The loop stops early once the picture is shown or the screen
        // is closing, as it does after a failure.
        for (int i = 0; i < 200 && !reward.imageLoaded && !reward.isFinishing(); i++) {
            Thread.sleep(50);
            AppRun.idle(50);
        }
    }

    private static File saved(String name) {
        // getDir creates the directory when it does not exist yet.
        return new File(RuntimeEnvironment.getApplication().getDir("DailyReward", Context.MODE_PRIVATE), name);
    }

    @Test
    public void firstLaunchDownloadsPictureOneAndPlaysIt() throws Exception {
        server = ContentServer.start();
        DailyRewardDIalogActivity reward = launchToReward();
        assertEquals("1.png", reward.getIntent().getStringExtra("FILE_NAME"));
        waitFor(reward);
        assertTrue(reward.imageLoaded);
        assertNotNull(((ImageView) reward.findViewById(R.id.re_img)).getDrawable());
        assertTrue(saved("1.png").isFile());
        reward.findViewById(R.id.play).performClick();
        Intent puzzle = shadowOf(reward).getNextStartedActivity();
        assertEquals(JigsawPuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(saved("1.png").getAbsolutePath(), puzzle.getStringExtra("mCurrentPhotoPath"));
        // The puzzle list holds every picture unlocked so far, which is one on the first day.
        assertEquals(1, puzzle.getParcelableArrayListExtra("jigImgList").size());
        assertTrue(reward.isFinishing());
    }

    @Test
    public void nextDayBringsPictureTwoAndPlaysItAndTheSameDayNothing() throws Exception {
        server = ContentServer.start();
        waitFor(launchToReward());
        PrefsStore prefs = new PrefsStore("pref_name", "pref_key");
        Context context = RuntimeEnvironment.getApplication();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Setting yesterday as the challenge date makes the next launch count as a new day.
        prefs.setChallengeDate(context, new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime()));
        DailyRewardDIalogActivity reward = launchToReward();
        assertEquals("2.png", reward.getIntent().getStringExtra("FILE_NAME"));
        // The unlocked count grows to 2 on the second day, so the list handed to the puzzle holds
        // both pictures.
        assertEquals(2, prefs.getRewardUnlocked(context));
        waitFor(reward);
        assertTrue(saved("2.png").isFile());
        reward.findViewById(R.id.play).performClick();
        Intent puzzle = shadowOf(reward).getNextStartedActivity();
        assertEquals(saved("2.png").getAbsolutePath(), puzzle.getStringExtra("mCurrentPhotoPath"));
        assertEquals(2, puzzle.getParcelableArrayListExtra("jigImgList").size());
        assertTrue(reward.isFinishing());
        // A second launch on the same day opens no reward.
        assertNull(launchToReward());
    }

    @Test
    public void withoutTheServerTheRewardSaysNoInternetAndCloses() throws Exception {
        // No server is running, so the download fails and waitFor ends as soon as the screen
        // starts finishing.
        DailyRewardDIalogActivity reward = launchToReward();
        waitFor(reward);
        assertTrue(reward.isFinishing());
        assertEquals(reward.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailyCategoryListsTheSavedPicturesAndPlaysThem() throws Exception {
        server = ContentServer.start();
        waitFor(launchToReward());
        // The first launch saved one picture, so the daily category shows one row.
        JigsawImagesActivity list = JigsawTest.list(AppRun.toMenu(), R.id.iv_daily);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        JigsawPuzzleActivity game = JigsawTest.play(list, 0);
        assertEquals(saved("1.png").getAbsolutePath(), game.getIntent().getStringExtra("mCurrentPhotoPath"));
        assertTrue(JigsawTest.pieces(game).size() > 0);
    }
}
