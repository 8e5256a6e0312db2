/*
 * Sets the start mode to slide. When disconnected, only a NoConnect toast shows. Otherwise the
 * icon switches to slide, and a write of the request built from command byte -127 on ffe5/ffe9
 * goes out only when startMode actually changes to 0.
 */
package com.telteria.powerscooter.activity;

import android.view.View;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;

class StartSlideListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    StartSlideListener(SettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!AppManager.bleConnected) {
            Toast.makeText(settingsActivity, R.string.NoConnect, Toast.LENGTH_SHORT).show();
        } else {
            // The icon is set even when startMode is already 0, so repeated taps only redraw it.
            settingsActivity.startImage.setImageResource(R.drawable.slide);
            if (AppManager.startMode != 0) {
                AppManager.startMode = 0;

                // Only bleConnected is checked, so the write relies on bleConnection being
                // non-null whenever that flag is true.
                settingsActivity.bluetoothState.bleConnection.writeData("ffe5", "ffe9",
                        settingsActivity.bluetoothState.protocol.buildRequest((byte) -127));
            }
        }
    }
}
