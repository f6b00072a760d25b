package com.fenredor.gamemgr.nativemodule.lock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.fenredor.gamemgr.Host;

import loopback.LockServer;

import java.time.Duration;
import java.util.List;

/** The loopback lock server and the LL_EVENTS the module sends JS. */
public final class LockEvents {
    public static final LockServer SERVER = new LockServer("YOUR_LOCK_APP_SECRET");

    /** Waits for the next LL_EVENTS after the first `seen` ones, with the given code. */
    public static ReadableMap awaitCode(int seen, int code) throws InterruptedException {
        // A zero step runs only what is already due and never moves the looper's clock.
        return awaitCode(seen, code, Duration.ZERO);
    }

    /**
     * Lets the one-second tick run until it sends a code 2; in the first second of a time slice it
     * sends code 3 instead, so the main looper's clock moves on a second at a time.
     */
    public static ReadableMap nextTick() throws InterruptedException {
        // The count is taken first, so only a tick sent after this call matches.
        return awaitCode(count(), 2, Duration.ofSeconds(1));
    }

    /**
     * Only events after index seen are searched, so an earlier event with the same code never
     * matches. The one-element array carries the match out of the lambda. 20_000 is the limit
     * handed to Host.until.
     */
    private static ReadableMap awaitCode(int seen, int code, Duration step) throws InterruptedException {
        ReadableMap[] found = new ReadableMap[1];
        Host.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            List<ReadableMap> events = Host.deviceEvents("LL_EVENTS");
            for (int i = seen; i < events.size(); i++) {
                if (events.get(i).getInt("code") == code) {
                    found[0] = events.get(i);
                    return true;
                }
            }
            return false;
        }, 20_000);
        return found[0];
    }

    public static int count() {
        return Host.deviceEvents("LL_EVENTS").size();
    }
}
