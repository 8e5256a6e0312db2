/*
 * Opens the device name and password popup on the connect screen. The popup is filled with the
 * password saved in the "Bluetooth" preferences and the current connection's device name.
 */
package com.telteria.powerscooter.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

/**
 * 打开设备名称和密码设置弹窗。
 */
class PopupOpenClickListener implements View.OnClickListener {
    final ConnectActivity owner;

    PopupOpenClickListener(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        try {
            SharedPreferences settings = owner.getSharedPreferences("Bluetooth", Context.MODE_PRIVATE);
            EditText editText = (EditText) owner.popupView.findViewById(R.id.PopupPassword);
            editText.setText(settings.getString("Password", null));
        } catch (IllegalArgumentException e) {
            System.out.println("没有存储已使用设备密码！");
        }
        EditText editText = (EditText) owner.popupView.findViewById(R.id.PopupName);
        editText.setText(owner.bluetoothState.bleConnection.deviceName);
        owner.settingsPopup.showAtLocation(owner.scanLayout, Gravity.CENTER, 0, 0);
    }

}
