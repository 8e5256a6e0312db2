/*
 * Finishes the launch screen held by the given LaunchMainRunnable, which posts this task with a
 * delay after the main screen starts.
 */
package com.telteria.powerscooter.activity;

/**
 * 结束启动界面。
 */
class FinishLauncherRunnable implements Runnable {
    final LaunchMainRunnable launcher;

    FinishLauncherRunnable(LaunchMainRunnable scheduler) {
        launcher = scheduler;
    }

    @Override
    public void run() {
        launcher.activity.finish();
    }
}
