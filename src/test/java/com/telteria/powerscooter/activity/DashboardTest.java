/*
 * Checks MainActivity, the dashboard, against saved preferences, Scooter test doubles and
 * simulated GPS fixes. Preferences are written before dashboard or connectedDashboard starts the
 * screen, so they are read at start-up. State is checked through AppManager's static fields, the
 * pointer angles, the mileage digit images and the toasts and alert dialogs shown. digits reads
 * the odometer, and fix feeds a location through the shadowed LocationManager and runs the main
 * looper.
 */
package com.telteria.powerscooter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.telteria.powerscooter.support.AppManager;
import com.telteria.powerscooter.support.BleConnection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import scooter.Scooter;

public class DashboardTest extends ScreenTest {

    static String digits(MainActivity main) {
        int[] ids = {R.id.mileage1, R.id.mileage2, R.id.mileage3, R.id.mileage4, R.id.mileage5};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            // Subtracting R.drawable.number0 turns each digit image back into its number, which
            // relies on number0 to number9 having consecutive ids: number8 gives 8.
            int drawable = drawn(main.findViewById(id));
            shown.append(drawable - R.drawable.number0);
        }
        return shown.toString();
    }

    static void fix(MainActivity main, double latitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Latitude is an offset from 31 degrees. One degree is about 111 km, so an offset of
        // 0.0091 lies about 1.01 km from 0.0.
        location.setLatitude(31 + latitude);
        location.setLongitude(121);
        location.setSpeed(speed);
        // Idling 200 ms before stamping the time keeps consecutive fixes apart in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingShowsTheSavedSettings() throws Exception {
        // Mileage 12345 km with speedUnit 1 is shown in miles: 12345 times 0.7 is 8641.5, kept as
        // 8641 and shown as 08641. temperatureUnit 1 selects the Fahrenheit image.
        saved().edit().putBoolean("protectState", true).putInt("powerAlarm", 30).putInt("speedUnit", 1)
                .putInt("temperatureUnit", 1).putInt("transmission", 2).putInt("startMode", 1)
                .putInt("mileage", 12345).commit();
        MainActivity main = dashboard();
        assertTrue(AppManager.protectEnabled);
        assertEquals(30, AppManager.powerAlarm);
        assertEquals(2, AppManager.transmission);
        assertEquals(1, AppManager.startMode);
        assertEquals(8641, AppManager.mileageMiles);
        assertEquals(R.drawable.speed_mph, drawn(main.findViewById(R.id.speedImage)));
        assertEquals(R.drawable.temperature_battery_f, drawn(main.findViewById(R.id.temperatureImage)));
        assertEquals("08641", digits(main));
        // With no link the mask stays visible.
        assertEquals(View.VISIBLE, main.maskingImage.getVisibility());
    }

    @Test
    public void withBluetoothOffItAsksToTurnItOnAndDropsTheLink() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = dashboard();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Besides the enable request, the dashboard reports the link as down within 3000 ms.
        waitFor(() -> "Bluetooth disconnected".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertFalse(AppManager.bleConnected);
    }

    @Test
    public void theWatchdogReconnectsToTheSavedScooter() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:45:01", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        assertTrue(scooter.isConnected());
        assertTrue(AppManager.bleConnected);
        assertTrue(scooter.notifying("ffe4"));
        assertTrue(scooter.notifying("ffc2"));
        // The connection the watchdog made points at the saved scooter's address.
        assertEquals(scooter.address, main.bluetoothState.bleConnection.deviceAddress);
    }

    @Test
    public void aChangedPasswordDropsTheReconnectedLink() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:45:02", "Scooty");
        // The saved password differs from the scooter's, so the reconnect gets a mistake answer
        // and drops the link.
        saved().edit().putString("Address", scooter.address).putString("Password", "111111").commit();
        MainActivity main = dashboard();
        waitFor(() -> "Password mistake".equals(ShadowToast.getTextOfLatestToast()), 6000);
        assertNull(main.bluetoothState.bleConnection);
        assertFalse(AppManager.bleConnected);
        assertFalse(scooter.isConnected());
    }

    @Test
    public void aMalformedSavedAddressIsSkipped() throws Exception {
        saved().edit().putString("Address", "not an address").putString("Password", "123456").commit();
        MainActivity main = dashboard();
        // After 500 ms no connection has been made to the malformed address.
        pass(500);
        assertNull(main.bluetoothState.bleConnection);
        assertFalse(AppManager.bleConnected);
    }

    @Test
    public void liveDataAsksForTheModelThenForStatus() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:45:03", "Scooty");
        scooter.model = 300;
        scooter.battery = 50;
        scooter.temperature = 40;
        MainActivity main = connectedDashboard(scooter);
        waitFor(() -> scooter.lastFrame != null, 4000);
        // Byte 4 of the first frame is 5, the model request. Once requestCommand is 1, later
        // frames carry 1, 0, 3 in bytes 4 to 6.
        assertEquals(5, scooter.lastFrame[4]);
        waitFor(() -> AppManager.requestCommand == 1, 2000);

        // Up to 70000 ms is allowed before the first status clears the mask.
        waitFor(() -> main.maskingImage.getVisibility() == View.INVISIBLE, 70000);
        assertArrayEquals(new byte[]{1, 0, 3}, new byte[]{scooter.lastFrame[4], scooter.lastFrame[5],
                scooter.lastFrame[6]});
        // Battery 50 gives -75 and temperature 40 gives 60; battery 95 later gives -150.
        assertEquals(-75, main.batteryPointerAngle);
        assertEquals(60, main.temperaturePointerAngle);
        assertEquals(0, AppManager.speedUnit);
        assertEquals(0, AppManager.mileage);

        scooter.battery = 95;
        waitFor(() -> main.batteryPointerAngle == -150, 4000);
    }

    @Test
    public void gaugesTakeOnlyReadingsInRange() throws Exception {
        MainActivity main = dashboard();
        // Each case is battery, temperature, then the expected battery and temperature angles.
        // Temperature gives 1.5 degrees per unit (-20 to -30, 80 to 120). Battery gives 0 at 5 or
        // below and -150 at 95 or above, with 50 at -75. A reading outside 0 to 100 or -20 to 80
        // keeps the previous angle: after 100 and 40, 101 and 81 leave -150 and 60.
        int[][] cases = {{5, -20, 0, -30}, {95, 80, -150, 120}, {0, 0, 0, 0}, {100, 40, -150, 60},
                {101, 81, -150, 60}, {50, -21, -75, 60}};
        for (int[] reading : cases) {
            status(main, reading[0], reading[1], 0);
            assertEquals(reading[2], main.batteryPointerAngle);
            assertEquals(reading[3], main.temperaturePointerAngle);
        }
        assertEquals(View.INVISIBLE, main.maskingImage.getVisibility());
        // With 0x80 in the third value the status is ignored: 20 and 10 would otherwise move both
        // pointers.
        status(main, 20, 10, 0x80);
        assertEquals(-75, main.batteryPointerAngle);
        assertEquals(60, main.temperaturePointerAngle);
    }

    @Test
    public void lowBatteryRaisesTheAlarmOnce() throws Exception {
        saved().edit().putInt("powerAlarm", 20).commit();
        MainActivity main = dashboard();
        // At the 20 threshold, 30 raises nothing and 10 shows the alarm and vibrates for 60000 ms;
        // 8 shows no second dialog.
        status(main, 30, 20, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        status(main, 10, 20, 0);
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alarm.isShowing());
        assertEquals("The battery is low.", shadowOf(alarm).getMessage().toString());
        assertEquals(60000L, shadowOf(main.bluetoothState.vibrator).getMilliseconds());
        status(main, 8, 20, 0);
        assertEquals(alarm, ShadowAlertDialog.getLatestAlertDialog());
        controller(main).pause().stop().destroy();
        // Destroying the screen writes powerAlarm back unchanged.
        assertEquals(20, saved().getInt("powerAlarm", 0));
    }

    @Test
    public void distanceProtectionAlarmsOnADropUntilClosedOrReconnected() throws Exception {
        saved().edit().putBoolean("protectState", true).commit();
        Scooter scooter = new Scooter("00:11:22:33:45:04", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        scooter.dropLink();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The scooter is out of range.", shadowOf(alert).getMessage().toString());
        // With protection on, a drop shows the out-of-range alert and vibrates; its negative
        // button stops the vibration.
        assertTrue(shadowOf(main.bluetoothState.vibrator).isVibrating());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(main.bluetoothState.vibrator).isVibrating());

        ShadowToast.reset();
        pass(2100);
        scooter.comeBack();
        waitFor(() -> "Password correct".equals(ShadowToast.getTextOfLatestToast()), 6000);
        scooter.dropLink();
        // After a reconnect a new drop raises a fresh alert, and the scooter coming back closes it
        // and stops the vibration.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert, 2000);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        pass(2100);
        scooter.comeBack();
        waitFor(() -> !second.isShowing(), 3000);
        assertFalse(shadowOf(main.bluetoothState.vibrator).isVibrating());
    }

    @Test
    public void withoutProtectionADropOnlyShowsTheMask() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:45:05", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        // The mask is hidden first, so its return to visible shows the drop was handled.
        main.maskingImage.setVisibility(View.INVISIBLE);
        scooter.dropLink();
        waitFor(() -> !AppManager.bleConnected, 2000);
        assertEquals(View.VISIBLE, main.maskingImage.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(shadowOf(main.bluetoothState.vibrator).isVibrating());
    }

    @Test
    public void gpsFixesDriveTheSpeedPointerAndTheMileage() throws Exception {
        saved().edit().putInt("mileage", 999).commit();
        Scooter scooter = new Scooter("00:11:22:33:45:06", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        fix(main, 0.0, 5f);
        // 5 m/s gives 162 degrees and 10 m/s gives 270. The 0.0091 step adds about 1.01 km, taking
        // 999 to 1000; the next 0.0001 degree, about 11 m, does not. At 0.2 m/s the pointer rests
        // at 0.
        assertEquals(162, main.speedPointerAngle);
        fix(main, 0.0091, 10f);
        assertEquals(270, main.speedPointerAngle);
        assertEquals(1000, AppManager.mileage);
        assertEquals("01000", digits(main));
        fix(main, 0.0092, 0.2f);
        assertEquals(0, main.speedPointerAngle);
        assertEquals(1000, AppManager.mileage);
    }

    @Test
    public void mileageInMilesIsSevenTenthsOfTheKilometres() throws Exception {
        saved().edit().putInt("mileage", 9).putInt("speedUnit", 1).commit();
        Scooter scooter = new Scooter("00:11:22:33:45:07", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        // 9 km times 0.7 is 6.3, shown as 6; after one more kilometre, 10 km gives 7.
        assertEquals("00006", digits(main));
        fix(main, 0.0, 3f);
        fix(main, 0.0091, 3f);
        assertEquals(10, AppManager.mileage);
        assertEquals("00007", digits(main));
    }

    @Test
    public void theMenuOpensScreensAndDisconnects() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:45:08", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        // A second tap on the mail button hides the menu it opened.
        main.mailButton.performClick();
        assertTrue(main.menuPopup.isShowing());
        main.mailButton.performClick();
        assertFalse(main.menuPopup.isShowing());

        main.mailButton.performClick();
        main.menuPopup.menuView.findViewById(R.id.SystemSet).performClick();
        assertFalse(main.menuPopup.isShowing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.mailButton.performClick();
        main.menuPopup.menuView.findViewById(R.id.BluetoothConnect).performClick();
        assertFalse(main.menuPopup.isShowing());
        assertEquals(ConnectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.mailButton.performClick();
        main.menuPopup.menuView.findViewById(R.id.BluetoothDisconnect).performClick();
        assertFalse(main.menuPopup.isShowing());
        // Disconnecting from the menu also turns auto-connect off, so the watchdog does not
        // reconnect.
        assertFalse(AppManager.autoConnect);
        assertNull(main.bluetoothState.bleConnection);
        assertFalse(scooter.isConnected());
        assertEquals(View.VISIBLE, main.maskingImage.getVisibility());
        assertEquals("Bluetooth disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSwipeLeftOpensSettings() throws Exception {
        MainActivity main = dashboard();
        swipe(main, 250, 300, 50, 300);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingSavesTheSettingsAndTurnsNotificationsOff() throws Exception {
        saved().edit().putInt("mileage", 42).commit();
        Scooter scooter = new Scooter("00:11:22:33:45:09", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        fix(main, 0.0, 3f);
        fix(main, 0.0091, 3f);
        AppManager.speedUnit = 1;
        controller(main).pause().stop().destroy();
        // The added kilometre takes 42 to 43, and the changed speed unit is saved on destroy along
        // with it.
        assertEquals(43, saved().getInt("mileage", 0));
        assertEquals(1, saved().getInt("speedUnit", 0));
        assertFalse(scooter.notifying("ffe4"));
        assertFalse(scooter.notifying("ffc2"));
        // The data thread is read by reflection and must end within 2000 ms of destroy.
        Field watchdog = MainActivity.class.getDeclaredField("dataThread");
        watchdog.setAccessible(true);
        Thread thread = (Thread) watchdog.get(main);
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aCharacteristicWithoutItsConfigurationIsSkipped() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:45:10", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        scooter.characteristics.get("ffe4").getDescriptors().clear();
        // Runs on its own thread, so a call that never returned shows up as a live thread after
        // the 2000 ms join instead of hanging the test.
        Thread turnOff = new Thread(() -> main.bluetoothState.bleConnection.enableNotification("ffe0", "ffe4", false));
        turnOff.start();
        turnOff.join(2000);
        assertFalse(turnOff.isAlive());
    }

    @Test
    public void aLinkClosedBeforeItsServiceBindsLetsGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        // Closing before the service binds must leave the registered receivers as they were and
        // unbind one service connection.
        new BleConnection(app, new Scooter("00:11:22:33:45:11", "Scooty").device).close();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
