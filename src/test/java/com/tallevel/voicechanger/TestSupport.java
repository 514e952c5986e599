/*
 * Shared helpers for Robolectric tests: the application, permission grants, and two ways to let
 * the paused main looper catch up before checks, by polling a condition or by draining it.
 */
package com.tallevel.voicechanger;

import android.app.Application;
import android.app.Dialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests.
 */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the permissions on the test application so permission checks in the app code pass.
     */
    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Runs the main looper until the condition holds, while background work (AsyncTask, ads,
     * downloads) goes on; the clock moves on too, for delayed messages.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A 20-second wall-clock deadline; the loop fails with "timed out" once it passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper clock 20 ms for delayed messages, then sleeps 20 ms of
            // real time so background threads can run and post their results.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs whatever the last pass posted before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        // Shows dialogs posted to the looper before picking the latest one.
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
