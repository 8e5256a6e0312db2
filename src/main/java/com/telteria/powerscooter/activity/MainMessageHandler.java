/*
 * Handles connection events on the main screen. Code 1 enables the data and password notification
 * channels once the link is up, and code 2 shows a disconnect toast.
 */
package com.telteria.powerscooter.activity;

import android.os.Message;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.EventHandler;

/**
 * 处理主界面的蓝牙连接消息。
 */
class MainMessageHandler extends EventHandler {
    final MainActivity owner;

    MainMessageHandler(MainActivity outer) {
        owner = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            if (AppManager.bleConnected) {
                // Here the data channel is enabled before the password channel, which is the
                // reverse of the order used on the connect and settings screens.
                owner.bluetoothState.bleConnection.enableNotification("ffe0", "ffe4", true);
                AppManager.dataNotifying = true;
                owner.bluetoothState.bleConnection.enableNotification("ffc0", "ffc2", true);
                AppManager.passwordNotifying = true;
                System.out.println("主界面开启数据服务通知！");
            }
        } else if (msg.what == 2) {
            Toast.makeText(owner, R.string.BluetoothDisconnect, Toast.LENGTH_SHORT).show();
        }
    }
}
