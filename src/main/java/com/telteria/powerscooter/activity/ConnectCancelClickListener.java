/*
 * Closes the password popup without connecting and sets progressHidden so the scan loop in
 * BluetoothEnableLoopRunnable starts scanning again.
 */
package com.telteria.powerscooter.activity;

import android.view.View;

/**
 * 取消连接。
 */
class ConnectCancelClickListener implements android.view.View.OnClickListener {
    final ConnectActivity owner;

    ConnectCancelClickListener(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        owner.passwordPopup.dismiss();
        owner.progressHidden = true;
    }

}
