/*
 * Counts taps on one view of the settings screen. SettingsSequenceCheckClickListener needs this
 * count to be exactly 1 and zeroes it on every check.
 */
package com.telteria.powerscooter.activity;

import android.view.View;

/**
 * 点击时累加解锁序列中的Q计数。
 */
class Postern3CounterListener implements View.OnClickListener {
    /**
     * Activity holding the postern3Taps counter.
     */
    final SettingsActivity owner;

    Postern3CounterListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        owner.postern3Taps++;
    }
}
