package com.tencent.qqpimsecure.plugin.paysecure;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the host's pool threads post to it. */
public final class Settle {
    private Settle() {
    }

    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Settles until done holds, at most 100 rounds; fails when it never does. */
    public static void await(BooleanSupplier condition) {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 100 && !done; i++) {
            settle();
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }
}
