/*
 * Runs on its own thread for as long as the connect screen's running flag is set, and either scans
 * for devices or asks the user to turn Bluetooth on.
 */
package com.telteria.powerscooter.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * 请求打开蓝牙并循环扫描设备。
 */
class BluetoothEnableLoopRunnable implements Runnable {
    final ConnectActivity owner;

    BluetoothEnableLoopRunnable(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void run() {
        while (owner.running) {
            if (owner.bluetoothState.bluetoothAdapter.isEnabled()) {
                // Scanning happens only while no connection attempt is in progress. progressHidden
                // is cleared when a device is picked and set again on cancel, failure or
                // disconnect.
                if (owner.progressHidden) {
                    owner.startScan();
                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each scan lasts about 7 s, and it is stopped here only if it is still
                    // running.
                    if (owner.scanning) {
                        owner.stopScan();
                    }
                }
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                owner.startActivityForResult(enableBtIntent, 0);
                try {
                    // The 10 s wait keeps the enable prompt from being launched again on every
                    // pass while the user answers it.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
