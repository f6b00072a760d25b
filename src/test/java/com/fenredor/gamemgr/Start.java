package com.fenredor.gamemgr;

import android.graphics.Bitmap;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.fenredor.gamemgr.nativemodule.lock.LockEvents;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import loopback.SdkServer;

/**
 * The app's start under Robolectric: the loopback lock server and the analytics collector and
 * config server come up, then MainApplication and MainActivity. What JS receives of the lock's
 * first start (the bind's code 0, then a tick's one-time password) is printed; then, as the JS side
 * would, a few registered modules are called by name and what they answer is printed. The screen
 * is saved as target/screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs this class through JUnit so it can be started as a plain program. It prints each
     * failure's trace and exits with 1 on any failure, 0 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void show(String call, Object answer) {
        System.out.println("JS> " + call + " -> " + answer);
    }

    private static void save(View view, String path) throws Exception {
        // The bitmap takes the view's laid-out size, so this must run after setup.
        // Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + path);
    }

    /** Up before MainApplication, whose start sends the lock's first-open bind. */
    @BeforeClass
    public static void serversUp() throws Exception {
        LockEvents.SERVER.start();
        // These collector and config servers belong to this SdkServer instance, not to
        // Collector.SERVER.
        SdkServer sdk = new SdkServer("YOUR_SIGN_SALT");
        sdk.startCollector();
        sdk.startConfig();
        System.out.println("lock server, analytics collector and config server up on loopback");
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName() + " under " + activity.getApplication().getClass().getName());
        View screen = activity.getWindow().getDecorView();
        // This first capture comes before hideSplash, so it shows the splash.
        save(screen, "target/screen-splash.png");

        // The bind's code 0 is awaited before the first tick is taken, matching the order JS
        // receives them.
        show("LL_EVENTS (lock bound)", "code " + LockEvents.awaitCode(0, 0).getInt("code"));
        ReadableMap tick = LockEvents.nextTick();
        show("LL_EVENTS (tick)", "code 2, OTP " + tick.getString("OTP") + ", " + tick.getInt("left") + " s left");

        show("EncryptModule.encryptData(\"hello\")", Host.value(Host.call("EncryptModule", "encryptData", "hello")).toString().trim());
        show("BiometricModule.isFingerPrintAvailable()", Host.value(Host.call("BiometricModule", "isFingerPrintAvailable")));
        show("BiometricModule.isFingerPrintEnable()", Host.value(Host.call("BiometricModule", "isFingerPrintEnable")));
        Host.call("SplashModule", "hideSplash");
        show("SplashModule.hideSplash()", "splash removed");
        // This second capture comes after hideSplash, so it shows the React root.
        save(screen, "target/screen.png");
    }
}
