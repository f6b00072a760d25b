/*
 * Reads a channel string and a version from an optional APK-reading library through reflection, on
 * the main thread after init posts the work. getChannel returns "" until the posted task has run
 * and found a channel.
 */
package device.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class HumeReflectHelper {
    private static HumeReflectHelper instance;

    private HumeReflectHelper() {
    }

    public static HumeReflectHelper getInstance() {
        if (instance == null) {
            synchronized (HumeReflectHelper.class) {
                if (instance == null) {
                    instance = new HumeReflectHelper();
                }
            }
        }
        return instance;
    }

    private Handler handler;
    private boolean initSuccess = false;
    private String channel;
    private String version;

    /**
     * getChannel is looked up first. If it is missing, the NoSuchMethodException skips the version
     * lookup and initSuccess stays false, so init may retry. A null channel or version result
     * leaves that field null.
     */
    private void initHumeSdk(Context context) {
        try {
            Class<?> humeSdkClass = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            if (humeSdkClass == null) {
                Log.w("HumeSDKReflectUtil", "initHumeSDK: humeSDKClass is null");
                return;
            }
            Method getChannelMethod = humeSdkClass.getDeclaredMethod("getChannel",
                    new Class<?>[]{Context.class});
            if (getChannelMethod == null) {
                Log.w("HumeSDKReflectUtil", "initHumeSDK: getChannelMethod is null");
            } else {
                Object channelObj = getChannelMethod.invoke(null, context);
                if (channelObj != null) {
                    channel = channelObj.toString();
                }
            }
            Method getVersionMethod = humeSdkClass.getDeclaredMethod("getVersion");
            if (getVersionMethod == null) {
                Log.w("HumeSDKReflectUtil", "initHumeSDK: getVersionMethod is null");
            } else {
                Object versionObj = getVersionMethod.invoke(null);
                if (versionObj != null) {
                    version = versionObj.toString();
                }
                Log.d("HumeSDKReflectUtil", "initHumeSDK: version " + version);
            }
            // Reached only when both method lookups succeeded, even if their results were null.
            initSuccess = true;
        } catch (Exception e) {
            Log.w("HumeSDKReflectUtil", "initHumeSDK: " + e.toString());
        }
    }

    public String getChannel() {
        if (channel == null) {
            return "";
        }
        return channel;
    }

    /**
     * Later calls are ignored only after a successful run; until then each call posts another
     * attempt.
     */
    public void init(final Context context) {
        if (initSuccess) {
            Log.d("HumeSDKReflectUtil", "init: already init");
            return;
        }
        if (context == null) {
            return;
        }
        Log.d("HumeSDKReflectUtil", "init");
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initHumeSdk(context);
            }
        });
    }
}
