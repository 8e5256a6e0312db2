/*
 * Toggles AppManager.protectEnabled from an icon on the settings screen. It updates the icon and
 * shows a toast for the new state.
 */
package com.telteria.powerscooter.activity;

import android.view.View;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;

/**
 * 距离保护图标点击事件监听器。
 */
class DistanceProtectToggleClickListener implements View.OnClickListener {
    final SettingsActivity owner;

    DistanceProtectToggleClickListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        // Only the flag decides the branch, and unlike the mode buttons, no connection is needed
        // to toggle it.
        if (!AppManager.protectEnabled) {
            AppManager.protectEnabled = true;
            owner.protectImage.setImageResource(R.drawable.protect_on);
            Toast.makeText(owner, R.string.DistanceProtectON, Toast.LENGTH_SHORT).show();
        } else {
            AppManager.protectEnabled = false;
            owner.protectImage.setImageResource(R.drawable.protect_off);
            Toast.makeText(owner, R.string.DistanceProtectOFF, Toast.LENGTH_SHORT).show();
            // Turning protection off also silences any beep and vibration that may be running.
            owner.bluetoothState.stopBeep();
            owner.bluetoothState.vibrator.cancel();
        }
    }
}
