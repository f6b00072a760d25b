package com.fenredor.gamemgr.nativemodule.lock.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * The lock server's calls. Each request carries its parameters, a timestamp and a sign over them
 * with a secret that is never sent: the app secret for a bind, the lock key for a verify.
 */
public class SecurityApi {

    /**
     * Asks the server for a new lock: its SN, key and the password key (yooeKey).
     */
    public static void bindDevice(Context context, ResponseCallback callback) {
        HttpConfig config = HttpConfig.getInstance();
        RequestParams params = new RequestParams();
        putSigned(params, "appId", config.getAppId());
        putSigned(params, "deviceId", getDeviceId(context));
        putSigned(params, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.putSignParam("secret", config.getAppSecret());
        params.putString("sign", params.getSignValue(context));
        HttpSender.send(params.buildUrl(context, config.getBaseUrl() + "bind"), true, callback);
    }

    /**
     * Asks the server whether otp is the lock's current one-time password.
     */
    public static void verifyYooeCode(Context context, String sn, String key, String otp, ResponseCallback callback) {
        HttpConfig config = HttpConfig.getInstance();
        RequestParams params = new RequestParams();
        putSigned(params, "sn", sn);
        putSigned(params, "otp", otp);
        putSigned(params, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.putSignParam("key", key);
        params.putString("sign", params.getSignValue(context));
        HttpSender.send(params.buildUrl(context, config.getBaseUrl() + "verify"), true, callback);
    }

    private static void putSigned(RequestParams params, String name, String value) {
        params.putString(name, value);
        params.putSignParam(name, value);
    }

    @SuppressLint("HardwareIds")
    private static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
