package com.telteria.powerscooter.activity;

import android.view.View;

import com.telteria.powerscooter.support.AppManager;

class SpeedKmhListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    SpeedKmhListener(SettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Changes only the local unit in batteryLevel, with nothing sent to the device. It is
        // saved as "speedUnit" in onDestroy.
        if (AppManager.batteryLevel != 0) {
            AppManager.batteryLevel = 0;
            settingsActivity.speedUnitImage.setImageResource(R.drawable.kmh);
        }
    }
}
