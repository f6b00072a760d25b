package com.fenredor.gamemgr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the JS side: calls modules by name through the host stand-in and waits for results. */
public final class Host {
    public static ReactInstanceManager manager() {
        // The application must be a ReactApplication, or this cast throws.
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public static CatalystInstance catalyst() {
        return manager().getCurrentReactContext().getCatalystInstance();
    }

    public static PromiseImpl call(String module, String method, Object... args) throws Exception {
        return catalyst().callFunction(module, method, args);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds or the given time. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        until(condition, 10_000);
    }

    /**
     * The deadline uses wall-clock time and is checked only while the condition is false, so the
     * condition is always tested at least once. Each pass idles the main looper so posted work can
     * run, then sleeps 10 ms.
     */
    public static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Throwing instead of returning makes a stuck wait fail the test.
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static Object value(PromiseImpl promise) throws InterruptedException {
        // A promise that never settles fails after the default ten seconds.
        until(promise::isSettled);
        return promise.getValue();
    }

    /** The data of every device event of that name sent to JS so far, oldest first. */
    public static List<ReadableMap> deviceEvents(String name) {
        List<ReadableMap> events = new ArrayList<>();
        // Device events reach JS as "emit" calls, with the event name as the first arg and its
        // data as the second.
        for (List<Object> args : jsCalls("emit")) {
            if (args.get(0).equals(name)) {
                events.add((ReadableMap) args.get(1));
            }
        }
        return events;
    }

    /** The args of every JS call made to the named method, oldest first. */
    public static List<List<Object>> jsCalls(String method) {
        List<List<Object>> calls = new ArrayList<>();
        // Filtering keeps the recorded order, so the newest matching call is last.
        for (CatalystInstance.JSCall call : catalyst().getJSCalls()) {
            if (call.method.equals(method)) {
                calls.add(call.args);
            }
        }
        return calls;
    }
}
