/*
 * Exposes one React Native method that, when asked, runs the crash reporter start-up calls on the
 * main thread.
 */
package com.fenredor.gamemgr.nativemodule.crasheye;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.xsj.crasheye.k;

/**
 * React Native bridge module that starts the Crasheye crash reporter on request.
 */
public class CrashEyeModule extends ReactContextBaseJavaModule {
    private static final String TAG = "CrashEyeModule";
    private ReactApplicationContext mContext;

    public CrashEyeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript looks the module up by this string, which differs from the class name in the
        // letter case of "eye".
        return "CrasheyeModule";
    }

    @ReactMethod
    public void initCrasheye(boolean init, Promise promise) {
        Log.d(TAG, "initCrasheye: init = " + init);
        if (init) {
            // Posting to the main looper moves the calls onto the UI thread, since bridge methods
            // arrive on another thread; exceptions thrown there are printed, not returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        k.e("internal_cn");
                        k.b(mContext.getApplicationContext(), "YOUR_CRASHEYE_APP_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Resolves at once with null, before the posted work runs and whether or not init was
        // true, so the caller learns nothing of start-up failures.
        promise.resolve(null);
    }
}
