package com.telteria.powerscooter.activity;

import android.view.View;

/**
 * 点击时累加解锁序列中的Q计数。
 */
class SettingsIncrementQClickListener implements View.OnClickListener {
    /**
     * Activity holding the reservedQ counter.
     */
    final SettingsActivity owner;

    SettingsIncrementQClickListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        // Only counts taps; SettingsSequenceCheckClickListener compares the count and clears it.
        owner.reservedQ++;
    }
}
