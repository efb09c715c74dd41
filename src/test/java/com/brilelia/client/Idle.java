package com.brilelia.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, as the phone would, until a condition holds or the time bound passes. */
public final class Idle {
    private Idle() {
    }

    /** Idles the main looper (advancing its clock in small steps) until cond is true or timeoutMs passes. */
    public static boolean until(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Idles the main looper for a while of real and looper time, letting background work post back. */
    public static void settle(long millis) {
        until(() -> false, millis);
    }
}
