/*
 * Holds the process-wide state of the app: static flags and readings shared by the watchdog, the
 * broadcast receiver, the password thread and the handlers, plus the adapter, the current
 * BleConnection, the vibrator and the alarm sounds. onCreate fetches the adapter and vibrator,
 * creates the password and protection handlers, and loads two beeps into a SoundPool.
 * ProtectHandler later loops the short beep and shows a system alert, and AlertCloseListener or
 * PasswordHandler stop them again.
 */
package com.telteria.powerscooter.support;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;
import android.view.WindowManager;
import android.widget.Toast;

import com.telteria.powerscooter.activity.R;

import java.io.IOException;

// Application子类用于维护全局状态
// 包括各种信号量和事件处理器
// 也用于维护BLE连接状态

public class AppManager extends Application {
    /**
     * These flags are plain statics written from the watchdog and password worker threads as well
     * as from the main thread.
     */
    public static boolean bleConnected = false;
    public static boolean autoConnect = true;
    public static boolean connectPending = false;
    public static boolean dataNotifying = false;
    public static boolean passwordPending = false;
    public static boolean passwordNotifying = false;
    /**
     * Chooses which handler PasswordWatcher notifies: 0 sends to mainHandler and 1 to
     * connectHandler.
     */
    public static int currentPage = 0;
    public static byte frameHeader = 1;
    public static byte modelType = 1;
    public static byte requestCommand = 5;
    public static boolean protectEnabled = false;
    public static int powerAlarm = 0;
    public static int speedUnit = 0;
    public static int temperatureUnit = 0;
    public static int transmission = 1;
    public static int startMode = 0;
    public static int batteryLevel = 0;
    public static int speed = 0;
    public static int temperature = 0;
    public static int mileageMiles = 0;
    public static int tripCount = 0;
    public static int mileage = 0;
    // 定义各种事件处理器
    public static EventHandler statusHandler = null;
    public static EventHandler setupResultHandler = null;
    public static EventHandler mainHandler = null;
    public static EventHandler connectHandler = null;
    public static EventHandler settingsHandler = null;
    public static EventHandler passwordHandler = null;
    public static EventHandler protectStateHandler = null;

    public static SoundPool soundPool = null;
    private static AudioManager audioManager = null;
    private static SparseIntArray soundIds = null;
    private static int currentStreamId = 0;

    public BluetoothAdapter bluetoothAdapter = null;
    public BleConnection bleConnection = null;
    public ScooterProtocol protocol = new ScooterProtocol();
    public Vibrator vibrator = null;
    public AlertDialog protectDialog = null;

    // 导入报警声文件到内置声音池
    protected void initSoundEffects() {
        this.audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // A pool limited to one stream means a new play stops whatever beep is still sounding.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.soundIds = new SparseIntArray();

        AssetManager assetManager = this.getAssets();
        AssetFileDescriptor fileDescriptor;
        int soundId;
        try {
            fileDescriptor = assetManager.openFd("ShortBeep.mp3");
            soundId = this.soundPool.load(fileDescriptor, 1);
            fileDescriptor.close();
            // Keys 1 and 2 are the effect ids playBeep takes, short and long beep. If the first
            // openFd fails, neither key is stored.
            this.soundIds.put(1, soundId);
            fileDescriptor = assetManager.openFd("LongBeep.mp3");
            soundId = this.soundPool.load(fileDescriptor, 1);
            fileDescriptor.close();
            this.soundIds.put(2, soundId);
        } catch (IOException e) {
            Toast.makeText(this, "Error Loading Sound Effects", Toast.LENGTH_SHORT).show();
        }
    }

    // 循环播放指定的报警音频文件
    public void playBeep(int effectId) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown effect id or a sound that
        // failed to load plays nothing.
        int soundId = this.soundIds.get(effectId);
        if(soundId > 0) {
            int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Forces the music stream to its maximum volume before playing, and it is left there
            // afterwards.
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            // A loop count of -1 repeats until stopped, and only this latest stream id is kept for
            // stopBeep.
            this.currentStreamId = this.soundPool.play(soundId,1,1,
                    0,-1, 1.0f);
        }
    }

    // 停止播放报警音频文件
    public void stopBeep() {
        if(this.currentStreamId > 0){
            this.soundPool.stop(this.currentStreamId);
        }
    }

    public void showProtectAlert(int stringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ProtectAlert);
        builder.setMessage(stringId);
        builder.setNegativeButton(R.string.CloseAlert,new AlertCloseListener(this));

        this.protectDialog = builder.create();
        // The dialog is built from the Application context rather than an Activity, so it is given
        // a system-alert window type in order to be shown.
        this.protectDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.protectDialog.show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Either early return leaves the vibrator, passwordHandler, protectStateHandler and the
        // sound pool unset.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不包含蓝牙4.0的标准Jar包", Toast.LENGTH_SHORT).show();
            return;
        }

        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = manager.getAdapter();
        if (this.bluetoothAdapter == null) {
            Toast.makeText(this, "不支持蓝牙4.0BLE", Toast.LENGTH_SHORT).show();
            return;
        }

        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Handlers made here attach to the main thread's looper, so their handleMessage runs on
        // the UI thread even when a worker thread sends the message.
        this.passwordHandler = new PasswordHandler(this);
        this.protectStateHandler = new ProtectHandler(this);
        this.initSoundEffects();
    }
}
