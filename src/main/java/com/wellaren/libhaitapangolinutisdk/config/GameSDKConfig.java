/*
 * Process-wide store of ad SDK settings kept in static fields with plain getters and setters:
 * application and activity references, a container layout, app identity, ad unit IDs, an analytics
 * key and width/height pairs per ad format. A value written anywhere is read everywhere and the
 * last write wins; no setter validates or synchronizes. init fills five of the string fields in
 * one call, and every other field is set one at a time.
 */
package com.wellaren.libhaitapangolinutisdk.config;

import android.app.Activity;
import android.app.Application;
import android.widget.RelativeLayout;

public class GameSDKConfig {
    /**
     * Null until setApplication runs.
     */
    private static Application APPLICATION;
    private static String PACK_NAME;
    private static String VERSION;
    /**
     * The only string field with a non-empty preset value.
     */
    private static String CHANNEL = "huawei";
    /**
     * Stored and returned as given; nothing in this class creates or inspects the class it refers
     * to.
     */
    private static Class<?> cls;
    /**
     * Both references stay held by these statics until replaced, for example with null.
     */
    private static RelativeLayout relativeLayout;
    private static Activity activity;
    /**
     * ID fields default to "", so their getters return an empty string until set; PACK_NAME,
     * VERSION and UM_KEY have no initializer and return null instead.
     */
    private static String APP_ID = "";
    private static String APP_NAME = "";
    private static String REWARD_VIDEO_CODE_ID = "";
    private static String SPLASH_CODE_ID = "";
    private static String FULL_SCREEN_VIDEO_CODE_ID = "";
    private static String BANNER_CODE_ID = "";
    private static String INTERACTION_AD_ID = "";
    private static String UM_KEY;

    public static Application getApplication() {
        return APPLICATION;
    }

    public static void setApplication(Application application) {
        APPLICATION = application;
    }

    public static String getPackName() {
        return PACK_NAME;
    }

    public static void setPackName(String packName) {
        PACK_NAME = packName;
    }

    public static String getVERSION() {
        return VERSION;
    }

    public static void setVERSION(String VERSION) {
        GameSDKConfig.VERSION = VERSION;
    }

    /**
     * Returns the preset channel string until setCHANNEL replaces it.
     */
    public static String getCHANNEL() {
        return CHANNEL;
    }

    public static void setCHANNEL(String CHANNEL) {
        GameSDKConfig.CHANNEL = CHANNEL;
    }

    public static Class<?> getCls() {
        return cls;
    }

    public static String getUmKey() {
        return UM_KEY;
    }

    /**
     * The only way UM_KEY becomes non-null; init does not set it.
     */
    public static void setUmKey(String umKey) {
        UM_KEY = umKey;
    }

    public static void setCls(Class<?> cls) {
        GameSDKConfig.cls = cls;
    }

    /**
     * Full-screen video, reward video and splash sizes all default to 1080 by 1920, a 9:16
     * portrait frame.
     */
    private static int FULL_VIDEO_WIDTH = 1080;

    public static int getFullVideoWidth() {
        return FULL_VIDEO_WIDTH;
    }

    public static void setFullVideoWidth(int fullVideoWidth) {
        FULL_VIDEO_WIDTH = fullVideoWidth;
    }

    public static int getFullVideoHeight() {
        return FULL_VIDEO_HEIGHT;
    }

    public static void setFullVideoHeight(int fullVideoHeight) {
        FULL_VIDEO_HEIGHT = fullVideoHeight;
    }

    /**
     * Declared after its accessors, but static initializers run before any of them can be called,
     * so it reads 1920 until changed.
     */
    private static int FULL_VIDEO_HEIGHT = 1920;

    private static int REWARD_VIDEO_WIDTH = 1080;
    private static int REWARD_VIDEO_HEIGHT = 1920;
    private static int SPLASH_WIDTH = 1080;
    private static int SPLASH_HEIGHT = 1920;
    /**
     * Banner defaults to 600 by 90, a 20:3 strip.
     */
    private static int BANNER_WIDTH = 600;
    private static int BANNER_HEIGHT = 90;
    /**
     * Interaction area defaults to 1800 by 1500 (6:5), separate from the 300 by 300
     * INTERACTION_AD_* pair.
     */
    private static int INTERACTION_WIDTH = 1800;
    private static int INTERACTION_HEIGHT = 1500;
    private static int INTERACTION_AD_HEIGHT = 300;
    private static int INTERACTION_AD_WIDTH = 300;

    public static RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public static void setRelativeLayout(RelativeLayout relativeLayout) {
        GameSDKConfig.relativeLayout = relativeLayout;
    }

    public static String getInteractionAdId() {
        return INTERACTION_AD_ID;
    }

    /**
     * Null until setActivity runs; GameSDK.displayBannerAd dereferences the result without a
     * check.
     */
    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        GameSDKConfig.activity = activity;
    }

    /**
     * init does not set this ID, so it stays "" unless this is called.
     */
    public static void setInteractionAdId(String interactionAdId) {
        INTERACTION_AD_ID = interactionAdId;
    }

    /**
     * Arguments map in order to APP_ID, APP_NAME, BANNER_CODE_ID, FULL_SCREEN_VIDEO_CODE_ID (from
     * interstitialFullUnit) and REWARD_VIDEO_CODE_ID. Splash and interaction IDs, UM_KEY, the
     * references and the sizes keep their current values. A null argument replaces the "" default
     * with null.
     */
    public static void init(String appId, String appName, String bannerUnit, String interstitialFullUnit, String rewardVideoUnit) {
        setAppId(appId);
        setAppName(appName);
        setBannerCodeId(bannerUnit);
        setFullScreenVideoCodeId(interstitialFullUnit);
        setRewardVideoCodeId(rewardVideoUnit);
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static void setAppId(String appId) {
        APP_ID = appId;
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static void setAppName(String appName) {
        APP_NAME = appName;
    }

    public static String getRewardVideoCodeId() {
        return REWARD_VIDEO_CODE_ID;
    }

    public static void setRewardVideoCodeId(String rewardVideoCodeId) {
        REWARD_VIDEO_CODE_ID = rewardVideoCodeId;
    }

    public static int getRewardVideoWidth() {
        return REWARD_VIDEO_WIDTH;
    }

    public static void setRewardVideoWidth(int rewardVideoWidth) {
        REWARD_VIDEO_WIDTH = rewardVideoWidth;
    }

    public static int getRewardVideoHeight() {
        return REWARD_VIDEO_HEIGHT;
    }

    public static void setRewardVideoHeight(int rewardVideoHeight) {
        REWARD_VIDEO_HEIGHT = rewardVideoHeight;
    }

    public static String getSplashCodeId() {
        return SPLASH_CODE_ID;
    }

    /**
     * The splash ID is likewise set only by this setter.
     */
    public static void setSplashCodeId(String splashCodeId) {
        SPLASH_CODE_ID = splashCodeId;
    }

    public static int getSplashWidth() {
        return SPLASH_WIDTH;
    }

    public static void setSplashWidth(int splashWidth) {
        SPLASH_WIDTH = splashWidth;
    }

    public static int getSplashHeight() {
        return SPLASH_HEIGHT;
    }

    public static void setSplashHeight(int splashHeight) {
        SPLASH_HEIGHT = splashHeight;
    }

    public static String getFullScreenVideoCodeId() {
        return FULL_SCREEN_VIDEO_CODE_ID;
    }

    /**
     * init also writes this field, from its interstitialFullUnit argument.
     */
    public static void setFullScreenVideoCodeId(String fullScreenVideoCodeId) {
        FULL_SCREEN_VIDEO_CODE_ID = fullScreenVideoCodeId;
    }

    public static String getBannerCodeId() {
        return BANNER_CODE_ID;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        BANNER_CODE_ID = bannerCodeId;
    }

    public static int getBannerWidth() {
        return BANNER_WIDTH;
    }

    /**
     * Sizes are stored as given, and zero or negative values are not rejected.
     */
    public static void setBannerWidth(int bannerWidth) {
        BANNER_WIDTH = bannerWidth;
    }

    public static int getBannerHeight() {
        return BANNER_HEIGHT;
    }

    public static void setBannerHeight(int bannerHeight) {
        BANNER_HEIGHT = bannerHeight;
    }

    public static int getInteractionWidth() {
        return INTERACTION_WIDTH;
    }

    public static void setInteractionWidth(int interactionWidth) {
        INTERACTION_WIDTH = interactionWidth;
    }

    public static int getInteractionHeight() {
        return INTERACTION_HEIGHT;
    }

    public static void setInteractionHeight(int interactionHeight) {
        INTERACTION_HEIGHT = interactionHeight;
    }

    public static int getInteractionAdHeight() {
        return INTERACTION_AD_HEIGHT;
    }

    public static void setInteractionAdHeight(int interactionAdHeight) {
        INTERACTION_AD_HEIGHT = interactionAdHeight;
    }

    public static int getInteractionAdWidth() {
        return INTERACTION_AD_WIDTH;
    }

    /**
     * Last of the size setters; like the others, it overwrites the single shared value.
     */
    public static void setInteractionAdWidth(int interactionAdWidth) {
        INTERACTION_AD_WIDTH = interactionAdWidth;
    }
}
