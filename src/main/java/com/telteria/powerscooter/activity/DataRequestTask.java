package com.telteria.powerscooter.activity;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BleConnection;

/**
 * Sends one data request to the scooter. It is skipped while unconnected or while passwordPending is
 * true.
 */
class DataRequestTask implements Runnable {
    final MainActivity mainActivity;

    DataRequestTask(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void run() {
        // The connection is read once: the watchdog thread may drop it after bleConnected was
        // checked.
        BleConnection connection = mainActivity.bluetoothState.bleConnection;
        if (AppManager.bleConnected && !AppManager.passwordPending && connection != null) {
            connection.writeData("ffe5", "ffe9",
                    mainActivity.bluetoothState.protocol.buildRequest(AppManager.requestCommand));
            System.out.println("主界面数据请求数据报已发送！");
        }
    }
}
