package com.telteria.powerscooter.activity;

import android.view.View;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;

/**
 * 速度报警图标点击事件监听器。
 */
class AlarmToggleClickListener implements View.OnClickListener {
    /**
     * Activity owning the alarm widgets and the Bluetooth state.
     */
    final SettingsActivity owner;

    AlarmToggleClickListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        // A powerAlarm of 0 means the alarm is off. Turning it on restores a level of 20 and moves
        // the slider to match.
        if (AppManager.powerAlarm == 0) {
            AppManager.powerAlarm = 20;
            owner.alarmSeekBar.setProgress(20);
            owner.alarmText.setText(R.string.Alarm);
            owner.alarmImage.setImageResource(R.drawable.alarm_on);
            Toast.makeText(owner, R.string.AlarmEnON, Toast.LENGTH_SHORT).show();
        } else {
            // Turning the alarm off also stops any beep and vibration that is running.
            AppManager.powerAlarm = 0;
            owner.alarmImage.setImageResource(R.drawable.alarm_off);
            Toast.makeText(owner, R.string.AlarmEnOFF, Toast.LENGTH_SHORT).show();
            owner.bluetoothState.stopBeep();
            owner.bluetoothState.vibrator.cancel();
        }
    }
}
