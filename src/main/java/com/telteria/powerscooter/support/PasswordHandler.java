/*
 * Runs on the main thread when the device connects. It builds the 12-byte password frame from the
 * stored password, starts a PasswordWatcher thread to send it, and silences any active protection
 * alarm now that the device is back.
 */
package com.telteria.powerscooter.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

// 密码发送处理器
// 启动一个密码读取线程
// 如果保护功能启用重置报警信号
class PasswordHandler extends EventHandler {
    final AppManager appManager;

    PasswordHandler(AppManager appManager) {
        super();
        this.appManager = appManager;
    }
    // 读取存储的密码并启动密码发送线程
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 待发送的密码数组
        byte[] myPassword = new byte[12];
        try {
            // 创建名称为Bluetooth的偏好设置文件
            SharedPreferences settings = appManager.getSharedPreferences("Bluetooth",
                    Context.MODE_PRIVATE);
            // 读取存储的密码
            String savedPassword = settings.getString("Password", null);
            // getBytes uses the platform default charset.
            byte[] userPassword = savedPassword != null ? savedPassword.getBytes() : null;
            // 如果密码存在
            if (userPassword != null) {
                try {
                    // 写入密码到待发送密码的数组中
                    System.arraycopy(userPassword, 0, myPassword, 0, userPassword.length);
                    // 再将密码写入数组第6位开始的位置
                    System.arraycopy(userPassword, 0, myPassword, 6, userPassword.length);
                    // 写入密码指令为真
                    appManager.passwordPending = true;
                } catch (Exception ex) {
                    System.out.println("存储已使用设备密码有误！");
                }
            }
        } catch (IllegalArgumentException e) {
            System.out.println("存储已使用设备密码无效！");
        }
        // The watcher starts even when nothing was stored or copying failed; it is handed the
        // frame as it stands, all zeros when no password was saved.
        Thread thread = new Thread(new PasswordWatcher(this, myPassword));
        thread.start();
        if (appManager.protectEnabled) {
            appManager.stopBeep();
            appManager.vibrator.cancel();
            if (appManager.protectDialog != null) {
                appManager.protectDialog.cancel();
            }
        }
    }
}
