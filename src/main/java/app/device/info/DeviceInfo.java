/*
 * Gathers device and app identifiers into static fields when init is called, then serves them
 * through static getters. Most values are read synchronously in init; each reader catches its own
 * exceptions, logs them and yields null. The OAID and advertising id arrive asynchronously through
 * a callback and a background thread, so their getters may return null or "" until those finish.
 * Time zone, locale, network and app set id are computed on each call, and the network and app set
 * id lookups rely on the context saved by init.
 */
package app.device.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import app.util.TagLogger;
import device.util.HumeReflectHelper;
import device.util.OaidHelper;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo {

    private static final TagLogger log = new TagLogger(DeviceInfo.class.getSimpleName());

    /**
     * readImei writes this field directly as well as returning a value, and init then overwrites
     * it with that return value.
     */
    private static String imei;
    private static String uuid;
    private static String androidId;
    private static String deviceId;
    private static String versionCode;
    private static String versionName;
    private static String screenResolution;
    private static String packageName;
    private static String oaid;
    /**
     * Volatile because the advertising id thread writes it while other threads may read it.
     */
    private static volatile String advertisingId;
    /**
     * Filled lazily by getSdkId and retried while empty.
     */
    private static String cachedSdkId;

    /**
     * Null until init; getNetwork and getAppSetId depend on it.
     */
    private static Context appContext;

    private static String userAgent;

    public static String getResolution() {
        return screenResolution;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getUuid() {
        return uuid;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * readDeviceId reads the Android ID and UUID again by itself. fetchOaid and fetchAdvertisingId
     * return before their results arrive. Calling init again reassigns every field and starts
     * another advertising id thread.
     */
    public static void init(Context ctx) {
        appContext = ctx;

        imei = readImei(ctx);
        uuid = readUuid(ctx);
        deviceId = readDeviceId(ctx);
        packageName = readPackageName(ctx);
        versionName = readVersionName(ctx);
        versionCode = readVersionCode(ctx);
        androidId = readAndroidId(ctx);
        screenResolution = readResolution(ctx);
        fetchOaid(ctx);
        fetchAdvertisingId(ctx);
        initSdkInfo(ctx);
        userAgent = readUserAgent(ctx);
    }

    /**
     * A separate thread is needed because fetchInfo throws on the main thread. If the fetch fails,
     * advertisingId stays as it was and only a warning is logged.
     */
    private static void fetchAdvertisingId(final Context ctx) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.AdvertisingIdInfo info = AdvertisingIdClient.fetchInfo(ctx);
                        if (info != null) {
                            advertisingId = info.getId();
                        }
                    } catch (Throwable throwable) {
                        log.warn(throwable.getMessage());
                    }
                }
            }, "initAdvertisingIdThread").start();
        } catch (Throwable throwable) {
            log.warn(throwable.getMessage());
        }
    }

    /**
     * Yields null when the settings lookup throws.
     */
    @SuppressLint("HardwareIds")
    private static String readAndroidId(Context ctx) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
        return androidId;
    }

    private static String readVersionName(Context ctx) {
        String versionName = null;
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
        return versionName;
    }

    private static String readVersionCode(Context ctx) {
        String versionCode = null;
        try {
            // The integer version code is stored as text, for example 42 becomes "42".
            versionCode = String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
        return versionCode;
    }

    /**
     * Prefers the Android ID; when it is null or empty, it falls back to the persisted UUID, so
     * getDeviceId then equals getUuid.
     */
    private static String readDeviceId(Context ctx) {
        try {
            String androidId = readAndroidId(ctx);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            } else {
                return readUuid(ctx);
            }
        } catch (Exception exc) {
            log.errorWithCause("error when _getDeviceId()", exc);
        }

        return null;
    }

    /**
     * Reads a value only on API P or lower, using getImei from O onward and getDeviceId below O;
     * above P the field keeps its previous value. Two fixed values are rejected, and empty results
     * or a thrown exception such as a missing permission also yield null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context ctx) {
        if (ctx == null) {
            return null;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion <= Build.VERSION_CODES.P) {
                    imei = sdkVersion >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
                }

                if ("012345678912345".equals(imei)) {
                    return null;
                }
                if ("000000000000000".equals(imei)) {
                    return null;
                }
                return !TextUtils.isEmpty(imei) ? imei : null;
            }
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
        return null;
    }

    /**
     * The callback may run after init has returned; the value is kept only when supportOaid is
     * true, and errors are only logged.
     */
    private static void fetchOaid(final Context ctx) {
        try {
            OaidHelper.withCallback(new OaidHelper.OaidCallback() {
                @Override
                public void onResult(boolean supportOaid, String oaid) {
                    if (supportOaid) {
                        DeviceInfo.oaid = oaid;
                    }
                }

                @Override
                public void onError(int errorCode) {
                    log.warn("oaid errorCode " + errorCode);
                }
            }).requestOaid(ctx);
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
    }

    private static void initSdkInfo(Context ctx) {
        HumeReflectHelper.getInstance().init(ctx);
    }

    private static String readPackageName(Context ctx) {
        String packageName = null;
        try {
            packageName = ctx.getPackageName();
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
        return packageName;
    }

    /**
     * Width then height in pixels, for example 1080 and 2340 give "1080*2340".
     */
    private static String readResolution(Context ctx) {
        String resolution = null;
        try {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            resolution = String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
        return resolution;
    }

    /**
     * Generates a random UUID only when the "xgsdk" preferences have none, then stores it under
     * "UUID" with a synchronous commit, so later calls and later runs return the same value.
     */
    private static String readUuid(Context ctx) {
        String uuid = null;
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
            uuid = prefs.getString("UUID", null);
            if (null == uuid) {
                uuid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("UUID", uuid);
                editor.commit();
            }
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
        return uuid;
    }

    /**
     * On API 17 and above it asks WebSettings for the default agent. If that fails or returns
     * empty, it uses the "http.agent" system property, which may be null. A failure outside the
     * inner try yields "".
     */
    private static String readUserAgent(Context ctx) {
        String userAgent = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Class sysClass = Class.forName("android.webkit.WebSettings");
                    Method sysMethod = sysClass.getMethod("getDefaultUserAgent", Context.class);
                    if (sysMethod != null) {
                        userAgent = android.webkit.WebSettings.getDefaultUserAgent(ctx);
                    } else {
                        userAgent = "";
                    }
                } catch (Exception e) {
                    log.warn(e.getMessage());
                }
            }
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = System.getProperty("http.agent");
            }
        } catch (Exception e) {
            userAgent = "";
            e.printStackTrace();
        }
        return userAgent;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getVersionCode() {
        return versionCode;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Replaces null with "" and stores it, so this never returns null.
     */
    public static String getImei() {
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /**
     * Binds to the service on every call and blocks until it answers. It throws when called from
     * the main thread or when the service cannot be reached.
     */
    public static String getAppSetId() {
        return AdvertisingIdClient.fetchInfo(appContext).getId();
    }

    /**
     * Before the OAID callback succeeds this stores and returns "".
     */
    public static String getOaid() {
        if (oaid == null) {
            oaid = "";
        }
        return oaid;
    }

    /**
     * Returns the cached value once it is non-empty; otherwise it queries HumeReflectHelper again
     * on each call.
     */
    public static String getSdkId() {
        if (TextUtils.isEmpty(cachedSdkId)) {
            cachedSdkId = HumeReflectHelper.getInstance().getChannel();
        }
        return cachedSdkId;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * The active connection's type, such as "wifi" or "mobile", or "none" when offline.
     */
    @SuppressLint("MissingPermission")
    public static String getNetwork() {
        // Before init, or if the service lookup fails, the exception is caught and "unknown" is
        // returned. Type names are lowercased with Locale.US, so "WIFI" becomes "wifi" whatever
        // the device locale.
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception exc) {
            log.warn(exc.getMessage());
        }
        return "unknown";
    }


}
