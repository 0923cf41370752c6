// PENDING: stand-in for the Leonids particle library (issue 8 completes it).
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {
    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
    }
}
