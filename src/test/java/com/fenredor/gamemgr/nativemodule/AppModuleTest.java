/*
 * Checks that AppModule.privateSwitch starts the crash reporters and the analytics SDK only for
 * the value 1. With 0 the default uncaught-exception handler stays the same and no app_uuid is
 * written to the "whalesdk" preferences; with 1 both change.
 */
package com.fenredor.gamemgr.nativemodule;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenredor.gamemgr.Host;
import com.xsj.crasheye.k;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {

    @Test
    public void privateSwitchStartsReportersAndSdkOnlyForOne() throws Exception {
        // Kept so the handler can be put back at the end and later tests see the original.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("whalesdk", Context.MODE_PRIVATE);

        assertNull(Host.value(Host.call("AppModule", "privateSwitch", 0)));
        // Idling the main looper runs any start work the call posted there.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        assertNull(prefs.getString("app_uuid", null));

        assertNull(Host.value(Host.call("AppModule", "privateSwitch", 1)));
        shadowOf(Looper.getMainLooper()).idle();
        // Crasheye is started after Bugly, so its recorder is outermost.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof k.CrashRecorder);
        assertTrue(prefs.contains("app_uuid"));
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
