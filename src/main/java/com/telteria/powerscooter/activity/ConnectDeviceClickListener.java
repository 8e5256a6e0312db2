/*
 * Starts a connection to the device picked from the scan list. It saves that device's address and
 * the typed password in the "Bluetooth" preferences, replaces any existing BleConnection with a
 * new one for that device, and shows the connecting state.
 */
package com.telteria.powerscooter.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BleConnection;

/**
 * 开始连接设备按钮点击事件监听器。
 */
class ConnectDeviceClickListener implements View.OnClickListener {
    final ConnectActivity owner;
    private final View popupView;

    ConnectDeviceClickListener(ConnectActivity outer, View view) {
        owner = outer;
        popupView = view;
    }

    @Override
    public void onClick(View view) {
        EditText editText;
        owner.passwordPopup.dismiss();
        owner.progressBar.setVisibility(View.VISIBLE);
        SharedPreferences settings;
        SharedPreferences.Editor preferencesEditor;
        settings = owner.getSharedPreferences("Bluetooth", Context.MODE_PRIVATE);
        preferencesEditor = settings.edit();
        // deviceIndex must be a valid index into scanResults.
        preferencesEditor.putString("Address", ((BluetoothDevice) owner.scanResults.get(owner.deviceIndex)).getAddress());
        editText = (EditText) popupView.findViewById(R.id.PopupPassword);
        preferencesEditor.putString("Password", new String(editText.getText().toString().getBytes()));
        // commit writes synchronously, so the saved address and password are in place before the
        // connection is opened.
        preferencesEditor.commit();
        // Any existing connection is closed first, so only one BleConnection is held at a time.
        if (owner.bluetoothState.bleConnection != null) {
            owner.bluetoothState.bleConnection.close();
            owner.bluetoothState.bleConnection = null;
        }
        // The notification flags are cleared so that message 1 in the handler enables both
        // channels again on the new link.
        AppManager.passwordNotifying = false;
        AppManager.dataNotifying = false;
        AppManager.autoConnect = true;
        owner.bluetoothState.bleConnection = new BleConnection(owner.getApplicationContext(), (BluetoothDevice) owner.scanResults.get(owner.deviceIndex));
        owner.bluetoothState.bleConnection.setListener(owner);
        owner.showConnectedItem();
    }

}
