/*
 * Switches the speed unit to mph (speedUnit 1) and its icon when it is not already set. No device
 * write is made, and SettingsActivity saves the value in onDestroy.
 */
package com.telteria.powerscooter.activity;

import android.view.View;

import com.telteria.powerscooter.support.AppManager;

class SpeedMphListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    SpeedMphListener(SettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppManager.speedUnit != 1) {
            AppManager.speedUnit = 1;
            settingsActivity.speedUnitImage.setImageResource(R.drawable.mph);
        }
    }
}
