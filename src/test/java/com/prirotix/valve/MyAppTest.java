/*
 * Tests the application class. Starting the app installs a CustomExceptionHandler as the default
 * handler, which appends each crash report to logDoa.txt in external storage and then hands the
 * crash on to the handler that was default before it. A second test checks the static text helpers
 * and the share chooser.
 */
package com.prirotix.valve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startInstallsCrashLogThatPassesTheCrashOn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof MyApp.CustomExceptionHandler);

        List<Throwable> passedOn = new ArrayList<>();
        // Set before onCreate runs again, so the new handler takes this recorder as the one to
        // pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
            RuntimeException crash = new RuntimeException("valve stuck");
            // Calls the handler directly, so the test thread survives the crash.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String log = new String(Files.readAllBytes(
                    new File(Environment.getExternalStorageDirectory(), "logDoa.txt").toPath()), "UTF-8");
            // Each report starts with a separator line, followed by the stack trace.
            assertTrue(log.startsWith("----------\n"));
            assertTrue(log.contains("java.lang.RuntimeException: valve stuck\n\tat com.prirotix.valve.MyAppTest"));
            assertEquals(List.of(crash), passedOn);
        } finally {
            // Restores the handler the app installed, so later tests see it.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    @Test
    public void textHelpers() {
        // Diacritics are removed and Arabic letter forms become their Persian forms.
        assertEquals("کتابی", MyApp.normalize("كِتَابي"));
        // Latin digits become Persian digits, and other characters stay as they are.
        assertEquals("فصل ۱۲۰", MyApp.persianNum("فصل 120"));
        assertEquals("شیر", MyApp.getHtml("<b>شیر</b>").toString());

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApp.share(activity, "شیر توپی");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is sent with a newline and a trailer appended.
        assertEquals("شیر توپی\n publisher.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
