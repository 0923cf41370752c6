package com.wellaren.libhaitapangolinutisdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RedirectUtil {
    private static final String PUBLISHER = "Example Publisher";

    /**
     * Opens the publisher's page in the store app, or on the web when no store app is installed.
     */
    public static void moreApps(Activity activity) {
        open(activity, "market://search?q=pub:" + PUBLISHER,
                "https://play.google.com/store/apps/developer?id=" + PUBLISHER);
    }

    /**
     * Opens a "market://details?id=..." link in the store app, or its web page when no store app
     * is installed.
     */
    public static void showAppInStore(Context context, String link) {
        open(context, link, link.replace("market://", "https://play.google.com/store/apps/"));
    }

    private static void open(Context context, String storeLink, String webLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(webLink));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
