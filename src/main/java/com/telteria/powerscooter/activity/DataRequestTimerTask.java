/*
 * Acts as a watchdog for incoming data. Each run while connected adds one tick, and once more than
 * 60 ticks pass without MainStatusHandler resetting the count, it resends the data request built
 * from AppManager.requestCommand.
 */
package com.telteria.powerscooter.activity;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BleConnection;

import java.util.TimerTask;

/**
 * 计数超过60次后重新发送主界面数据请求。
 */
class DataRequestTimerTask extends TimerTask {
    /**
     * Activity holding the ticksSinceData counter and the connection.
     */
    final MainActivity owner;

    DataRequestTimerTask(MainActivity outer) {
        owner = outer;
    }

    @Override
    public void run() {
        if (AppManager.bleConnected) {
            owner.ticksSinceData++;
            // The count is zeroed before sending, so the next resend needs another 61 runs with no
            // data.
            if (owner.ticksSinceData > 60) {
                owner.runOnUiThread(new EmptyRunnable(this));
                owner.ticksSinceData = 0;
                // Read once: the watchdog thread may drop the connection meanwhile.
                BleConnection connection = owner.bluetoothState.bleConnection;
                if (connection != null) {
                    connection.writeData("ffe5", "ffe9", owner.bluetoothState.protocol.buildRequest(AppManager.requestCommand));
                }
                System.out.println("主界面数据请求数据报再次发送！");
            }
        }
    }
}
