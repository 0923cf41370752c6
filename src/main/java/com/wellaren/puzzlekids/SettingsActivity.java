/*
 * Settings screen for music, sound and age level, with links to sharing, rating, more apps, a
 * social page, feedback and the privacy screen. Music and sound start from PrefsStore through
 * updateSoundIcon and updateMusicIcon, which also copy the values into GameConfig. After that the
 * local flags soundOn and musicOn hold the current state, and each tap flips one and writes it to
 * both GameConfig and prefs. The seven icon buttons share onClick, which dispatches by view id,
 * while the age boxes, feedback and privacy entries have their own listeners.
 */
package com.wellaren.puzzlekids;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellaren.puzzlekids.privacyview.PrivacyPolicyActivity;

import java.util.List;

public class SettingsActivity extends AppCompatActivity implements OnClickListener {
    SoundPlayer soundPlayer;
    TextView tvTitle;
    TextView tvMusic;
    TextView tvSound;
    TextView tvAge;
    /**
     * Local copy of the current sound state; updateSoundIcon sets it and each tap of the sound
     * switch flips it, so it must be set before the first tap.
     */
    boolean soundOn;
    /**
     * Same role for music, set by updateMusicIcon.
     */
    boolean musicOn;

    CheckBox adultCheck;
    CheckBox teenCheck;
    CheckBox toddlerCheck;

    public PrefsStore prefs;

    ImageView closeButton;
    ImageView facebookButton;
    ImageView moreAppButton;
    ImageView shareButton;
    ImageView rateButton;
    ImageView musicSwitch;
    ImageView soundSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, or the framework throws when the window feature is
        // requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        GameConfig.applyLanguage(this);
        setContentView(R.layout.activity_settings);
        soundPlayer = new SoundPlayer(this);

        tvTitle = findViewById(R.id.textView);
        tvMusic = findViewById(R.id.tv_music);
        tvSound = findViewById(R.id.tv_sound);
        tvAge = findViewById(R.id.tv_age);

        musicSwitch = findViewById(R.id.switch_music);
        soundSwitch = findViewById(R.id.switch_sound);

        toddlerCheck = findViewById(R.id.ch_toddler);
        teenCheck = findViewById(R.id.ch_teen);
        adultCheck = findViewById(R.id.ch_adult);

        closeButton = findViewById(R.id.close);
        facebookButton = findViewById(R.id.facebook);
        moreAppButton = findViewById(R.id.moreapp);
        shareButton = findViewById(R.id.share);
        rateButton = findViewById(R.id.rate);

        // prefs is null on a newly created activity, so this builds the store that every handler
        // below reads and writes.
        if (prefs == null) {
            prefs = new PrefsStore("name_sound", "key_sound");
        }

        // Both must run after the switches are found and prefs exists, since they read prefs and
        // set the switch images.
        updateSoundIcon();
        updateMusicIcon();

        closeButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        musicSwitch.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);

        SharedPreferences languagePrefs = getSharedPreferences("language", Context.MODE_PRIVATE);
        // Empty string when no language has been stored.
        String lang = languagePrefs.getString("Language", "");

        final Typeface kourierFont = Typeface.createFromAsset(getAssets(), "fonts/KourierBold.ttf");

        // matches is a whole-string regex test, so only exactly "ru" switches the four labels to
        // the bundled font; "ru-RU" would not.
        if (lang.matches("ru")) {

            tvTitle.setTypeface(kourierFont);
            tvMusic.setTypeface(kourierFont);
            tvSound.setTypeface(kourierFont);
            tvAge.setTypeface(kourierFont);
        }

        // Stored ages 1, 2 and 3 map to toddler, teen and adult; any other value leaves the boxes
        // as the layout defines them.
        if (prefs.getAge(this) == 1) {
            toddlerCheck.setChecked(true);
            teenCheck.setChecked(false);
            adultCheck.setChecked(false);
        } else if (prefs.getAge(this) == 2) {
            toddlerCheck.setChecked(false);
            teenCheck.setChecked(true);
            adultCheck.setChecked(false);
        } else if (prefs.getAge(this) == 3) {
            toddlerCheck.setChecked(false);
            teenCheck.setChecked(false);
            adultCheck.setChecked(true);
        }

        findViewById(R.id.feed_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, FeedbackActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
                startActivity(i);
            }
        });

        // The three age boxes act like a radio group: a tap checks the tapped box and clears the
        // others. A CheckBox toggles itself before its click listener runs, so checking it again
        // here keeps an already checked box from turning off.
        teenCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                teenCheck.setChecked(true);
                toddlerCheck.setChecked(false);
                adultCheck.setChecked(false);
                // The age level goes both into GameConfig.ageLevel and into prefs, so they agree
                // after the click.
                GameConfig.ageLevel = 2;
                prefs.setAge(SettingsActivity.this, GameConfig.ageLevel);
                // Every age choice stores the same piece count, 9.
                prefs.setJigsawPiece(SettingsActivity.this, 9);
            }
        });

        adultCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                adultCheck.setChecked(true);
                toddlerCheck.setChecked(false);
                teenCheck.setChecked(false);
                GameConfig.ageLevel = 3;
                prefs.setAge(SettingsActivity.this, GameConfig.ageLevel);
                prefs.setJigsawPiece(SettingsActivity.this, 9);
            }
        });

        toddlerCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                toddlerCheck.setChecked(true);
                teenCheck.setChecked(false);
                adultCheck.setChecked(false);
                GameConfig.ageLevel = 1;
                prefs.setAge(SettingsActivity.this, GameConfig.ageLevel);
                prefs.setJigsawPiece(SettingsActivity.this, 9);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        ImmersiveHelper.enableImmersiveMode(this);
    }

    /**
     * Sound state lives in GameConfig.soundEnabled: true means sound on. Both switches use the same
     * music_on and music_off drawables.
     */
    private void updateSoundIcon() {
        // Overwrites the global flag from prefs, so GameConfig and the stored value agree when the
        // screen opens.
        GameConfig.soundEnabled = prefs.isSound(this);

        if (GameConfig.soundEnabled) {
            soundSwitch.setImageResource(R.drawable.music_on);
            soundOn = true;
        } else {
            soundSwitch.setImageResource(R.drawable.music_off);
            soundOn = false;
        }
    }

    /**
     * Static so any Context can share the app; the store link is built from the running package
     * name.
     */
    public static void shareApp(Context context){
        final String appPackageName = context.getPackageName();

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Kids Jigsaw Puzzle");
        sharingIntent.putExtra(
                Intent.EXTRA_TEXT, "Try this awesome puzzle game: " + "https://play.google.com/store/apps/details?id=" + appPackageName);
        // ACTION_SEND with text/plain hands the subject and the text to any app that accepts
        // shared text.
        sharingIntent.setType("text/plain");
        context.startActivity(sharingIntent);
    }

    private void playBounceAnimation(final View v) {
        Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        bounce.setDuration(100);
        v.startAnimation(bounce);
    }

    /**
     * Prefers the Play Store app: among the activities that handle the market search URI, it looks
     * for package com.android.vending, targets that exact component, starts it and returns at
     * once. When no such activity exists, it opens the same search as a web URL.
     */
    private void openMoreApps() {
        Intent intent_appStore = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + "Example Publisher"));
        List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(intent_appStore, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // These flags start the store in its own task instead of on top of this activity's
                // task.
                intent_appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_appStore.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent_appStore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_appStore.setComponent(componentName);
                startActivity(intent_appStore);
                return;
            }
        }
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=pub:" + "Example Publisher")));
    }

    private void openFacebook() {
        Intent lIntent = new Intent(Intent.ACTION_VIEW);
        lIntent.setData(Uri.parse("fb://page/" + "YOUR_FACEBOOK_PAGE_ID"));

        if (lIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(lIntent);
        } else {
            Intent lIntent1 = new Intent(Intent.ACTION_VIEW);
            lIntent1.setData(Uri.parse("https://www.facebook.com/examplepublisher"));
            startActivity(lIntent1);
        }
    }

    private void rateApp() {
        // The rate-us count is stored as 1 on every tap, before any store page opens.
        prefs.setRateUsCount(this, 1);
        final String appPackageName = this.getPackageName();

        Intent intent_appStore = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appPackageName));
        // Stays false unless the Play Store activity was found and started; when it is false, the
        // web fallback below opens.
        boolean marketFound = false;

        final List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(intent_appStore, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                intent_appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_appStore.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent_appStore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_appStore.setComponent(componentName);
                marketFound = true;
                startActivity(intent_appStore);
                break;
            }
        }
        if (marketFound == false)
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }


    /**
     * Mirrors updateSoundIcon for music: it copies the stored music flag into GameConfig, sets the
     * switch image and seeds musicOn.
     */
    private void updateMusicIcon() {
        GameConfig.musicEnabled = prefs.isMusic(this);

        if (GameConfig.musicEnabled)
        {
            musicSwitch.setImageResource(R.drawable.music_on);
            musicOn = true;
        }
        else
        {
            musicSwitch.setImageResource(R.drawable.music_off);
            musicOn = false;
        }
    }

    /**
     * Shared handler for close, facebook, more apps, share, rate and both switches; every tap
     * starts the bounce and calls play for the click sound before dispatching.
     */
    @Override
    public void onClick(View v) {

        soundPlayer.release();
        playBounceAnimation(v);
        soundPlayer.play(R.raw.click);
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.facebook:
                openFacebook();
                break;
            case R.id.moreapp:
                openMoreApps();
                break;
            case R.id.share:
                shareApp(this);
                break;
            case R.id.rate:
                rateApp();
                break;
            // The new music state goes to the icon, to GameConfig.musicEnabled and to prefs
            // together, so the three stay in step.
            case R.id.switch_music:
                musicOn = !musicOn; // toggle this value
                if (musicOn)
                {
                    musicSwitch.setImageResource(R.drawable.music_on);
                    GameConfig.musicEnabled = true;
                    prefs.setMusic(this, GameConfig.musicEnabled);
                }
                else
                {
                    musicSwitch.setImageResource(R.drawable.music_off);
                    GameConfig.musicEnabled  = false;
                    prefs.setMusic(this, GameConfig.musicEnabled);
                }
                break;
            // Any id not matched above lands here; of the seven views registered with this
            // listener, that is only the sound switch.
            default: //   for ".switch_sound":
                soundOn = !soundOn; // toggle this value
                if (soundOn) {
                    soundSwitch.setImageResource(R.drawable.music_on);
                    GameConfig.soundEnabled = true;
                    prefs.setSound(this, GameConfig.soundEnabled);
                } else {
                    soundSwitch.setImageResource(R.drawable.music_off);
                    GameConfig.soundEnabled  = false;
                    prefs.setSound(this, GameConfig.soundEnabled);
                }
                break;
        }
    }

}
