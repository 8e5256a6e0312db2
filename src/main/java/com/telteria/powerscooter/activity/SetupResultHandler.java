/*
 * Reports the outcome of a settings change. A message code of 0 means success and any other code
 * means failure, and the settings icons are refreshed in either case.
 */
package com.telteria.powerscooter.activity;

import android.os.Message;
import android.widget.Toast;

import com.telteria.powerscooter.support.EventHandler;

/**
 * 显示设置结果并刷新图标。
 */
class SetupResultHandler extends EventHandler {
    final SettingsActivity owner;

    SetupResultHandler(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            Toast.makeText(owner, R.string.SetupSuccess, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner, R.string.SetupFailed, Toast.LENGTH_SHORT).show();
        }
        owner.refreshIcons();
    }

}
