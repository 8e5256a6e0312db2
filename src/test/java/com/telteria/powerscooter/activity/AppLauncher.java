/*
 * Launches the app under Robolectric with native graphics so screens draw real pixels. welcome
 * resolves the launcher activity through the package manager, and build loads whatever class an
 * intent names by reflection. start then runs it through setup. The test takes the intent the
 * welcome screen started from its shadow and launches that in turn, saving each screen with save.
 */
package com.telteria.powerscooter.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as Android does: the manifest's launcher activity, then the activity it asks for
 * once its pause has run out. Each screen shown is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The activity that the intent names, built as Android would start it. */
    static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; asSubclass throws ClassCastException if the named
        // class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        // setup drives the activity through create, start, resume and becoming visible, so its
        // views are laid out before save draws them.
        return build(intent).setup().get();
    }

    /** Starts the manifest's launcher activity and lets its pause run out. */
    static Activity welcome() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken; with no launcher activity in the manifest, get(0) throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity welcome = start(main);
        save(welcome);
        // Two seconds of main-looper time is longer than the 1500 ms delay WelcomActivity posts,
        // so the launch it schedules has run by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return welcome;
    }

    static void save(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name comes from the simple class name, so a later run overwrites the same screen's
        // PNG.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }

    @Test
    public void startsTheApp() throws Exception {
        Activity next = start(shadowOf(welcome()).getNextStartedActivity());
        save(next);
        assertNotNull(next.findViewById(R.id.MailButton));
    }
}
