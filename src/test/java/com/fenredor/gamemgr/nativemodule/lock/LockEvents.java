package com.fenredor.gamemgr.nativemodule.lock;

import com.facebook.react.bridge.ReadableMap;
import com.fenredor.gamemgr.Host;

import loopback.LockServer;

import java.util.List;

/** The loopback lock server and the LL_EVENTS the module sends JS. */
public final class LockEvents {
    public static final LockServer SERVER = new LockServer("YOUR_LOCK_APP_SECRET");

    /** Waits for the next LL_EVENTS after the first `seen` ones, with the given code. */
    public static ReadableMap awaitCode(int seen, int code) throws InterruptedException {
        ReadableMap[] found = new ReadableMap[1];
        Host.until(() -> {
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
