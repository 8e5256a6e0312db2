/*
 * Receives the BLEService broadcasts for one BleConnection, updates the shared bleConnected flag
 * and forwards events to its owner's listener. A connect posts message 1 to the password handler,
 * which starts the password exchange. A disconnect posts message 0 to the protection handler,
 * which may raise the alarm. A data broadcast without its byte extra ends here without reaching
 * the listener. Every other action, including RSSI and connecting, is passed on with the
 * characteristic UUID, or with null when the broadcast carried none.
 */
package com.telteria.powerscooter.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class GattReceiver extends BroadcastReceiver {
    final BleConnection owner;

    GattReceiver(BleConnection connection) {
        this.owner = connection;
    }

    @Override //接收到广播后的执行函数，包含多类action事件
    public void onReceive(Context context, Intent intent) {
        // 从intent中提取特征的UUID
        String uuid = intent.getStringExtra("com.dy.powerscooter.CHARACTERISTIC");
        // 与连接相关的事件
        if ("com.dy.powerscooter.ACTION_GATT_CONNECTED".equals(intent.getAction())) {
            System.out.println("蓝牙连接成功");
            AppManager.bleConnected = true; // 置蓝牙已经连接标志为真
            Message message = new Message();
            message.what = 1;
            AppManager.passwordHandler.sendMessage(message);
        } else if ("com.dy.powerscooter.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
            System.out.println("蓝牙连接断开");
            AppManager.bleConnected = false; // 置蓝牙已经连接标志为假
            Message message = new Message();
            message.what = 0;
            AppManager.protectStateHandler.sendMessage(message);
        } else if ("com.dy.powerscooter.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
            System.out.println("初始化蓝牙服务");
        } else if ("com.dy.powerscooter.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
            byte[] data = intent.getByteArrayExtra("com.dy.powerscooter.ACTION_GATT_EXTRA_DATA");
            if (data == null) {
                System.out.println("蓝牙模块无数据返回");
                return;
            }
        }
        owner.listener.onGattEvent(context, intent, owner.deviceName, owner.deviceAddress, uuid);
    }
}
