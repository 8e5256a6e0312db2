/*
 * Counts taps on the hidden postern1 row by raising SettingsActivity.tapCount by one per click.
 * This class never reads or resets the count.
 */
package com.telteria.powerscooter.activity;

import android.view.View;

class TapCounterListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    TapCounterListener(SettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.tapCount++;
    }
}
