/*
 * Checks two native modules through the bridge. initCrasheye replaces the default
 * uncaught-exception handler only when passed true. encryptData returns Base64 of a 128-byte block
 * that differs between calls on the same text, and the empty string for text longer than 117
 * characters.
 */
package com.fenredor.gamemgr.nativemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.fenredor.gamemgr.Host;
import com.xsj.crasheye.k;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashEyeAndEncryptTest {

    @Test
    public void initCrasheyeStartsTheReporterOnlyWhenAsked() throws Exception {
        // Saved so the test can restore the process-wide handler for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        assertNull(Host.value(Host.call("CrasheyeModule", "initCrasheye", false)));
        shadowOf(Looper.getMainLooper()).idle();
        // With false the handler must be untouched once posted work has run.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

        assertNull(Host.value(Host.call("CrasheyeModule", "initCrasheye", true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof k.CrashRecorder);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void encryptDataGivesFreshRsaBlocksAndNothingForOverlongText() throws Exception {
        String first = (String) Host.value(Host.call("EncryptModule", "encryptData", "password123"));
        String second = (String) Host.value(Host.call("EncryptModule", "encryptData", "password123"));
        assertEquals(128, Base64.decode(first, Base64.DEFAULT).length);
        // The same input must not give the same output.
        assertNotEquals(first, second);

        String tooLong = new String(new char[118]).replace('\0', 'a');
        // 118 characters is one over the limit; 117, tested next, still gives a full 128-byte
        // block.
        assertEquals("", Host.value(Host.call("EncryptModule", "encryptData", tooLong)));
        String longest = new String(new char[117]).replace('\0', 'a');
        assertEquals(128, Base64.decode((String) Host.value(Host.call("EncryptModule", "encryptData", longest)), Base64.DEFAULT).length);
    }
}
