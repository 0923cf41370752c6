/*
 * Covers the shell around the games. It checks the privacy dialog over the menu (its links,
 * refusal, consent and when it asks again) and the screen or setting each menu button leads to. It
 * also checks the quit dialog, menu music, the settings screen with its outside links, and the
 * feedback mail. State is read back from the "pangolin" preferences, the PrefsStore preferences
 * and the static GameConfig fields. Started activities are taken one by one from the shadow's
 * queue.
 */
package com.wellaren.puzzlekids;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.libhaitapangolinutisdk.config.GameSDKConfig;
import com.wellaren.puzzlekids.coloringbook.GridActivity;
import com.wellaren.puzzlekids.difference_game.DiffListActivity;
import com.wellaren.puzzlekids.privacyview.PrivacyDialog;
import com.wellaren.puzzlekids.privacyview.PrivacyPolicyActivity;
import com.wellaren.puzzlekids.privacyview.TermsActivity;
import com.wellaren.puzzlekids.scene_design.SceneBgListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShellTest {

    /** The SDK package's preferences file, where the privacy answer is kept. */
    private static SharedPreferences pangolin() {
        // sp_privacy and sp_version_code are read from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pangolin", Context.MODE_PRIVATE);
    }

    /** Launches the app with the privacy answered and opens the settings from the menu. */
    private static SettingsActivity openSettings() {
        // Agreeing before launch keeps the privacy dialog from covering the menu.
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        AppRun.tap(menu.findViewById(R.id.btn_setting));
        return AppRun.follow(menu, SettingsActivity.class);
    }

    private static Dialog privacyDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the newest dialog is a showing PrivacyDialog, so callers can assert either
        // that it is there or that it is not.
        return dialog instanceof PrivacyDialog && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void privacyLinksOpenTermsAndPolicy() {
        // No agreement is stored, so the privacy dialog is up over the menu.
        MainActivity menu = AppRun.toMenu();
        Dialog dialog = privacyDialogShown();
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        String key1 = menu.getString(R.string.privacy_tips_key1);
        String key2 = menu.getString(R.string.privacy_tips_key2);
        // Each link is found where its key string occurs in the tips text, and the ClickableSpan
        // over that first character is clicked.
        int at1 = text.toString().indexOf(key1);
        int at2 = text.toString().indexOf(key2);
        text.getSpans(at1, at1 + 1, ClickableSpan.class)[0].onClick(tips);
        AppRun.follow(menu, TermsActivity.class);
        text.getSpans(at2, at2 + 1, ClickableSpan.class)[0].onClick(tips);
        PrivacyPolicyActivity policy = AppRun.follow(menu, PrivacyPolicyActivity.class);
        policy.findViewById(R.id.back).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void privacyExitStoresRefusalAndAsksAgain() {
        MainActivity menu = AppRun.toMenu();
        // Exit finishes the menu, stores false under sp_privacy and stores 294 under
        // sp_version_code.
        privacyDialogShown().findViewById(R.id.btn_exit).performClick();
        assertTrue(menu.isFinishing());
        assertFalse(pangolin().getBoolean("sp_privacy", true));
        assertEquals(294L, pangolin().getLong("sp_version_code", 0));
        // With the refusal stored, a new launch shows the dialog again.
        AppRun.toMenu();
        assertTrue(privacyDialogShown() != null);
    }

    @Test
    public void privacyEnterStartsSdksAndIsNotAskedAgainUntilANewVersion() {
        // The two ids are blanked first so the asserts below show that tapping enter sets them.
        GameSDKConfig.setAppId("");
        GameSDKConfig.setBannerCodeId("");
        AppRun.toMenu();
        privacyDialogShown().findViewById(R.id.btn_enter).performClick();
        assertEquals("YOUR_APP_ID", GameSDKConfig.getAppId());
        assertEquals("YOUR_AD_SLOT_ID_1", GameSDKConfig.getBannerCodeId());
        assertTrue(pangolin().getBoolean("sp_privacy", false));
        AppRun.toMenu();
        assertNull(privacyDialogShown());
        // A stored sp_version_code of 293 brings the dialog back even though sp_privacy is true.
        pangolin().edit().putLong("sp_version_code", 293L).commit();
        AppRun.toMenu();
        assertTrue(privacyDialogShown() != null);
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        // Each row is a button id, the activity it must start and the value
        // GameConfig.categoryIndex must then hold, or null where no index is checked.
        Object[][] buttons = {
                {R.id.iv_cat_animal, JigsawImagesActivity.class, 0}, {R.id.iv_cat_fantasy, JigsawImagesActivity.class, 1},
                {R.id.iv_cat_halloween, JigsawImagesActivity.class, 2}, {R.id.iv_cat_island, JigsawImagesActivity.class, 3},
                {R.id.iv_cat_space, JigsawImagesActivity.class, 4}, {R.id.iv_cat_underwater, JigsawImagesActivity.class, 5},
                {R.id.iv_cat_motorland, JigsawImagesActivity.class, 6}, {R.id.iv_cat_winterland, JigsawImagesActivity.class, 7},
                {R.id.iv_cat_love, JigsawImagesActivity.class, 8}, {R.id.iv_daily, JigsawImagesActivity.class, 9},
                {R.id.iv_myphoto, ImageCropActivity.class, 10}, {R.id.iv_cat_real, JigsawImagesActivity.class, 11},
                {R.id.iv_cat_cute, JigsawImagesActivity.class, 12}, {R.id.iv_cat_dino, JigsawImagesActivity.class, 13},
                {R.id.btn_difference, DiffListActivity.class, 14}, {R.id.btn_scene, SceneBgListActivity.class, 15},
                {R.id.iv_cat_aroundworld, JigsawImagesActivity.class, 16}, {R.id.btn_color, GridActivity.class, null},
                {R.id.btn_setting, SettingsActivity.class, null}, {R.id.btn_feedback, FeedbackActivity.class, null}};
        for (Object[] button : buttons) {
            AppRun.tap(menu.findViewById((Integer) button[0]));
            // getNextStartedActivity takes the intent off the queue, so each tap's intent is
            // checked on its own.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            if (button[2] != null) {
                assertEquals(button[2], GameConfig.categoryIndex);
            }
        }
        // Locked mode is expected on, and btn_more, btn_rate and btn_adfree start no activity.
        assertTrue(GameConfig.lockedMode);
        for (int id : new int[]{R.id.btn_more, R.id.btn_rate, R.id.btn_adfree}) {
            AppRun.tap(menu.findViewById(id));
            assertNull(shadowOf(menu).getNextStartedActivity());
        }
        int[] levels = {R.id.easy_lay, R.id.medium_lay, R.id.hard_lay};
        for (int level = 1; level <= 3; level++) {
            AppRun.tap(menu.findViewById(R.id.btn_match));
            // Each level layout in the match dialog starts MemoMatchActivity and sets matchLevel
            // to 1, 2 or 3.
            ShadowDialog.getLatestDialog().findViewById(levels[level - 1]).performClick();
            assertEquals(MemoMatchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            assertEquals(level, GameConfig.matchLevel);
            AppRun.idle(1100);
        }
    }

    @Test
    public void quitDialogNoSmilesAndClosesYesLeavesTheApp() {
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        menu.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        // No switches the face to the happy drawable and keeps the dialog up; it closes within 1.1
        // s of idle, and the menu stays open.
        quit.findViewById(R.id.btn_no).performClick();
        ImageView face = quit.findViewById(R.id.imageView2);
        assertEquals(R.drawable.pop_g_happy, shadowOf(face.getDrawable()).getCreatedFromResId());
        assertTrue(quit.isShowing());
        AppRun.idle(1100);
        assertFalse(quit.isShowing());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        // Yes finishes the menu after 400 ms of idle.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        AppRun.idle(400);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuMusicPlaysWhileOnAndStopsWhenAGameOpens() {
        AppRun.music();
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        assertTrue(menu.bgMusic.isPlaying());
        AppRun.tap(menu.findViewById(R.id.iv_cat_animal));
        // Opening a jigsaw category pauses the menu music.
        assertFalse(menu.bgMusic.isPlaying());
        // With music switched off in the preferences, the next menu stays silent.
        new PrefsStore("pref_name", "pref_key").setMusic(menu, false);
        MainActivity quiet = AppRun.toMenu();
        assertFalse(quiet.bgMusic.isPlaying());
    }

    @Test
    public void settingsSwitchesAreKeptAndAgeBoxesActAsOneChoice() {
        SettingsActivity settings = openSettings();
        // One tap on each switch turns music and sound off in GameConfig.
        settings.findViewById(R.id.switch_music).performClick();
        settings.findViewById(R.id.switch_sound).performClick();
        assertFalse(GameConfig.musicEnabled);
        assertFalse(GameConfig.soundEnabled);
        // 36 is written straight to the preferences, yet after the steps below the stored count
        // reads 9.
        new PrefsStore("pref_name", "pref_key").setJigsawPiece(settings, 36);
        // Checking teen clears toddler, so the age boxes act as one choice.
        settings.findViewById(R.id.ch_teen).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.ch_teen)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.ch_toddler)).isChecked());
        settings.findViewById(R.id.close).performClick();
        assertTrue(settings.isFinishing());

        settings = openSettings();
        ImageView music = settings.findViewById(R.id.switch_music);
        ImageView sound = settings.findViewById(R.id.switch_sound);
        // While off, both switches show the music_off drawable.
        assertEquals(R.drawable.music_off, shadowOf(music.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.music_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertTrue(((CheckBox) settings.findViewById(R.id.ch_teen)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.ch_adult)).isChecked());
        PrefsStore prefs = new PrefsStore("pref_name", "pref_key");
        // The teen choice is kept as age 2.
        assertEquals(2, prefs.getAge(settings));
        assertEquals(9, prefs.getJigsawPiece(settings));
        music.performClick();
        assertEquals(R.drawable.music_on, shadowOf(music.getDrawable()).getCreatedFromResId());
        assertTrue(GameConfig.musicEnabled);
    }

    @Test
    public void settingsLinksHandOneIntentEach() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.moreapp).performClick();
        // With no app registered for the market search, moreapp opens an https page.
        assertEquals("https", shadowOf(settings).getNextStartedActivity().getData().getScheme());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Registering an app for the market search intent gives moreapp something to hand the VIEW
        // intent to.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher")), store);
        Object[][] links = {{R.id.share, Intent.ACTION_SEND}, {R.id.rate, Intent.ACTION_VIEW},
                {R.id.facebook, Intent.ACTION_VIEW}, {R.id.moreapp, Intent.ACTION_VIEW}};
        for (Object[] link : links) {
            settings.findViewById((Integer) link[0]).performClick();
            assertEquals(link[1], shadowOf(settings).getNextStartedActivity().getAction());
            // Each link must start exactly one activity: a second read of the queue finds nothing.
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
        // Feedback and privacy policy open the app's own screens.
        settings.findViewById(R.id.feed_back_btn).performClick();
        AppRun.follow(settings, FeedbackActivity.class);
        settings.findViewById(R.id.privacy_policy).performClick();
        AppRun.follow(settings, PrivacyPolicyActivity.class);
    }

    @Test
    public void feedbackIsHandedToAMailApp() {
        AppRun.agreedPrivacy();
        MainActivity menu = AppRun.toMenu();
        AppRun.tap(menu.findViewById(R.id.btn_feedback));
        FeedbackActivity feedback = AppRun.follow(menu, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("More dinosaurs please");
        feedback.findViewById(R.id.btn_send).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        // The typed text is sent as EXTRA_TEXT in a SENDTO intent with a mailto uri.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("More dinosaurs please", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
