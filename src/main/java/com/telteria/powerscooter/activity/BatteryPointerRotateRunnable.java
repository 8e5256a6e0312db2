/*
 * Animates MainActivity's battery pointer from its last angle to the current target angle,
 * pivoting on the image centre. Each run writes the target back into batteryPointerBase, so the
 * next run starts where this one ended.
 */
package com.telteria.powerscooter.activity;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class BatteryPointerRotateRunnable implements Runnable {
    final MainActivity mainActivity;

    BatteryPointerRotateRunnable(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void run() {
        // 指针旋转动画设置
        RotateAnimation rotateAnim = new RotateAnimation(mainActivity.batteryPointerBase, mainActivity.batteryPointerAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(500);
        rotateAnim.setFillAfter(true);
        mainActivity.batteryPointerImage.clearAnimation();
        mainActivity.batteryPointerImage.setAnimation(rotateAnim);
        rotateAnim.startNow();
        // Example: base 30 and angle 90 animate from 30 to 90 degrees and leave the base at 90.
        mainActivity.batteryPointerBase = mainActivity.batteryPointerAngle;
    }
}
