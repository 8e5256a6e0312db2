/*
 * Drives ConnectActivity, opened from the dashboard's menu, against Scooter test doubles that
 * advertise over the shadowed Bluetooth adapter. The static helpers take a ScreenTest, so any test
 * can use them to open the screen, wait for scanning, read scan rows or run a whole connect. The
 * tests cover listing, password gating, the outcomes of the password answer, timeouts, the
 * settings popup of a connected row, and swipes. connect returns as soon as the password is
 * confirmed; each caller waits for the outcome it expects.
 */
package com.telteria.powerscooter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteria.powerscooter.support.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import scooter.Scooter;

public class ConnectTest extends ScreenTest {

    static ConnectActivity connectScreen(ScreenTest test, MainActivity main) {
        main.mailButton.performClick();
        // Tapping the menu's Bluetooth item asks for the connect screen; next then starts the
        // activity the dashboard requested.
        main.menuPopup.menuView.findViewById(R.id.BluetoothConnect).performClick();
        return test.next(main);
    }

    static void scanning() {
        // Waits up to 3000 ms for an LE scan callback to be registered, so adverts sent afterwards
        // have a callback to reach.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(), 3000);
    }

    static ViewGroup row(ConnectActivity screen, int index) {
        // Scan rows sit at even indices with another child between each pair: four scooters give
        // seven children and rows at 0, 2, 4 and 6.
        return (ViewGroup) screen.scanLayout.getChildAt(index);
    }

    static String text(ViewGroup row, int index) {
        // A row's first child is a group holding the name at index 0 and the address at index 1.
        return ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(index)).getText().toString();
    }

    /** Lists the scooter, taps it and confirms the password; waits for the password's answer. */
    static ConnectActivity connect(ScreenTest test, Scooter scooter, String password) throws Exception {
        ConnectActivity screen = connectScreen(test, test.dashboard());
        scanning();
        scooter.advertise();
        // Runs queued main-thread work so the advert has become a row before the row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        row(screen, 0).performClick();
        assertTrue(screen.passwordPopup.isShowing());
        screen.passwordInput.setText(password);
        screen.confirmPasswordButton.performClick();
        return screen;
    }

    @Test
    public void scanListsEachScooterOnceWithItsSignal() throws Exception {
        ConnectActivity screen = connectScreen(this, dashboard());
        scanning();
        // These signals map in order to signal1 through signal4. Each scooter advertises twice yet
        // appears once, and the scooter that does not advertise its identifier is left out.
        int[] rssi = {-101, -95, -85, -70};
        for (int i = 0; i < rssi.length; i++) {
            Scooter scooter = new Scooter("00:11:22:33:44:1" + i, "Scooter " + i);
            scooter.rssi = rssi[i];
            scooter.advertise();
            scooter.advertise();
        }
        Scooter other = new Scooter("00:11:22:33:44:20", "Other");
        other.advertisesIdentifier = false;
        other.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        int[] icons = {R.drawable.signal1, R.drawable.signal2, R.drawable.signal3, R.drawable.signal4};
        assertEquals(7, screen.scanLayout.getChildCount());
        for (int i = 0; i < icons.length; i++) {
            ViewGroup row = row(screen, i * 2);
            assertEquals("Scooter " + i, text(row, 0));
            assertEquals("00:11:22:33:44:1" + i, text(row, 1));
            assertEquals(icons[i], drawn((ImageView) row.getChildAt(1)));
        }

        // Index 2 is the second row, Scooter 1; cancelling its password popup must leave the
        // progress indicator hidden.
        row(screen, 2).performClick();
        assertTrue(screen.passwordPopup.isShowing());
        screen.passwordPopup.getContentView().findViewById(R.id.popupCancelPassword).performClick();
        assertFalse(screen.passwordPopup.isShowing());
        assertTrue(screen.progressHidden);
    }

    @Test
    public void withBluetoothOffItAsksToTurnItOn() throws Exception {
        MainActivity main = dashboard();
        // The adapter is turned off before the screen opens, so within 3000 ms the screen asks for
        // ACTION_REQUEST_ENABLE.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ConnectActivity screen = connectScreen(this, main);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 3000);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aCorrectPasswordConnects() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:44:55", "Scooty");
        ConnectActivity screen = connectScreen(this, dashboard());
        scanning();
        scooter.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        row(screen, 0).performClick();
        // Five characters leave confirm disabled and six enable it, the rule the
        // PasswordInputWatcher applies.
        screen.passwordInput.setText("12345");
        assertFalse(screen.confirmPasswordButton.isEnabled());
        screen.passwordInput.setText("123456");
        assertTrue(screen.confirmPasswordButton.isEnabled());
        screen.confirmPasswordButton.performClick();

        // Progress shows and the address and password are stored in the Bluetooth preferences
        // right after confirming, before the scooter's answer arrives.
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        assertEquals("Scooty", text(row(screen, 0), 0));
        SharedPreferences saved = screen.getSharedPreferences("Bluetooth", Context.MODE_PRIVATE);
        assertEquals("00:11:22:33:44:55", saved.getString("Address", null));
        assertEquals("123456", saved.getString("Password", null));
        waitFor(() -> "Password correct".equals(ShadowToast.getTextOfLatestToast()), 6000);
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertTrue(AppManager.bleConnected);
        assertTrue(scooter.isConnected());
    }

    @Test
    public void aWrongPasswordDropsTheLink() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:44:56", "Scooty");
        // The typed password differs from the scooter's, so the answer is a mistake: the link is
        // dropped and the scan list emptied.
        scooter.password = "654321";
        ConnectActivity screen = connect(this, scooter, "123456");
        waitFor(() -> "Password mistake".equals(ShadowToast.getTextOfLatestToast()), 6000);
        assertFalse(AppManager.bleConnected);
        assertNull(screen.bluetoothState.bleConnection);
        assertEquals(0, screen.scanLayout.getChildCount());
        assertFalse(scooter.isConnected());
    }

    @Test
    public void noPasswordAnswerWithinTwoSecondsDropsTheLink() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:44:57", "Scooty");
        // With no answer, the test first waits for password notifications to be on, then for the
        // disconnect toast.
        scooter.answers = false;
        ConnectActivity screen = connect(this, scooter, "123456");
        waitFor(() -> AppManager.passwordNotifying, 3000);
        waitFor(() -> "Bluetooth disconnected".equals(ShadowToast.getTextOfLatestToast()), 6000);
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        // The connection is awaited rather than asserted, as it may be cleared only after the
        // toast.
        waitFor(() -> screen.bluetoothState.bleConnection == null, 1000);
        assertFalse(scooter.isConnected());
    }

    @Test
    public void servicesNotFoundWithin30SecondsGiveUp() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:44:58", "Scooty");
        // The link comes up but service discovery finds nothing; the 40000 ms wait covers the
        // 30-second give-up.
        scooter.offersServices = false;
        ConnectActivity screen = connect(this, scooter, "123456");
        waitFor(() -> AppManager.bleConnected, 3000);
        waitFor(() -> "Could not connect to the scooter".equals(ShadowToast.getTextOfLatestToast()), 40000);
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertTrue(screen.progressHidden);
        assertNull(screen.bluetoothState.bleConnection);
    }

    @Test
    public void theConnectedRowRenamesTheScooterAndSetsItsPassword() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:44:59", "Scooty");
        ConnectActivity screen = connect(this, scooter, "123456");
        waitFor(() -> "Password correct".equals(ShadowToast.getTextOfLatestToast()), 6000);
        // Resetting toasts makes the later wait see only a new Password correct toast.
        ShadowToast.reset();

        // Tapping a connected row opens the settings popup, prefilled with the scooter's name and
        // saved password, instead of the password popup.
        row(screen, 0).performClick();
        assertTrue(screen.settingsPopup.isShowing());
        EditText name = screen.popupView.findViewById(R.id.PopupName);
        assertEquals("Scooty", name.getText().toString());
        assertEquals("123456", screen.popupPasswordInput.getText().toString());
        name.setText("A name longer than sixteen bytes");
        screen.popupPasswordInput.setText("65432");
        assertFalse(screen.confirmButton.isEnabled());
        screen.popupPasswordInput.setText("654321");
        screen.confirmButton.performClick();

        assertFalse(screen.settingsPopup.isShowing());
        // The 32-character name is cut to its first 16 bytes, here 16 ASCII characters.
        assertEquals("A name longer th", scooter.name);
        waitFor(() -> "Password correct".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals("654321", scooter.password);
        assertFalse(AppManager.passwordPending);

        // With no saved password the name is still written, and no password change is left
        // pending.
        saved().edit().remove("Password").commit();
        row(screen, 0).performClick();
        name.setText("Plain");
        screen.popupPasswordInput.setText("111111");
        screen.confirmButton.performClick();
        assertFalse(screen.settingsPopup.isShowing());
        assertEquals("Plain", scooter.name);
        assertFalse(AppManager.passwordPending);
    }

    @Test
    public void eachScanRoundShowsTheConnectedScootersSignal() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:44:60", "Scooty");
        ConnectActivity screen = connect(this, scooter, "123456");
        waitFor(() -> "Password correct".equals(ShadowToast.getTextOfLatestToast()), 6000);
        // At -95 the icon should be signal2, as in the scan test; the 20000 ms wait spans a scan
        // round. The connected row's icon sits one group deeper than in a scan row.
        scooter.rssi = -95;
        waitFor(() -> screen.scanLayout.getChildCount() == 1 && drawn((ImageView) ((ViewGroup) row(screen, 0)
                .getChildAt(1)).getChildAt(0)) == R.drawable.signal2, 20000);
    }

    @Test
    public void swipesCloseTheScreenOrOpenSettings() throws Exception {
        MainActivity main = dashboard();
        ConnectActivity screen = connectScreen(this, main);
        // A swipe from x 50 to 250 closes the screen; an upward swipe from y 400 to 100 closes it
        // and opens SettingsActivity.
        swipe(screen, 50, 300, 250, 300);
        assertTrue(screen.isFinishing());

        ConnectActivity again = connectScreen(this, main);
        swipe(again, 150, 400, 150, 100);
        assertTrue(again.isFinishing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenedBySwipingUpKeepsTakingLinkEvents() throws Exception {
        Scooter scooter = new Scooter("00:11:22:33:44:61", "Scooty");
        ConnectActivity screen = connectScreen(this, connectedDashboard(scooter));
        swipe(screen, 150, 400, 150, 100);
        SettingsActivity settings = next(screen);
        // The connect screen is destroyed, so the link events that follow can reach only the
        // settings screen.
        controller(screen).pause().stop().destroy();
        scooter.dropLink();
        waitFor(() -> !AppManager.bleConnected, 2000);
        // The same 2100 ms pause as the dashboard's reconnection tests passes before the scooter
        // returns.
        pass(2100);
        ShadowToast.reset();
        scooter.comeBack();
        waitFor(() -> "Password correct".equals(ShadowToast.getTextOfLatestToast()), 6000);
        assertTrue(scooter.notifying("ffe4"));
        assertEquals("Scooty", ((TextView) settings.findViewById(R.id.DeviceName)).getText().toString());
    }
}
