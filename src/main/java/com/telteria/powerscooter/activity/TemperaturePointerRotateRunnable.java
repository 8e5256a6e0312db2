/*
 * Animates the temperature pointer over 500 ms from temperaturePointerBase to
 * temperaturePointerAngle. The roles are the reverse of the speed pointer: Base holds the current
 * angle and Angle holds the target.
 */
package com.telteria.powerscooter.activity;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 将指针图像旋转到新的角度。
 */
class TemperaturePointerRotateRunnable implements Runnable {
    final MainActivity owner;

    TemperaturePointerRotateRunnable(MainActivity outer) {
        owner = outer;
    }

    @Override
    public void run() {
        RotateAnimation animation;
        animation = new RotateAnimation(owner.temperaturePointerBase, owner.temperaturePointerAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        owner.temperaturePointerImage.clearAnimation();
        owner.temperaturePointerImage.setAnimation(animation);
        animation.startNow();
        // Storing the target as the start point makes the next rotation continue from where this
        // one ended.
        owner.temperaturePointerBase = owner.temperaturePointerAngle;
    }

}
