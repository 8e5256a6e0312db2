/*
 * Writes the name typed in the settings popup to the connected device. When a password was saved
 * before, it also starts a thread that keeps sending a 12-byte password block built from the saved
 * and typed passwords. The popup is dismissed in every case.
 */
package com.telteria.powerscooter.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.telteria.powerscooter.support.AppManager;

/**
 * 命名设备按钮点击事件监听器。
 */
class SaveNameClickListener implements View.OnClickListener {
    final ConnectActivity owner;
    private final View popupView;

    SaveNameClickListener(ConnectActivity outer, View view) {
        owner = outer;
        popupView = view;
    }

    @Override
    public void onClick(View view) {
        EditText editText = (EditText) popupView.findViewById(R.id.PopupName);
        byte[] data = editText.getText().toString().getBytes();
        byte[] nameData;
        // Names longer than 16 bytes are cut to their first 16 bytes, so a 20-byte name keeps
        // bytes 0 to 15.
        if (data.length > 16) {
            nameData = new byte[16];
            System.arraycopy(data, 0, nameData, 0, 16);
        } else {
            nameData = new byte[data.length];
            System.arraycopy(data, 0, nameData, 0, data.length);
        }
        owner.bluetoothState.bleConnection.writeData("ff90", "ff91", nameData);
        owner.bluetoothState.bleConnection.deviceName = new String(nameData);
        try {
            byte[] adminPsd = new byte[12];
            SharedPreferences settings;
            settings = owner.getSharedPreferences("Bluetooth", Context.MODE_PRIVATE);
            String lockPsd = settings.getString("Password", null);
            editText = (EditText) popupView.findViewById(R.id.PopupPassword);
            byte[] adminPassword = editText.getText().toString().getBytes();
            if (lockPsd != null) {
                byte[] byteLockPsd = lockPsd.getBytes();
                try {
                    // The saved password fills the block from byte 0 and the typed one from byte 6
                    // on, so saved "123456" and typed "abcdef" give "123456abcdef". Input too long
                    // for the block makes arraycopy throw, and then nothing is sent.
                    System.arraycopy(byteLockPsd, 0, adminPsd, 0, byteLockPsd.length);
                    System.arraycopy(adminPassword, 0, adminPsd, 6, adminPassword.length);
                    // The flag is set before the thread starts, so the sending loop runs at least
                    // once.
                    AppManager.passwordPending = true;
                    (new Thread(new PasswordSendRunnable(this, adminPsd))).start();
                } catch (Exception e) {
                    System.out.println("存储已使用设备密码有误！");
                }
            }
        } catch (IllegalArgumentException e) {
            System.out.println("存储已使用设备密码无效！");
        }
        owner.settingsPopup.dismiss();
    }

}
