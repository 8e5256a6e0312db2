/*
 * Completes BleConnection's binding. When BLEService becomes available, it stores the service in
 * the connection and immediately asks it to connect the stored device. If the service goes away,
 * the reference is cleared and later calls see null.
 */
package com.telteria.powerscooter.support;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BleServiceConnection implements ServiceConnection {
    final BleConnection connection;

    BleServiceConnection(BleConnection connection) {
        this.connection = connection;
    }

    // 得到服务后执行的操作
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // 从binder获取BLEService实例
        connection.service = ((BleBinder) service).getService();
        // 连接定位到的BLE设备
        connection.service.connectDevice(connection.device);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        connection.service = null;
    }

}
