/*
 * Drives the scooter's dashboard screen. In onCreate it reads saved settings into the static
 * AppManager fields, wires up the dial and odometer images, and starts GPS updates, a background
 * thread and a one-second timer. Bluetooth GATT events arrive through onGattEvent: payloads from
 * ffe4 go to the protocol object, and replies on ffc2 carry password results. handleMessage turns
 * battery and temperature readings into pointer angles and posts the rotations to the UI thread.
 * onResume marks page 0 as current, which scheduleDataRequest requires, and onDestroy writes the
 * settings back and ends the process.
 */
package com.telteria.powerscooter.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BaseActivity;
import com.telteria.powerscooter.support.GattEventListener;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity
		implements GestureDetector.OnGestureListener, GattEventListener {
	
	ImageView mailButton = null;
	MenuPopup menuPopup = null;
	LinearLayout mainLayout = null;
	boolean menuShown = false;
	// Set once the low-battery alarm has gone off, so it goes off once; the threshold stays.
	boolean batteryAlarmRaised = false;
	double metersTravelled = 0.0;
	double milesTravelled = 0.0;
	double previousLatitude = 0.0;
	double previousLongitude = 0.0;
	double latitude = 0.0;
	double longitude = 0.0;
	private LocationManager locationManager = null;
	
	ImageView speedPointerImage = null;
	int speedPointerAngle = 0;
	int speedPointerBase = 0;
	
	ImageView temperaturePointerImage = null;
	int temperaturePointerBase = 0;
	int temperaturePointerAngle = 0;
	
	ImageView batteryPointerImage = null;
	int batteryPointerBase = 0;
	int batteryPointerAngle = 0;
	
	ImageView maskingImage = null;
	
	private ImageView tenThousandsImage = null;
	private ImageView thousandsImage = null;
	private ImageView hundredsImage = null;
	private ImageView tensImage = null;
	private ImageView unitsImage = null;
	
	private ImageView speedImage = null;
	private ImageView temperatureImage = null;
	
	private ImageView mapImage = null;
	
	private GestureDetector gestureDetector = null;
	
	/**
	 * Picks the animation that startActivity applies: 0 slides in from the right, 1 from the
	 * bottom, and any other value keeps the default animation.
	 */
	int transitionType = 0;
	
	private Thread dataThread = null;
	
	int ticksSinceData = 0;
	
	private Timer refreshTimer = null;
	/**
	 * Created together with the activity and scheduled once in onCreate; a TimerTask instance
	 * cannot be scheduled a second time.
	 */
	private TimerTask refreshTask = new DataRequestTimerTask(this);
	
	LocationListener locationListener = new GpsLocationListener(this);
	
	/**
	 * Maps one decimal digit to its image; any value outside 0–8, including 10 and above or a
	 * negative value, falls through to the nine image.
	 */
	private int digitDrawable(int n) {
		switch(n) {
		case 0:
			return R.drawable.number0;
		case 1:
			return R.drawable.number1;
		case 2:
			return R.drawable.number2;
		case 3:
			return R.drawable.number3;
		case 4:
			return R.drawable.number4;
		case 5:
			return R.drawable.number5;
		case 6:
			return R.drawable.number6;
		case 7:
			return R.drawable.number7;
		case 8:
			return R.drawable.number8;
		default:
			return R.drawable.number9;
		}
	}

	/**
	 * Takes a status reading whose arg1 is the battery percentage and arg2 the temperature. A
	 * value moves its pointer only when it differs from the value already stored in AppManager and
	 * lies in range (0–100 for battery, -20–80 for temperature). When bit 0x80 is set in what,
	 * nothing is updated and only a diagnostic line is printed.
	 */
	void handleMessage(Message message) {
		if ((message.what & 0x80) == 0) {
			if (message.arg1 != AppManager.batteryLevel) {
				if (message.arg1 >= 0 && message.arg1 <= 100) {
					AppManager.batteryLevel = message.arg1;
					
					// Clamps to 5–95, stretches that band to 0–100, then maps it onto 0 to -150
					// degrees. For 50: (50-5)*10/9 = 50, and 50*15/-10 = -75. A raw 3 clamps to 5
					// and gives 0. arg1 is overwritten here, but AppManager keeps the raw level
					// stored above.
					if (message.arg1 < 5) {
						message.arg1 = 5;
					}
					if (message.arg1 > 95) {
						message.arg1 = 95;
					}
					
					message.arg1 = (message.arg1 - 5) * 10 / 9;
					batteryPointerAngle = message.arg1 * 15 / -10;
					runOnUiThread(new BatteryPointerRotateRunnable(this));
					
					// 对低电量预警
					if (!batteryAlarmRaised && message.arg1 < AppManager.powerAlarm) {
						// The threshold test uses the rescaled 0–100 value, not the raw
						// percentage. When raised, the alarm beeps, vibrates for 60,000 ms and
						// shows the protect alert.
						batteryAlarmRaised = true;
						bluetoothState.playBeep(2);
						bluetoothState.vibrator.vibrate(1 * 60 * 1000);
						bluetoothState.showProtectAlert(R.string.AlarmAlertMessage);
					}
				}
			}
			if (message.arg2 != AppManager.temperature) {
				if (message.arg2 >= -20 && message.arg2 <= 80) {
					AppManager.temperature = message.arg2;
					// Temperature maps at 1.5 degrees per unit, giving -30 to 120 degrees; integer
					// division truncates toward zero, so -15 gives -22.
					temperaturePointerAngle = message.arg2 * 15 / 10;
					runOnUiThread(new TemperaturePointerRotateRunnable(this));
				}
			}
		} else {
			System.out.println("滑板车工作异常！");
		}
	}

	/**
	 * Splits the value into five decimal digits, most significant on the left: 12345 shows 1 2 3 4
	 * 5 and 42 shows 0 0 0 4 2. At 100000 or more the leading quotient exceeds 9, so digitDrawable
	 * shows a nine there. It changes views, so it must run on the UI thread.
	 */
	final void updateMileage(int mileage) {
		this.unitsImage.setImageResource(this.digitDrawable(mileage % 10));
		this.tensImage.setImageResource(this.digitDrawable(mileage % 100 / 10));
		this.hundredsImage.setImageResource(this.digitDrawable(mileage % 1000 / 100));
		this.thousandsImage.setImageResource(this.digitDrawable(mileage % 10000 / 1000));
		this.tenThousandsImage.setImageResource(this.digitDrawable(mileage / 10000));
	}

	private void initLocation() {

		locationManager = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setSpeedRequired(true);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		// Updates come from the GPS provider at most every 100 ms, and only after at least 1 m of
		// movement, and are delivered to locationListener.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, locationListener);
	}

	final void scheduleDataRequest() {
		// Posts a request only while a connection is up and the dashboard is the current page
		// (onResume sets page 0). The Handler binds to the calling thread's Looper, and the task
		// runs 2000 ms later.
		if (AppManager.bleConnected && AppManager.currentPage == 0) {
			new Handler().postDelayed(new DataRequestTask(this), 2000);
		}
	}

	@Override
	public void onGattEvent(
			Context context,
			Intent intent,
			String deviceName,
			String address,
			String uuid) {
		System.out.println("主界面接收到数据！");
		final String action = intent.getAction();
        // Actions are matched by exact string. Connecting starts polling, disconnecting covers the
        // dials with the mask image, and service discovery posts message 1 to the main handler.
        if ("com.dy.powerscooter.ACTION_GATT_CONNECTED".equals(action)) {
        	scheduleDataRequest();
        } else if ("com.dy.powerscooter.ACTION_GATT_DISCONNECTED".equals(action)) {
            maskingImage.setVisibility(View.VISIBLE);
        } else if ("com.dy.powerscooter.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
        	Message message = new Message();
        	message.what = 1;
        	AppManager.mainHandler.sendMessage(message);
        } else if ("com.dy.powerscooter.ACTION_DATA_AVAILABLE".equals(action)) {
        	// ffe4 payloads go whole to the protocol parser; ffc2 payloads are a password answer
        	// whose meaning is taken from the first byte.
        	if (uuid.contains("ffe4")) {
        		byte[] data = intent.getByteArrayExtra(
                        "com.dy.powerscooter.ACTION_GATT_EXTRA_DATA");
        		bluetoothState.protocol.onBytesReceived(data);
        	} else if (uuid.contains("ffc2")) {
        		// The pending flag is cleared first, so any reply, even an unknown code, ends the
        		// wait.
        		AppManager.passwordPending = false;
    			byte[] data = intent.getByteArrayExtra("com.dy.powerscooter.ACTION_GATT_EXTRA_DATA");
    			if (data[0] == 0x00) {
    				Toast.makeText(this, R.string.PasswordCorrect, Toast.LENGTH_SHORT).show();
    			} else if (data[0] == 0x01) {
    				// Codes 0x01 and 0x03 both drop the link: every connection flag, autoConnect
    				// included, is cleared before the connection is closed and set to null. Only
    				// the toast differs between the two codes.
    				AppManager.bleConnected = false;
    				AppManager.autoConnect = false;
    				AppManager.dataNotifying = false;
    				AppManager.passwordNotifying = false;
    				if (bluetoothState.bleConnection != null) {
    					bluetoothState.bleConnection.close();
    					bluetoothState.bleConnection = null;
    				}
    				Toast.makeText(this, R.string.PasswordMistake, Toast.LENGTH_SHORT).show();
    			} else if (data[0] == 0x03) {
    				AppManager.bleConnected = false;
    				AppManager.autoConnect = false;
    				AppManager.dataNotifying = false;
    				AppManager.passwordNotifying = false;
    				if (bluetoothState.bleConnection != null) {
    					bluetoothState.bleConnection.close();
    					bluetoothState.bleConnection = null;
    				}
    				Toast.makeText(this, R.string.AlterPassword, Toast.LENGTH_SHORT).show();
    			} else {
    				Toast.makeText(this, R.string.PasswordError, Toast.LENGTH_SHORT).show();
    			}
        	}
        }
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so that the exit uses the slide-right animation pair.
		overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is the Bluetooth-enable prompt started in onCreate; either answer is only
		// logged.
		if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {
				System.out.println("蓝牙设备打开失败！");
			} else {
				System.out.println("蓝牙设备打开,运行自动蓝牙检测！");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化界面
		this.setContentView(R.layout.activity_main);
		
		// 初始化手势处理
		this.gestureDetector = new GestureDetector(this, this);
		
		// If Bluetooth is off, the system prompt is shown and its answer returns to
		// onActivityResult with code 0; creation continues without waiting for it.
		if (!bluetoothState.bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			this.startActivityForResult(enableBtIntent, 0);
		} else {
			System.out.println("运行自动蓝牙检测！");
		}
		
		menuPopup = new MenuPopup(this, this);
		this.mailButton = (ImageView) findViewById(R.id.MailButton);
		this.mailButton.setOnClickListener(new MenuToggleClickListener(this));
		
		this.speedPointerImage = (ImageView) this.findViewById(R.id.speedPointerImage);
		this.temperaturePointerImage = (ImageView) this.findViewById(R.id.temperaturePointerImage);
		
		this.batteryPointerImage = (ImageView) this.findViewById(R.id.batteryPointerImage);
		
		this.maskingImage = (ImageView) this.findViewById(R.id.maskingImage);
		
		this.tenThousandsImage = (ImageView) this.findViewById(R.id.mileage1);
		this.thousandsImage = (ImageView) this.findViewById(R.id.mileage2);
		this.hundredsImage = (ImageView) this.findViewById(R.id.mileage3);
		this.tensImage = (ImageView) this.findViewById(R.id.mileage4);
		this.unitsImage = (ImageView) this.findViewById(R.id.mileage5);
		
		this.speedImage = (ImageView) this.findViewById(R.id.speedImage);
		
		this.temperatureImage = (ImageView) this.findViewById(R.id.temperatureImage);
		this.mapImage = (ImageView) this.findViewById(R.id.mapImage);
        this.mapImage.setOnClickListener(new MapOpenClickListener(this));
        
        // The handlers are stored in AppManager before the background thread and the timer below
        // are started.
        AppManager.mainHandler = new MainMessageHandler(this);
        AppManager.statusHandler = new MainStatusHandler(this);
        
        this.initLocation();
        // 获取参数
        
        SharedPreferences preference = this.getSharedPreferences("Bluetooth", Context.MODE_PRIVATE);
        AppManager.protectEnabled = preference.getBoolean("protectState", false);
    	// Defaults on first run: protection off, alarm threshold 0, both unit codes 0,
    	// transmission 1, start mode 0 and mileage 0.
    	AppManager.powerAlarm = preference.getInt("powerAlarm", 0);
    	AppManager.speedUnit = preference.getInt("speedUnit", 0);
    	AppManager.temperatureUnit = preference.getInt("temperatureUnit", 0);
    	AppManager.transmission = preference.getInt("transmission", 1);
    	AppManager.startMode = preference.getInt("startMode", 0);
    	AppManager.mileage = preference.getInt("mileage", 0);
    	// Miles are derived as 0.7 of the stored count and truncated: 1234 gives 863.
    	AppManager.mileageMiles = (int) (AppManager.mileage * 0.7);
    	
        this.dataThread = new Thread(new ConnectionWatchdog(this));
        this.dataThread.start();
        
        // 启动定时查询任务
    	this.refreshTimer = new Timer(true);
    	// Daemon timer, first run immediately and then every 1000 ms; being a daemon, it does not
    	// keep the process alive.
    	this.refreshTimer.schedule(this.refreshTask, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 保存参数
		SharedPreferences preference = this.getSharedPreferences("Bluetooth", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the values reach storage before killProcess below ends
		// the process; any other AppManager state is lost.
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("protectState", AppManager.protectEnabled);
		editor.putInt("powerAlarm", AppManager.powerAlarm);
		editor.putInt("speedUnit", AppManager.speedUnit);
		editor.putInt("temperatureUnit", AppManager.temperatureUnit);
		editor.putInt("transmission", AppManager.transmission);
		editor.putInt("startMode", AppManager.startMode);
		editor.putInt("mileage", AppManager.mileage);
		editor.commit();
		
		// 关闭数据监测
		if (bluetoothState.bleConnection != null) {
			// Turns off both characteristic notifications on the open connection.
			bluetoothState.bleConnection.enableNotification("ffe0", "ffe4", false);
			bluetoothState.bleConnection.enableNotification("ffc0", "ffc2", false);
		}
		
		// Ends the watchdog's loop.
		this.dataThread.interrupt();
		AppManager.soundPool.release();
		AppManager.soundPool = null;
		
		// Ends the whole process, so no other activity or static state outlives this screen.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float first, float second) {
		
		// A leftward fling of more than 100 px, with horizontal speed above 100, opens settings
		// with transition 0. An upward fling of the same size is only logged. The method returns
		// false either way.
		if ((e1.getX() - e2.getX()) > 100
        		&& Math.abs(first) > 100) {
			System.out.println("向左滑动");
			this.transitionType = 0;
        	Intent intent = new Intent(this, SettingsActivity.class);
        	this.startActivity(intent);
        } else if ((e1.getY() - e2.getY()) > 100
        		&& Math.abs(second) > 100) {
			System.out.println("向上滑动");
        }
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Page 0 lets scheduleDataRequest keep posting. Unit code 0 chooses the km/h and Celsius
		// images; any other value chooses mph and Fahrenheit.
		AppManager.currentPage = 0;
		if (AppManager.speedUnit == 0) {
			this.speedImage.setImageResource(R.drawable.speed_kmh);
		} else {
			this.speedImage.setImageResource(R.drawable.speed_mph);
		}
		if (AppManager.temperatureUnit == 0) {
			this.temperatureImage.setImageResource(R.drawable.temperature_battery_c);
		} else {
			this.temperatureImage.setImageResource(R.drawable.temperature_battery_f);
		}
		
		// The mask hides the dials while no connection is up; onGattEvent shows it again on
		// disconnect.
		if (AppManager.bleConnected) {
			this.maskingImage.setVisibility(View.INVISIBLE);
		} else {
			this.maskingImage.setVisibility(View.VISIBLE);
		}
		
		// speedUnit also picks which odometer count is shown: the stored count or the derived
		// miles.
		if (AppManager.speedUnit == 0) {
			this.updateMileage(AppManager.mileage);
		} else {
			this.updateMileage(AppManager.mileageMiles);
		}
		
		// 启动数据接收
		if (bluetoothState.bleConnection != null) {
			// Registers this activity as the GATT listener on every resume. If connected, it then
			// re-enables ffe4 notifications and restarts polling.
			bluetoothState.bleConnection.setListener(this);
			if (AppManager.bleConnected) {
				bluetoothState.bleConnection.enableNotification("ffe0", "ffe4", true);
				System.out.println("主界面开启数据服务通知！");
				this.scheduleDataRequest();
			}
		}
		
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes to the detector, which calls back onFling and the other
		// listener methods.
		return this.gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
		// The animation is set right after super.startActivity, which overridePendingTransition
		// requires.
		if(this.transitionType == 0) {
			this.overridePendingTransition(
					R.anim.activity_in_right,
					R.anim.activity_out_left);
		} else if(this.transitionType == 1) {
			this.overridePendingTransition(
					R.anim.activity_in_bottom,
					R.anim.activity_out_top);
		}
	}
}
