/*
 * Closes the warning popup on the settings screen when its close button is tapped, and changes
 * nothing else.
 */
package com.telteria.powerscooter.activity;

import android.view.View;

/**
 * 弹窗关闭按钮点击事件监听器。
 */
class SettingsDismissClickListener implements View.OnClickListener {
    final SettingsActivity owner;

    SettingsDismissClickListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        owner.warnPopup.dismiss();
    }
}
