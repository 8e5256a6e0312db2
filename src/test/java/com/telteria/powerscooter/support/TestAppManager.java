package com.telteria.powerscooter.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;

/**
 * What a phone gives the app and Robolectric does not: the BLE feature, Bluetooth on, the
 * permissions, and the bound BLEService. Robolectric takes it in AppManager's place.
 */
public class TestAppManager extends AppManager {
    @Override
    public void onCreate() {
        // These run before super.onCreate(), so AppManager's own start-up already finds the BLE
        // feature, the enabled adapter, the granted permissions and the service binding in place.
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setEnabled(true);
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Intent bind = new Intent(this, BLEService.class);
        // A bindService for BLEService is answered with the binder of a service Robolectric has
        // created and bound here.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class),
                Robolectric.setupService(BLEService.class).onBind(bind));
        super.onCreate();
    }
}
