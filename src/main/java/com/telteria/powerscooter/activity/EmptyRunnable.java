/*
 * Does nothing when run and only keeps a reference to the DataRequestTimerTask that created it.
 */
package com.telteria.powerscooter.activity;

/**
 * 没有任何动作。
 */
class EmptyRunnable implements Runnable {
    final DataRequestTimerTask timerTask;

    EmptyRunnable(DataRequestTimerTask scheduler) {
        timerTask = scheduler;
    }

    @Override
    public void run() {
    }
}
