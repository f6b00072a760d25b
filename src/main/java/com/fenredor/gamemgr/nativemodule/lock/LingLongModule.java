/*
 * Bridges JavaScript calls to the LingLongUtil singleton for clock calibration, key reset, SN and
 * lock key lookup, and one-time passwords. Construction calls init with the base context, which
 * starts device binding or checks the stored key, so building this module has network and storage
 * side effects. Results come back through a Promise or, for the OTP, as an "LL_EVENTS" event sent
 * through LingLongEmitter.
 */
package com.fenredor.gamemgr.nativemodule.lock;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.fenredor.gamemgr.util.Logger;
import com.fenredor.gamemgr.nativemodule.lock.util.EventReporter;

public class LingLongModule extends ReactContextBaseJavaModule {

    private static final String TAG = "LingLongModule";
    private final ReactApplicationContext mContext;

    public LingLongModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        Logger.log(TAG, "LingLongModule: ");
        LingLongUtil.getInstance().init(mContext.getBaseContext());
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * 自动校准时间
     */
    @ReactMethod
    public void autoCalibrationTime() {
        Logger.log(TAG, "autoCalibrationTime: ");
        LingLongUtil.getInstance().autoCalibrate();
    }

    /**
     * 手动校准时间
     *
     * @param time 要设置的时间
     */
    @ReactMethod
    public void manualCalibrationTime(String time) {
        // The string is passed on unchanged; manualCalibrate parses it as epoch milliseconds and
        // throws NumberFormatException for non-numeric text.
        Logger.log(TAG, "manualCalibrationTime: ");
        LingLongUtil.getInstance().manualCalibrate(time);
    }

    @ReactMethod
    public void lingLongReset(Promise promise) {
        Logger.log(TAG, "lingLongReset: ");
        LingLongUtil.getInstance().resetKeys();
        promise.resolve(null);
    }

    @ReactMethod
    public void getLockSN(Promise promise) {
        // Passing true means a missing SN resets all stored key data and queues a new binding.
        // Null becomes "" so JavaScript always receives a string.
        String lockSN = LingLongUtil.getInstance().getLockSN(true);
        Logger.log(TAG, "getLockSN: " + lockSN);
        if (lockSN == null) {
            lockSN = "";
        }
        promise.resolve(lockSN);
    }

    @ReactMethod
    public void getLockKey(Promise promise) {
        String lockKey = LingLongUtil.getInstance().getLockKey(true);
        Logger.log(TAG, "getLockKey: ");
        if (lockKey == null) {
            lockKey = "";
        }
        promise.resolve(lockKey);
    }

    @ReactMethod
    public void getLingLongOTP() {
        int[] ttl = new int[1];
        String otp = LingLongUtil.getInstance().getOtp(mContext.getApplicationContext(), ttl);
        Logger.log(TAG, "getLingLongOTP: otpTTL = " + ttl[0]);
        if (TextUtils.isEmpty(otp)) {
            EventReporter.reportPairs("desc", "getLingLongOTP fail");
        } else {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt("code", 3);
            writableMap.putString("OTP", otp);
            writableMap.putInt("left", 30 - ttl[0]);
            LingLongEmitter.getInstance().sendEvent("LL_EVENTS", writableMap);
        }
    }

    @ReactMethod
    public void getKingSoftOTP() {
        String otp = "";
        if (!TextUtils.isEmpty(otp)) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt("code", 3);
            writableMap.putString("OTP", otp);
            LingLongEmitter.getInstance().sendEvent("LL_EVENTS", writableMap);
        }
    }
}
