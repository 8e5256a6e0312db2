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
        // Changes only the local unit in speedUnit, with nothing sent to the device. It is
        // saved as "speedUnit" in onDestroy.
        if (AppManager.speedUnit != 0) {
            AppManager.speedUnit = 0;
            settingsActivity.speedUnitImage.setImageResource(R.drawable.kmh);
        }
    }
}
