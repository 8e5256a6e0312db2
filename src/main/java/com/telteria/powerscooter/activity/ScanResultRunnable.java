/*
 * Carries one scan result, the device and its signal strength, so the connect screen's
 * addDeviceItem can list it by name, address and RSSI.
 */
package com.telteria.powerscooter.activity;

import android.bluetooth.BluetoothDevice;

class ScanResultRunnable implements Runnable {
    final ConnectScanCallback owner;
    private final BluetoothDevice device;
    private final int rssi;

    ScanResultRunnable(ConnectScanCallback outer, BluetoothDevice bluetoothDevice, int signal) {
        owner = outer;
        device = bluetoothDevice;
        rssi = signal;
    }

    @Override
    public void run() {
        owner.connectActivity.addDeviceItem(device.getName(), device.getAddress(), rssi);
    }
}
