/*
 * Runs the launch path end to end and snapshots each screen: the splash, the menu it hands off to,
 * and any screen the menu starts on its own. A local HTTPS content server runs for the whole pass
 * and is stopped at the end.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpsServer;
import com.wellaren.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does (README: the start command) and writes a picture of each screen
 * it reaches to target/screens/, with the content server's stand-in running for the daily reward.
 * Not a test: it runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpsServer server = ContentServer.start();
        Activity screen = AppRun.launch();
        AppRun.idle(500);
        save(screen);
        // Idles in 50 ms steps, up to 5 s, until the splash has started something; peek leaves the
        // intent in place for follow().
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            AppRun.idle(50);
        }
        screen = AppRun.follow(screen, MainActivity.class);
        AppRun.idle(500);
        save(screen);
        Intent reward = shadowOf(screen).getNextStartedActivity();
        if (reward != null) {
            // An activity the menu starts on its own is opened. It then gets about 2 s of real
            // sleep plus idle, so replies from the server can arrive before the snapshot.
            screen = AppRun.start(reward);
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                AppRun.idle(50);
            }
            save(screen);
        }
        server.stop(0);
    }

    private static void save(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Width and height are kept at 1 or more, because createBitmap rejects a zero size, which
        // a view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by activity class, so a second screen of the same class would overwrite
        // the first.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
