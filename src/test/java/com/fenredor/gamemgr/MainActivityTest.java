/*
 * Checks what MainActivity and the application set up. The React bridge must hold exactly the
 * listed native modules and view managers, and the activity's content must show the React root
 * with the splash view over it. The splash module must remove that splash once an activity exists,
 * and a permission result must reach its listener only after the activity resumes.
 */
package com.fenredor.gamemgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersEveryPackageAndShowsTheRootViewUnderTheSplash() {
        // Host reaches the bridge the application built, before any activity is created.
        CatalystInstance catalyst = Host.catalyst();
        Set<String> modules = new HashSet<>();
        for (NativeModule module : catalyst.getNativeModules()) {
            modules.add(module.getName());
        }
        // Set equality fails on any module added or missing, not just missing ones.
        assertEquals(new HashSet<>(java.util.Arrays.asList("AppModule", "SplashModule", "LingLongModule",
                "LingLongEmitter", "GeeTestModule", "TrackModule", "BiometricModule", "EncryptModule",
                "CrasheyeModule", "QRCodeModule")), modules);
        for (String view : new String[] {"XSJPickerView", "XSJDoublePickerView", "RNTGesture"}) {
            assertEquals(view, catalyst.getViewManager(view).getName());
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content frame's first child is the container holding the React root and, above it,
        // the splash.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, root.getChildCount());
        RNGestureHandlerEnabledRootView reactRoot = (RNGestureHandlerEnabledRootView) root.getChildAt(0);
        assertEquals("game_assistant", reactRoot.getJSModuleName());
        // The splash is the second child, so it draws over the root and starts visible.
        assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
    }

    @Test
    public void hideSplashRemovesTheSplashAndWithoutActivityRejects() throws Exception {
        // With no activity started yet the promise is rejected rather than resolved.
        PromiseImpl early = Host.call("SplashModule", "hideSplash");
        assertTrue(early.getError().getMessage().contains("reactActivity is null"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertNull(Host.value(Host.call("SplashModule", "hideSplash")));
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof RNGestureHandlerEnabledRootView);
        // A second hide finds no splash and leaves the single child as it is.
        Host.call("SplashModule", "hideSplash");
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void permissionResultReachesTheListenerOnceResumed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        int[][] heard = new int[1][];
        // The listener checks that the code and permissions come back as asked and stores the
        // grant results.
        activity.requestPermissions(asked, 7, (requestCode, permissions, grantResults) -> {
            assertEquals(7, requestCode);
            assertArrayEquals(asked, permissions);
            heard[0] = grantResults;
            return true;
        });
        // Pausing first means the result arrives while the activity is not resumed, so it must be
        // held.
        controller.pause();
        activity.onRequestPermissionsResult(7, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(heard[0]);
        // Resuming delivers the held result to the listener.
        controller.resume();
        assertArrayEquals(new int[] {PackageManager.PERMISSION_GRANTED}, heard[0]);
    }
}
