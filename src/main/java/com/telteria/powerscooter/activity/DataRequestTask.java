package com.telteria.powerscooter.activity;

import com.telteria.powerscooter.support.AppManager;

/**
 * Sends one data request to the scooter. It is skipped while unconnected or while passwordReady is
 * true.
 */
class DataRequestTask implements Runnable {
    final MainActivity mainActivity;

    DataRequestTask(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void run() {
        // connection is not checked for null here. This relies on bleConnected only being true
        // while a connection exists.
        if (AppManager.bleConnected && !AppManager.passwordReady) {
            mainActivity.bluetoothState.bleConnection.writeData("ffe5", "ffe9",
                    mainActivity.bluetoothState.stateHolder.buildRequest(AppManager.reconnectDelay));
            System.out.println("主界面数据请求数据报已发送！");
        }
    }
}
