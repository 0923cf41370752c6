/*
 * Keeps game-wide state in public static fields that any class reads and writes directly. The
 * fields cover display size, settings flags, the current level, puzzle and scene indices, shared
 * bitmaps, and tables of drawable resource ids for stage backgrounds, scene backgrounds and scene
 * objects. Values live only as long as the process. The one method, applyLanguage, reads a saved
 * language code from shared preferences and applies it to the activity's resources.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.Locale;

public class GameConfig {

    /**
     * The final booleans are compile-time constants, so code guarded by them is fixed when the app
     * is built. The non-final fields around them can change at run time.
     */
    public static final boolean enableLogs = true;
    public static int blankPageStrokeWidth = 50;
    public static final boolean enableDebugOverlay = false;

    public static int maxSwipeDistance = 60;
    public static final boolean enableAds = true;
    /**
     * Starts at 0 and keeps that value until some other code assigns it, like displayHeight below.
     */
    public static int displayWidth = 0;
    public static final boolean enableCheats = false;
    public static int displayHeight = 0;
    public static boolean isMusicPlaying = false;

    public static int matchLevel = 1;

    public static String admobAppId = "ca-app-pub-0000000000000000~0000000000";
    public static String admobBannerUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static String admobInterstitialUnitId = "ca-app-pub-0000000000000000/0000000001";

    public static boolean blankPage = false;
    public static boolean isDebugMode = false;
    public static boolean isNightMode = false;

    /**
     * Both indices start at 0. columnCount, rowCount and the other unassigned ints below get the
     * Java default of 0.
     */
    public static int levelIndex = 0;
    public static int puzzleIndex = 0;
    public static int columnCount;
    public static int rowCount;

    public static int menuType;
    public static int brushWidth;

    public static int pieceWidth;
    public static int pieceHeight;

    public static float scaleX;
    public static float scaleY;

    public static float halfEraserWidth = 80f;

    /**
     * Both arrays are null until assigned, so reading them earlier throws a NullPointerException.
     */
    public static int[] pieceIds;
    public static int[] pieceIdsAlt;

    /**
     * Key strings held in fields, so readers and writers of the same saved value use one spelling.
     */
    public static String scenePosKey = "scenePos";
    public static String savedPosKey = "savedPos";

    public static int gridSize = 12;
    public static int minStickerSize = 0;

    /**
     * Five stage backgrounds in a fixed order, red, blue, green, pink and yellow, so an index from
     * 0 to 4 picks the colour.
     */
    public static int[] stageBackgroundIds = new int[]{
            R.drawable.st_bg_red,
            R.drawable.st_bg_blue,
            R.drawable.st_bg_green,
            R.drawable.st_bg_pink,
            R.drawable.st_bg_yellow
    };
    /**
     * Twelve scene backgrounds whose array position is not the number in the resource name. Index
     * 1 holds sc12_bg and index 11 holds sc2_bg, so a change to this order changes which
     * background each scene index shows.
     */
    public static int[] sceneBackgroundIds = new int[]{
            R.drawable.sc1_bg,
            R.drawable.sc12_bg,
            R.drawable.sc3_bg,
            R.drawable.sc7_bg,
            R.drawable.sc10_bg,
            R.drawable.sc6_bg,
            R.drawable.sc4_bg,
            R.drawable.sc8_bg,
            R.drawable.sc9_bg,
            R.drawable.sc5_bg,
            R.drawable.sc11_bg,
            R.drawable.sc2_bg,
    };

    /**
     * Twelve objects for scene 1. The last entry is taken from the scene 9 images.
     */
    public static int[] scene1ObjectIds = new int[]{
            R.drawable.sc1_ob1_boat1,
            R.drawable.sc1_ob2_castell1,
            R.drawable.sc1_ob3_chair1,
            R.drawable.sc1_ob4_umbrella1,
            R.drawable.sc1_ob5_cloud1,
            R.drawable.sc1_ob6_creatures1,
            R.drawable.sc1_ob7_lighthouse1,
            R.drawable.sc1_ob8_sun1,
            R.drawable.sc1_ob9_tree1,
            R.drawable.sc1_ob10_misc1,
            R.drawable.sc1_ch1,
            R.drawable.sc9_ob10_stone1
    };

    // scene3
    public static int[] scene3ObjectIds = new int[]{
            R.drawable.sc3_ob1_castell1,
            R.drawable.sc3_ob2_house1,
            R.drawable.sc3_ob3_tree1,
            R.drawable.sc3_ob4_veh1,
            R.drawable.sc3_ob5_misc1,
            R.drawable.sc3_ch1,
            R.drawable.sc1_ob9_tree1,
            R.drawable.sc9_ob10_stone1,
            R.drawable.sc1_ob1_boat1, // Scene 1 image
            R.drawable.sc10_ob6_moon1 // Scene 10 image
    };

    /**
     * Nine entries that share the first seven with scene3ObjectIds, then add the scene 1 sun and
     * the scene 9 stone in place of the boat and the moon.
     */
    public static int[] scene3ExtraIds = new int[]{
            R.drawable.sc3_ob1_castell1,
            R.drawable.sc3_ob2_house1,
            R.drawable.sc3_ob3_tree1,
            R.drawable.sc3_ob4_veh1,
            R.drawable.sc3_ob5_misc1,
            R.drawable.sc3_ch1,
            R.drawable.sc1_ob9_tree1,
            R.drawable.sc1_ob8_sun1,
            R.drawable.sc9_ob10_stone1
    };


    // scene5
    public static int[] scene5ObjectIds = new int[]{
            R.drawable.sc5_ob1_misc1,
            R.drawable.sc5_ob2_bat1,
            R.drawable.sc5_ob3_castell1,
            R.drawable.sc5_ob4_decor1,
            R.drawable.sc5_ob5_moon1,
            R.drawable.sc5_ob6_pumpkin1,
            R.drawable.sc5_ob7_spell1,
            R.drawable.sc5_ob8_spider2,
            R.drawable.sc5_ob9_tree1,
            R.drawable.sc5_ch1
    };

    // scene7
    public static int[] scene7ObjectIds = new int[]{
            R.drawable.sc7_ob1_misc1,
            R.drawable.sc7_ob2_bino1,
            R.drawable.sc7_ob3_earth1,
            R.drawable.sc7_ob4_moon1,
            R.drawable.sc7_ob5_rocket1,
            R.drawable.sc7_ob6_sate1,
            R.drawable.sc7_ob7_spaceship1,
            R.drawable.sc7_ob8_star1,
            R.drawable.sc7_ch1
    };


    // scene9
    public static int[] scene9ObjectIds = new int[]{
            R.drawable.sc9_ob1_fish1,
            R.drawable.sc9_ob2_bush1,
            R.drawable.sc9_ob3_octopus1,
            R.drawable.sc9_ob4_cr1,
            R.drawable.sc9_ob5_plant1,
            R.drawable.sc9_ob6_shorse1,
            R.drawable.sc9_ob7_shark1,
            R.drawable.sc9_ob8_ship1,
            R.drawable.sc9_ob9_starfish1,
            R.drawable.sc9_ob10_stone1,
            R.drawable.sc9_ch1
    };

    // scene10
    public static int[] scene10ObjectIds = new int[]{
            R.drawable.sc10_ob1_xmas1,
            R.drawable.sc10_ob2_decor1,
            R.drawable.sc10_ob3_fire1,
            R.drawable.sc10_ob4_gift1,
            R.drawable.sc10_ob5_house1,
            R.drawable.sc10_ob6_moon1,
            R.drawable.sc10_ob7_sm1,
            R.drawable.sc10_ob8_tree1,
            R.drawable.sc10_ch1
    };


    /**
     * Eight entries: the same as scene10ObjectIds except that the window replaces the moon and the
     * tree is dropped.
     */
    public static int[] scene10AltObjectIds = new int[]{
            R.drawable.sc10_ob1_xmas1,
            R.drawable.sc10_ob2_decor1,
            R.drawable.sc10_ob3_fire1,
            R.drawable.sc10_ob4_gift1,
            R.drawable.sc10_ob5_house1,
            R.drawable.sc10_ob6_window1,
            R.drawable.sc10_ob7_sm1,
            R.drawable.sc10_ch1
    };

    /**
     * Static bitmaps are shared across screens and stay in memory until they are replaced or set
     * to null.
     */
    public static Bitmap coloringPage;
    public static Bitmap backgroundBitmap;
    public static Bitmap selectedImage;

    public static boolean erasing;
    public static boolean isSoundOn;
    public static boolean isMusicOn;
    public static boolean showHints;
    public static int objectSize;
    public static int sceneIndex;

    public static Boolean isTutorialShown = false;

    /**
     * Reads the code stored under "Language" in the private "language" preferences file. It makes
     * that code both the default Locale and the locale of the activity's base-context resources,
     * so resources looked up after the call resolve against it.
     */
    public static void applyLanguage(final Activity activity) {
        SharedPreferences lsp = activity.getSharedPreferences("language", Context.MODE_PRIVATE);
        String languageToLoad = lsp.getString("Language", "");
        // With no saved choice the device language stays.
        if (languageToLoad.isEmpty()) return;

        Locale locale = new Locale(languageToLoad);
        // The new configuration is a copy of the current one, so orientation, density and the
        // other settings carry over and only the locale changes.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        Locale.setDefault(locale);
        // The locale field is set on every API level. setLocale is called only from API 17, where
        // it exists and also updates the layout direction.
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        }
        // The update goes to the base context's resources along with the current display metrics,
        // so the screen size does not change when the language does.
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }


    public static int strokeWidth;
    public static boolean pagePending;
    public static double aspectRatio;
    public static int cropAspectX;
    public static int eraserWidth;
    public static int cropAspectY;
    public static int coloringTool;
    public static boolean musicEnabled;
    public static boolean lockedMode;
    public static int coinCount;
    public static int ageLevel;
    public static int jigsawPieces;
    public static int paintColor;
    public static boolean isGameOver;
    public static boolean soundEnabled;
    public static int categoryIndex;


}
