/*
 * A test helper that repeatedly idles the main looper and sleeps, so results that background
 * threads post back to the main thread get run.
 */
package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

public final class MainLooper {

    /** Runs the main looper, while work on other threads goes on, until condition holds (10 s at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries with 50 ms sleeps between them gives the 10 s limit.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The final check turns a timeout into an assertion failure instead of a silent return.
        assertTrue("timed out", condition.call());
    }
}
