/*
 * Requests the device OAID from the MdidSdkHelper library through reflection and reports it
 * asynchronously. requestOaid posts the InitSdk call to the main thread, passing a dynamic proxy
 * for IIdentifierListener. When the library calls OnSupport, the proxy fetches the id, and
 * notifyResult stores it in the static oaid and calls onResult. Immediate failures go to onError
 * with a numeric code. A watchdog posted 14 s later reports onError(2000001) if done is still
 * false. done, callback and oaid are shared by all requests on the single instance.
 */
package device.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 通过反射调用MdidSdkHelper获取OAID
 */
public class OaidHelper {
    /**
     * notifyResult reaches the helper through this field, so the proxy callback relies on
     * requestOaid having run on the instance created here.
     */
    public static OaidHelper instance;
    /**
     * Cleared when a request starts its lookups and set by the immediate errors and by
     * notifyResult; the watchdog reports only while it is false.
     */
    private boolean done;
    /**
     * Replaced by each withCallback call, so a late result from an earlier request goes to the
     * newest callback.
     */
    private OaidCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last scheduled timeout, kept so the next request can cancel it.
     */
    private Runnable watchdog;
    /**
     * The last id delivered: an empty string when the device reports no support, null before any
     * result.
     */
    public static String oaid;

    private OaidHelper() {
    }

    public static OaidHelper getInstance() {
        if (instance == null) {
            synchronized (OaidHelper.class) {
                if (instance == null) {
                    instance = new OaidHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the shared callback and returns the same singleton for chaining.
     */
    public static OaidHelper withCallback(OaidCallback callback) {
        OaidHelper helper = getInstance();
        helper.callback = callback;
        return helper;
    }

    /**
     * Setting done here keeps the pending watchdog from also reporting an error for this request.
     */
    private static void notifyResult(boolean result, String oaid) {
        OaidHelper.oaid = oaid;
        instance.done = true;
        if (instance.callback != null) {
            instance.callback.onResult(result, oaid);
        }
    }

    /**
     * If the listener answers after the 14 s watchdog has fired, onError(2000001) is followed by
     * onResult for the same request.
     */
    public interface OaidCallback {
        void onResult(boolean result, String oaid);

        void onError(int code);
    }

    public void requestOaid(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The parameter is already typed Context, so this catches only null; a null
                    // context ends with onError(2000004).
                    if (!(context instanceof Context)) {
                        done = true;
                        callback.onError(2000004);
                        return;
                    }
                    // Reset before the lookups so this request's watchdog waits for an outcome.
                    done = false;
                    //通过反射获取 IIdentifierListener 接口类对象
                    Class identifierListenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                    if (identifierListenerClass == null) {
                        done = true;
                        callback.onError(2000002);
                        return;
                    }
                    //声明IIdentifierListener接口的实现类对象
                    OaidInvocationHandler invocationHandler = new OaidInvocationHandler();
                    //创建IIdentifierListener接口的实现类对象
                    Object identifierListener = Proxy.newProxyInstance(context.getClassLoader(),
                            new Class<?>[]{identifierListenerClass}, invocationHandler);
                    //获取MdidSdkHelper的Class
                    Class mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
                    if (mdidSdkHelperClass == null) {
                        done = true;
                        callback.onError(2000002);
                        return;
                    }
                    //获取InitSdk方法对象
                    Method initSdkMethod = mdidSdkHelperClass.getDeclaredMethod("InitSdk", Context.class, boolean.class, identifierListenerClass);
                    if (initSdkMethod == null) {
                        done = true;
                        callback.onError(2000002);
                        return;
                    }
                    //调用InitSdk方法获取信息
                    Object result = initSdkMethod.invoke(mdidSdkHelperClass, context, true, identifierListener);
                    Log.d("MSAReflectUtil", "InitSdk invoke result = " + result);
                    // A null return from InitSdk ends the request with onError(2000005).
                    if (result == null) {
                        done = true;
                        if (callback != null) {
                            callback.onError(2000005);
                        }
                        return;
                    }
                    // Unboxing assumes an Integer; any other type throws ClassCastException, which
                    // the last catch only prints, leaving done false so the watchdog fires.
                    int errCode = (int) result;
                    //错误码为以下值时直接回调错误
                    boolean isErr = false;
                    // Only these four codes end the request at once, with the code itself as the
                    // error; any other code leaves done false and waits for OnSupport or the
                    // watchdog.
                    if (errCode == 1008612) {
                        isErr = true;
                    } else if (errCode == 1008613) {
                        isErr = true;
                    } else if (errCode == 1008611) {
                        isErr = true;
                    } else if (errCode == 1008615) {
                        isErr = true;
                    }
                    if (isErr) {
                        done = true;
                        if (callback != null) {
                            callback.onError(errCode);
                        }
                    }

                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    // The SDK is not in the app, reported as a missing class or method above.
                    done = true;
                    if (callback != null) {
                        callback.onError(2000002);
                    }
                } catch (Exception e) {
                    // Other failures, including an exception thrown inside InitSdk, are only
                    // printed; done stays false and the watchdog reports 2000001 after 14 s.
                    e.printStackTrace();
                }
            }
        };
        // Posting to the main looper makes the reflection run there even when requestOaid is
        // called from another thread.
        handler.post(runnable);
        Runnable errorHandleTask = new Runnable() {
            @Override
            public void run() {
                // Reads done when the timeout fires, so any outcome delivered within 14 s
                // suppresses this error.
                if (!done) {
                    if (callback != null && !done) {
                        callback.onError(2000001);
                    }
                }
            }
        };
        // Each call replaces the earlier watchdog, which would see the new request's done flag.
        handler.removeCallbacks(watchdog);
        watchdog = errorHandleTask;
        // 14 * 1000 = 14000 ms, counted from this call rather than from when the posted request
        // runs.
        handler.postDelayed(errorHandleTask, 14 * 1000);
    }

    /**
     * 回调函数
     */
    static class OaidInvocationHandler implements InvocationHandler {
        /**
         * Handles only OnSupport, whose first argument is the support flag and whose second is the
         * IdSupplier; every other listener method returns null. Any exception here is dropped,
         * leaving the watchdog's error as the only report.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                if ("OnSupport".equals(method.getName())) {
                    boolean supported = (boolean) args[0];
                    if (supported) {
                        Class idSupplierClass = null;
                        try {
                            //通过反射获取 IdSupplier 接口的Class
                            idSupplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        // getOAID is invoked on the second argument. If IdSupplier is missing or
                        // fewer than two arguments arrive, nothing is reported and done stays
                        // false until the watchdog fires.
                        if (idSupplierClass != null) {
                            //通过反射 获取获取OAID的方法
                            Method getOAID = idSupplierClass.getDeclaredMethod("getOAID");
                            //调用getOAID方法获取OAID
                            if (args.length > 1) {
                                OaidHelper.oaid = (String) getOAID.invoke(args[1]);
                                Log.i("MSAReflectUtil", "oaid = " + OaidHelper.oaid);
                                notifyResult(true, oaid);
                            }
                        }
                    } else {
                        // An unsupported device gives onResult(false, "") and sets oaid to "".
                        notifyResult(false, "");
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }
}
