/*
 * Turns Bluetooth GATT events for one BLEService into intent broadcasts sent through that service.
 * A new connection starts service discovery, and a successful discovery then broadcasts its own
 * action. Successful reads, notifications and RSSI readings are forwarded with their data, while
 * failures are only logged.
 */
package com.telteria.powerscooter.support;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * Handles all Bluetooth GATT callbacks for the BLEService.
 */
class BleGattCallback extends BluetoothGattCallback {

    @SuppressWarnings("FieldCanBeLocal")
    private final BLEService     bleService;

    BleGattCallback(BLEService service) {
        bleService = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String intentAction = null;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            intentAction = "com.dy.powerscooter.ACTION_GATT_CONNECTED";
            // Discovery is started here so that a services-discovered broadcast can follow each
            // connection; its result comes back through onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            intentAction = "com.dy.powerscooter.ACTION_GATT_DISCONNECTED";
        }
        // Intermediate states such as connecting or disconnecting leave the action null, so
        // nothing is broadcast for them.
        if (intentAction != null && !intentAction.equals("")) {
            bleService.broadcast(intentAction);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Log.d("bleservice", "onReadRemoteRssi:" + rssi);
        // A failed RSSI read is logged above but not broadcast.
        if (status ==  BluetoothGatt.GATT_SUCCESS) {
            bleService.broadcastRssi("com.dy.powerscooter.ACTION_GATT_RSSI", rssi);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            bleService.broadcast("com.dy.powerscooter.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            Log.w("bleservice", "onServicesDiscovered received: " + status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Is the characteristic data available?
        if (status == BluetoothGatt.GATT_SUCCESS) {
            bleService.broadcastData("com.dy.powerscooter.ACTION_DATA_AVAILABLE", characteristic);
        } else {
            Log.d("bleservice", "onCharacteristicRead received: " + status);
        }
    }

    /**
     * Notifications carry no status, so each one is broadcast under the same action as a
     * successful read.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Broadcast the updated data.
        bleService.broadcastData("com.dy.powerscooter.ACTION_DATA_AVAILABLE", characteristic);
    }
}
