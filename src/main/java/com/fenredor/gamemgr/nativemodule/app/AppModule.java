/*
 * Exposes privateSwitch to JS, which starts crash reporting and tracking SDKs only when the user's
 * choice arrives as state 1. The SDKs are started on the main thread with the application context,
 * and the JS promise resolves right away whatever the state.
 */
package com.fenredor.gamemgr.nativemodule.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.bugly.crashreport.CrashReport;
import com.xsj.crasheye.k;

import app.model.SdkFactory;

public class AppModule extends ReactContextBaseJavaModule {

    private static final String TAG = "AppModule";

    /**
     * The only state value that starts the SDKs; any other value just resolves the promise.
     */
    private static final int STATE_ALLOW = 1;
    private final ReactApplicationContext context;

    public AppModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void privateSwitch(int state, Promise promise) {
        Log.d(TAG, "privateSwitch: " + state);
        if (STATE_ALLOW == state) {
            // The posted work runs later on the main looper, so the promise at the end can resolve
            // before the SDKs are initialised.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initialiseBugly(context.getApplicationContext());
                    initialiseCrashEye(context.getApplicationContext());
                    initializeTrackSDK(context.getApplicationContext());
                }
            });
        }
        promise.resolve(null);
    }

    private void initialiseBugly(Context context) {
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
    }

    private void initializeTPNS(Context context) {
    }

    private void initialiseCrashEye(Context context) {
        k.e("internal_cn");
        k.b(context, "YOUR_CRASHEYE_APP_KEY");
    }

    private void initializeTrackSDK(Context context) {
        SdkFactory.getApi().init(context);
    }

}
