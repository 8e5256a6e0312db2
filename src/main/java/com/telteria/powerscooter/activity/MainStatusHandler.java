/*
 * Hides the mask image, passes each incoming data message to the main screen, then zeroes the tick
 * count that DataRequestTimerTask uses and schedules the next request.
 */
package com.telteria.powerscooter.activity;

import android.os.Message;
import android.view.View;

import com.telteria.powerscooter.support.EventHandler;

/**
 * 处理收到的数据，并重置数据请求计数。
 */
class MainStatusHandler extends EventHandler {
    final MainActivity owner;

    MainStatusHandler(MainActivity outer) {
        owner = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.maskingImage.setVisibility(View.INVISIBLE);
        owner.handleMessage(msg);
        owner.ticksSinceData = 0;
        owner.scheduleDataRequest();
    }
}
