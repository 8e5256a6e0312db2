/*
 * Shows the disconnect string as a short toast; a toast must be shown from the UI thread, which is
 * why the watchdog posts this with runOnUiThread.
 */
package com.telteria.powerscooter.activity;

import android.widget.Toast;

class DisconnectToast implements Runnable {
    final ConnectionWatchdog watchdog;

    DisconnectToast(ConnectionWatchdog connectionWatchdog) {
        this.watchdog = connectionWatchdog;
    }

    @Override // 运行子线程函数，执行Toast功能
    public void run() {
        Toast.makeText(watchdog.activity, R.string.BluetoothDisconnect,
                Toast.LENGTH_SHORT).show();
    }
}
