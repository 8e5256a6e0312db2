package com.telteria.powerscooter.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BLEService;
import com.telteria.powerscooter.support.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import scooter.Scooter;

/**
 * Starts the app's screens under Robolectric with the app's global state as a fresh start has it,
 * and lets the app's threads and the main looper run together.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Every controller opened through open is kept here, so controller() and stopScreens can reach
     * it.
     */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void freshStart() throws Exception {
        // AppManager keeps its state in static fields, which one test would otherwise pass to the
        // next. These are the values a fresh start has.
        AppManager.bleConnected = false;
        AppManager.autoConnect = true;
        AppManager.connectPending = false;
        AppManager.dataNotifying = false;
        AppManager.passwordPending = false;
        AppManager.passwordNotifying = false;
        AppManager.currentPage = 0;
        AppManager.frameHeader = 1;
        AppManager.modelType = 1;
        AppManager.requestCommand = 5;
        AppManager.protectEnabled = false;
        AppManager.powerAlarm = 0;
        AppManager.speedUnit = 0;
        AppManager.temperatureUnit = 0;
        AppManager.transmission = 1;
        AppManager.startMode = 0;
        AppManager.batteryLevel = 0;
        AppManager.speed = 0;
        AppManager.temperature = 0;
        AppManager.mileageMiles = 0;
        AppManager.mileage = 0;
        // A private static list, cleared by reflection so that no connection from an earlier test
        // is counted.
        Field gatts = BLEService.class.getDeclaredField("connectedGatts");
        gatts.setAccessible(true);
        ((List<?>) gatts.get(null)).clear();
    }

    /**
     * Stops the screens' own threads, which outlive a test: their next pass finds no app. A
     * password check still under way is let finish, so that it does not act on the next test.
     */
    @After
    public void stopScreens() throws InterruptedException {
        // Waits at most 3 s for each thread whose stack holds a PasswordWatcher frame.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("PasswordWatcher")) {
                    thread.getKey().join(3000);
                    break;
                }
            }
        }
        // The cast below fails for any opened screen that does not extend BaseActivity.
        for (ActivityController<? extends Activity> controller : screens) {
            Activity screen = controller.get();
            if (screen instanceof ConnectActivity) {
                ((ConnectActivity) screen).running = false;
            }
            ((BaseActivity) screen).bluetoothState = null;
        }
    }

    <T extends Activity> T open(Class<T> type) {
        // Goes through open so the controller is recorded.
        return open(Robolectric.buildActivity(type));
    }

    <T extends Activity> T open(ActivityController<T> controller) {
        // Recorded before setup, so a screen whose setup throws is still stopped after the test.
        screens.add(controller);
        return controller.setup().get();
    }

    /**
     * Only screens opened by this test are found; any other screen fails the test.
     */
    ActivityController<? extends Activity> controller(Activity screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) {
                return controller;
            }
        }
        throw new AssertionError("not opened here: " + screen);
    }

    /** Opens the screen that the given screen asked for last. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from) {
        try {
            // The started intent is taken off the shadow's queue, so a second call sees the one
            // after it.
            return (T) open(AppLauncher.build(shadowOf(from).getNextStartedActivity()));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The welcome screen's started activity is taken as the dashboard.
     */
    MainActivity dashboard() throws Exception {
        return next(AppLauncher.welcome());
    }

    static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Bluetooth", Context.MODE_PRIVATE);
    }

    /** Opens the app with the scooter saved, as after an earlier connect; waits for the password. */
    MainActivity connectedDashboard(Scooter scooter) throws Exception {
        // commit, not apply, so both values are written before the dashboard reads them.
        saved().edit().putString("Address", scooter.address).putString("Password", scooter.password).commit();
        MainActivity main = dashboard();
        waitFor(() -> "Password correct".equals(ShadowToast.getTextOfLatestToast()), 6000);
        return main;
    }

    /**
     * Shared across tests. As a byte it wraps from 127 to -128.
     */
    static byte sequence = 0;

    /** A status frame from the scooter, handed to the app's protocol as a notification is. */
    static void status(MainActivity main, int battery, int temperature, int status) {
        // The payload's bytes 3 and 4 also set AppManager.transmission to 1 and startMode to 0.
        byte[] frame = Scooter.frame((byte) 1, ++sequence,
                new byte[]{2, (byte) battery, (byte) temperature, 1, 0, 0, (byte) status, 0});
        int before = main.ticksSinceData;
        // -1 marks the frame as unhandled. The app's handling sets the counter back to 0.
        main.ticksSinceData = -1;
        main.bluetoothState.protocol.onBytesReceived(frame);
        waitFor(() -> main.ticksSinceData == 0, 2000);
        // Restored, so the test's own tick count is not disturbed.
        main.ticksSinceData = before;
    }

    /** Runs the main looper alongside the app's threads until the condition holds. */
    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper clock 20 ms and gives the app's threads 20 ms of real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app and the main looper run for the given real time. */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The extra 1000 ms keeps the time-out assertion from firing before the deadline.
        waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /** A swipe over the screen, as the finger sends it: down, moves, up, 10 ms apart. */
    static void swipe(Activity screen, float fromX, float fromY, float toX, float toY) {
        long start = SystemClock.uptimeMillis();
        // Six events, down, four moves and up, on a straight line. For x from 50 to 250 they land
        // at 50, 90, 130, 170, 210, 250.
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + step * 10L, action,
                    fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static int drawn(ImageView image) {
        // The drawable's resource id, to compare with R.drawable values.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
