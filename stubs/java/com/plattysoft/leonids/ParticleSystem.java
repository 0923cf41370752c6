// Stand-in for the Leonids particle library (com.plattysoft.leonids): a one-shot burst of rotating
// copies of a drawable, flying out from the emitter's centre over the activity's content and gone
// after their time to live. Only the members the game calls.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private float rotationSpeed;
    private float speedMin, speedMax;
    private final Random random = new Random();

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRedId;
        this.timeToLive = timeToLive;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    /** Dips per millisecond. */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        int[] from = new int[2], origin = new int[2];
        emitter.getLocationInWindow(from);
        content.getLocationInWindow(origin);
        float x = from[0] - origin[0] + emitter.getWidth() / 2f;
        float y = from[1] - origin[1] + emitter.getHeight() / 2f;
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            final ImageView particle = new ImageView(activity);
            particle.setImageResource(drawableRes);
            particle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            content.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            particle.setX(x - particle.getMeasuredWidth() / 2f);
            particle.setY(y - particle.getMeasuredHeight() / 2f);
            double angle = random.nextDouble() * 2 * Math.PI;
            float distance = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density * timeToLive;
            // Every particle here always fades from opaque to fully transparent over its time to
            // live, unlike Leonids, where particles keep their alpha unless setFadeOut is called.
            // Each particle here is also its own ImageView rather than being drawn on one shared
            // view.
            particle.animate()
                    .translationXBy((float) Math.cos(angle) * distance)
                    .translationYBy((float) Math.sin(angle) * distance)
                    .rotationBy(rotationSpeed * timeToLive / 1000f)
                    .alpha(0f)
                    .setDuration(timeToLive)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            content.removeView(particle);
                        }
                    });
        }
    }
}
