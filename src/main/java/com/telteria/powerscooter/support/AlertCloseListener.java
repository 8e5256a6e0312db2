/*
 * Handles the close button of the protection alert by stopping the looping alarm sound and the
 * vibration that ProtectHandler started.
 */
package com.telteria.powerscooter.support;

import android.content.DialogInterface;

class AlertCloseListener implements DialogInterface.OnClickListener {
    final AppManager appManager;

    AlertCloseListener(AppManager manager) {
        this.appManager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.appManager.stopBeep();
        this.appManager.vibrator.cancel();
    }
}
