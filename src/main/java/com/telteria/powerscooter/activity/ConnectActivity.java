/*
 * Runs the screen that scans for Bluetooth LE devices, lists each one as a tappable row, and
 * replaces the list with a single row for the device once it is connected. GATT events arrive in
 * onGattEvent, which forwards data bytes, handles password replies, and tears down the connection
 * when the password is rejected. State is shared with the rest of the app through static
 * AppManager flags and the connectHandler, which is set in onCreate and cleared in onDestroy.
 * Swipes seen by the gesture detector close the screen or open SettingsActivity, each with its own
 * transition animation.
 */
package com.telteria.powerscooter.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BaseActivity;
import com.telteria.powerscooter.support.GattEventListener;

import java.util.ArrayList;

/**
 * GATT callbacks reach this class only after onResume sets it as the connection's listener.
 * Gestures reach it only because dispatchTouchEvent feeds every touch to the detector.
 */
public class ConnectActivity extends BaseActivity implements GestureDetector.OnGestureListener, GattEventListener{
	
	private ImageView closeButton = null;
	LinearLayout scanLayout = null;
	View popupView = null;
	PopupWindow settingsPopup = null, passwordPopup = null;
	Button confirmButton = null;
	private Button cancelButton = null;
	Button confirmPasswordButton = null;
	private Button cancelPasswordButton = null;
	EditText popupPasswordInput = null;
	EditText passwordInput = null;
	int deviceIndex;
	LinearLayout progressBar;
	private Thread workerThread = null;
	/**
	 * running is cleared in onDestroy, progressHidden follows progressBar's visibility, and
	 * scanning keeps stopScan from stopping a scan that was never started.
	 */
	boolean running = true, progressHidden = true, scanning = false;
	/**
	 * Counts the rows in scanLayout and is also the view id of the next row, so row n always has
	 * id n.
	 */
	private int itemCount = 0;
	/**
	 * Defaults to -90, which the signal buckets show as signal3: it is not below -90 but is below
	 * -80.
	 */
	private int rssi = -90;
	ArrayList scanResults = null;
	private GestureDetector gestureDetector = null;
	/**
	 * 0 selects the horizontal transition animations and any other value the vertical ones;
	 * onFling sets it before calling finish or startActivity.
	 */
	private int exitDirection = 0;
	
	/**
	 * The same instance is passed to both startLeScan and stopLeScan, so the stop call matches the
	 * scan that was started.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new ConnectScanCallback(this);
	
	// 监听底层连接消息
	@Override
	public void onGattEvent(Context context, Intent intent, String deviceName, String address, String uuid) {
		// Branches on the action string, and for data events also on a substring of the
		// characteristic uuid.
		String action = intent.getAction();
		if("com.dy.powerscooter.ACTION_GATT_CONNECTED".equals(action)) {
			
        } else if("com.dy.powerscooter.ACTION_GATT_DISCONNECTED".equals(action)) {
        	// refreshConnectionState clears the row list when AppManager.bleConnected is false.
        	refreshConnectionState();
        } else if("com.dy.powerscooter.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
        	// Message 1 goes to the handler registered in onCreate.
        	Message message = new Message();
        	message.what = 1;
        	AppManager.connectHandler.sendMessage(message);
        } else if("com.dy.powerscooter.ACTION_DATA_AVAILABLE".equals(action)) {
        	// Bytes from the ffe4 characteristic go unchanged to the protocol parser.
        	if(uuid.contains("ffe4")) {
        		// 只处理ffe4的返回数据
        		byte[] data = intent.getByteArrayExtra("com.dy.powerscooter.ACTION_GATT_EXTRA_DATA");
        		bluetoothState.protocol.onBytesReceived(data);
        	} else if(uuid.contains("ffc2")) {
        		// Any ffc2 reply ends the pending password wait, so the progress bar is hidden
        		// whatever the reply says.
        		AppManager.passwordPending = false;
        		progressHidden = true;
        		progressBar.setVisibility(View.GONE);
        		byte[] data = intent.getByteArrayExtra("com.dy.powerscooter.ACTION_GATT_EXTRA_DATA");
        		// The first byte picks the outcome. 0 keeps the connection, while 1 and 3 clear
        		// the connection flags and close the link. Any other value only shows the
        		// PasswordError message.
        		if(data[0] == 0) {
        			// 密码正确
        			Toast.makeText(this, R.string.PasswordCorrect, Toast.LENGTH_SHORT).show();
        		} else if(data[0] == 1) {
        			// 密码错误
        			// 断开连接
        			AppManager.bleConnected = false;
        			AppManager.autoConnect = false;
        			AppManager.dataNotifying = false;
        			AppManager.passwordNotifying = false;
        			// The reference is set to null after close, so the null checks here and in
        			// onResume see no connection.
        			if(bluetoothState.bleConnection != null){
        				bluetoothState.bleConnection.close();
        				bluetoothState.bleConnection = null;
        			}
        			// bleConnected is now false, so this call empties and hides the device list.
        			refreshConnectionState();
        			Toast.makeText(this, R.string.PasswordMistake, Toast.LENGTH_SHORT).show();
        		} else if(data[0] == 3) {
        			// 提示修改密码
        			AppManager.bleConnected = false;
        			AppManager.autoConnect = false;
        			AppManager.dataNotifying = false;
        			AppManager.passwordNotifying = false;
        			if(bluetoothState.bleConnection != null){
        				bluetoothState.bleConnection.close();
        				bluetoothState.bleConnection = null;
        			}
        			refreshConnectionState();
        			Toast.makeText(this, R.string.AlterPassword, Toast.LENGTH_SHORT).show();
        		} else {
        			// 其他返回值
        			Toast.makeText(this, R.string.PasswordError, Toast.LENGTH_SHORT).show();
        		}
        	}
        } else if("com.dy.powerscooter.ACTION_GATT_RSSI".equals(action)) {
        	// Stored for the next showConnectedItem call; if the extra is missing the value is
        	// -90.
        	rssi = intent.getIntExtra("RSSI", -90);
        }
	}
	
	/**
	 * Builds one row with the name and address on the left and a signal icon on the right, then
	 * appends it to scanLayout.
	 */
	protected void addDeviceItem(String deviceName, String deviceAddr, int rssi) {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The id equals the row's position, which lets later calls find the previous row with
		// findViewById(itemCount - 1).
		layout.setId(this.itemCount);
		layout.setClickable(true);
		layout.setPadding(20, 20, 20, 20);
		layout.setOnClickListener(new DeviceItemClickListener(this));
		LinearLayout name = new LinearLayout(this);
		name.setOrientation(LinearLayout.VERTICAL);
		name.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView nameText = new TextView(this);
		nameText.setText(deviceName);
		nameText.setTextSize(18);
		nameText.setTextColor(getResources().getColor(R.color.white));
		TextView addressText = new TextView(this);
		addressText.setText(deviceAddr);
		addressText.setTextSize(12);
		addressText.setTextColor(getResources().getColor(R.color.gray));
		name.addView(nameText);
		name.addView(addressText);
		// 左边容器
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(name, lp);
		
		ImageView rssiImage = new ImageView(this);
		// Buckets are checked from weakest up. For example, -95 gives signal2, -85 gives signal3
		// and -70 gives signal4.
		if(rssi < -100) {
			rssiImage.setImageResource(R.drawable.signal1);
		} else if(rssi < -90) {
			rssiImage.setImageResource(R.drawable.signal2);
		} else if(rssi < -80) {
			rssiImage.setImageResource(R.drawable.signal3);
		} else {
			rssiImage.setImageResource(R.drawable.signal4);
		}
		rssiImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 右边容器
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(rssiImage, lp);
		
		// 把新的项目添加到末尾
		LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.scanLayout);
		mainLayout.setVisibility(View.VISIBLE);
		// Backgrounds are set so the rows form one rounded group. The first row alone uses
		// item_click. Adding a second row turns row 0 into the top piece, and each later row turns
		// the previous bottom into a middle piece. For example, with itemCount 2, id 1 becomes
		// middle and the new row becomes bottom.
		if(this.itemCount == 0) {
			layout.setBackgroundResource(R.drawable.item_click);
		} else if(this.itemCount == 1) {
			RelativeLayout lastLayout = (RelativeLayout) this.findViewById(0);
			lastLayout.setBackgroundResource(R.drawable.item_click_top);
			layout.setBackgroundResource(R.drawable.item_click_bottom);
			// A 2-pixel separator is added before every row except the first.
			View line = new View(this);
			line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
			line.setBackgroundColor(getResources().getColor(R.color.line));
			mainLayout.addView(line);
		} else {
			RelativeLayout lastLayout = (RelativeLayout) this.findViewById(this.itemCount - 1);
			lastLayout.setBackgroundResource(R.drawable.item_click_middle);
			layout.setBackgroundResource(R.drawable.item_click_bottom);
			View line = new View(this);
			line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
			line.setBackgroundColor(getResources().getColor(R.color.line));
			mainLayout.addView(line);
		}
		
		mainLayout.addView(layout);
		// Incremented only after the row is added, so the id used above matches the row's
		// position.
		this.itemCount ++;
	}

	@Override 
	public boolean dispatchTouchEvent(MotionEvent e) { 
		// The detector sees the event first, and normal dispatch still runs so clicks keep
		// working.
		this.gestureDetector.onTouchEvent(e);
		return super.dispatchTouchEvent(e); 
	}
	
	@Override
	public void finish() {
		// The exit animation depends on exitDirection, which onFling set before calling finish.
		super.finish();
		if(this.exitDirection == 0) {
			overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_right);
		} else {
			overridePendingTransition(R.anim.activity_in_bottom, R.anim.activity_out_top);
		}
	}
	
	//刷新列表显示的连接状态
	protected void refreshConnectionState() {
		// When disconnected, the list is hidden and emptied. itemCount is reset to 0 so the next
		// scanned row gets id 0 and the single-row background.
		if(!AppManager.bleConnected) {
			// 未连接
			this.scanLayout.setVisibility(View.GONE);
			// 清空之前的列表
			this.scanLayout.removeAllViews();
			this.itemCount = 0;
		} else {
			// 已连接时发送该命令
			boolean send = bluetoothState.bleConnection.readRssi();
			if(send) {
				System.out.println("发送RSSI请求");
			}
			showConnectedItem();
		}
	}
	
	// 显示已连接的设备名和MAC
	protected void showConnectedItem() {
		// 清除其余没连接的设备信息
		this.scanLayout.removeAllViews();
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The connected row takes id 0, the same id as the first scanned row. Tapping it opens the
		// settings popup through PopupOpenClickListener.
		layout.setId(0);
		layout.setClickable(true);
		layout.setPadding(20, 20, 20, 20);
		layout.setOnClickListener(new PopupOpenClickListener(this));
		LinearLayout name = new LinearLayout(this);
		name.setOrientation(LinearLayout.VERTICAL);
		name.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView nameText = new TextView(this);
		nameText.setText(bluetoothState.bleConnection.deviceName);
		nameText.setTextSize(18);
		nameText.setTextColor(getResources().getColor(R.color.white));
		TextView addressText = new TextView(this);
		addressText.setText(bluetoothState.bleConnection.deviceAddress);
		addressText.setTextSize(12);
		addressText.setTextColor(getResources().getColor(R.color.gray));
		name.addView(nameText);
		name.addView(addressText);
		// 左边容器
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(name, lp);
		
		LinearLayout stateLayout = new LinearLayout(this);
		stateLayout.setOrientation(LinearLayout.VERTICAL);
		stateLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ImageView rssiImage = new ImageView(this);
		// Uses the stored rssi field, which is updated by ACTION_GATT_RSSI events.
		if(this.rssi < -100) {
			rssiImage.setImageResource(R.drawable.signal1);
		} else if(this.rssi < -90) {
			rssiImage.setImageResource(R.drawable.signal2);
		} else if(this.rssi < -80) {
			rssiImage.setImageResource(R.drawable.signal3);
		} else {
			rssiImage.setImageResource(R.drawable.signal4);
		}
		rssiImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		TextView stateText = new TextView(this);
		stateText.setText(R.string.Connected);
		stateText.setTextSize(12);
		stateText.setTextColor(getResources().getColor(R.color.gray));
		stateLayout.addView(rssiImage);
		stateLayout.addView(stateText);
		// 右边容器
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(stateLayout, lp);
		layout.setBackgroundResource(R.drawable.item_click);

		LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.scanLayout);
		mainLayout.addView(layout);
		mainLayout.setVisibility(View.VISIBLE);

		// With itemCount 1, a later addDeviceItem treats this row as row 0 and turns it into the
		// top piece.
		this.itemCount = 1;
	}
	
	protected void startScan() {
		// Set before the scan starts so that stopScan in onPause or onDestroy stops it.
		this.scanning = true;
		// 首先刷新界面
		this.runOnUiThread(new ConnectRefreshRunnable(this));
		if(this.scanResults != null) {
			this.scanResults = null;
		}
		
		// Each scan starts with an empty result list.
		this.scanResults = new ArrayList();
		bluetoothState.bluetoothAdapter.startLeScan(this.scanCallback);
	}
	
	protected void stopScan() {
		if(scanning){
			bluetoothState.bluetoothAdapter.stopLeScan(this.scanCallback);
			this.scanning = false;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_connect);
		// This activity acts as the gesture listener; only onFling does anything.
		gestureDetector = new GestureDetector(this, this);
		// 关闭界面按钮的监听器
		closeButton = (ImageView) this.findViewById(R.id.ConnectClose);
		this.closeButton.setOnClickListener(new ConnectFinishClickListener(this));
		
		progressBar = (LinearLayout) findViewById(R.id.progressBar);
		// 启动后台线程
		this.workerThread = new Thread(new BluetoothEnableLoopRunnable(this));
		this.workerThread.start();
		
		// 设备项目的容器
		this.scanLayout = (LinearLayout) this.findViewById(R.id.scanLayout);
		// popup配置窗口
		LayoutInflater popupInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// scanLayout is passed only to work out layout parameters; false keeps the view detached
		// so PopupWindow can hold it.
		View inflate = popupInflater.inflate(R.layout.popupwindow_set, scanLayout, false);
		// The last argument makes the popup focusable, so its text field can get keyboard input.
		this.settingsPopup = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		this.popupView = inflate;
		this.confirmButton = (Button) inflate.findViewById(R.id.popupConfirm);
		this.confirmButton.setOnClickListener(new SaveNameClickListener(this, inflate));
		this.cancelButton = (Button) inflate.findViewById(R.id.popupCancel);
		this.cancelButton.setOnClickListener(new DismissPopupClickListener(this));
		// Both popup layouts use the id PopupPassword. Each lookup searches only its own inflated
		// view, so the two do not clash.
		this.popupPasswordInput = (EditText) inflate.findViewById(R.id.PopupPassword);
		this.popupPasswordInput.addTextChangedListener(new PasswordTextWatcher(this));
		
		//popup密码输入窗口
		inflate = popupInflater.inflate(R.layout.popupwindow_in, scanLayout, false);
		this.passwordPopup = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		this.confirmPasswordButton = (Button) inflate.findViewById(R.id.popupConfirmPassword);
		this.confirmPasswordButton.setOnClickListener(new ConnectDeviceClickListener(this, inflate));
		this.cancelPasswordButton = (Button) inflate.findViewById(R.id.popupCancelPassword);
		this.cancelPasswordButton.setOnClickListener(new ConnectCancelClickListener(this));
		this.passwordInput = (EditText) inflate.findViewById(R.id.PopupPassword);
		this.passwordInput.addTextChangedListener(new PasswordInputWatcher(this));
		
		// Registered after the views exist, because messages handled later may touch them.
		AppManager.connectHandler = new ConnectMessageHandler(this);
    }
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clears running, stops any active scan, and unregisters the handler so no more messages
    	// are sent to it.
    	this.running = false;
    	this.stopScan();
    	AppManager.connectHandler = null;
    }
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// x is positive for a rightward swipe. y is positive for an upward swipe because screen y
		// grows downward.
		float x = e2.getX() - e1.getX();
		float y = e1.getY() - e2.getY();

		// 向右滑动
		if (x > 100 && Math.abs(velocityX) > 100) {
			System.out.println("向右滑动");
			this.exitDirection = 0;
			this.finish();
			// 向上滑动
		} else if (y > 100 && Math.abs(velocityY) > 100) {
			System.out.println("向上滑动");
			this.exitDirection = 1;
				// exitDirection is 1 by this point, so both the opening of SettingsActivity and
				// this screen's exit use the vertical animations.
				this.startActivity(new Intent(this, SettingsActivity.class));
				this.finish();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
	protected void onPause() {
		super.onPause();
		this.stopScan();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as the current page in the shared AppManager state.
		AppManager.currentPage = 1;
		// 重新绑定activity
		if(bluetoothState.bleConnection != null) {
			// The connection outlives this activity, so the listener is set again on every resume.
			bluetoothState.bleConnection.setListener(this);
		}
		
		// If a password reply is still outstanding on a live connection, the progress bar is shown
		// again until the ffc2 reply hides it.
		if(AppManager.passwordPending) {
			if(AppManager.bleConnected) {
				this.progressHidden = false;
				this.progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Picks the enter and exit animations from exitDirection, the same way finish does.
		if(this.exitDirection == 0) {
			overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_left);
		} else {
			overridePendingTransition(R.anim.activity_in_bottom, R.anim.activity_out_top);
		}
	}
}
