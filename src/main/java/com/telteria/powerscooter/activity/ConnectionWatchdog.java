/*
 * Runs on a background thread as a reconnect loop for MainActivity. Every 30 seconds it checks the
 * adapter, and if auto-connect is wanted and neither a connection nor a password exchange is in
 * progress, it tears down any old BleConnection and builds a new one for the address saved in the
 * "Bluetooth" preferences. When the adapter is off it clears the shared AppManager connection
 * flags, drops the connection and posts a toast to the UI thread. The loop ends only when the
 * thread is interrupted during its sleep.
 */
package com.telteria.powerscooter.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BleConnection;

class ConnectionWatchdog implements Runnable {
    final MainActivity activity;

    ConnectionWatchdog(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // 线程启动后首先调用此方法，执行线程中的主要功能
    public void run() {
        // 线程执行循环，每30秒执行一次
        while (true) {
            if (activity.bluetoothState.bluetoothAdapter.isEnabled()){ // 如果系统的蓝牙已经打开
                // 如果在设置中已经设为自动连接
                if (AppManager.autoConnect && !AppManager.bleConnected && !AppManager.passwordPending) {
                    // Puts the request command and both notify flags back to the values AppManager
                    // starts with, so the new connection begins from the launch state.
                    AppManager.requestCommand = 5;
                    AppManager.dataNotifying = false;
                    AppManager.passwordNotifying = false;
                    // 如果BLE连接状态不为空，则将其关闭
                    if (activity.bluetoothState.bleConnection != null) {
                        activity.bluetoothState.bleConnection.close();
                        activity.bluetoothState.bleConnection = null; // 并清空连接
                    }
                    // 如果BLE连接状态为空，则重新连接
                    if (activity.bluetoothState.bleConnection == null) {
                        SharedPreferences settings = activity.getSharedPreferences("Bluetooth",
                                Context.MODE_PRIVATE);
                        try {
                            // getRemoteDevice throws IllegalArgumentException for a malformed
                            // stored address; bleConnection then stays null and the next 30-second
                            // cycle tries again.
                            activity.bluetoothState.bleConnection = new BleConnection(
                                    activity.getApplicationContext(),
                                    activity.bluetoothState.bluetoothAdapter.getRemoteDevice(settings.getString("Address",
                                            null)) );
                            // The activity receives every GATT event that this connection's
                            // receiver passes on.
                            activity.bluetoothState.bleConnection.setListener(activity);
                        } catch (IllegalArgumentException e) {
                            System.out.println("存储已使用设备地址无效！");
                        }
                    }
                }
            } else { // 如果系统的蓝牙为关闭状态
                AppManager.bleConnected = false;
                AppManager.connectPending = false;
                AppManager.dataNotifying = false;
                AppManager.passwordNotifying = false;
                // 如果BLE连接状态不为空，则将其关闭，并清空
                if (activity.bluetoothState.bleConnection != null) {
                    activity.bluetoothState.bleConnection.close();
                    activity.bluetoothState.bleConnection = null;
                }
                // Runs again on each cycle while the adapter stays off, so the toast repeats every
                // 30 seconds.
                activity.runOnUiThread(new DisconnectToast(this));
            }
            try {
                // MainActivity interrupts this thread when it is destroyed, which ends the loop.
                Thread.sleep(30000); // 进程休眠30秒钟
            } catch (InterruptedException e2) {
                return;
            }
        }
    }
}
