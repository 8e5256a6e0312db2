package com.telteria.powerscooter.activity;

import android.view.View;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;

class PopupConfirmListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    PopupConfirmListener(SettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the connection check, so it closes even when the link is
        // down.
        settingsActivity.warnPopup.dismiss();
        if (!AppManager.bleConnected) {
            Toast.makeText(settingsActivity, R.string.NoConnect, Toast.LENGTH_SHORT).show();
        } else {
            // Cycles the level: anything other than 2 goes to 2, and 2 goes to 1. The final
            // branch cannot be reached with this logic. The new level is sent either way.
            if (AppManager.transmission != 2) {
                AppManager.transmission = 2;
                settingsActivity.speedImage.setImageResource(R.drawable.button4);
            } else if (AppManager.transmission != 1) {
                AppManager.transmission = 1;
                settingsActivity.speedImage.setImageResource(R.drawable.button5);
            } else {
                settingsActivity.speedImage.setImageResource(R.drawable.button6);
            }
            settingsActivity.bluetoothState.bleConnection.writeData("ffe5", "ffe9",
                    settingsActivity.bluetoothState.protocol.buildRequest((byte) -127));
        }
    }
}
