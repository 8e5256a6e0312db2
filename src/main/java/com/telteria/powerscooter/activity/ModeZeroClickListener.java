package com.telteria.powerscooter.activity;

import android.view.View;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;

/**
 * 针对“0”速度图标点击事件监听器。
 */
class ModeZeroClickListener implements View.OnClickListener {
    /**
     * Activity owning the speed icon and the Bluetooth connection.
     */
    final SettingsActivity owner;

    ModeZeroClickListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        // Without a link only a toast is shown; the icon and transmission stay as they are.
        if (!AppManager.bleConnected) {
            Toast.makeText(owner, R.string.NoConnect, Toast.LENGTH_SHORT).show();
        } else {
            owner.speedImage.setImageResource(R.drawable.button6);
            // The command is sent only when the mode really changes. transmission is set first so
            // buildRequest uses 0.
            if (AppManager.transmission != 0) {
                AppManager.transmission = 0;
                owner.bluetoothState.bleConnection.writeData("ffe5", "ffe9", owner.bluetoothState.protocol.buildRequest((byte) 0x81));
            }
        }
    }
}
