package com.telteria.powerscooter.support;

import android.os.Message;

// 等待passwordSet标志置位后，如果连接已经建立，发送密码
class PasswordWatcher implements Runnable {
    /**
     * Waits up to 30 one-second polls for passwordNotifying, then sends the password and checks after 2
     * seconds whether it was accepted.
     */
    final PasswordHandler handler;
    private final byte[] password;

    PasswordWatcher(PasswordHandler passwordHandler, byte[] bArr) {
        this.handler = passwordHandler;
        this.password = bArr;
    }
    // 运行线程函数
    @Override
    public void run() {
        int i = 0; // 计数初始化
        // 标志未置位时进入循环
        while (!AppManager.passwordNotifying) {
            System.out.println("passwordNotify设置不成功！");
            try {
                // 每隔1秒检测一次
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++; // 循环次数累加
            // 超过30秒即退出循环
            if (i <= 30) {
                continue;
            }

            // 如果当前为连接界面
            Message message;
            if (AppManager.currentPage == 1) {
                message = new Message();
                // what=3 marks the timeout case and is sent only on the connect page (1).
                message.what = 3;
                AppManager.connectHandler.sendMessage(message);
            }

            // 标志位重置
            AppManager.connectPending = false;
            AppManager.bleConnected = false;
            AppManager.autoConnect = false;
            AppManager.passwordPending = false;
            AppManager.passwordNotifying = false;
            AppManager.dataNotifying = false;

            // 如果蓝牙连接存在
            // 关闭蓝牙连接，并置bleConnection值为空
            if (handler.appManager.bleConnection != null) {
                handler.appManager.bleConnection.close();
                handler.appManager.bleConnection = null;
            }
            return;
        }

        // 如果蓝牙连接成功，发送密码
        if (AppManager.bleConnected) {
            // The password goes to service "ffc0", characteristic "ffc1", split into 20-byte
            // writes.
            handler.appManager.bleConnection.writeData("ffc0",
                    "ffc1", password);
            // 等待2秒后检查密码标志
            try {
                Thread.sleep(2000);
                // passwordPending is expected to be cleared elsewhere once the device accepts; if it
                // is still set after 2 seconds, the password is treated as rejected.
                if(AppManager.passwordPending && AppManager.bleConnected){ // 密码标志未清除，说明验证失败
                    // 标志位重置
                    AppManager.connectPending = false;
                    AppManager.bleConnected = false;
                    AppManager.autoConnect = false;
                    AppManager.passwordPending = false;
                    AppManager.passwordNotifying = false;
                    AppManager.dataNotifying = false;

                    Message message = new Message();
                    // what=2 marks a rejected password and goes to the main or connect handler
                    // depending on currentPage.
                    message.what = 2;
                    // 如果当前为主界面
                    if (AppManager.currentPage == 0) {
                        AppManager.mainHandler.sendMessage(message);
                    }
                    // 如果当前为连接界面
                    else if (AppManager.currentPage == 1) {
                        AppManager.connectHandler.sendMessage(message);
                    }


                    // 蓝牙连接存在
                    // 则关闭蓝牙连接，并置其为空
                    if (handler.appManager.bleConnection != null) {
                        handler.appManager.bleConnection.close();
                        handler.appManager.bleConnection = null;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
