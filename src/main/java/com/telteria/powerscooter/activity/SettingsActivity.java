/*
 * Settings screen that mirrors the static settings in AppManager as icons, lets click listeners
 * change them, and saves them to the "Bluetooth" preferences when destroyed. While in front,
 * onResume registers it as the shared BleConnection's listener, so connection events, data frames
 * and password replies arrive in onGattEvent. Data frames go to the protocol, and some password
 * codes close the connection. onCreate must run first, since it binds the views that the listeners
 * and refreshIcons use and publishes two handlers in AppManager. Swipes seen in dispatchTouchEvent
 * leave the screen, and exitDirection picks the transition animation.
 */
package com.telteria.powerscooter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BaseActivity;
import com.telteria.powerscooter.support.GattEventListener;

public class SettingsActivity extends BaseActivity implements GestureDetector.OnGestureListener, GattEventListener {
    // 临时变量
    int tapCount = 0;
    /**
     * Counters that the hidden "postern" rows change; tapCount is raised by TapCounterListener,
     * and postern2Taps and postern3Taps by the increment listeners.
     */
    int postern2Taps = 0;
    int postern3Taps = 0;
    // 用于存放界面元素的变量
    private LinearLayout postern1Row = null;
    private LinearLayout postern2Row = null;
    private LinearLayout postern3Row = null;
    private LinearLayout postern4Row = null;

    /**
     * These icons are package-visible so the click listeners in this package can swap them
     * directly.
     */
    ImageView alarmImage = null;
    ImageView protectImage = null;
    private ImageView reservedImageX = null;
    private ImageView reservedImageY = null;
    ImageView speedImage = null;
    private LinearLayout speedLowRow = null;
    private LinearLayout speedOverHighRow = null;
    private LinearLayout speedHighRow = null;
    ImageView startImage = null;
    private LinearLayout directRow = null;
    private LinearLayout slideRow = null;
    ImageView speedUnitImage = null;
    private LinearLayout speedMphRow = null;
    private LinearLayout speedKmhRow = null;
    ImageView temperatureImage = null;
    private LinearLayout temperatureCRow = null;
    private LinearLayout temperatureFRow = null;

    /**
     * Bound in onCreate and handed to the alarm listeners; this class itself never touches them
     * afterwards.
     */
    SeekBar alarmSeekBar = null;
    TextView alarmText = null;
    LinearLayout alarmSetRow = null;

    /**
     * Shows the connected device name, or R.string.DeviceName when disconnected. It is set in
     * onGattEvent and onResume.
     */
    TextView deviceNameText = null;
    private TextView versionsText = null;

    /**
     * Used once in onCreate to read this app's versionName.
     */
    private PackageManager packageManager = null;
    private PackageInfo packageInfo = null;
    // 警告弹出窗
    PopupWindow warnPopup = null;
    private Button popupConfirmButton = null;
    private Button popupCancelButton = null;
    // 手势检测器
    private GestureDetector gestureDetector = null;
    /**
     * Picks the transition pair in finish and startActivity: 0 (the default) slides horizontally
     * and any other value vertically. onFling sets it before leaving.
     */
    private int exitDirection = 0;

    /**
     * Gatt事件监听器：处理连接状态和数据事件
     *
     * @param context    context
     * @param intent     intent
     * @param deviceName device name
     * @param address    device address
     * @param uuid       characteristic uuid
     */
    @Override
    public void onGattEvent(Context context, Intent intent, String deviceName, String address, String uuid) {
        // The action is compared exactly against four strings, and any other action is ignored.
        final String action = intent.getAction();

        if ("com.dy.powerscooter.ACTION_GATT_CONNECTED".equals(action)) {
            // Redraws the icons and shows the name passed with the event.
            refreshIcons();
            deviceNameText.setText(deviceName);
        } else if ("com.dy.powerscooter.ACTION_GATT_DISCONNECTED".equals(action)) {
            // A disconnect only resets the name and shows a toast; the icons are not redrawn here.
            deviceNameText.setText(R.string.DeviceName);
            Toast.makeText(this, R.string.NoConnect, Toast.LENGTH_SHORT).show();
        } else if ("com.dy.powerscooter.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // Passes the services-discovered event to settingsHandler as what=1. That handler is only
            // set while this activity exists, because onDestroy clears it.
            Message message = new Message();
            message.what = 1;
            AppManager.settingsHandler.sendMessage(message);
        } else if ("com.dy.powerscooter.ACTION_DATA_AVAILABLE".equals(action)) {
            // Data events are split by characteristic uuid: frames from ffe4 go to the protocol
            // parser, and replies from ffc2 are password results read from their first byte.
            if (uuid.contains("ffe4")) {
                byte[] data = intent.getByteArrayExtra("com.dy.powerscooter.ACTION_GATT_EXTRA_DATA");

                bluetoothState.protocol.onBytesReceived(data);
            } else if (uuid.contains("ffc2")) {
                // Any ffc2 reply clears passwordPending, whatever its code, which lets
                // DataRequestTask send requests again.
                AppManager.passwordPending = false;
                byte[] data = intent.getByteArrayExtra("com.dy.powerscooter.ACTION_GATT_EXTRA_DATA");
                // Code 0 only shows PasswordCorrect. Codes 1, 2 and 3 drop the connection. Any
                // other code shows PasswordError and keeps the connection.
                if (data[0] == 0x00) {
                    Toast.makeText(this, R.string.PasswordCorrect, Toast.LENGTH_SHORT).show();
                } else if (data[0] == 0x01) {
                    // Resets the four flags, then closes and nulls the shared connection. The null
                    // makes DataRequestTask skip its writes.
                    AppManager.bleConnected = false;
                    AppManager.autoConnect = false;
                    AppManager.dataNotifying = false;
                    AppManager.passwordNotifying = false;

                    if (bluetoothState.bleConnection != null) {
                        bluetoothState.bleConnection.close();
                        bluetoothState.bleConnection = null;
                    }

                    // Looks up the DeviceName view again; it is the same id bound to the field in
                    // onCreate.
                    TextView deviceNameText = (TextView) findViewById(R.id.DeviceName);
                    deviceNameText.setText(R.string.DeviceName);

                    Toast.makeText(this, R.string.PasswordMistake, Toast.LENGTH_SHORT).show();
                } else if (data[0] == 0x02) {
                    AppManager.bleConnected = false;
                    AppManager.autoConnect = false;
                    AppManager.dataNotifying = false;
                    AppManager.passwordNotifying = false;

                    if (bluetoothState.bleConnection != null) {
                        bluetoothState.bleConnection.close();
                        bluetoothState.bleConnection = null;
                    }

                    TextView deviceNameText = (TextView) findViewById(R.id.DeviceName);
                    deviceNameText.setText(R.string.DeviceName);

                    Toast.makeText(this, R.string.AlterPassword, Toast.LENGTH_SHORT).show();
                } else if (data[0] == 0x03) {
                    AppManager.bleConnected = false;
                    AppManager.autoConnect = false;
                    AppManager.dataNotifying = false;
                    AppManager.passwordNotifying = false;

                    if (bluetoothState.bleConnection != null) {
                        bluetoothState.bleConnection.close();
                        bluetoothState.bleConnection = null;
                    }

                    TextView deviceNameText = (TextView) findViewById(R.id.DeviceName);
                    deviceNameText.setText(R.string.DeviceName);

                    Toast.makeText(this, R.string.AlterPassword, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.PasswordError, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 刷新图标（初始化或者状态变换时）
     */
    final void refreshIcons() {
        // Syncs every icon with AppManager.
        if (!AppManager.protectEnabled) {
            protectImage.setImageResource(R.drawable.protect_off);
        } else {
            protectImage.setImageResource(R.drawable.protect_on);
        }
        // powerAlarm counts as off only at 0; any other value shows the on icon.
        if (AppManager.powerAlarm == 0) {
            alarmImage.setImageResource(R.drawable.alarm_off);
        } else {
            alarmImage.setImageResource(R.drawable.alarm_on);
        }

        // The unit fields use 0 for km/h and Celsius and any other value for mph and Fahrenheit,
        // matching the unit listeners.
        if (AppManager.speedUnit == 0) {
            speedUnitImage.setImageResource(R.drawable.kmh);
        } else {
            speedUnitImage.setImageResource(R.drawable.mph);
        }
        if (AppManager.temperatureUnit == 0) {
            temperatureImage.setImageResource(R.drawable.c);
        } else {
            temperatureImage.setImageResource(R.drawable.f);
        }

        // The speed and start icons show a disconnected image until bleConnected is true. After
        // that, transmission 0, 1 and anything else map to button6, button5 and button4.
        if (!AppManager.bleConnected) {
            speedImage.setImageResource(R.drawable.button7);
        } else if (AppManager.transmission == 0) {
            speedImage.setImageResource(R.drawable.button6);
        } else if (AppManager.transmission == 1) {
            speedImage.setImageResource(R.drawable.button5);
        } else {
            speedImage.setImageResource(R.drawable.button4);
        }
        // The start icon shows butt6 while disconnected, slide for startMode 0, and direct for any
        // other value.
        if (!AppManager.bleConnected) {
            startImage.setImageResource(R.drawable.butt6);
        } else if (AppManager.startMode == 0) {
            startImage.setImageResource(R.drawable.slide);
        } else {
            startImage.setImageResource(R.drawable.direct);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the detector first, so swipes count anywhere on the screen. Its
        // result is ignored, and the event is always dispatched normally as well.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // The transition is overridden right after finish so that it applies to this exit.
        super.finish();
        // 退出动画
        if (exitDirection == 0) {
            overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_right);
        } else {
            overridePendingTransition(R.anim.activity_in_top, R.anim.activity_out_bottom);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // This activity is its own gesture listener, and only onFling acts on gestures.
        gestureDetector = new GestureDetector(this, this);

        // The postern rows carry hidden handlers: three tap counters and
        // SettingsSequenceCheckClickListener.
        postern1Row = (LinearLayout) findViewById(R.id.postern1);
        postern1Row.setOnClickListener(new TapCounterListener(this));

        postern2Row = (LinearLayout) findViewById(R.id.postern2);
        postern2Row.setOnClickListener(new Postern2CounterListener(this));

        postern3Row = (LinearLayout) findViewById(R.id.postern3);
        postern3Row.setOnClickListener(new Postern3CounterListener(this));

        postern4Row = (LinearLayout) findViewById(R.id.postern4);
        postern4Row.setOnClickListener(new SettingsSequenceCheckClickListener(this));

        alarmImage = (ImageView) findViewById(R.id.AlarmImage);
        alarmImage.setOnClickListener(new AlarmToggleClickListener(this));

        alarmSetRow = (LinearLayout) findViewById(R.id.AlarmSetLinear);

        alarmText = (TextView) findViewById(R.id.AlarmText);
        alarmSeekBar = (SeekBar) findViewById(R.id.Alarm);
        alarmSeekBar.setOnSeekBarChangeListener(new AlarmSeekBarChangeListener(this));

        protectImage = (ImageView) findViewById(R.id.ProtectImage);
        protectImage.setOnClickListener(new DistanceProtectToggleClickListener(this));

        speedImage = (ImageView) findViewById(R.id.SpeedImage);
        speedLowRow = (LinearLayout) findViewById(R.id.SpeedLow);
        speedHighRow = (LinearLayout) findViewById(R.id.SpeedHigh);
        speedOverHighRow = (LinearLayout) findViewById(R.id.SpeedOverHigh);
        // The SpeedLow, SpeedHigh and SpeedOverHigh rows map to ModeZeroClickListener,
        // ModeOneClickListener and TransmissionHighListener; the last one sets transmission to 2.
        speedLowRow.setOnClickListener(new ModeZeroClickListener(this));
        speedHighRow.setOnClickListener(new ModeOneClickListener(this));
        speedOverHighRow.setOnClickListener(new TransmissionHighListener(this));

        startImage = (ImageView) findViewById(R.id.StartImage);
        directRow = (LinearLayout) findViewById(R.id.Direct);
        slideRow = (LinearLayout) findViewById(R.id.Slide);
        directRow.setOnClickListener(new StartDirectListener(this));
        slideRow.setOnClickListener(new StartSlideListener(this));

        speedUnitImage = (ImageView) findViewById(R.id.SpeedUnitImage);
        speedMphRow = (LinearLayout) findViewById(R.id.SpeedMPH);
        speedKmhRow = (LinearLayout) findViewById(R.id.SpeedKMH);
        // The unit rows change only local settings and make no device write.
        speedMphRow.setOnClickListener(new SpeedMphListener(this));
        speedKmhRow.setOnClickListener(new SpeedKmhListener(this));

        temperatureImage = (ImageView) findViewById(R.id.TemperatureImage);
        temperatureCRow = (LinearLayout) findViewById(R.id.TemperatureC);
        temperatureFRow = (LinearLayout) findViewById(R.id.TemperatureF);
        temperatureCRow.setOnClickListener(new TemperatureCListener(this));
        temperatureFRow.setOnClickListener(new TemperatureFListener(this));

        deviceNameText = (TextView) findViewById(R.id.DeviceName);
        versionsText = (TextView) findViewById(R.id.VersionsText);
        packageManager = getPackageManager();
        try {
            // Flags 0 ask for basic info on this app's own package, which is enough for
            // versionName.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionsText.setText(packageInfo.versionName);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // speedLowRow supplies layout params only; with attach false the view is not added to it.
        View popupView = inflater.inflate(R.layout.popupwindow_warn, speedLowRow, false);
        // The popup fills the screen, and focusable is true so the popup takes input.
        warnPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupConfirmButton = (Button) popupView.findViewById(R.id.popupConfirm);
        // Confirm runs PopupConfirmListener, which dismisses this popup and, when connected,
        // cycles transmission and sends the request.
        popupConfirmButton.setOnClickListener(new PopupConfirmListener(this));
        popupCancelButton = (Button) popupView.findViewById(R.id.popupCancel);
        popupCancelButton.setOnClickListener(new SettingsDismissClickListener(this));

        // Publishes this screen's handlers through AppManager. The services-discovered branch of
        // onGattEvent posts to settingsHandler, and onDestroy clears both handlers.
        AppManager.settingsHandler = new SettingsMessageHandler(this);
        AppManager.setupResultHandler = new SetupResultHandler(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放Handler引用
        AppManager.settingsHandler = null;
        // Clearing them leaves the static fields with no reference to this destroyed activity.
        AppManager.setupResultHandler = null;

        // Saves seven settings in the "Bluetooth" file. commit writes synchronously, and
        // protectEnabled is stored under the key protectState.
        SharedPreferences.Editor settings = getSharedPreferences("Bluetooth", Context.MODE_PRIVATE).edit();
        settings.putBoolean("protectState", AppManager.protectEnabled);
        settings.putInt("powerAlarm", AppManager.powerAlarm);
        settings.putInt("speedUnit", AppManager.speedUnit);
        settings.putInt("temperatureUnit", AppManager.temperatureUnit);
        settings.putInt("transmission", AppManager.transmission);
        settings.putInt("startMode", AppManager.startMode);
        settings.putInt("mileage", AppManager.mileage);
        settings.commit();
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A right swipe is checked first: more than 100 px right with horizontal speed over 100.
        // For example, x going from 50 to 200 gives 150 and closes the screen. Only otherwise does
        // a drop of over 100 px open ConnectActivity. Either way the method returns false.
        if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 100) {
            System.out.println("向右滑动");
            exitDirection = 0;
            finish();
        } else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 100) {
            System.out.println("向下滑动");
            // Set before startActivity and finish, because both read it to pick the vertical
            // animations.
            exitDirection = 1;
            startActivity(new Intent(this, ConnectActivity.class));
            finish();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // currentPage 2 is set every time this screen comes forward, and then the icons are
        // redrawn.
        AppManager.currentPage = 2;
        refreshIcons();

        // Only with a connection does this screen become its listener and report the state. With
        // no connection, no NoConnect toast is shown here.
        if (bluetoothState.bleConnection != null) {
            bluetoothState.bleConnection.setListener(this);

            if (AppManager.bleConnected) {
                deviceNameText.setText(bluetoothState.bleConnection.deviceName);
            } else {
                Toast.makeText(this, R.string.NoConnect, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#startActivity(android.content.Intent)
     */
    @Override
    public void startActivity(Intent intent) {
        // The started screen's entry follows exitDirection too: right-to-left at 0 and vertical
        // otherwise, so a downward swipe brings ConnectActivity in from the top.
        super.startActivity(intent);
        // 切换动画
        if (exitDirection == 0) {
            overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_left);
        } else {
            overridePendingTransition(R.anim.activity_in_top, R.anim.activity_out_bottom);
        }
    }
}
