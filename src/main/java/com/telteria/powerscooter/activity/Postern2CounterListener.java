/*
 * Counts taps on one view of the settings screen. SettingsSequenceCheckClickListener needs this
 * count to be exactly 2 and zeroes it on every check.
 */
package com.telteria.powerscooter.activity;

import android.view.View;

/**
 * 点击时累加解锁序列中的P计数。
 */
class Postern2CounterListener implements View.OnClickListener {
    /**
     * Activity holding the postern2Taps counter.
     */
    final SettingsActivity owner;

    Postern2CounterListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        owner.postern2Taps++;
    }
}
