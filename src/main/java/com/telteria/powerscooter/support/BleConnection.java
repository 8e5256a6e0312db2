/*
 * Stands for one connection to one remote device. The constructor registers a broadcast receiver
 * for the BLEService actions and binds to BLEService; the binding callback then stores the service
 * and asks it to connect the device. Writes and notification changes find their target by matching
 * the first four hex digits of the service and characteristic UUIDs against short codes such as
 * "ffc0", then go through the service. close undoes the setup: it disconnects, unregisters the
 * receiver and unbinds.
 */
package com.telteria.powerscooter.support;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;

import java.util.List;
import java.util.UUID;

public class BleConnection {

    /**
     * Set by the constructor and used for binding and unbinding.
     */
    Intent serviceIntent = null;
    // 调用onCreate()方法的上下文
    protected Context context = null;
    // 提供服务参数
    protected BLEService service = null;
    // 蓝牙连接设备信息
    protected BluetoothDevice device = null;
    /**
     * Copied from the device at construction and handed to the listener with every event.
     */
    public String deviceName = null;
    public String deviceAddress = null;
    // 新建蓝牙服务连接
    private ServiceConnection serviceConnection = new BleServiceConnection(this);

    /**
     * Must be set with setListener before the first broadcast arrives, because GattReceiver calls
     * it without a null check.
     */
    GattEventListener listener = null;
    // 新建广播接收器
    private BroadcastReceiver gattReceiver= new GattReceiver(this);

    // 本类构造函数
    // 输入参数：context和要连接的蓝牙远程设备
    public BleConnection(Context context, BluetoothDevice ble_device) {
        this.context = context;
        this.device = ble_device;
        this.deviceName = device.getName();
        this.deviceAddress = device.getAddress();
        // The receiver is registered before binding, and the connection only starts once the
        // binding completes, so no event from that connect is missed.
        register(); // 向操作系统注册广播接收器

        if (serviceIntent == null) {
            // 打开BLEService
            serviceIntent = new Intent(this.context, BLEService.class);
            // 第一个参数Intent为绑定服务所需的intent，就是前面新建的 Intent serviceIntent
            // 第二个参数ServiceConnection 对象serviceConnection
            // 绑定service即让service和主程序关联起来，主程序就可以调用service里的方法。
            this.context.bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }
    // 调用BLEService写入指定Device的指定特征
    private void writeValue(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            System.out.println("特征为空不能写值");
        } else {
            // Relies on service having been set by the binding callback.
            service.writeCharacteristic(device, characteristic);
        }
    }
    // 调用BLEService设置GATT使能
    private void setNotify(BluetoothGattCharacteristic characteristic,
                           boolean enable) {
        if (characteristic == null) {
            System.out.println("特征为空不能使能");
        } else {
            service.setNotification(device, characteristic, enable);
        }
    }

    // 构造intent广播接收器过滤器
    private IntentFilter buildFilter() {
        // Only these six actions reach gattReceiver; any other broadcast is ignored by this
        // connection.
        IntentFilter intentFilter = new IntentFilter();
        //连接选择设备成功
        intentFilter.addAction("com.dy.powerscooter.ACTION_GATT_CONNECTED");
        //连接断开
        intentFilter.addAction("com.dy.powerscooter.ACTION_GATT_DISCONNECTED");
        // 服务激活
        intentFilter.addAction("com.dy.powerscooter.ACTION_GATT_SERVICES_DISCOVERED");
        // 接收数据
        intentFilter.addAction("com.dy.powerscooter.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.dy.powerscooter.ACTION_GATT_RSSI");
        intentFilter.addAction("com.dy.powerscooter.ACTION_GATT_CONNECTING");

        return intentFilter;
    }
    // 操作系统接收广播服务注册函数
    public void register() {
        // From API 33, a receiver for non-system broadcasts must say whether it is exported. Not
        // exported is enough here because BLEService limits its broadcasts to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.gattReceiver, buildFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.gattReceiver, buildFilter());
        }
    }
    // 设置广播事件监听函数
    public void setListener(GattEventListener listener) {
        this.listener = listener;
    }
    // 使能本设备对应的指定serviceUUID和characteristicUUID
    public void enableNotification(String serviceUUID, String characteristicUUID,
                                   boolean enabled){

        // Lists only the services discovered so far for this device; a characteristic not yet
        // discovered is simply not matched.
        List<BluetoothGattService> bluetoothGattServices = service.getServices(this.device);

        for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
            // 获得UUID但是这个UUID太长有128位
            UUID uuid = bluetoothGattService.getUuid();
            // 获得UUID最高的64位导出long，再转化为16进制String
            long mostSignificantBits = uuid.getMostSignificantBits();
            // For a UUID built on the Bluetooth base, such as
            // 0000ffc0-0000-1000-8000-00805f9b34fb, the high bits are 0x0000ffc000001000.
            // toHexString drops the leading zeros and gives "ffc000001000", so the first four
            // characters are "ffc0".
            String str = Long.toHexString(mostSignificantBits);
            // 此处只取UUID的前4位
            String serviceUuid = str.substring(0, 4);

            // 获取支持指定BluetoothGattService的Characteristic
            List<BluetoothGattCharacteristic> gattCharacteristics
                    = bluetoothGattService.getCharacteristics();

            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : gattCharacteristics) {
                // 获得特征的UUID
                UUID uuid2 = bluetoothGattCharacteristic.getUuid();
                // 获得UUID最高的64位导出long，再转化为16进制String
                long mostSignificantBits2 = uuid2.getMostSignificantBits();
                String str2 = Long.toHexString(mostSignificantBits2);
                // 此处只取UUID的前4位
                String characteristicUuid = str2.substring(0, 4);

                // 输入的使能服务号码与本地软件提取的解析一致才能使能
                if ((serviceUuid.equals(serviceUUID))
                        && (characteristicUuid.equals(characteristicUUID))) {
                    this.setNotify(bluetoothGattCharacteristic, enabled);
                }
            }
        }
    }

    // 写数据函数：输入指定的servicUUID、指定characteristicUUID、指定的写入的数据
    public void writeData(String serviceUUID, String characteristicUUID, byte[] data){
        // 获得Device支持的Gatt特征
        List<BluetoothGattService> bluetoothGattServices = service.getServices(this.device);

        // Uses the same short-code matching as enableNotification, and each match receives the
        // whole payload.
        for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
            // 获得UUID但是这个UUID太长有128位; 获得UUID最高的64位导出long
            UUID uuid = bluetoothGattService.getUuid();
            // 再转化为16进制String
            String serviceUuid = Long.toHexString(
                    uuid.getMostSignificantBits()).substring(0, 4);

            // 获取支持指定BluetoothGattService的Characteristic
            List<BluetoothGattCharacteristic> gattCharacteristics
                    = bluetoothGattService.getCharacteristics();

            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : gattCharacteristics) {
                // 获得UUID取UUID的前4位
                UUID uuid2 = bluetoothGattCharacteristic.getUuid();
                String characteristicUuid = Long.toHexString(
                        uuid2.getMostSignificantBits()).substring(0, 4);

                // 根据传入的固定特征serviceUUID和characteristicUUID写入数据
                if ((serviceUuid.equals(serviceUUID))
                        && (characteristicUuid.equals(characteristicUUID))) {

                    // 对于大量的指令，分批次写入
                    // data为传递进来的指令
                    int totalSize = data.length;
                    int index=0;
                    // Sends chunks of at most 20 bytes, the payload of one write at the default
                    // ATT MTU. A 45-byte array goes out as 20, 20 and 5 bytes, and an empty array
                    // sends nothing.
                    while (totalSize > 0) {
                        int currSize = 0;
                        byte[] msgToSend = null;
                        if (totalSize > 20) { //大于20发送20；小于20发送实际值
                            currSize = 20;
                            msgToSend = new byte[currSize];
                            System.arraycopy(data, index, msgToSend, 0, currSize);
                        } else {
                            currSize = totalSize;
                            if (currSize > 0) {
                                msgToSend = new byte[currSize];
                                System.arraycopy(data, index, msgToSend, 0, currSize);
                            } else {
                                return; // 防止发送一个空包来结束
                            }
                        }
                        // Each chunk replaces the characteristic's value before it is written, and
                        // the write type is set again each time.
                        bluetoothGattCharacteristic.setValue(msgToSend);
                        // WRITE TYPE DEFAULT 发送后返回确认回复
                        // WRITE TYPE NO RESPONSE 直接发送，信号不好数据丢失
                        bluetoothGattCharacteristic
                                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        this.writeValue(bluetoothGattCharacteristic);
                        // index and totalSize move together, so index always points at the first
                        // byte not yet sent.
                        totalSize = totalSize - currSize;
                        index = index + currSize;
                    }
                }
            }
        }
    }
    // 关闭BLEService并解注册广播接收器
    public void close(){
        // Disconnects and drops the table entry before unbinding, if the service is bound yet.
        if (service != null) {
            service.disconnectDevice(device);
        }
        // Once the receiver is unregistered, the disconnect started above no longer reaches the
        // listener through this object.
        this.context.unregisterReceiver(gattReceiver);

        this.context.unbindService(serviceConnection);
        // service is not restored after this, so the object is not reused after close; the
        // watchdog builds a new BleConnection instead.
        service = null;
    }
    // 读取RSSI
    public boolean readRssi(){
        // Returns only whether the service started the read.
        return service.readRssi(device);
    }
}
