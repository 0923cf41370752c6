/*
 * Runs the home screen of a puzzle game. Each tile or button click stores a category or level
 * index in GameConfig and starts the matching activity. Background music pauses on the way out and
 * resumes on return. onCreate binds views, loads the shared PrefsStore helpers and launch count,
 * and starts the wave and fish animations. It then derives day countdowns from the first-open
 * date, grants a daily reward when the stored challenge date is before today, and asks for privacy
 * consent tied to the app version code, which gates start-up of the ad and analytics SDKs.
 */
package com.wellaren.puzzlekids;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellaren.libhaitapangolinutisdk.SharedPreferencesUtil;
import com.wellaren.libhaitapangolinutisdk.Utils;
import com.wellaren.libhaitapangolinutisdk.config.GameSDKConfig;
import com.wellaren.libhaitapangolinutisdk.topon.TopOnInterstitialFullAd;
import com.wellaren.libhaitapangolinutisdk.topon.TopOnRewardVideoAd;
import com.wellaren.puzzlekids.coloringbook.GridActivity;
import com.wellaren.puzzlekids.difference_game.DiffListActivity;
import com.wellaren.puzzlekids.privacyview.PrivacyDialog;
import com.wellaren.puzzlekids.privacyview.PrivacyPolicyActivity;
import com.wellaren.puzzlekids.privacyview.TermsActivity;
import com.wellaren.puzzlekids.scene_design.SceneBgListActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeComparator;

/**
 * Implements OnClickListener so one onClick switch serves every tile and button bound in
 * bindViews; the dialogs built here use their own listeners.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so they outlive this activity and are created only once per process in initAppState;
     * mainPrefsHelper and prefsHelper are built with the same name and key arguments.
     */
    public static PrefsStore mainPrefsHelper, prefsHelper, newAppPrefsHelper;
    ImageView sceneBtn;
    ImageView dailyBtn, myPhotoBtn;
    private ImageView motorlandCatBtn, fantasyCatBtn, islandCatBtn,
            spaceCatBtn, halloweenCatBtn, settingBtn,
            underwaterCatBtn, winterlandCatBtn, colorItCatBtn, aroundWorldCatBtn,
            moreBtn, realCatBtn, rateBtn, langBtn, adFreeBtn, loveCatBtn, cuteCatBtn, dinoCatBtn, memoryMatchCatBtn, diffCatBtn, sceneDesignCatBtn, animalCatBtn, colorBtn;
    private ImageView dayOneOpenImage, realOpenImage, cuteOpenImage, worldOpenImage;
    private BroadcastReceiver receiver;
    private ConstraintLayout loveLayout, myPhotoLayout;
    private ImageView frontWave, backWave, frontWave2, fish, fish2;
    SoundPlayer soundPlayer;
    MediaPlayer bgMusic;
    boolean musicMuted;
    /**
     * Static and, within this class, only set to true, in onResume once the stored buy count is
     * above zero.
     */
    public static Boolean adFree = false;
    private TextView label1, label2, label3, label4, label5, label6, label7, label8,
            label9, label10, label11, label12, label13, label14, label15, label16, label17, label18, diffLabel, sceneDesignLabel;
    Typeface kourierFont, englishFont;
    Resources resources;
    SharedPreferences scorePrefs;
    /**
     * Day counts derived from the first-open date by the refreshDay methods; each is 0 when no
     * date is stored or parsing fails.
     */
    int screenWidth, day1Countdown, day2Countdown, day3Countdown, day5Countdown;
    /**
     * Holds the launch count as stored before this launch's increment in initAppState; onResume
     * zeroes it after raising the ad flag.
     */
    int launchCount;
    /**
     * Set by the first accepted click and cleared by a handler callback one second later; see
     * onClick.
     */
    boolean clickLocked;
    private long savedVersionCode;
    /**
     * Preference keys for the consent flag and the version code it was given for; both privacy
     * buttons write both keys.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    private boolean privacyAgreed = false;
    private long currentVersionCode;

    /**
     * Raised in onResume on every third launch once the rate-us prompt has been shown;
     * initAppState starts it false.
     */
    public boolean showAd = false;
    private String dailyRewardDirName = "DailyReward";
    /**
     * Set when the daily reward screen is launched; while true, onResume will not raise showAd.
     */
    boolean dailyRewardOpened;
    private boolean adsPending;
    boolean paused;
    private Locale locale;
    private String currentLanguage = "";
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * posted runnables run there and may touch views and dialogs.
     */
    private Handler handler = new Handler();


    /**
     * Grants at most one reward per calendar day. When the stored challenge date is before today,
     * it bumps the unlocked counter, marks it unclaimed, stores today and opens the reward screen.
     * With no stored date, it stores today and opens the screen for the current counter. Either
     * way the counter ends up in GameConfig.puzzleIndex.
     */
    private void updateDailyReward() {

        // Every stored date here uses the dd/MM/yyyy pattern, so parse and format round-trip; a
        // date stored in another form fails to parse.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        //current date
        Date cur = new Date();
        //assign previous date from the preferences to date variable
        Date date = new Date();
        //convert date to string to perform the substring method then convert the string back to a date
        String dateToTest;
        if (MainActivity.prefsHelper.getChallengeDate(this) != null) {
            try {
                date = formatter.parse(MainActivity.prefsHelper.getChallengeDate(this));
                // Formatting and re-parsing today drops the time of day, so cur becomes local
                // midnight and compares equal to a date stored today.
                dateToTest = formatter.format(cur);
                cur = formatter.parse(dateToTest);
            } catch (ParseException e) {
                // On a parse failure, date keeps its new Date(), created just after cur, so the
                // comparison below is not negative and no reward is granted.
                e.printStackTrace();
            }
            // A negative result means the stored date is earlier than today's midnight: a date
            // stored yesterday gives a negative value, one stored today gives 0.
            int comparison = DateTimeComparator.getInstance().compare(date, cur);
            Log.d("TESTING_DATE", date + " : " + cur);
            if (comparison < 0) {

                // Example: counter 3 with a stored date of yesterday becomes 4, and the reward
                // screen opens for "4.png".
                prefsHelper.setRewardUnlocked(this, prefsHelper.getRewardUnlocked(this) + 1);
                prefsHelper.setRewardClaimed(this, false);
                prefsHelper.setChallengeDate(this, new SimpleDateFormat("dd/MM/yyyy").format(cur));


                // The file name is "<counter>.png"; both branches open the reward screen, and the
                // null check decides only whether the path is logged.
                if (getDailyRewardPath(prefsHelper.getRewardUnlocked(this) + ".png") == null) {
                    openDailyReward(prefsHelper.getRewardUnlocked(this) + ".png");
                    Log.d("MainActivity", "dailyReward1: " + getDailyRewardPath(prefsHelper.getRewardUnlocked(this) + ".png"));
                } else {
                    openDailyReward(prefsHelper.getRewardUnlocked(this) + ".png");

                }
            }

        } else {
            // With no stored date, today is recorded so that a launch on a later day takes the
            // branch above.
            prefsHelper.setChallengeDate(this, new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
            if (getDailyRewardPath(prefsHelper.getRewardUnlocked(this) + ".png") == null) {
                openDailyReward(prefsHelper.getRewardUnlocked(this) + ".png");
                Log.d("MainActivity", "dailyReward1: " + getDailyRewardPath(prefsHelper.getRewardUnlocked(this) + ".png"));
            } else {
                openDailyReward(prefsHelper.getRewardUnlocked(this) + ".png");

            }

        }
        // Runs after both branches, so puzzleIndex holds the counter as it now stands.
        GameConfig.puzzleIndex = prefsHelper.getRewardUnlocked(this);

    }

    /**
     * Looks up every home-screen view and routes the tiles and buttons to onClick. It also starts
     * the decorative loops: the waves use animation resources, and the two fish chain their own
     * translate animations without end.
     */
    private void bindViews() {
        animalCatBtn = findViewById(R.id.iv_cat_animal);
        animalCatBtn.setOnClickListener(this);
        fantasyCatBtn = findViewById(R.id.iv_cat_fantasy);
        fantasyCatBtn.setOnClickListener(this);

        halloweenCatBtn = findViewById(R.id.iv_cat_halloween);
        halloweenCatBtn.setOnClickListener(this);
        islandCatBtn = findViewById(R.id.iv_cat_island);
        islandCatBtn.setOnClickListener(this);
        motorlandCatBtn = findViewById(R.id.iv_cat_motorland);
        motorlandCatBtn.setOnClickListener(this);
        spaceCatBtn = findViewById(R.id.iv_cat_space);
        spaceCatBtn.setOnClickListener(this);
        underwaterCatBtn = findViewById(R.id.iv_cat_underwater);
        underwaterCatBtn.setOnClickListener(this);
        winterlandCatBtn = findViewById(R.id.iv_cat_winterland);
        winterlandCatBtn.setOnClickListener(this);
        myPhotoBtn = findViewById(R.id.iv_myphoto);
        myPhotoBtn.setOnClickListener(this);
        dailyBtn = findViewById(R.id.iv_daily);
        dailyBtn.setOnClickListener(this);
        loveLayout = findViewById(R.id.love_lay);
        loveLayout.setOnClickListener(this);
        loveCatBtn = findViewById(R.id.iv_cat_love);
        loveCatBtn.setOnClickListener(this);
        realCatBtn = findViewById(R.id.iv_cat_real);

        realCatBtn.setOnClickListener(this);
        cuteCatBtn = findViewById(R.id.iv_cat_cute);
        cuteCatBtn.setOnClickListener(this);
        dinoCatBtn = findViewById(R.id.iv_cat_dino);
        dinoCatBtn.setOnClickListener(this);
        memoryMatchCatBtn = findViewById(R.id.iv_cat_memorymatch);
        memoryMatchCatBtn.setOnClickListener(this);
        diffCatBtn = findViewById(R.id.iv_cat_diff);
        diffCatBtn.setOnClickListener(this);
        sceneDesignCatBtn = findViewById(R.id.iv_cat_scene_design);
        sceneDesignCatBtn.setOnClickListener(this);
        aroundWorldCatBtn = findViewById(R.id.iv_cat_aroundworld);
        aroundWorldCatBtn.setOnClickListener(this);
        sceneBtn = findViewById(R.id.btn_scene);
        sceneBtn.setOnClickListener(this);
        colorItCatBtn = findViewById(R.id.iv_cat_colorit);
        colorItCatBtn.setOnClickListener(this);
        settingBtn = findViewById(R.id.btn_setting);
        settingBtn.setOnClickListener(this);
        adFreeBtn = findViewById(R.id.btn_adfree);
        adFreeBtn.setOnClickListener(this);
        moreBtn = findViewById(R.id.btn_more);
        moreBtn.setOnClickListener(this);
        rateBtn = findViewById(R.id.btn_rate);
        rateBtn.setOnClickListener(this);
        langBtn = findViewById(R.id.btn_lang);

        colorBtn = findViewById(R.id.btn_color);

        langBtn.setOnClickListener(this);
        colorBtn.setOnClickListener(this);
        // These two buttons have no fields; onClick tells them apart by id.
        findViewById(R.id.btn_difference).setOnClickListener(this);
        findViewById(R.id.btn_match).setOnClickListener(this);


        label1 = findViewById(R.id.tv_1);
        label2 = findViewById(R.id.tv_2);
        label3 = findViewById(R.id.tv_3);
        label4 = findViewById(R.id.tv_4);
        label5 = findViewById(R.id.tv_5);
        label6 = findViewById(R.id.tv_6);
        label7 = findViewById(R.id.tv_7);
        label8 = findViewById(R.id.tv_8);
        label9 = findViewById(R.id.tv_9);
        label10 = findViewById(R.id.tv_10);
        label11 = findViewById(R.id.tv_11);
        label12 = findViewById(R.id.tv_12);
        label13 = findViewById(R.id.tv_13);
        label14 = findViewById(R.id.tv_14);
        label15 = findViewById(R.id.tv_15);
        label16 = findViewById(R.id.tv_16);
        label17 = findViewById(R.id.tv_17);
        label18 = findViewById(R.id.tv_18);
        diffLabel = findViewById(R.id.tv_diff);
        sceneDesignLabel = findViewById(R.id.tv_scene_design);
        myPhotoLayout = findViewById(R.id.myphpto_lay);

        frontWave = findViewById(R.id.iv_front_wave);
        backWave = findViewById(R.id.iv_back_wave);
        frontWave2 = findViewById(R.id.iv_front_wave2);
        fish = findViewById(R.id.iv_fish);
        fish2 = findViewById(R.id.iv_fish2);

        dayOneOpenImage = findViewById(R.id.iv_openday);
        realOpenImage = findViewById(R.id.iv_realopenday);
        cuteOpenImage = findViewById(R.id.iv_cuteopenday);
        worldOpenImage = findViewById(R.id.iv_worldpenday);
        // Both back-wave views share one animation resource, each with its own loaded instance.
        backWave.startAnimation(AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.back_wave_anim));
        frontWave.startAnimation(AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.front_wave_anim));
        frontWave2.startAnimation(AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.back_wave_anim));
        // Both fish start hidden. fish becomes visible when driftOut first starts and fish2 when
        // swimRight first starts, so each appears on its second leg.
        fish.setVisibility(View.INVISIBLE);
        fish2.setVisibility(View.INVISIBLE);
        driftIn(fish);
        swimLeft(fish2);

    }

    /**
     * Any exception is swallowed, so bgMusic may be left null; pauseMusic, resumeMusic and
     * onDestroy each check for null before use.
     */
    private void initBgMusic() {
        try {
            bgMusic = MediaPlayer.create(this, R.raw.mainbg);
            bgMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgMusic.prepare();
        } catch (Exception ignore) {
        }
    }

    /**
     * Creates the sound player and any missing shared preference helpers, bumps the stored launch
     * count, copies the sound and music settings into GameConfig and records the screen width used
     * by the fish animations.
     */
    private void initAppState() {
        showAd = false;
        soundPlayer = new SoundPlayer(this);
        if (newAppPrefsHelper == null)
            newAppPrefsHelper = new PrefsStore("pref_name_isshownewapp", "pref_key_isshownewapp");
        if (mainPrefsHelper == null)
            mainPrefsHelper = new PrefsStore("pref_name", "pref_key");
        if (prefsHelper == null)
            prefsHelper = new PrefsStore("pref_name", "pref_key");
        // launchCount keeps the value from before the increment: a stored 5 leaves launchCount at
        // 5 and stores 6.
        launchCount = prefsHelper.getRateUsCount(this);
        prefsHelper.setRateUsCount(this, launchCount + 1);
        GameConfig.soundEnabled = prefsHelper.isSound(this);
        GameConfig.musicEnabled = prefsHelper.isMusic(this);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        // Width in pixels of the default display; the fish animation distances are fractions of
        // it.
        screenWidth = metrics.widthPixels;

    }

    /**
     * Shows a full-screen three-level picker for the memory-match game. Each level sets
     * GameConfig.matchLevel before starting MemoMatchActivity. Any exception while building the
     * dialog is printed and swallowed.
     */
    private void showDifficultyDialog() {
        // Immersive sticky flags need KITKAT; older devices get the plain visible flag.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE;
        try {
            final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            // The window cannot take focus while it is shown, so the hidden-bar flags on its decor
            // view apply first; clearing the flag after show makes it focusable again.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
            GameConfig.applyLanguage(this);
            dialog.setContentView(R.layout.mmg_mode_layout);
            ConstraintLayout bg = dialog.findViewById(R.id.bg_dialog);
            TextView easyTv = dialog.findViewById(R.id.tv_easy);
            TextView mediumTv = dialog.findViewById(R.id.tv_medium);
            TextView hardTv = dialog.findViewById(R.id.tv_hard);
            ImageView cancelBtn = dialog.findViewById(R.id.iv_cross);
            ConstraintLayout easyLay = dialog.findViewById(R.id.easy_lay);
            ConstraintLayout mediumLay = dialog.findViewById(R.id.medium_lay);
            ConstraintLayout hardLay = dialog.findViewById(R.id.hard_lay);

            // matches requires the whole stored value to be "ru"; only then do the three labels
            // switch to the Kourier font.
            SharedPreferences pref = getSharedPreferences("language", MODE_PRIVATE);
            String language = pref.getString("Language", "");
            if (language.matches("ru")) {
                easyTv.setTypeface(kourierFont);
                mediumTv.setTypeface(kourierFont);
                hardTv.setTypeface(kourierFont);
            }
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    playClickAnimation(view);
                    soundPlayer.playSound(R.raw.click);
                    dialog.dismiss();
                }
            });
            easyLay.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    playClickAnimation(view);
                    soundPlayer.playSound(R.raw.click);
                    pauseMusic();
                    // matchLevel 1, 2 and 3 pass the easy, medium and hard choice to
                    // MemoMatchActivity. The dialog stays open behind the new activity.
                    GameConfig.matchLevel = 1;
                    startActivity(new Intent(MainActivity.this, MemoMatchActivity.class));
                }
            });
            mediumLay.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    playClickAnimation(view);
                    soundPlayer.playSound(R.raw.click);
                    pauseMusic();
                    GameConfig.matchLevel = 2;
                    startActivity(new Intent(MainActivity.this, MemoMatchActivity.class));
                }
            });
            hardLay.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    playClickAnimation(view);
                    soundPlayer.playSound(R.raw.click);
                    pauseMusic();
                    GameConfig.matchLevel = 3;
                    startActivity(new Intent(MainActivity.this, MemoMatchActivity.class));
                }
            });
            // Skipped when the activity is finishing; the flag is still cleared on the unshown
            // dialog.
            if (!isFinishing()) {
                dialog.show();
            }
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the back action with a yes/no prompt. No shows the happy image, then closes; yes
     * pauses music and shortly closes the dialog and the task's activities.
     */
    private void showQuitDialog() {
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE;
        try {
            final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
            GameConfig.applyLanguage(this);
            dialog.setContentView(R.layout.quit_dialog);
            ConstraintLayout bg = dialog.findViewById(R.id.bg_dialog);
            TextView yesBtn = dialog.findViewById(R.id.btn_yes);
            TextView noBtn = dialog.findViewById(R.id.btn_no);
            ImageView closeBtn = dialog.findViewById(R.id.iv_quit);
            ImageView moodImage = dialog.findViewById(R.id.imageView2);
            TextView quitTv = dialog.findViewById(R.id.txt_quit);

            noBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    playClickAnimation(view);
                    soundPlayer.playSound(R.raw.click);
                    moodImage.setImageResource(R.drawable.pop_g_happy);
                    // The delay keeps the happy image on screen for a second before the dialog
                    // closes.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 1000);

                }
            });
            yesBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    playClickAnimation(view);
                    soundPlayer.playSound(R.raw.click);
                    pauseMusic();
                    // The 300 ms delay lets the click animation and sound start before
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            finishAffinity();
                        }
                    }, 300);
                }
            });

            if (!isFinishing()) {
                dialog.show();
            }
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts whole days since the first-open date. From one day on it sets the cute-locked flag,
     * and day1Countdown becomes the day count, with 0 days stored as 1.
     */
    private void refreshDay1Countdown() {
        day1Countdown = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date cur = new Date();
        Date date = new Date();
        try {
            if (!prefsHelper.getAppOpenDate(this).equals("")) {
                date = formatter.parse(prefsHelper.getAppOpenDate(this));
                long diff = cur.getTime() - date.getTime();
                long daysBetween = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                Log.d("DAY_TEST AAAA", date + " : " + cur + " diff: " + daysBetween + " sp c" + prefsHelper.isCuteLocked(this));
                // The stored date parses to local midnight and DAYS.convert truncates, so only
                // complete 24-hour spans count: 10:00 on the next day is 34 hours and gives 1.
                int days = (int) (TimeUnit.DAYS.convert(cur.getTime() - date.getTime(), TimeUnit.MILLISECONDS));
                if (days >= 1 && !prefsHelper.isCuteLocked(this))
                    prefsHelper.setCuteLocked(this, true);

                // Example: opened today gives 0 days and a countdown of 1; three days later it
                // gives 3.
                if (days == 0)
                    day1Countdown = 1;
                else
                    day1Countdown = days;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses the same day count as refreshDay1Countdown, setting the love-locked flag from two days
     * on. day2Countdown is the days left to two: 0 days gives 2, 1 gives 1, and 4 gives -2.
     */
    private void refreshDay2Countdown() {
        day2Countdown = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date cur = new Date();
        Date date = new Date();
        try {
            if (!prefsHelper.getAppOpenDate(this).equals("")) {
                date = formatter.parse(prefsHelper.getAppOpenDate(this));
                long diff = cur.getTime() - date.getTime();
                long daysBetween = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                Log.d("DAY_TEST", date + " : " + cur + " diff: " + daysBetween + " sp l " + prefsHelper.isLoveLocked(this));
                int days = (int) (TimeUnit.DAYS.convert(cur.getTime() - date.getTime(), TimeUnit.MILLISECONDS));
                if (days >= 2 && !prefsHelper.isLoveLocked(this))
                    prefsHelper.setLoveLocked(this, true);

                // Past the threshold the result goes negative, and showUnlockCountdown's default
                // case leaves the image as it is.
                day2Countdown = 2 - days;

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Works as refreshDay2Countdown with a three-day threshold and the real-locked flag; one
     * elapsed day leaves day3Countdown at 2.
     */
    private void refreshDay3Countdown() {
        day3Countdown = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date cur = new Date();
        Date date = new Date();

        try {
            if (!prefsHelper.getAppOpenDate(this).equals("")) {
                date = formatter.parse(prefsHelper.getAppOpenDate(this));
                long diff = cur.getTime() - date.getTime();
                long daysBetween = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                Log.d("DAY_TEST", date + " : " + cur + " diff: " + daysBetween + " sp r " + prefsHelper.isRealLocked(this));
                int days = (int) (TimeUnit.DAYS.convert(cur.getTime() - date.getTime(), TimeUnit.MILLISECONDS));
                if (days >= 3 && !prefsHelper.isRealLocked(this))
                    prefsHelper.setRealLocked(this, true);

                day3Countdown = 3 - days;

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Works as the other countdowns with a five-day threshold, setting the world-locked flag; 0
     * days gives 5 and 5 days gives 0.
     */
    private void refreshDay5Countdown() {
        day5Countdown = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date cur = new Date();
        Date date = new Date();

        try {
            if (!prefsHelper.getAppOpenDate(this).equals("")) {
                date = formatter.parse(prefsHelper.getAppOpenDate(this));
                long diff = cur.getTime() - date.getTime();
                long daysBetween = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                Log.d("DAY_TEST", date + " : " + cur + " diff: " + daysBetween + " sp r " + prefsHelper.isRealLocked(this));
                int days = (int) (TimeUnit.DAYS.convert(cur.getTime() - date.getTime(), TimeUnit.MILLISECONDS));
                if (days >= 5 && !prefsHelper.isWorldLocked(this))
                    prefsHelper.setWorldLocked(this, true);

                day5Countdown = 5 - days;

            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    // Shows the badge for the number of days left until a category unlocks
    private void showUnlockCountdown(int daysLeft, ImageView imageView) {
        // Resource 0 clears the image once no days remain; negative counts or counts above five
        // fall to default and keep the current image.
        switch (daysLeft) {
            case 0:
                imageView.setImageResource(0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ulock_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ulock_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ulock_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ulock_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ulock_5);
                break;
            default:
                break;
        }
    }


    /**
     * Every click animates and plays the click sound even while locked; only the first click in a
     * one-second window reaches the switch below.
     */
    @Override
    public void onClick(View view) {
        playClickAnimation(view);
        soundPlayer.playSound(R.raw.click);
        // ignore further clicks for one second
        handler.postDelayed(new Runnable() {
            public void run() {
                clickLocked = false;
            }
        }, 1000);
        // Each click posts its own reset, so the lock lifts one second after the accepted click
        // even when later clicks arrive.
        if (!clickLocked) {
            clickLocked = true;
            switch (view.getId()) {
                // The ad-free, more and rate buttons still take the lock and play the sound, but
                // start nothing.
                case R.id.btn_adfree:
                    break;
                case R.id.btn_more:
                    break;
                case R.id.btn_rate:
                    break;
                case R.id.iv_daily:
                    // categoryIndex selects the category that the opened activity loads: 9 for daily,
                    // 10 for my photo, 0 to 8 and 11 to 13 for the jigsaw categories, 14 for
                    // differences, 15 for scenes and 16 for around the world.
                    GameConfig.categoryIndex = 9;
                    // pauseMusic follows each start so the home music stops while the next screen
                    // is up; onResume starts it again on return.
                    startActivity(new Intent(this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_myphoto:
                    GameConfig.categoryIndex = 10;
                    startActivity(new Intent(this, ImageCropActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_animal:
                    GameConfig.categoryIndex = 0;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_fantasy:
                    GameConfig.categoryIndex = 1;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_halloween:
                    GameConfig.categoryIndex = 2;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_island:
                    GameConfig.categoryIndex = 3;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_space:
                    GameConfig.categoryIndex = 4;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_underwater:
                    GameConfig.categoryIndex = 5;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_motorland:
                    GameConfig.categoryIndex = 6;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_winterland:
                    GameConfig.categoryIndex = 7;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_love:
                    GameConfig.categoryIndex = 8;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_real:
                    GameConfig.categoryIndex = 11;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_cute:
                    GameConfig.categoryIndex = 12;
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));
                    pauseMusic();
                    break;
                case R.id.iv_cat_dino:
                    GameConfig.categoryIndex = 13;
                    // lockedMode is set only for this tile; onResume sets it back to false when
                    // the home screen returns.
                    GameConfig.lockedMode = true;
                    pauseMusic();
                    startActivity(new Intent(MainActivity.this, JigsawImagesActivity.class));

                    break;
                // The coloring grid sets no categoryIndex, so the previous value stays in
                // GameConfig.
                case R.id.btn_color:
                    startActivity(new Intent(MainActivity.this, GridActivity.class));
                    pauseMusic();
                    break;
                case R.id.btn_scene:
                    GameConfig.categoryIndex = 15;
                    startActivity(new Intent(this, SceneBgListActivity.class));
                    pauseMusic();
                    break;
                // Unlike the other jigsaw tiles, this case leaves the music playing.
                case R.id.iv_cat_aroundworld:
                    GameConfig.categoryIndex = 16;
                    startActivity(new Intent(this, JigsawImagesActivity.class));

                    break;

                // Settings also leaves music playing; onResume re-reads the stored language when
                // this screen comes back.
                case R.id.btn_setting:

                    startActivity(new Intent(this, SettingsActivity.class));
                    break;

                case R.id.btn_difference:
                    GameConfig.categoryIndex = 14;//Difference puzzle
                    startActivity(new Intent(this, DiffListActivity.class));
                    pauseMusic();
                    break;
                case R.id.btn_match:
                    // The dialog's own buttons start the game, so this case neither starts an
                    // activity nor pauses music.
                    showDifficultyDialog();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Sets up the screen in a fixed order: window features, language before inflating, views,
     * state and prefs, music, day countdowns, daily reward, and the privacy check last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GameConfig.applyLanguage(this);
        setContentView(R.layout.activity_main);
        // resources must be set before applyLanguage below, because setLocale copies its
        // configuration.
        resources = getResources();
        englishFont = Typeface.createFromAsset(getAssets(), "fonts/english.ttf");
        kourierFont = Typeface.createFromAsset(getAssets(), "fonts/KourierBold.ttf");
        bindViews();
        // prefsHelper is created here, so every preference read after this line depends on this
        // call.
        initAppState();
        adsPending = false;
        initBgMusic();
        resumeMusic();
        // A null date means first launch: today is stored and the countdowns are left for later
        // launches.
        if (prefsHelper.getAppOpenDate(this) == null) {
            prefsHelper.setAppOpenDate(this, new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
        } else {
            refreshDay2Countdown();
            refreshDay3Countdown();
            refreshDay1Countdown();
            refreshDay5Countdown();
        }

        applyLanguage();
        // Puzzle piece reset auto
        if (prefsHelper.getAge(this) == 1 && prefsHelper.getJigsawPiece(this) > 36) {
            // When the age setting is 1, a stored piece count above 36 drops back to 9.
            prefsHelper.setJigsawPiece(this, 9);
        }


        String ad = SharedPreferencesUtil.getData("ad", "0");
        String channel = GameSDKConfig.getCHANNEL();
        // The more-apps block is hidden on every launch.
        findViewById(R.id.more_apps).setVisibility(View.GONE);

        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
            }
        });
        // updateDailyReward reads prefsHelper, so it has to run after initAppState.
        updateDailyReward();
        checkPrivacy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseMusic();
        // Releasing frees the player; nulling the field makes the null checks in pauseMusic and
        // resumeMusic skip it afterwards.
        if (bgMusic != null) {
            bgMusic.release();
            bgMusic = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music stops whenever the screen leaves the foreground, including while the next activity
        // opens.
        pauseMusic();
        paused = true;

    }

    /**
     * Each time the screen returns, restores immersive mode, music and locale, decides the ad flag
     * from the launch count and applies the ad-free state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ImmersiveHelper.enableImmersiveMode(this);
        resumeMusic();
        applyLanguage();

        paused = false;
        if (mainPrefsHelper.isRateUsShown(this)) {
            if (!adsPending) {

                // Example: a stored count of 6 gives launchCount 6, so showAd turns on and
                // launchCount drops to 0, which makes later resumes of this instance set showAd
                // false; a count of 4 leaves it false.
                if (launchCount % 3 == 0 && launchCount != 0) {
                    if (!dailyRewardOpened) {
                        launchCount = 0;
                        showAd = true;
                    }
                } else
                    showAd = false;
            }
        }

        // Any recorded purchase turns the static adFree flag on, and here it is never turned off
        // again.
        if (prefsHelper.getBuyCount(this) > 0) {
            adFree = true;
        }
        if (adFree) {
            adFreeBtn.setVisibility(View.GONE);
            dayOneOpenImage.setVisibility(View.GONE);
        }

        // Clears the flag the dino tile sets before its screen opens.
        GameConfig.lockedMode = false;
    }

    /**
     * Reads the int under "CODE" in the "SCORE" preferences, or 0 when nothing was saved;
     * saveScore writes the same key.
     */
    public int getScore() {
        scorePrefs = getSharedPreferences("SCORE", MODE_PRIVATE);
        return scorePrefs.getInt("CODE", 0);

    }

    public void saveScore(int code) {
        scorePrefs = getSharedPreferences("SCORE", MODE_PRIVATE);
        SharedPreferences.Editor editor = scorePrefs.edit();
        editor.putInt("CODE", code);
        // apply writes to disk asynchronously, while reads through the same preferences see the
        // new value at once.
        editor.apply();
    }

    /**
     * Returns the absolute path of fileName inside the app-private DailyReward directory, or null
     * when the file does not exist; getDir creates the directory if needed.
     */
    public String getDailyRewardPath(String fileName) {
        String path = null;
        ContextWrapper cw = new ContextWrapper(this);
        File f = new File(cw.getDir(dailyRewardDirName, Context.MODE_PRIVATE), fileName);
        Log.d("ImagesActivity", " string " + f);
        if (f.exists()) {
            path = f.getAbsolutePath();
        }

        return path;
    }

    /**
     * Back never leaves directly; the quit dialog decides.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Moves the view from half the screen width back to its laid-out spot over five seconds,
     * unflipped, then hands off to swimRight, so the pair loops without end. Width 1081 gives a
     * start offset of 1081 - 540 = 541.
     */
    private void swimLeft(final ImageView img) {
        TranslateAnimation animation = new TranslateAnimation(
                screenWidth - (screenWidth / 2), 0,
                0, 0);
        animation.setDuration(5000);
        img.startAnimation(animation);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                img.setScaleX(1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                swimRight(img);

            }
        });
    }

    /**
     * Mirror of swimLeft: flips the view with scaleX -1, makes it visible and moves it out to half
     * the width before calling swimLeft.
     */
    private void swimRight(final ImageView img) {
        TranslateAnimation animation = new TranslateAnimation(
                0, screenWidth - (screenWidth / 2), 0, 0);
        animation.setDuration(5000);
        img.startAnimation(animation);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                img.setScaleX(-1);
                img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                swimLeft(img);

            }
        });

    }

    /**
     * Slides the view left by two thirds of the width over 3.5 seconds (width 1080 gives -720),
     * then calls driftIn to slide back, so the pair loops.
     */
    private void driftOut(final ImageView img) {
        TranslateAnimation animation = new TranslateAnimation(
                0, -(screenWidth - (screenWidth / 3)), 0, 0);
        animation.setDuration(3500);
        img.startAnimation(animation);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                img.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                driftIn(img);

            }
        });

    }

    /**
     * Loads the bounce animation anew on each call and sets its duration to 100 ms.
     */
    private void playClickAnimation(View v) {

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        animation.setDuration(100);
        v.startAnimation(animation);
    }

    /**
     * Slides in from two thirds of the width to the left. The listener mirrors the fish field, not
     * img, during the leg and restores it at the end.
     */
    private void driftIn(final ImageView img) {
        TranslateAnimation animation = new TranslateAnimation(
                -(screenWidth - (screenWidth / 3)), 0, 0, 0);
        animation.setDuration(3500);
        img.startAnimation(animation);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                fish.setScaleX(-1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fish.setScaleX(1);
                driftOut(img);

            }
        });

    }

    /**
     * Reads the stored language, applies it to the app resources through setLocale and then to
     * GameConfig; currentLanguage keeps the last value read.
     */
    public void applyLanguage() {
        SharedPreferences pref = getSharedPreferences("language", MODE_PRIVATE);
        // An empty stored value leaves the device language (see setLocale).
        String language = pref.getString("Language", "");
        System.out.print("..language....tst..1.." + language);
        setLocale(getApplicationContext(), language);
        currentLanguage = language;
        GameConfig.applyLanguage(this);
    }

    /**
     * Makes lang the default locale and pushes it into the context's resource configuration. The
     * configuration is copied from the activity's resources field, which must be set first.
     */
    protected void setLocale(Context context, String lang) {
        System.out.print("..language....tst...2.." + lang);
        if (lang.isEmpty()) return;
        locale = new Locale(lang);
        System.out.print("..language....tst..3.." + lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration(resources.getConfiguration());
        // Configuration.setLocale needs JELLY_BEAN_MR1; on older versions the copied configuration
        // keeps its old locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        }
        System.out.print("..language....tst..4.." + lang);

        res.updateConfiguration(conf, dm);

        System.out.print("..language....tst..5.." + lang);


    }

    /**
     * Passes the reward file name as the FILE_NAME extra and marks the reward as shown, so
     * onResume holds back showAd.
     */
    private void openDailyReward(final String fileName){
        dailyRewardOpened = true;
        Intent intent = new Intent(this, DailyRewardDIalogActivity.class);
        intent.putExtra("FILE_NAME", fileName);
        startActivity(intent);

    }


    // Sound actions
    public void pauseMusic() {
        // Pauses only a playing player, so repeat calls from onPause, onDestroy and the click
        // handlers change nothing.
        if (bgMusic != null) {
            if (bgMusic.isPlaying()) {
                bgMusic.pause();
            }
        }
    }

    /**
     * Re-reads the music setting on each call, so a change in GameConfig.musicEnabled takes effect
     * on the next resume; a player that is already playing is left alone.
     */
    public void resumeMusic() {
        musicMuted = !GameConfig.musicEnabled;

        if (bgMusic != null) {
            if (!bgMusic.isPlaying()) {
                if (musicMuted) {
                    // music is off: leave the player stopped
                } else {
                    // Looping is set before start so the track repeats.
                    bgMusic.setLooping(true);
                    bgMusic.start();
                }
            }
        }
    }


    /**
     * Shows the consent dialog when consent was never given or was given under another version
     * code, for example accepted under version 5 and now running 6. privacyAgreed keeps the value
     * read here for initSdks.
     */
    private void checkPrivacy() {
        currentVersionCode = Utils.getAppVersionCode(this);
        // The stored values must be a Long and a Boolean for these casts; the defaults 0L and
        // false cover a first run.
        savedVersionCode = (long) SharedPreferencesUtil.get(SP_VERSION_CODE, 0L);
        privacyAgreed = (boolean) SharedPreferencesUtil.get(SP_PRIVACY, false);

        if (!privacyAgreed || savedVersionCode != currentVersionCode) {
            showPrivacy();
        }
    }

    private void initSdks() {
        // This is guarded by the value read in checkPrivacy(). When the user had accepted before and only
        // the version changed, tapping accept initializes nothing here.
        if (!privacyAgreed) {
            GameSDKConfig.init("YOUR_APP_ID", "开心拼拼乐", "YOUR_AD_SLOT_ID_1", "YOUR_AD_SLOT_ID_2", "YOUR_AD_SLOT_ID_3");
            // Both ad helpers start auto-loading for their placement arrays, using this activity.
            TopOnRewardVideoAd.getInstance().initAutoLoad(this, new String[]{"YOUR_TOPON_REWARD_PLACEMENT_ID"});
            TopOnInterstitialFullAd.getInstance().initAutoLoad(this, new String[]{"YOUR_TOPON_INTERSTITIAL_PLACEMENT_ID"});
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", GameSDKConfig.getCHANNEL(), UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
    }
    /**
     * Builds the consent dialog: two key phrases in the tips text become blue, 18dp links without
     * underline, leading to the terms and privacy screens, and each button stores the answer with
     * the current version code.
     */
    private void showPrivacy() {
        PrivacyDialog dialog = new PrivacyDialog(this);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key strings must occur in the tips text; indexOf returns -1 otherwise and setSpan
        // rejects the resulting range.
        int index1 = tips.indexOf(key1);
        int index2 = tips.indexOf(key2);

        SpannableString spannableString = new SpannableString(tips);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true argument makes 18 a size in density-independent pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(18,true), index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18,true), index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, TermsActivity.class);
                startActivity(i);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the link underline; skipping the superclass call also leaves the color to
                // the ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod lets the clickable spans receive taps; the transparent highlight
        // hides the tap background.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);

        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The dialog width is 80% of the display width: 1080 gives 864 pixels.
        p.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Declining stores the version with consent false and closes this screen, so
                // checkPrivacy asks again on the next launch.
                SharedPreferencesUtil.put(SP_VERSION_CODE, currentVersionCode);
                SharedPreferencesUtil.put(SP_PRIVACY, false);
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The SDKs start before the acceptance is saved. The saved version stops checkPrivacy()
                // from asking again until the app version changes.
                initSdks();
                SharedPreferencesUtil.put(SP_VERSION_CODE, currentVersionCode);
                SharedPreferencesUtil.put(SP_PRIVACY, true);
            }
        });
    }


}
