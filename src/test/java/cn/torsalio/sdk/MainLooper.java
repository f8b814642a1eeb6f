/*
 * Test helper that pumps Robolectric's paused main looper while a worker thread finishes and posts
 * its result.
 */
package cn.torsalio.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, where the SDK's HTTP answers arrive from AsyncTask's thread.
 */
public class MainLooper {
    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Sleeping between idles gives the worker thread time to post. The deadline uses the wall
        // clock, not the looper's clock.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so one that became true right at the deadline still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
