package com.telteria.powerscooter.activity;

import android.view.Gravity;
import android.view.View;

import com.telteria.powerscooter.support.AppManager;

/**
 * 已扫描到列表的设备点击事件监听器。
 */
class DeviceItemClickListener implements View.OnClickListener {
    /**
     * Activity owning the scan list, the password popup and the retry index.
     */
    final ConnectActivity owner;

    DeviceItemClickListener(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        // Clearing progressHidden pauses the scan loop until the popup is answered.
        owner.progressHidden = false;
        // The clicked view id becomes the index into scanResults. It is shifted down by one while
        // a link is up.
        if (!AppManager.bleConnected) {
            owner.deviceIndex = view.getId();
        } else {
            owner.deviceIndex = view.getId() - 1;
        }
        owner.passwordPopup.showAtLocation(owner.scanLayout, Gravity.CENTER, 0, 0);
        // The request command is set after the popup is shown. DataRequestTimerTask later passes
        // it to buildRequest.
        AppManager.requestCommand = 5;
    }
}
