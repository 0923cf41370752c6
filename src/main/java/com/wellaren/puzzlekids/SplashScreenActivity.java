/*
 * Splash screen that shows the app version and blinks the logo through blinkAnimation. When that
 * animation ends, it waits one second, opens MainActivity and finishes itself with no transition.
 * The activity listens to its own animation, so the hand-off to the menu depends only on
 * onAnimationEnd firing for blinkAnimation.
 */
package com.wellaren.puzzlekids;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.wellaren.libhaitapangolinutisdk.Utils;

public class SplashScreenActivity extends AppCompatActivity implements Animation.AnimationListener{
    private ImageView logoView;
    private TextView versionText;
    /**
     * Kept as a field so onAnimationEnd can tell it apart from other animations that report to
     * this listener.
     */
    Animation blinkAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GameConfig.applyLanguage(this);
        setContentView(R.layout.activity_splash_screen);
        logoView = findViewById(R.id.logo);
        versionText = findViewById(R.id.version);
        LottieAnimationView animationView = findViewById(R.id.iv_unicorn);

        // The text is "v" followed by the version name that Utils reports.
        versionText.setText("v" + Utils.getAppVersionName(this));

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        // The listener is attached before the animation starts, so its end callback is not missed.
        blinkAnimation.setAnimationListener(this);
        logoView.startAnimation(blinkAnimation);
        // Set on every launch before MainActivity opens, from the build type.
        GameConfig.isDebugMode = BuildConfig.DEBUG;

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, so full screen returns after the activity comes back to the
        // front.
        ImmersiveHelper.enableImmersiveMode(this);
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // Take any action after completing the animation
        if(animation == blinkAnimation){
            // A Handler made with no argument posts to the current thread's looper; animation
            // callbacks run on the main thread, so the delayed start of MainActivity runs there
            // too.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left during the delay, e.g. by back: the menu is not opened.
                    if (isFinishing()) return;
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                    // Called right after finish, so the switch to MainActivity shows no exit
                    // animation.
                    overridePendingTransition(0, 0);
                }
            }, 1000);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
