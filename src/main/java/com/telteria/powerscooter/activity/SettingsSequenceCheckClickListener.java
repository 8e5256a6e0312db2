package com.telteria.powerscooter.activity;

import android.view.View;

import com.telteria.powerscooter.support.AppManager;

/**
 * 检查点击计数，序列正确时切换到三档速度，然后清零计数。
 */
class SettingsSequenceCheckClickListener implements View.OnClickListener {
    /**
     * Activity holding the tapCount, postern2Taps and postern3Taps counters.
     */
    final SettingsActivity owner;

    SettingsSequenceCheckClickListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        // Needs exactly one tap, two P taps and one Q tap, a live link, and a speed that is not
        // already 3. Any other count does nothing.
        if ((owner.tapCount == 1) && (owner.postern2Taps == 2) && (owner.postern3Taps == 1) && (AppManager.bleConnected) && (AppManager.transmission != 3)) {
            // transmission is set before buildRequest runs, so the command is built with the new
            // value.
            AppManager.transmission = 3;
            owner.bluetoothState.bleConnection.writeData("ffe5", "ffe9", owner.bluetoothState.protocol.buildRequest((byte) 0x81));
        }
        // Counters are cleared on every check, so a wrong sequence has to be started again.
        owner.tapCount = 0;
        owner.postern2Taps = 0;
        owner.postern3Taps = 0;
    }
}
