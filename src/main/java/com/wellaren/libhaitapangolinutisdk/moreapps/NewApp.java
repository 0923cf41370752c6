/*
 * Shows a full-screen prompt in which the copter layout slides up from below, its three buttons
 * appear, and a Lottie fan animation loops. Each button, like the back key, goes through
 * onBackPressed. That starts the exit a single time: the copter slides up off screen and the
 * activity finishes with no transition. The leaving flag is the state that keeps a second tap from
 * restarting the exit.
 */
package com.wellaren.libhaitapangolinutisdk.moreapps;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.wellaren.libhaitapangolinutisdk.R;

public class NewApp extends Activity implements View.OnClickListener {
    public boolean showAppsRelative = false;
    private SharedPreferences sharedPrefisShow;
    private ImageView iv;

    ConstraintLayout copter;
    LottieAnimationView fan;
    private Button btnYes, btnNever, btnCancel;

    /**
     * Set by onBackPressed and never cleared, so the exit runs at most once per instance.
     */
    boolean leaving = false;

    private void animateClick(View v) {
        Animation popIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sdk_pop_in_low);
        v.startAnimation(popIn);
    }

    /**
     * The buttons are hidden while the copter moves and are shown only in onAnimationEnd, so they
     * cannot be tapped mid-flight. The copter starts 3000 px below its layout position and reaches
     * it in 1000 ms.
     */
    private void copterComes() {
        setVisibilityBtn(View.INVISIBLE);

        TranslateAnimation anim = new TranslateAnimation(0, 0, 2000 + 1000, 0);
        anim.setDuration(1000);
        copter.startAnimation(anim);

        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibilityBtn(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void copterLeave() {
        setVisibilityBtn(View.INVISIBLE);

        // Moves from the layout position to 3000 px above it in 1000 ms, the reverse of
        // copterComes.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -2000 - 1000);
        anim.setDuration(1000);
        copter.startAnimation(anim);

        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the copter keeps it from being drawn back at its layout position once the
                // translation ends. overridePendingTransition(0, 0) then drops the exit animation.
                copter.setVisibility(View.INVISIBLE);

                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setVisibilityBtn(int visibility) {
        // Only btnYes pulses, and hiding clears that animation before the buttons go invisible.
        if(visibility == View.VISIBLE) {
            startButtonAnimation(btnYes);
        } else {
            btnYes.clearAnimation();
        }

        btnYes.setVisibility(visibility);
        btnCancel.setVisibility(visibility);
        btnNever.setVisibility(visibility);
    }

    private void startButtonAnimation(Button btn) {
        Animation am = AnimationUtils.loadAnimation(this, R.anim.sdk_zoomin_zoomout);
        // The duration set in code replaces the one in the animation resource.
        am.setDuration(800);
        btn.startAnimation(am);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newapp);


        copter = findViewById(R.id.copter);

        fan = findViewById(R.id.fan);

        btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);

        btnNever = findViewById(R.id.btnNever);
        btnNever.setOnClickListener(this);

        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        // Plays the asset new_app_fan.json and repeats it without end.
        fan.setAnimation("new_app_fan.json");
        fan.setRepeatCount(ValueAnimator.INFINITE);
        fan.playAnimation();

        // Runs last because it uses copter and the buttons, which are only assigned above.
        copterComes();
    }

    @Override
    public void onBackPressed() {
        // A second back press or button tap while leaving does nothing, so finish is reached once.
        if(!leaving) {
            leaving = true;
            copterLeave();
        }
    }

    @Override
    public void onClick(View v) {
        animateClick(v);

        int id = v.getId();
        // All three buttons lead to the same exit as the back key.
        if (id == R.id.btnYes) {
            onBackPressed();
        } else if (id == R.id.btnNever) {
            onBackPressed();
        } else if (id == R.id.btnCancel) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars in sticky immersive mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN      // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
