/*
 * Sets up an analytics SDK entirely through reflection on the AppLog SDK classes, looked up by
 * name. init creates a main-looper handler, posts the SDK setup, and posts a resume report 3000 ms
 * later, so every SDK call runs on the main thread. initSuccess is set only when the reflected
 * AppLog.init returns normally. It gates reportPurchase and reportResume, which only log and
 * return until setup has succeeded. Reports are fire-and-forget: failures inside the posted
 * runnables are printed, never returned to the caller.
 */
package device.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import app.core.RemoteConfig;

public class AppLogHelper {

    /**
     * Created lazily by getInstance; one helper serves the whole process, so initSuccess and
     * handler are shared by all callers.
     */
    private static AppLogHelper instance;
    /**
     * Written on the main thread inside initOcean after AppLog.init returns; read by init to skip
     * repeated setup and by both report methods as their gate.
     */
    private boolean initSuccess = false;
    /**
     * Null until init runs; each init call that gets past the initSuccess check replaces it with a
     * new main-looper handler.
     */
    private Handler handler;

    private AppLogHelper() {
    }

    /**
     * Checks again inside the class lock so two threads racing on the first call do not both
     * construct a helper.
     */
    public static AppLogHelper getInstance() {
        if (instance == null) {
            synchronized (AppLogHelper.class) {
                if (instance == null) {
                    instance = new AppLogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Builds an InitConfig from appId and channel, applies three settings, then passes it with the
     * context to the static AppLog.init. A null or empty appId returns before any reflection and
     * leaves initSuccess false. Class.forName and the getDeclared lookups throw rather than return
     * null when something is absent, so a missing class, constructor or method ends in the catch
     * at the bottom with initSuccess still false.
     */
    private void initOcean(Context context, String appId, String channel) {
        if (TextUtils.isEmpty(appId)) {
            Log.w("OceanReflectUtil", "initOcean: appId is null");
            return;
        }
        try {
            //反射获取AppLog的Class和Method
            Class initConfigClass = Class.forName("com.bytedance.applog.InitConfig");
            if (initConfigClass == null) {
                Log.w("OceanReflectUtil", "initOcean: initConfigClass is null");
                return;
            }
            // Looks up the (String, String) constructor; newInstance receives appId first, then
            // channel, which may be null or empty because only appId is checked.
            Constructor initConfigConstructor = initConfigClass.getDeclaredConstructor(String.class, String.class);
            if (initConfigConstructor == null) {
                Log.w("OceanReflectUtil", "initOcean: constructor is null");
                return;
            }

            Object initConfigObject = initConfigConstructor.newInstance(appId, channel);
            if (initConfigObject == null) {
                Log.w("OceanReflectUtil", "initOcean: initConfigObject is null");
                return;
            }
            // The same config object gets setUriConfig(0), setEnablePlay(true) and
            // setAutoStart(true) in that order; if any setter is not declared,
            // NoSuchMethodException skips AppLog.init entirely.
            Method setUriConfigMethod = initConfigClass.getDeclaredMethod("setUriConfig", int.class);
            if (setUriConfigMethod == null) {
                Log.w("OceanReflectUtil", "initOcean: setUriConfigMethod is null");
            } else {
                setUriConfigMethod.invoke(initConfigObject, 0);
            }
            Method setEnablePlayMethod = initConfigClass.getDeclaredMethod("setEnablePlay", boolean.class);
            if (setEnablePlayMethod == null) {
                Log.w("OceanReflectUtil", "initOcean: setEnablePlayMethod is null");
            } else {
                setEnablePlayMethod.invoke(initConfigObject, true);
            }
            Method setAutoStartMethod = initConfigClass.getDeclaredMethod("setAutoStart", boolean.class);
            if (setAutoStartMethod == null) {
                Log.w("OceanReflectUtil", "initOcean: setAutoStartMethod is null");
            } else {
                setAutoStartMethod.invoke(initConfigObject, true);
            }
            Class appLogClass = Class.forName("com.bytedance.applog.AppLog");
            if (appLogClass == null) {
                Log.w("OceanReflectUtil", "initOcean: appLogClass is null");
                return;
            }
            // init is looked up by its exact parameter types (Context, InitConfig) and invoked
            // statically, hence the null receiver.
            Method initOceanMethod = appLogClass.getDeclaredMethod("init", Context.class, initConfigClass);
            if (initOceanMethod == null) {
                Log.w("OceanReflectUtil", "initOcean: initMethod is null");
                return;
            }
            //调用AppLog的init方法
            initOceanMethod.invoke(null, context, initConfigObject);
            // Reached only when init returned normally; an exception thrown inside init arrives
            // wrapped in InvocationTargetException and is logged by the catch instead.
            initSuccess = true;
        } catch (Exception e) {
            Log.w("OceanReflectUtil", "initOcean: " + e.toString());
        }
    }

    /**
     * Reads the app id and channel from RemoteConfig when the posted runnable runs on the main
     * thread, not when init was called.
     */
    private void initOceanWithAppInfo(Context context) {
        initOcean(context, RemoteConfig.getInstance().getOceanAppId(), RemoteConfig.getInstance().getOceanChannel());
    }

    /**
     * Calls reportResume, which posts again, so the resume report runs one main-loop pass after
     * the 3000 ms delay fires.
     */
    private void scheduleResume(final Context context) {
        reportResume(context);
    }

    /**
     * Both runnables go to the same main-looper handler, and the immediate one is queued first, so
     * setup has finished or failed before the delayed resume report checks initSuccess. Because
     * initSuccess changes only inside the posted runnable, a second init call made before it runs
     * passes the check and posts setup again.
     */
    public void init(Context context) {
        if (initSuccess) {
            Log.d("OceanReflectUtil", "init: already init");
            return;
        }
        if (context == null) return;
        Log.d("OceanReflectUtil", "init");
        //获取主线程Handler
        handler = new Handler(Looper.getMainLooper());
        //在主线程执行初始化OceanEngine
        Runnable initOceanRunnable = new Runnable() {
            @Override
            public void run() {
                initOceanWithAppInfo(context);
            }
        };
        handler.post(initOceanRunnable);
        //SDK初始化后延迟三秒上报onResume事件
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If setup failed, reportResume only logs that initSuccess is false.
                scheduleResume(context);
            }
        }, 3000);
    }

    /**
     * Passes its eight arguments, in order, to the static GameReportHelper.onEventPurchase(String,
     * String, String, int, String, String, boolean, int) on the main thread. Nothing is reported
     * before init has succeeded, and the caller learns nothing about failures.
     */
    public void reportPurchase(final String currencyType, final String seller, final String category,
                               final int number, final String transactionId, final String paymentInfo,
                               final boolean isSuccess, final int price) {
        if (!initSuccess) {
            Log.w("OceanReflectUtil", "onEventPurchase: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w("OceanReflectUtil", "onEventPurchase: handler is null");
            return;
        }
        //在主线程执行事件上报
        Runnable onEventPurchaseRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //反射获取GameReportHelper的Class和Method
                    Class gameReportHelperClass = Class.forName("com.bytedance.applog.GameReportHelper");
                    if (gameReportHelperClass == null) {
                        Log.w("OceanReflectUtil", "onEventPurchase: gameReportHelperClass is null");
                        return;
                    }
                    // The parameter types must match the declared method exactly; any difference
                    // throws NoSuchMethodException, which the catch only prints.
                    Method purchaseMethod = gameReportHelperClass.getDeclaredMethod("onEventPurchase", String.class,
                                    String.class, String.class, int.class, String.class, String.class, boolean.class, int.class);
                    if (purchaseMethod == null) {
                        Log.w("OceanReflectUtil", "onEventPurchase: purchaseMethod is null");
                        return;
                    }
                    //调用GameReportHelper的onEventPurchase方法
                    purchaseMethod.invoke(null, currencyType, seller, category, number,
                            transactionId, paymentInfo, isSuccess, price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(onEventPurchaseRunnable);
    }

    /**
     * Calls the static AppLog.onResume(Context) on the main thread with the given context, behind
     * the same initSuccess and handler gates as reportPurchase.
     */
    public void reportResume(final Context context) {
        if (!initSuccess) {
            Log.w("OceanReflectUtil", "onResume: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w("OceanReflectUtil", "onResume: handler is null");
            return;
        }
        Runnable onResumeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Class appLogClass = Class.forName("com.bytedance.applog.AppLog");
                    if (appLogClass == null) {
                        Log.w("OceanReflectUtil", "onResume: appLogClass is null");
                        return;
                    }
                    // getMethod finds only public methods but includes inherited ones, unlike the
                    // getDeclaredMethod lookups elsewhere in this class.
                    Method onResumeMethod = appLogClass.getMethod("onResume", Context.class);
                    if (onResumeMethod == null) {
                        Log.w("OceanReflectUtil", "onResume: onResumeMethod is null");
                        return;
                    }
                    //在主线程执行OnResume事件的上报
                    onResumeMethod.invoke(null, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(onResumeRunnable);
    }
}
