/*
 * Exposes a React Native module that pushes named events with map payloads to JavaScript through
 * RCTDeviceEventEmitter. The constructor stores the newest instance in a static field. Native code
 * without a module reference, such as LingLongUtil and LingLongModule, reaches the emitter through
 * getInstance, which returns null until the first construction.
 */
package com.fenredor.gamemgr.nativemodule.lock;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class LingLongEmitter extends ReactContextBaseJavaModule {

    private static final String TAG = "LingLongEmitter";
    private static LingLongEmitter sInstance = null;
    private ReactApplicationContext mContext;

    public LingLongEmitter(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.d(TAG, "LingLongEmitter: ");
        mContext = reactContext;
        sInstance = this;
    }

    public static LingLongEmitter getInstance() {
        return sInstance;
    }

    @Override
    public String getName() {
        return TAG;
    }

    public WritableMap getWritableMap() {
        return Arguments.createMap();
    }

    /**
     * Events are dropped silently while the context is null or has no active Catalyst instance, so
     * callers get no error when JavaScript is not running.
     */
    public void sendEvent(String event, WritableMap params) {
        if (mContext == null) {
            Log.w(TAG, "sendEvent: context is null");
            return;
        }

        if (!mContext.hasActiveCatalystInstance()) {
            return;
        }
        mContext.
                getJSModule(
                        DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                emit(event, params);
    }
}
