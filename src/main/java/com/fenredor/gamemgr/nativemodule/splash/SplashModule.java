/*
 * Lets JavaScript hide the native splash screen. hideSplash treats the current activity as a
 * SplashHostActivity and calls hideSplashView on that activity's UI thread. It resolves the
 * promise on success and rejects it on any exception.
 */
package com.fenredor.gamemgr.nativemodule.splash;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fenredor.gamemgr.delegate.SplashHostActivity;

public class SplashModule
extends ReactContextBaseJavaModule {
    private static final String TAG = "SplashModule";
    private ReactApplicationContext mReactContext;

    public SplashModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.mReactContext = reactApplicationContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void hideSplash(Promise promise) {
        final SplashHostActivity splashHostActivity = (SplashHostActivity)this.getCurrentActivity();
        // Rejects at once when there is no current activity, so nothing is posted.
        if (splashHostActivity == null) {
            Log.w(TAG, "hideSplash: reactActivity is null");
            promise.reject(new Throwable("hideSplash: reactActivity is null"));
            return;
        }
        // View changes must run on the UI thread, so the work is posted there and the promise
        // settles later, after hideSplash has returned.
        splashHostActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    splashHostActivity.hideSplashView();
                    promise.resolve(null);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    promise.reject(exception);
                }
            }
        });
    }

}
