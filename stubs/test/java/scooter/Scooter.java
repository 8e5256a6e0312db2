// Stand-in for the scooter, a Bluetooth LE device, written from what the app sends and expects.
// It drives Robolectric's Bluetooth shadows: it advertises to the adapter's LE scan callbacks,
// offers its GATT services to a connection the app opens, and answers the app's writes from its
// state, which whoever runs it sets.
package scooter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Scooter {
    /** The 16 bytes that the app looks for at bytes 13 to 28 of the scan record. */
    public static final byte[] IDENTIFIER = {(byte) 0xa2, 0x0f, (byte) 0x8b, 0x70, (byte) 0xf2, 0x1a,
            (byte) 0x97, 0x4d, 0x12, 0x14, 0x29, (byte) 0xa0, 0x33, (byte) 0xc3, (byte) 0xc5, 0x52};

    public String name;
    public final String address;
    public int rssi = -70;
    public String password = "123456";
    public int model = 100;
    public int battery = 80;
    public int temperature = 30;
    public int transmission = 1;
    public int startMode = 0;
    /** The status byte that the dashboard checks; bit 0x80 is a fault. */
    public int status = 0;
    /** Whether it advertises the identifier. */
    public boolean advertisesIdentifier = true;
    /** Whether a service discovery finds its services. */
    public boolean offersServices = true;
    /** Whether it answers writes. */
    public boolean answers = true;
    /** The last frame written to it. */
    public byte[] lastFrame = null;

    public final BluetoothDevice device;
    public final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt = null;
    private BluetoothGattCallback app = null;
    private byte sequence = 0;

    public Scooter(String address, String name) {
        this.address = address;
        this.name = name;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Hands every LE scan callback of the adapter its device, RSSI and scan record. */
    public void advertise() {
        byte[] record = new byte[31];
        byte[] head = {2, 1, 6, 5, 9, 'S', 'C', 'O', 'O', 19, (byte) 0xff, (byte) 0xad, 1};
        System.arraycopy(head, 0, record, 0, head.length);
        if (!advertisesIdentifier) {
            record[11] = 0;
        }
        System.arraycopy(IDENTIFIER, 0, record, 13, IDENTIFIER.length);
        for (BluetoothAdapter.LeScanCallback callback
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Whether the app has turned on the notifications of the characteristic. */
    public boolean notifying(String shortUuid) {
        return Arrays.equals(characteristics.get(shortUuid).getDescriptor(uuid("2902")).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Drops the link; like a device that keeps no bond, it forgets the notifications turned on. */
    public void dropLink() {
        for (BluetoothGattCharacteristic characteristic : characteristics.values()) {
            BluetoothGattDescriptor configuration = characteristic.getDescriptor(uuid("2902"));
            if (configuration != null) {
                configuration.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }
        radio.post(() -> shadowOf(gatt).notifyDisconnection(address));
    }

    public void comeBack() {
        radio.post(() -> shadowOf(gatt).notifyConnection(address));
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        shadow.setRssi(rssi);
        if (offersServices) {
            String[][] layout = {{"ffc0", "ffc1", "ffc2"}, {"ffe0", null, "ffe4"}, {"ffe5", "ffe9", null},
                    {"ff90", "ff91", null}};
            for (String[] entry : layout) {
                BluetoothGattService service = new BluetoothGattService(uuid(entry[0]),
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                if (entry[1] != null) {
                    addCharacteristic(service, entry[1], BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
                }
                if (entry[2] != null) {
                    BluetoothGattCharacteristic notifying = addCharacteristic(service, entry[2],
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                    notifying.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                            BluetoothGattDescriptor.PERMISSION_WRITE));
                    shadow.allowCharacteristicNotification(notifying);
                }
                shadow.addDiscoverableService(service);
            }
        }
        comeBack();
    }

    private BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, String shortUuid,
                                                          int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(shortUuid),
                properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        characteristics.put(shortUuid, characteristic);
        return characteristic;
    }

    private synchronized void notify(String shortUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristics.get(shortUuid);
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** A frame in the app's format: 2, header, sequence, length, payload, XOR of all before it. */
    public static byte[] frame(byte header, byte sequence, byte... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 2;
        frame[1] = header;
        frame[2] = sequence;
        frame[3] = (byte) frame.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    private synchronized void written(String shortUuid, byte[] value) {
        if (shortUuid.equals("ffc1") && value.length == 12) {
            byte[] expected = Arrays.copyOf(password.getBytes(), 6);
            boolean accepted = Arrays.equals(Arrays.copyOfRange(value, 0, 6), expected);
            if (accepted) {
                password = new String(value, 6, 6).trim();
            }
            if (answers) {
                notify("ffc2", new byte[]{(byte) (accepted ? 0 : 1)});
            }
        } else if (shortUuid.equals("ff91")) {
            name = new String(value);
        } else if (shortUuid.equals("ffe9") && value.length >= 6 && value[0] == 2) {
            lastFrame = value;
            byte check = 0;
            for (int i = 0; i < value.length - 1; i++) {
                check ^= value[i];
            }
            if (check == value[value.length - 1] && answers) {
                answer(value[1], Arrays.copyOfRange(value, 4, value.length - 1));
            }
        }
    }

    private void answer(byte header, byte[] request) {
        byte[] reply;
        switch (request[0] & 0xff) {
            case 0x05:
                reply = new byte[]{6, (byte) (model >> 8), (byte) model};
                break;
            case 0x01:
                reply = new byte[]{2, (byte) battery, (byte) temperature, (byte) transmission,
                        (byte) startMode, 0, (byte) status, 0};
                break;
            case 0x81:
                transmission = request[1];
                startMode = request[2];
                reply = new byte[]{(byte) 0x82, (byte) transmission, (byte) startMode, 0};
                break;
            case 0x87:
                reply = new byte[]{(byte) 0x88, (byte) battery, 0};
                break;
            default:
                return;
        }
        notify("ffe4", frame(header, ++sequence, reply));
    }

    /** Wraps the app's callback: it sees each write and passes every event on. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, Scooter.this.rssi, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            String uuid = characteristic.getUuid().toString().substring(4, 8);
            written(uuid, characteristic.getValue());
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
    }
}
