/*
 * Closes the device name and password settings popup on the connect screen without saving any of
 * its fields.
 */
package com.telteria.powerscooter.activity;

import android.view.View;

/**
 * 关闭弹窗点击事件监听器。
 */
class DismissPopupClickListener implements View.OnClickListener {
    final ConnectActivity owner;

    DismissPopupClickListener(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        owner.settingsPopup.dismiss();
    }
}
