package com.wellaren.puzzlekids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: starts the app as a launcher does and follows the activities it
 * starts, with the clock moved on by hand.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Frames come only as the clock moves, so the menu's endless wave animations can't keep the
     * looper busy forever.
     */
    public static void host() {
        ShadowChoreographer.setPaused(true);
    }

    /** Stores the privacy consent for this version, as an earlier launch would have. */
    public static void agreedPrivacy() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("pangolin", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_privacy", true).putLong("sp_version_code", BuildConfig.VERSION_CODE).commit();
    }

    /** Starts the activity the manifest names as the launcher. */
    public static Activity launch() {
        host();
        Context context = RuntimeEnvironment.getApplication();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // a new launch starts with no intent left over from an earlier one
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        main.setClassName(context, launchers.get(0).activityInfo.name);
        return start(main);
    }

    /** Launches the app and lets the splash run until it opens the main menu. */
    public static MainActivity toMenu() {
        Activity splash = launch();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        MainActivity main = (MainActivity) start(next);
        idle(100);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the daily reward the menu opens on its own is left to its own tests
        }
        return main;
    }

    /** Taps a view, then lets the clock run past the menus' one-second click lock. */
    public static void tap(View view) {
        view.performClick();
        idle(1100);
    }

    /** Takes the intent the activity started last and starts that activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return (T) start(next);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(50);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives every music player a minute of sound to play. */
    public static void music() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Destroys the activity, as the system does once it is left; it must have let its music player go. */
    public static void destroyLetsMusicGo(Activity activity, String player) {
        MediaPlayer music = ReflectionHelpers.getField(activity, player);
        assertNotNull(music);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performDestroy");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    /** Moves the clock on in steps of one frame or so, running what falls due. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, millis - t)));
        }
    }
}
