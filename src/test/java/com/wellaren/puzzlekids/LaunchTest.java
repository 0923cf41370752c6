/*
 * Launches the app and follows its first two screens: the splash must show the version string,
 * start nothing during the first idle, and be finishing after the second. The menu it then starts
 * must show its first category, with GameConfig in release mode and an English locale.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LaunchTest {

    @Test
    public void splashShowsVersionThenGivesWayToTheMenu() {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof SplashScreenActivity);
        assertEquals("v2.2.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        AppRun.idle(1000);
        // Nothing has been started after the first idle, so the splash's hand-off comes later than
        // that but within the second idle.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        AppRun.idle(5000);
        assertTrue(splash.isFinishing());
        MainActivity menu = AppRun.follow(splash, MainActivity.class);
        assertTrue(menu.findViewById(R.id.iv_cat_animal).isShown());
        // a release build, and the device language with none chosen
        assertFalse(GameConfig.isDebugMode);
        assertEquals("en", menu.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
