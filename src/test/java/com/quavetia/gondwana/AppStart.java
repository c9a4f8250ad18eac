/*
 * Runs the app's start-up in one Robolectric test. The permissions are granted first, then the
 * looper's clock is advanced until Welcome has started MainActivity. MainActivity is then built
 * from Welcome's own intent and its home tab bar is checked. Last, the whole window is drawn into
 * a bitmap and written out as a PNG. NATIVE graphics mode is what lets view.draw produce real
 * pixels.
 */
package com.quavetia.gondwana;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.quavetia.gondwana.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import webstandin.WebStandIn;

/**
 * The start (README: mvn -q test -Dtest=AppStart): under Robolectric, the app's host here, it starts
 * the web stand-in, creates the Application from the manifest, launches the launcher activity
 * Welcome, lets the splash pass with the runtime permissions granted as a user would, and prints
 * which activity is up and where its screenshot is saved (target/screens/).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void startsWelcomeThenMainActivity() throws Exception {
        WebStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before Welcome is built, so any permission check it makes
        // during setup already sees them granted.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);

        Robolectric.buildActivity(Welcome.class).setup();
        // idleFor moves the paused looper's clock forward three seconds and runs every task posted
        // with a delay up to then. Work delayed any longer would leave next null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("Welcome opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the very intent Welcome sent, so any extras in that intent
        // reach it.
        Activity up = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TabLayout tabs = up.findViewById(R.id.home_tab);
        assertTrue(tabs.getTabCount() > 0);

        // The decor view must already have a non-zero width and height from setup, because
        // Bitmap.createBitmap throws on a zero size.
        File png = screenshot(up.getWindow().getDecorView(), "main_activity.png");
        System.out.println("Up: " + up.getClass().getName() + "; screenshot: " + png.getAbsolutePath());
    }

    private static File screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // When the screenshot.dir system property is set, it replaces the default target/screens
        // folder, which is relative to the working directory.
        File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File png = new File(dir, name);
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored. The assertion needs compress to
            // report success.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return png;
    }
}
