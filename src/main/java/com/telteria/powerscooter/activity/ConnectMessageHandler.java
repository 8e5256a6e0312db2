/*
 * Reacts to connection events on the connect screen. Code 1 turns on both notification channels,
 * code 2 reports a disconnect, and code 3 reports a failed attempt.
 */
package com.telteria.powerscooter.activity;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.EventHandler;

/**
 * 处理连接界面的蓝牙连接消息。
 */
class ConnectMessageHandler extends EventHandler {
    final ConnectActivity owner;

    ConnectMessageHandler(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // Both the connection object and the connected flag must be present. Each notifying
            // flag is set right after its channel is enabled.
            if ((owner.bluetoothState.bleConnection != null) && (AppManager.bleConnected)) {
                owner.bluetoothState.bleConnection.enableNotification("ffc0", "ffc2", true);
                AppManager.passwordNotifying = true;
                owner.bluetoothState.bleConnection.enableNotification("ffe0", "ffe4", true);
                AppManager.dataNotifying = true;
            }
        } else if (msg.what == 2) {
            owner.progressBar.setVisibility(View.GONE);
            // Setting progressHidden lets the scan loop start scanning again after the link is
            // lost or the attempt fails.
            owner.progressHidden = true;
            owner.refreshConnectionState();
            Toast.makeText(owner, R.string.BluetoothDisconnect, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 3) {
            owner.progressBar.setVisibility(View.GONE);
            Toast.makeText(owner, R.string.error2, Toast.LENGTH_SHORT).show();
            owner.progressHidden = true;
        }
    }
}
