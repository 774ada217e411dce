/*
 * Polls the condition until it holds, and fails the test once 15 seconds pass without it holding.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: network replies arrive in real time. */
final class Wait {
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs the tasks that background threads posted to the main looper, such as delivered
            // responses, so that the condition can change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives background threads time to post before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
