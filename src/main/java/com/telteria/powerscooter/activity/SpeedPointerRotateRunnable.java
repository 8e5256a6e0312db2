/*
 * Animates the speed pointer over 500 ms from its last angle, speedPointerAngle, to the target
 * speedPointerBase set by GpsLocationListener. It then stores the target as the new start angle.
 */
package com.telteria.powerscooter.activity;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class SpeedPointerRotateRunnable implements Runnable {
    final GpsLocationListener listener;

    SpeedPointerRotateRunnable(GpsLocationListener locationListener) {
        listener = locationListener;
    }

    @Override
    public void run() {
        RotateAnimation animation;
        animation = new RotateAnimation(listener.activity.speedPointerAngle, listener.activity.speedPointerBase, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        listener.activity.speedPointerImage.clearAnimation();
        listener.activity.speedPointerImage.setAnimation(animation);
        animation.startNow();
        // Without this update, the next animation would start from an old angle and the pointer
        // would jump.
        listener.activity.speedPointerAngle = listener.activity.speedPointerBase;
    }
}
