package com.telteria.powerscooter.activity;

import android.view.View;

import com.telteria.powerscooter.support.AppManager;

class TemperatureCListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    TemperatureCListener(SettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // temperatureUnit 0 is Celsius here. It is only a local display setting and is saved in
        // onDestroy.
        if (AppManager.temperatureUnit != 0) {
            AppManager.temperatureUnit = 0;
            settingsActivity.temperatureImage.setImageResource(R.drawable.c);
        }
    }
}
