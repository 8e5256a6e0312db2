/*
 * Filters BLE scan results for ConnectActivity. A record passes only when bytes 11 and 12 match
 * fixed values and the 16 bytes from offset 13, written as lowercase hex, equal a fixed string.
 * Each passing device not already in scanResults is added and reported on the UI thread through
 * ScanResultRunnable.
 */
package com.telteria.powerscooter.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ConnectScanCallback implements BluetoothAdapter.LeScanCallback {
    final ConnectActivity connectActivity;

    ConnectScanCallback(ConnectActivity linkActivity) {
        connectActivity = linkActivity;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
        System.out.println("设备名称(onLeScan)：" + device.getName() + "\n设备地址：" + device.getAddress());
        // Reads record[11] through record[28], so the record must hold at least 29 bytes.
        if (!(record[11] == (byte) 0xad && record[12] == 0x01)) {
            return;
        }
        byte[] uuidBytes = new byte[16];
        System.arraycopy(record, 13, uuidBytes, 0, 16);
        String hexString = "";
        for (int i = 0; i < 16; i++) {
            // & binds before |, so every byte becomes two hex digits with a leading zero kept:
            // 0x05 gives ffffff05, and substring(6) keeps 05.
            hexString += Integer.toHexString(0xFF & uuidBytes[i] | 0xFFFFFF00).substring(6);
        }
        if ("a20f8b70f21a974d121429a033c3c552".equals(hexString)) {
            if (!connectActivity.scanResults.contains(device)) {
                connectActivity.scanResults.add(device);
                connectActivity.runOnUiThread(new ScanResultRunnable(this, device, rssi));
            }
        }
    }
}
