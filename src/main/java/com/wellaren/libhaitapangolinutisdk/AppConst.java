/*
 * Compile-time string constants for the app: its ID and display name, unit IDs for reward video,
 * banner and interstitial full-screen ads, and UM_APP_ID.
 */
package com.wellaren.libhaitapangolinutisdk;

public class AppConst {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_NAME = "开心拼拼乐";
    public static final String REWARD_VIDEO_UNIT_ID = "YOUR_REWARD_VIDEO_UNIT_ID";
    public static final String BANNER_UNIT_ID = "YOUR_BANNER_UNIT_ID";
    public static final String INTERSTITIAL_FULL_UNIT_ID = "YOUR_INTERSTITIAL_FULL_UNIT_ID";

    public static final String UM_APP_ID = "YOUR_UM_APP_ID";
}
