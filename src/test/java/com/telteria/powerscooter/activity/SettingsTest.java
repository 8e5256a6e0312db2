/*
 * Drives the settings screen as a user reaches it: it opens the dashboard, then the menu, then the
 * system settings entry, and presses its rows, icons, slider and swipes. Each test then checks the
 * AppManager globals, the drawn icons, the latest toast and the saved preferences. With a scooter,
 * connectedSettings connects first, and sent reads back the frame the scooter got once its answer
 * toast shows. Every test relies on ScreenTest's freshStart for its starting values, such as
 * transmission 1, start mode 0 and both units 0.
 */
package com.telteria.powerscooter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telteria.powerscooter.support.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import scooter.Scooter;

public class SettingsTest extends ScreenTest {

    /**
     * Goes through the dashboard's menu popup rather than building the screen directly, so the
     * settings screen is started by the dashboard's own intent.
     */
    SettingsActivity settingsFrom(MainActivity main) {
        main.mailButton.performClick();
        main.menuPopup.menuView.findViewById(R.id.SystemSet).performClick();
        // The dashboard is paused as it would be when covered, so a later resume, as in the unit
        // test, runs its resume path and redraws.
        controller(main).pause();
        return next(main);
    }

    SettingsActivity connectedSettings(Scooter scooter) throws Exception {
        MainActivity main = connectedDashboard(scooter);
        // Clears the "Password correct" toast from connecting, so each toast check afterwards sees
        // only what the settings screen showed.
        ShadowToast.reset();
        return settingsFrom(main);
    }

    /**
     * Shows "Scooter" with no scooter connected and the scooter's own name once connected, as the
     * tests below expect.
     */
    static String name(SettingsActivity screen) {
        return ((TextView) screen.findViewById(R.id.DeviceName)).getText().toString();
    }

    /**
     * Clicks the row the given number of times; the hidden sequence needs a row tapped twice.
     */
    static void tap(SettingsActivity screen, int row, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(row).performClick();
        }
    }

    /** Waits for the scooter's answer to a setting and returns the frame that asked for it. */
    static byte[] sent(Scooter scooter, String toast) {
        // Waits up to 3 s of real time, running the main looper, for the answer toast.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 3000);
        // The toast is cleared because the next setting usually answers with the same text, and
        // without the reset the next wait would pass at once on this stale toast.
        ShadowToast.reset();
        // After the start byte, header, sequence and length, bytes 4 to 6 are the command,
        // transmission and start mode, so a low-speed request with direct start reads {0x81, 0,
        // 1}.
        return new byte[]{scooter.lastFrame[4], scooter.lastFrame[5], scooter.lastFrame[6]};
    }

    @Test
    public void openingShowsTheSavedSettingsAndTheVersion() throws Exception {
        // Saved values are read when the screen opens: 1 for speedUnit and temperatureUnit shows
        // mph and °F below, and a powerAlarm of 20 shows the alarm on.
        saved().edit().putBoolean("protectState", true).putInt("powerAlarm", 20).putInt("speedUnit", 1)
                .putInt("temperatureUnit", 1).commit();
        SettingsActivity screen = settingsFrom(dashboard());
        assertEquals(R.drawable.protect_on, drawn(screen.protectImage));
        assertEquals(R.drawable.alarm_on, drawn(screen.alarmImage));
        assertEquals(R.drawable.mph, drawn(screen.speedUnitImage));
        assertEquals(R.drawable.f, drawn(screen.temperatureImage));
        // With no scooter, the globals freshStart left (transmission 1, start mode 0) are drawn as
        // button7 and butt6.
        assertEquals(R.drawable.button7, drawn(screen.speedImage));
        assertEquals(R.drawable.butt6, drawn(screen.startImage));
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.VersionsText)).getText().toString());
        assertEquals("Scooter", name(screen));
    }

    @Test
    public void openingWithAScooterShowsItsValuesAndName() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:46:01", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        // The status frame from ScreenTest carries transmission 1 and start mode 0, so the globals
        // are set only after it to check that the screen draws them when it opens: 2 as button4
        // and 1 as direct.
        status(main, 80, 30, 0);
        AppManager.transmission = 2;
        AppManager.startMode = 1;
        SettingsActivity screen = settingsFrom(main);
        assertEquals(R.drawable.button4, drawn(screen.speedImage));
        assertEquals(R.drawable.direct, drawn(screen.startImage));
        assertEquals("Scooty", name(screen));
    }

    @Test
    public void openingWithADroppedLinkSaysNotConnected() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:46:02", "Scooty");
        MainActivity main = connectedDashboard(scooter);
        // After the link drops, opening the screen toasts "Not connected" and falls back to the
        // icon the no-scooter test shows.
        scooter.dropLink();
        waitFor(() -> !AppManager.bleConnected, 2000);
        SettingsActivity screen = settingsFrom(main);
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.button7, drawn(screen.speedImage));
    }

    @Test
    public void distanceProtectionTurnsOnAndOff() throws Exception {
        SettingsActivity screen = settingsFrom(dashboard());
        screen.protectImage.performClick();
        assertTrue(AppManager.protectEnabled);
        assertEquals("Distance protection on", ShadowToast.getTextOfLatestToast());
        // The vibrator is started by hand for 60 s so the final check proves that turning
        // protection off stops it.
        screen.bluetoothState.vibrator.vibrate(60000);
        screen.protectImage.performClick();
        assertFalse(AppManager.protectEnabled);
        assertEquals(R.drawable.protect_off, drawn(screen.protectImage));
        assertEquals("Distance protection off", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(screen.bluetoothState.vibrator).isVibrating());
    }

    @Test
    public void theBatteryAlarmIsSetWithItsIconAndSlider() throws Exception {
        SettingsActivity screen = settingsFrom(dashboard());
        // With the alarm off, one click sets it to 20 and moves the slider to 20.
        screen.alarmImage.performClick();
        assertEquals(20, AppManager.powerAlarm);
        assertEquals(20, screen.alarmSeekBar.getProgress());
        assertEquals("Battery alarm on", ShadowToast.getTextOfLatestToast());

        // The listener is fetched so onStopTrackingTouch can be called directly; setProgress
        // changes the value but does not end a drag.
        SeekBar.OnSeekBarChangeListener slider = shadowOf(screen.alarmSeekBar).getOnSeekBarChangeListener();
        screen.alarmSeekBar.setProgress(35);
        assertEquals(35, AppManager.powerAlarm);
        assertEquals("35%", screen.alarmText.getText().toString());
        ShadowToast.reset();
        slider.onStopTrackingTouch(screen.alarmSeekBar);
        // With no scooter, releasing the slider only toasts "Not connected"; it keeps 35 and
        // leaves the row shown.
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
        assertEquals(35, AppManager.powerAlarm);
        assertEquals(View.VISIBLE, screen.alarmSetRow.getVisibility());

        // Releasing the slider at 0 turns the alarm off: the row hides and the icon turns off.
        screen.alarmSeekBar.setProgress(0);
        slider.onStopTrackingTouch(screen.alarmSeekBar);
        assertEquals(View.GONE, screen.alarmSetRow.getVisibility());
        assertEquals(R.drawable.alarm_off, drawn(screen.alarmImage));

        screen.alarmImage.performClick();
        // As with protection, a running vibration must be cancelled when the alarm is clicked off.
        screen.bluetoothState.vibrator.vibrate(60000);
        screen.alarmImage.performClick();
        assertEquals(0, AppManager.powerAlarm);
        assertEquals("Battery alarm off", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(screen.bluetoothState.vibrator).isVibrating());
    }

    @Test
    public void transmissionRowsSetTheScootersTransmission() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:46:03", "Scooty");
        // Both the scooter and, after connecting, the app's global use start mode 1, so each
        // transmission frame below ends in 1.
        scooter.startMode = 1;
        SettingsActivity screen = connectedSettings(scooter);
        AppManager.startMode = 1;
        tap(screen, R.id.SpeedLow, 1);
        // The icon changes at the tap, before the scooter answers.
        assertEquals(R.drawable.button6, drawn(screen.speedImage));
        assertArrayEquals(new byte[]{(byte) 0x81, 0, 1}, sent(scooter, "Setup success"));
        assertEquals(0, scooter.transmission);
        // Tapping the row already chosen must send nothing: after 300 ms the scooter still holds
        // the same frame object.
        byte[] last = scooter.lastFrame;
        tap(screen, R.id.SpeedLow, 1);
        pass(300);
        assertSame(last, scooter.lastFrame);
        tap(screen, R.id.SpeedOverHigh, 1);
        assertArrayEquals(new byte[]{(byte) 0x81, 2, 1}, sent(scooter, "Setup success"));
        tap(screen, R.id.SpeedHigh, 1);
        assertArrayEquals(new byte[]{(byte) 0x81, 1, 1}, sent(scooter, "Setup success"));
        assertEquals(R.drawable.button5, drawn(screen.speedImage));
        assertEquals(1, scooter.transmission);
        // Confirming the warning popup sends transmission 2 again and draws button4, the icon the
        // opening test shows for 2.
        screen.warnPopup.getContentView().findViewById(R.id.popupConfirm).performClick();
        assertArrayEquals(new byte[]{(byte) 0x81, 2, 1}, sent(scooter, "Setup success"));
        assertEquals(R.drawable.button4, drawn(screen.speedImage));
    }

    @Test
    public void startModeRowsSetTheScootersStartMode() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:46:04", "Scooty");
        SettingsActivity screen = connectedSettings(scooter);
        // Fixed so that each start-mode frame carries transmission 1 as its middle byte.
        AppManager.transmission = 1;
        tap(screen, R.id.Direct, 1);
        assertArrayEquals(new byte[]{(byte) 0x81, 1, 1}, sent(scooter, "Setup success"));
        assertEquals(R.drawable.direct, drawn(screen.startImage));
        assertEquals(1, scooter.startMode);
        tap(screen, R.id.Slide, 1);
        assertArrayEquals(new byte[]{(byte) 0x81, 1, 0}, sent(scooter, "Setup success"));
        assertEquals(R.drawable.slide, drawn(screen.startImage));
    }

    @Test
    public void withoutAScooterTheRowsOnlySayNotConnected() throws Exception {
        SettingsActivity screen = settingsFrom(dashboard());
        // Every row that would send a frame is tried; the toast is reset before each one so that
        // every row must show its own "Not connected".
        int[] rows = {R.id.SpeedLow, R.id.SpeedHigh, R.id.SpeedOverHigh, R.id.Direct, R.id.Slide};
        for (int row : rows) {
            ShadowToast.reset();
            tap(screen, row, 1);
            assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, AppManager.transmission);
        assertEquals(0, AppManager.startMode);
        assertEquals(R.drawable.button7, drawn(screen.speedImage));
    }

    @Test
    public void aFailedSetupAnswerSaysSoAndRedrawsTheIcons() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:46:05", "Scooty");
        SettingsActivity screen = connectedSettings(scooter);
        // A setup answer with command 0x82 is injected, as the scooter would notify it; the
        // redrawn icons, button6 (as SpeedLow draws) and direct, match a transmission of 0 and a
        // start mode of 1.
        screen.bluetoothState.protocol.onBytesReceived(Scooter.frame((byte) 1, (byte) 99,
                new byte[]{(byte) 0x82, 0, 1, 1}));
        waitFor(() -> "Setup failed".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals(R.drawable.button6, drawn(screen.speedImage));
        assertEquals(R.drawable.direct, drawn(screen.startImage));
    }

    @Test
    public void unitRowsSetTheUnitsTheDashboardShows() throws Exception {
        MainActivity main = dashboard();
        SettingsActivity screen = settingsFrom(main);
        tap(screen, R.id.SpeedMPH, 1);
        assertEquals(1, AppManager.speedUnit);
        assertEquals(R.drawable.mph, drawn(screen.speedUnitImage));
        tap(screen, R.id.TemperatureF, 1);
        assertEquals(R.drawable.f, drawn(screen.temperatureImage));
        // The settings screen is closed and the dashboard resumed, to check that the dashboard
        // redraws its speed and temperature icons from the new units.
        controller(screen).pause().stop().destroy();
        controller(main).resume();
        assertEquals(R.drawable.speed_mph, drawn(main.findViewById(R.id.speedImage)));
        assertEquals(R.drawable.temperature_battery_f, drawn(main.findViewById(R.id.temperatureImage)));

        screen = settingsFrom(main);
        tap(screen, R.id.SpeedKMH, 1);
        tap(screen, R.id.TemperatureC, 1);
        assertEquals(0, AppManager.speedUnit);
        assertEquals(0, AppManager.temperatureUnit);
        assertEquals(R.drawable.kmh, drawn(screen.speedUnitImage));
        assertEquals(R.drawable.c, drawn(screen.temperatureImage));
    }

    @Test
    public void theHiddenSequenceSetsTopSpeed() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:46:06", "Scooty");
        SettingsActivity screen = connectedSettings(scooter);
        tap(screen, R.id.postern1, 1);
        tap(screen, R.id.postern2, 1);
        tap(screen, R.id.postern3, 1);
        tap(screen, R.id.postern4, 1);
        // Gives a wrongly sent frame 300 ms of real time to reach the scooter before checking that
        // none came.
        pass(300);
        assertNull(scooter.lastFrame);
        assertEquals(0, screen.tapCount + screen.postern2Taps + screen.postern3Taps);

        tap(screen, R.id.postern1, 1);
        tap(screen, R.id.postern2, 2);
        tap(screen, R.id.postern3, 1);
        tap(screen, R.id.postern4, 1);
        assertEquals(3, AppManager.transmission);
        // Index 1 is the transmission byte, so the scooter got a frame asking for transmission 3.
        assertEquals(3, sent(scooter, "Setup success")[1]);
        assertEquals(0, screen.tapCount + screen.postern2Taps + screen.postern3Taps);
    }

    @Test
    public void leavingSavesEverySetting() throws Exception {
        // Mileage is saved beforehand while freshStart leaves AppManager.mileage at 0; leaving the
        // screen must keep 77.
        saved().edit().putInt("mileage", 77).commit();
        SettingsActivity screen = settingsFrom(dashboard());
        screen.protectImage.performClick();
        screen.alarmImage.performClick();
        tap(screen, R.id.SpeedMPH, 1);
        tap(screen, R.id.TemperatureF, 1);
        controller(screen).pause().stop().destroy();
        assertTrue(saved().getBoolean("protectState", false));
        assertEquals(20, saved().getInt("powerAlarm", 0));
        assertEquals(1, saved().getInt("speedUnit", 0));
        assertEquals(1, saved().getInt("temperatureUnit", 0));
        assertEquals(1, saved().getInt("transmission", 0));
        // The default of 5 makes this check fail unless leaving the screen wrote start mode 0.
        assertEquals(0, saved().getInt("startMode", 5));
        assertEquals(77, saved().getInt("mileage", 0));
    }

    @Test
    public void swipesCloseTheScreenOrOpenTheConnectScreen() throws Exception {
        MainActivity main = dashboard();
        SettingsActivity screen = settingsFrom(main);
        // A rightward swipe along y = 300 closes the screen and starts nothing.
        swipe(screen, 50, 300, 250, 300);
        assertTrue(screen.isFinishing());
        SettingsActivity again = settingsFrom(main);
        // A downward swipe closes the screen and starts ConnectActivity.
        swipe(again, 150, 100, 150, 400);
        assertTrue(again.isFinishing());
        assertEquals(ConnectActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkEventsWhileShownUpdateTheScreen() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:46:07", "Scooty");
        SettingsActivity screen = connectedSettings(scooter);
        scooter.dropLink();
        // A drop while the screen is shown toasts at once and resets the name to "Scooter".
        waitFor(() -> "Not connected".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals("Scooter", name(screen));

        pass(2100);
        scooter.comeBack();
        waitFor(() -> "Password correct".equals(ShadowToast.getTextOfLatestToast()), 6000);
        assertEquals("Scooty", name(screen));
        assertEquals(R.drawable.button5, drawn(screen.speedImage));
        // After the reconnect, notifications must be on again for both characteristics, ffe4 and
        // ffc2.
        assertTrue(scooter.notifying("ffe4"));
        assertTrue(scooter.notifying("ffc2"));

        scooter.dropLink();
        waitFor(() -> !AppManager.bleConnected, 2000);
        // A changed password makes the next reconnect fail its password check; the screen is then
        // left with no connection and the placeholder name.
        scooter.password = "999999";
        ShadowToast.reset();
        pass(2100);
        scooter.comeBack();
        waitFor(() -> "Password mistake".equals(ShadowToast.getTextOfLatestToast()), 6000);
        assertNull(screen.bluetoothState.bleConnection);
        assertEquals("Scooter", name(screen));
        // Runs what the failed check left queued on the main looper before stopScreens runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
