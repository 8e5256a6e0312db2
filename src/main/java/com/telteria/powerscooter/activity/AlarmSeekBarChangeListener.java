/*
 * Keeps AppManager.powerAlarm in step with the alarm slider on the settings screen and shows the
 * level as a percentage. When a drag ends, it warns if no link is up and switches the alarm
 * display off if the level ended at 0.
 */
package com.telteria.powerscooter.activity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;

/**
 * 速度报警滑动条滑动事件监听器。
 */
class AlarmSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SettingsActivity owner;

    AlarmSeekBarChangeListener(SettingsActivity outer) {
        owner = outer;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every slider move, including moves made in code such as setProgress(20), overwrites
        // powerAlarm.
        AppManager.powerAlarm = progress;
        owner.alarmText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!AppManager.bleConnected) {
            Toast.makeText(owner, R.string.NoConnect, Toast.LENGTH_SHORT).show();
        }
        // Ending a drag at 0 counts as turning the alarm off, so the setting row is hidden and the
        // off icon is shown.
        if (AppManager.powerAlarm == 0) {
            owner.alarmSetRow.setVisibility(View.GONE);
            owner.alarmImage.setImageResource(R.drawable.alarm_off);
        }
    }
}
