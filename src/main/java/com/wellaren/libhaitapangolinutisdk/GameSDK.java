/*
 * Static ad entry points for the game: gameInit calls preLoadVideoAd, showInteraction reads the
 * stored "ad" flag, and displayBannerAd posts a Runnable to the activity's UI thread.
 */
package com.wellaren.libhaitapangolinutisdk;

import com.wellaren.libhaitapangolinutisdk.config.GameSDKConfig;

public class GameSDK {
    public static void gameInit() {
        preLoadVideoAd();
    }

    public static void showInteraction(final String show) {
        SharedPreferencesUtil.getData("ad", "1");
    }

    public static void displayBannerAd(final String show) {
        // GameSDKConfig.setActivity must have run first, because a null activity here throws
        // NullPointerException.
        GameSDKConfig.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showRewardedVideoAd(final String show) {
    }

    public static void showFullScreenVideoAd(final String show) {
    }

    public static void showBannerAD(final String show) {
    }

    public static void preLoadVideoAd() {
    }

}
