/*
 * Bridges fingerprint checks to JS. Two queries report whether the sensor exists and whether it
 * can be used. startAuthenticate runs a prompt whose outcome resolves the promise with a map of
 * code, message and platform. All work goes through the BiometricPromptManager obtained for the
 * current activity, and stopAuthenticate cancels a running prompt. Every promise here is resolved,
 * never rejected, so JS must inspect the code field.
 */
package com.fenredor.gamemgr.nativemodule.biometric;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class BiometricModule extends ReactContextBaseJavaModule {

    private static final String TAG = "BiometricModule";

    private ReactApplicationContext mContext;

    public BiometricModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void isFingerPrintAvailable(Promise promise) {
        // The manager is looked up on each call with whatever activity is current at that moment.
        BiometricPromptManager manager = BiometricPromptManager.getInstance(mContext.getCurrentActivity());
        boolean res = manager.isHardwareDetected();
        Log.d(TAG, "isFingerPrintAvailable: " + res);
        promise.resolve(res);
    }

    @ReactMethod
    public void isFingerPrintEnable(Promise promise) {
        // Resolves 1 or 0 rather than a boolean, unlike isFingerPrintAvailable; listed models
        // always get 0 without asking the manager.
        int res;
        if (isBlackListsDevice()) {
            res = 0;
        } else {
            BiometricPromptManager manager = BiometricPromptManager.getInstance(mContext.getCurrentActivity());
            res = manager.canAuthenticate() ? 1 : 0;
            Log.d(TAG, "isFingerPrintEnable: " + (res != 0));
        }

        promise.resolve(res);
    }

    private boolean isBlackListsDevice() {
        // The model string must match a list entry exactly, including case and spacing; an empty
        // or null model counts as not listed.
        String model = Build.MODEL;
        Log.d(TAG, "isBlackListsDevice: model = " + model);
        if (TextUtils.isEmpty(model)) {
            return false;
        }

        String[] blackList = {"MI 6"};
        for (int i = 0; i < blackList.length; i++) {
            if (model.equals(blackList[i])) {
                return true;
            }
        }
        return false;
    }

    @ReactMethod
    public void startAuthenticate(final Promise promise) {
        Log.d(TAG, "startAuthenticate: ");

        // Each outcome resolves the same promise: "200" on success, "-2" on a failed read, "-3"
        // with the system's reason on error, and "-1" when the user cancels.
        BiometricPromptManager.getInstance(mContext.getCurrentActivity()).authenticate(new BiometricPromptManager.AuthCallback() {
            @Override
            public void onSucceeded() {
                Log.d(TAG, "onSucceeded: ");
                promise.resolve(getWritableMap("200", "识别成功"));
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "onFailed: ");
                promise.resolve(getWritableMap("-2", "指纹传感器异常"));
            }

            @Override
            public void onError(int code, String reason) {
                Log.d(TAG, "onError: " + code + " " + reason);
                promise.resolve(getWritableMap("-3", reason));
            }

            @Override
            public void onCancelled() {
                Log.d(TAG, "onNegativeButtonClick: ");
                promise.resolve(getWritableMap("-1", "识别已被取消"));
            }
        });
    }

    /**
     * The promise resolves with null once the prompt is cancelled; the outcome of the
     * authentication still arrives through startAuthenticate's promise.
     */
    @ReactMethod
    public void stopAuthenticate(Promise promise) {
        Log.d(TAG, "stopAuthenticate: ");
        BiometricPromptManager.getInstance(mContext.getCurrentActivity()).cancelAuthenticate();
        promise.resolve(null);
    }

    /**
     * Codes are strings, not numbers, so JS compares against "200" rather than 200.
     */
    private WritableMap getWritableMap(String code, String msg) {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putString("code", code);
        resultMap.putString("message", msg);
        resultMap.putString("platform", "Android");
        return resultMap;
    }
}
