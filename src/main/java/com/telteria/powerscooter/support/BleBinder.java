package com.telteria.powerscooter.support;

import android.os.Binder;

/**
 * Wraps the service in a custom IBinder so we can access the service methods from the
 * activity
 */
public class BleBinder extends Binder {

    /**
     * The activity gets this service instance directly through the binder, with no copy in
     * between.
     */
    private final BLEService  service;

    public BleBinder(BLEService service) {
        this.service = service;
    }

    public BLEService getService() {
        return service;
    }
}
