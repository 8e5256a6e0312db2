/*
 * Opens the main screen from the launch screen, then finishes the launch screen 500 ms later
 * through a Handler on the thread that runs this.
 */
package com.telteria.powerscooter.activity;

import android.content.Intent;
import android.os.Handler;

/**
 * 转跳到主界面。
 */
class LaunchMainRunnable implements Runnable {
    final WelcomActivity activity;

    LaunchMainRunnable(WelcomActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        Intent mainIntent = new Intent(activity, MainActivity.class);
        activity.startActivity(mainIntent);
        new Handler().postDelayed(new FinishLauncherRunnable(this), 500);
    }
}
