/*
 * Drives an optional ad-action tracking library entirely through reflection, so the app runs
 * whether or not that library is packaged. init creates a main-thread Handler and posts the setup,
 * which reads the action-set id and secret key from RemoteConfig, calls the library's static init,
 * sets initSuccess and logs a START_APP action. onLogin, onPurchase and action logging then post
 * their reflective calls to the same Handler. Calls made before setup succeeds are logged as
 * warnings and dropped, not queued.
 */
package device.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

import app.core.RemoteConfig;
import org.json.JSONObject;

public class GdtReflectHelper {
    private static GdtReflectHelper instance;

    private GdtReflectHelper() {
    }

    public static GdtReflectHelper getInstance() {
        if (instance == null) {
            synchronized (GdtReflectHelper.class) {
                if (instance == null) {
                    instance = new GdtReflectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Created by init on the main looper. Every reflective call runs through it, so the library is
     * only touched from the main thread.
     */
    private Handler handler;
    /**
     * Set only after the library's init returns without throwing; it gates every public call and
     * makes later init calls return early.
     */
    private boolean initSuccess = false;

    /**
     * Both credentials must be non-empty or setup stops with a warning. A missing class or init
     * method throws from forName or getDeclaredMethod and lands in the catch, so initSuccess stays
     * false and a later init call can try again.
     */
    private void initGdt(Context context, String gdtActionSetID, String secretKey) {
        if (TextUtils.isEmpty(gdtActionSetID)) {
            Log.w("GDTReflectUtil", "initGDT: gdtActionSetId is null");
            return;
        }
        if (TextUtils.isEmpty(secretKey)) {
            Log.w("GDTReflectUtil", "initGDT: gdtSecretKey is null");
            return;
        }
        try {
            Class<?> gdtActionClass = Class.forName("com.qq.gdt.action.GDTAction");
            if (gdtActionClass == null) {
                Log.w("GDTReflectUtil", "initGDT: gdtActionClass is null");
                return;
            }
            Method initMethod = gdtActionClass.getDeclaredMethod("init",
                    new Class<?>[]{Context.class, String.class, String.class});
            if (initMethod == null) {
                Log.w("GDTReflectUtil", "initGDT: initMethod is null");
                return;
            }
            initMethod.invoke(null, context, gdtActionSetID, secretKey);
            // initSuccess must be set before onAppStart, because logAction drops actions while it
            // is false; handler was already assigned by init before this task was posted.
            initSuccess = true;
            onAppStart();
        } catch (Exception e) {
            Log.w("GDTReflectUtil", "initGDT: " + e.toString());
        }
    }

    private void initGdtFromConfig(Context context) {
        String gdtActionSetId = RemoteConfig.getInstance().getGdtActionSetId();
        String gdtSecretKey = RemoteConfig.getInstance().getGdtSecretKey();
        initGdt(context, gdtActionSetId, gdtSecretKey);
    }

    private void logActionByName(String action) {
        logAction(action, null);
    }

    /**
     * Posts the call to the main thread. A null params selects the one-argument logAction
     * overload; otherwise the overload taking a JSONObject is used. Both are found with getMethod,
     * so they must be public.
     */
    private void logAction(final String action, final JSONObject params) {
        if (!initSuccess) {
            Log.w("GDTReflectUtil", "logAction: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w("GDTReflectUtil", "logAction: handler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> gdtActionClass = Class.forName("com.qq.gdt.action.GDTAction");
                    if (gdtActionClass == null) {
                        Log.w("GDTReflectUtil", "logAction: gdtActionClass is null");
                        return;
                    }
                    if (params == null) {
                        Method logActionMethod = gdtActionClass.getMethod("logAction",
                                new Class<?>[]{String.class});
                        if (logActionMethod == null) {
                            Log.w("GDTReflectUtil", "logAction: logActionMethod is null");
                            return;
                        }
                        logActionMethod.invoke(null, action);
                    } else {
                        Method logActionMethod = gdtActionClass.getMethod("logAction",
                                new Class<?>[]{String.class, JSONObject.class});
                        if (logActionMethod == null) {
                            Log.w("GDTReflectUtil", "logAction: logActionMethod is null");
                            return;
                        }
                        logActionMethod.invoke(null, action, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once after a successful setup or for a null context. The setup runs later on the
     * main thread, so initSuccess is still false right after this returns, and events sent before
     * the posted task runs are dropped.
     */
    public void init(final Context context) {
        if (initSuccess) {
            Log.d("GDTReflectUtil", "init: already init");
            return;
        }
        if (context == null) {
            return;
        }
        Log.d("GDTReflectUtil", "init");
        handler = new Handler(Looper.getMainLooper());
        handler.post(() -> initGdtFromConfig(context));
    }

    /**
     * Forwards a login result to ActionUtils.onLogin(String, boolean) on the main thread.
     * Exceptions, including a missing class or method, are printed and swallowed.
     */
    public void onLogin(final String accountId, final boolean success) {
        if (!initSuccess) {
            Log.w("GDTReflectUtil", "onLogin: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w("GDTReflectUtil", "onLogin: handler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> actionUtilsClass = Class.forName("com.qq.gdt.action.ActionUtils");
                    if (actionUtilsClass == null) {
                        Log.w("GDTReflectUtil", "onLogin: actionUtilsClass is null");
                        return;
                    }
                    Method method = actionUtilsClass.getMethod("onLogin",
                            new Class<?>[]{String.class, boolean.class});
                    if (method == null) {
                        return;
                    }
                    method.invoke(null, accountId, success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the eight purchase arguments unchanged and in order to ActionUtils.onPurchase. value
     * and num are boxed for invoke and unboxed to match the int.class entries used in the lookup.
     */
    public void onPurchase(final String transactionId, final String paymentType, final String currencyType,
                           final int value, final String contentType,
                           final String contentId, final int num, final boolean success) {
        if (!initSuccess) {
            Log.w("GDTReflectUtil", "onPurchase: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w("GDTReflectUtil", "onPurchase: handler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> actionUtilsClass = Class.forName("com.qq.gdt.action.ActionUtils");
                    if (actionUtilsClass == null) {
                        Log.w("GDTReflectUtil", "onPurchase: actionUtilsClass is null");
                        return;
                    }
                    Method method = actionUtilsClass.getMethod("onPurchase",
                            new Class<?>[]{String.class, String.class, String.class, int.class, String.class, String.class, int.class, boolean.class});
                    if (method == null) {
                        return;
                    }
                    method.invoke(null, transactionId, paymentType, currencyType, value, contentType, contentId, num, success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the START_APP action, which, like every action, is dropped until setup has succeeded.
     */
    public void onAppStart() {
        logActionByName("START_APP");
    }
}
