/*
 * Handles connection events on the settings screen. Code 1 turns on the password and data
 * notification channels when a link is up, and code 2 resets the device name label to its default
 * text.
 */
package com.telteria.powerscooter.activity;

import android.os.Message;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.EventHandler;

/**
 * 处理设置界面的蓝牙连接消息。
 */
class SettingsMessageHandler extends EventHandler {
    final SettingsActivity owner;

    SettingsMessageHandler(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // Both the connection object and the connected flag are checked before enabling, so
            // nothing is sent without a link.
            if ((owner.bluetoothState.bleConnection != null) && (AppManager.bleConnected)) {
                owner.bluetoothState.bleConnection.enableNotification("ffc0", "ffc2", true);
                AppManager.passwordNotifying = true;
                owner.bluetoothState.bleConnection.enableNotification("ffe0", "ffe4", true);
                AppManager.dataNotifying = true;
            }
        } else if (msg.what == 2) {
            owner.deviceNameText.setText(R.string.DeviceName);
        }
    }

}
