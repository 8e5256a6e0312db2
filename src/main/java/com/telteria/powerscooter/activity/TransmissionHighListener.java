/*
 * Handles the SpeedOverHigh row. When disconnected it only shows NoConnect; otherwise it moves
 * transmission to 2 and sends the request built from command byte -127 on ffe5/ffe9. refreshIcons
 * later shows that state as button4.
 */
package com.telteria.powerscooter.activity;

import android.view.View;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;

class TransmissionHighListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    TransmissionHighListener(SettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!AppManager.bleConnected) {
            Toast.makeText(settingsActivity, R.string.NoConnect, Toast.LENGTH_SHORT).show();
        } else {
            // The icon is updated before the check. A write is sent only when transmission actually
            // changes to 2.
            settingsActivity.speedImage.setImageResource(R.drawable.button4);

            // Example: with transmission at 1, a tap sets 2 and makes one write; a second tap
            // finds 2 and sends nothing.
            if (AppManager.transmission != 2) {
                AppManager.transmission = 2;
                settingsActivity.bluetoothState.bleConnection.writeData("ffe5", "ffe9",
                        settingsActivity.bluetoothState.protocol.buildRequest((byte) -127));
            }
        }
    }
}
