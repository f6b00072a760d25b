/*
 * Checks the failure paths. Without the lock server, start reports code 7, and getLockSN resolves
 * "" with code 10001. Once the server runs but refuses binding, the retry reports code 9; when it
 * accepts, the next retry binds with code 0.
 */
package com.fenredor.gamemgr.nativemodule.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenredor.gamemgr.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LingLongFailuresTest {

    @Test
    public void unreachableOrRefusingServerIsReportedAndBindingIsRetried() throws Exception {
        Host.catalyst();
        LockEvents.awaitCode(0, 7);

        int seen = LockEvents.count();
        assertEquals("", Host.value(Host.call("LingLongModule", "getLockSN")));
        LockEvents.awaitCode(seen, 10001);

        LockEvents.SERVER.start();
        LockEvents.SERVER.setRefuseBind(true);
        seen = LockEvents.count();
        // Advances 22 s of main-looper time so the module's bind retry runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        LockEvents.awaitCode(seen, 9);

        LockEvents.SERVER.setRefuseBind(false);
        seen = LockEvents.count();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        LockEvents.awaitCode(seen, 0);
        assertTrue(LockEvents.SERVER.isBound((String) Host.value(Host.call("LingLongModule", "getLockSN"))));
    }
}
