/*
 * A bound service that owns the BluetoothGatt objects, keeping one per device in a static table
 * and forwarding writes, notification setup, RSSI reads, service lookups and disconnects to the
 * entry whose address matches. connectDevice must add a device before the other calls can find it.
 * Writes, notification changes, disconnects and service lookups for an unknown device are logged
 * and skipped. The broadcast helpers send intents limited to this package, carrying an action, an
 * RSSI value, or a characteristic's bytes and UUID, for the receiver that each BleConnection
 * registers.
 */
package com.telteria.powerscooter.support;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

// 当客户端获取构造函数BluetoothGatt时，将gatt在ArrayList中，可以轻松管理多个ble连接。
public final class BLEService extends Service {
    // 我的蓝牙自定义变量
    private final IBinder binder = new BleBinder(this);
    // 声明连接表格
    private static ArrayList connectedGatts = new ArrayList();
    // BluetoothGatt回调
    private final BluetoothGattCallback gattCallback = new BleGattCallback(this);

    // 发送action广播函数
    void broadcast(final String action) {
        final Intent intent = new Intent(action);
        // setPackage keeps the broadcast inside this app, which is what lets BleConnection
        // register its receiver as not exported.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    // 发送action广播函数(含RSSI数值)
    void broadcastRssi(final String action, final int rssi) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("RSSI", rssi);
        sendBroadcast(intent);
    }
    // 发送action广播函数(含characteristic值)
    void broadcastData(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        byte[] data = characteristic.getValue();
        // With no value, the intent goes out without the data or UUID extras, and listeners then
        // see a null uuid.
        if (data != null && data.length > 0) {
            intent.putExtra("com.dy.powerscooter.ACTION_GATT_EXTRA_DATA", characteristic.getValue());
            intent.putExtra("com.dy.powerscooter.CHARACTERISTIC", characteristic.getUuid().toString());
        }
        sendBroadcast(intent);
    }

    //传入device参数查找已连接的设备表项。传入一个已经匹配的device会返回含有这个device的gatt；
    // device参数不匹配则会返回gatt为null。
    private BluetoothGatt findGatt(BluetoothDevice bluetoothDevice) {
        // Scans the whole table and keeps the last entry whose device address matches, so if an
        // address appeared twice the later gatt would win.
        BluetoothGatt findGatt = null;
        String address = bluetoothDevice.getAddress();
        Iterator iterator = connectedGatts.iterator();
        while (iterator.hasNext()) {
            BluetoothGatt bluetoothGatt = (BluetoothGatt) iterator.next();
            if (bluetoothGatt != null) { // 如果找到后
                if (bluetoothGatt.getDevice().getAddress().equals(address)) {
                    findGatt =bluetoothGatt; // 得到传递参数片对应的gatt
                }
            } else { // 如果表项为空
                Log.w("bleservice", "连接表异常");
                connectedGatts.clear();
            }
        }
        return findGatt;
    }
    // 给指定device写入指定数据副本的特征
    public void writeCharacteristic(BluetoothDevice bluetoothDevice,
                                    BluetoothGattCharacteristic characteristic) {
        // 找到指定device的gatt
        BluetoothGatt myGatt = findGatt(bluetoothDevice);
        if (myGatt == null) {
            Log.w("bleservice",
                    "BluetoothGatt 没有初始化，不能写入数据");
        } else {
            // 使用bluetooth GATT客户端
            myGatt.writeCharacteristic(characteristic);
        }
    }
    // 给指定device开启gatt使能
    public void setNotification(BluetoothDevice bluetoothDevice,
                                BluetoothGattCharacteristic characteristic, boolean enable) {
        // 找到指定device的gatt
        BluetoothGatt myGatt = findGatt(bluetoothDevice);
        if (myGatt != null) {
            BluetoothGattDescriptor descriptor = null;
            // This is the standard Client Characteristic Configuration descriptor; the remote
            // device reads it to decide whether to send notifications.
            UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
            // Without the descriptor, notifications cannot be turned on or off.
            descriptor = characteristic.getDescriptor(uuid);
            if (descriptor == null) {
                System.out.println("描述为空不能使能");
                return;
            }
            if (enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            // Both steps are needed: the local call routes incoming notifications to the callback,
            // and the descriptor write tells the remote device to send them.
            myGatt.setCharacteristicNotification(characteristic, enable);
            myGatt.writeDescriptor(descriptor);
        } else {
            Log.w("bleservice",
                    "BluetoothGatt 没有初始化，不能发送使能数据");
        }
    }
    // 读取指定device的RSSI
    public boolean readRssi(BluetoothDevice bluetoothDevice) {
        // The boolean only says whether the read was started; the RSSI value itself arrives later
        // through the GATT callback.
        return findGatt(bluetoothDevice).readRemoteRssi();
    }

    // 连接指定的device
    public boolean connectDevice(BluetoothDevice bluetoothDevice) {
        // 初始化完成标志，初始化时设为完成
        boolean initOver = true;
        // An existing entry is reconnected in place; otherwise a new gatt is created and added, so
        // this path keeps at most one entry per device.
        BluetoothGatt myGatt = findGatt(bluetoothDevice);
        // 如果device对应的gatt在连接表中不为空
        if (myGatt != null) {
            // connect() on an existing gatt only starts the reconnect, and true means the request
            // was accepted.
            if (myGatt.connect()) {
                Log.d("bleservice", "已连接设备："
                        + myGatt.getDevice().getAddress() + "\n连接表条数："
                        + connectedGatts.size());
            } else {
                Log.w("bleservice", bluetoothDevice.getName()
                        + ": 蓝牙设备连接失败");
                initOver = false;
            }
        } else { // 如果连接表中不存在台指定device的连接，则添加
            // 自动连接参数设为true，设备断开后回到范围内时将自动重新连接。
            BluetoothGatt gatt = bluetoothDevice.connectGatt(this, true,
                    gattCallback);
            if (gatt != null) {
                connectedGatts.add(gatt);
                Log.d("bleservice", bluetoothDevice.getName() + ": 蓝牙设备加入连接表"
                        + "\n连接表条数：" + connectedGatts.size());
            } else {
                Log.w("bleservice", bluetoothDevice.getName()
                        + ": 蓝牙设备注册失败");
                initOver = false;
            }
        }
        // True when the reconnect or the new registration was accepted, false when either failed.
        return initOver;
    }
    // 断开蓝牙连接的函数
    public void disconnectDevice(BluetoothDevice bluetoothDevice) {
        // 找到传入设备对应的gatt
        BluetoothGatt myGatt = findGatt(bluetoothDevice);
        // 如果对应的gatt不存在于连接表中
        if (myGatt == null) {
            Log.w("bleservice",
                    "连接表内不存在，不能断开连接！\n连接表条数：" + connectedGatts.size());
        } else { // 如果找到了对应的gatt
            // 调用close()方法。有利于确保你的应用程序释放了资源。
            myGatt.close();
            // 断开远程设备的连接
            myGatt.disconnect();
            // 移除连接表中此device对应的gatt
            connectedGatts.remove(myGatt);
            // With the entry gone, a later connectDevice for this device creates a fresh gatt.
            Log.d("bleservice", bluetoothDevice.getName()
                    + ": 蓝牙设备移除连接表" + "\n连接表条数：" + connectedGatts.size());
        }
    }

    // 返回支持指定device对应gatt的所有服务
    public List getServices(BluetoothDevice bluetoothDevice) {
        // Stays null when the device has no table entry, so callers need the device connected
        // before they iterate over the result.
        List bluetoothGattServices = null;
        // 找到设备对应的gatt
        BluetoothGatt myGatt = findGatt(bluetoothDevice);
        if (myGatt == null) {
            Log.w("bleservice", "services is null!");
        } else {
            // 调用getServices()方法，返回支持指定connected device对应gatt的所有服务。
            // 返回值：远程BLE连接的设备支持的一系列的GATT服务对象数组
            bluetoothGattServices = myGatt.getServices();
        }
        return bluetoothGattServices;
    }

    // 指定device并返回其BLEService服务
    @Override
    public IBinder onBind(Intent intent) {
        // Every binding receives the same BleBinder, and BleServiceConnection gets this service
        // through it.
        return binder;
    }
    // 解除指定device的BLEService服务
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
