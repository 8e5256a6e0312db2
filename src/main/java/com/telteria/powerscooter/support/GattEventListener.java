package com.telteria.powerscooter.support;

import android.content.Context;
import android.content.Intent;

/**
 * Callback for GATT broadcasts; uuid holds the characteristic UUID string, or null when the
 * broadcast carried none.
 */
public interface GattEventListener {
    public void onGattEvent(Context context, Intent intent, String deviceName,
                            String deviceAddress, String uuid);
}
