package com.telteria.powerscooter.activity;

import com.telteria.powerscooter.support.AppManager;

/**
 * 在标志清除之前，每隔200毫秒发送一次密码。
 */
class PasswordSendRunnable implements Runnable {
    /**
     * Listener whose owner gives access to the connection.
     */
    final SaveNameClickListener owner;
    private final byte[] passwordBytes;

    PasswordSendRunnable(SaveNameClickListener outer, byte[] password) {
        owner = outer;
        passwordBytes = password;
    }

    @Override
    public void run() {
        // Keeps resending every 200 ms until passwordPending is cleared. Sends are skipped while the
        // link is down.
        while (AppManager.passwordPending) {
            if (AppManager.bleConnected) {
                owner.owner.bluetoothState.bleConnection.writeData("ffc0", "ffc1", passwordBytes);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
