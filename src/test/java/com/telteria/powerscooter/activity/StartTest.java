/*
 * Checks that launching through the welcome screen ends on a dashboard that shows its pointers,
 * mileage digits and speed icon, with the masking image visible and km/h drawn for freshStart's
 * speedUnit of 0.
 */
package com.telteria.powerscooter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends ScreenTest {
    @Test
    public void theLauncherOpensTheDashboard() throws Exception {
        MainActivity main = dashboard();
        int[] views = {R.id.MailButton, R.id.mapImage, R.id.speedPointerImage, R.id.batteryPointerImage,
                R.id.temperaturePointerImage, R.id.mileage1, R.id.mileage5, R.id.speedImage};
        for (int id : views) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertEquals(View.VISIBLE, main.maskingImage.getVisibility());
        assertEquals(R.drawable.speed_kmh, drawn(main.findViewById(R.id.speedImage)));
    }
}
