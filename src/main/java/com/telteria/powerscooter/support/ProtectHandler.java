/*
 * Runs on the main thread for each message, sent with what 0 when the device disconnects. It
 * clears the password and notify flags, and when protection is on it starts the looping short
 * beep, a 60-second vibration and a system alert. AlertCloseListener or the next reconnect's
 * PasswordHandler dismisses them.
 */
package com.telteria.powerscooter.support;

import android.os.Message;

import com.telteria.powerscooter.activity.R;

// 保护事件处理器用于启动相关报警信号
// 并负责当BLE连接断开时弹出相应提示
class ProtectHandler extends EventHandler {
    final AppManager appManager;

    ProtectHandler(AppManager appManager) {
        super();
        this.appManager = appManager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 重置密码和指令标志位
        appManager.passwordPending = false;
        appManager.passwordNotifying = false;
        appManager.dataNotifying = false;

        if (appManager.protectEnabled) {
            appManager.playBeep(1);
            appManager.vibrator.vibrate(60000);
            appManager.showProtectAlert(R.string.ProtectAlertMessage);
        }
    }
}
