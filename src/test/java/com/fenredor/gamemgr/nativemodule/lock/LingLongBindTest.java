/*
 * One Robolectric test walks the lock module through its whole life against the loopback lock
 * server, which the @BeforeClass method starts before the application exists. Each step records
 * LockEvents.count() and then waits only for newer LL_EVENTS with the expected code. As a result,
 * the steps run in order and share the bound SN, the stored key and the offset in TimeOffset.
 */
package com.fenredor.gamemgr.nativemodule.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.fenredor.gamemgr.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import otp.token.sdk.core.TimeOffset;

@RunWith(RobolectricTestRunner.class)
public class LingLongBindTest {

    /** Up before the application, whose start sends the first-open bind. */
    @BeforeClass
    public static void lockServerUp() throws Exception {
        LockEvents.SERVER.start();
    }

    @Test
    public void firstStartBindsVerifiesAndTicksThenServesPasswordsCalibratesAndResets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.catalyst();
        LockEvents.awaitCode(0, 0);
        ReadableMap tick = LockEvents.nextTick();
        assertEquals(30, tick.getInt("timeSlice"));
        // Compares the elapsed seconds in the 30-second slice with the wall clock. At 70 s past
        // the epoch, 70 % 30 = 10, so left should be 20, within 2 s.
        assertEquals(30 - tick.getInt("left"), (System.currentTimeMillis() / 1000) % 30, 2);

        String sn = (String) Host.value(Host.call("LingLongModule", "getLockSN"));
        assertTrue(LockEvents.SERVER.isBound(sn));
        assertEquals(32, ((String) Host.value(Host.call("LingLongModule", "getLockKey"))).length());
        assertTrue(LockEvents.SERVER.accepts(sn, tick.getString("OTP")));

        int seen = LockEvents.count();
        Host.call("LingLongModule", "getLingLongOTP");
        ReadableMap otp = LockEvents.awaitCode(seen, 3);
        assertTrue(LockEvents.SERVER.accepts(sn, otp.getString("OTP")));

        LockEvents.SERVER.setClockOffsetSeconds(600);
        // Moving the server clock 600 s ahead makes the same OTP fail, so acceptance depends on
        // time.
        assertFalse(LockEvents.SERVER.accepts(sn, otp.getString("OTP")));
        seen = LockEvents.count();
        Host.call("LingLongModule", "autoCalibrationTime");
        ReadableMap calibrated = LockEvents.awaitCode(seen, 1);
        // Calibration reports both clocks; their gap and the stored offset should each be about
        // 600 s.
        assertEquals(600, Long.parseLong(calibrated.getString("serverTime")) - Long.parseLong(calibrated.getString("phoneTime")), 2);
        assertEquals(600, TimeOffset.get(context), 2);
        assertTrue(LockEvents.SERVER.accepts(sn, LockEvents.nextTick().getString("OTP")));

        LockEvents.SERVER.setClockOffsetSeconds(7200);
        seen = LockEvents.count();
        Host.call("LingLongModule", "autoCalibrationTime");
        LockEvents.awaitCode(seen, 5);
        // At 7200 s the module reports code 5, and the stored offset stays at 600.
        assertEquals(600, TimeOffset.get(context), 2);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        seen = LockEvents.count();
        Host.call("LingLongModule", "autoCalibrationTime");
        assertEquals(8, LockEvents.awaitCode(seen, 8).getInt("code"));

        long inAMonth = System.currentTimeMillis() + 30 * 86_400_000L;
        Host.call("LingLongModule", "manualCalibrationTime", String.valueOf(inAMonth));
        // The argument is epoch milliseconds as a string; 30 days ahead is stored as 30 × 86400 =
        // 2,592,000 s.
        assertEquals(30 * 86_400, TimeOffset.get(context), 2);

        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        Host.call("LingLongModule", "manualCalibrationTime", String.valueOf(inAnHour));
        // A later manual value replaces the offset rather than adding to it, and ticks then give
        // lockTime in the shifted clock.
        assertEquals(3600, TimeOffset.get(context), 2);
        assertEquals(inAnHour / 1000, Long.parseLong(LockEvents.nextTick().getString("lockTime")), 2);

        assertNull(Host.value(Host.call("LingLongModule", "lingLongReset")));
        assertNull(LingLongUtil.getInstance().loadOtpKey(context));
        assertEquals("", Host.value(Host.call("LingLongModule", "getLockKey")));
        LockEvents.SERVER.setClockOffsetSeconds(3600);
        seen = LockEvents.count();
        // After reset, 22 s of main-looper time passes so the module binds again, to a new SN.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        LockEvents.awaitCode(seen, 0);
        String newSn = (String) Host.value(Host.call("LingLongModule", "getLockSN"));
        assertTrue(LockEvents.SERVER.isBound(newSn));
        assertFalse(newSn.equals(sn));
    }
}
