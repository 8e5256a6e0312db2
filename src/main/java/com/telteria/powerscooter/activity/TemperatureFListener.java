package com.telteria.powerscooter.activity;

import android.view.View;

import com.telteria.powerscooter.support.AppManager;

class TemperatureFListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    TemperatureFListener(SettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // temperatureUnit 1 is Fahrenheit. No device write is made, and the value is saved in onDestroy.
        if (AppManager.temperatureUnit != 1) {
            AppManager.temperatureUnit = 1;
            settingsActivity.temperatureImage.setImageResource(R.drawable.f);
        }
    }
}
