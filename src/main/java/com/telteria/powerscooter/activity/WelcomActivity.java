package com.telteria.powerscooter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.telteria.powerscooter.support.BaseActivity;

/**
 * Start screen. Shows the app's name and, after a short pause, opens MainActivity.
 */
public class WelcomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titleText = new TextView(this);
		titleText.setText(R.string.app_name);
		this.setContentView(titleText);
		// Handler() uses this thread's looper, so the launch runs on the main thread about 1.5 s
		// after onCreate.
		new Handler().postDelayed(new LaunchMainRunnable(this), 1500);
	}
}
