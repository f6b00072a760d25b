/*
 * Exposes a captcha to JavaScript as the native module "GeeTestModule". initCaptchaManager builds
 * the shared utils object and config bean from an options map. startCaptcha and verify then attach
 * a listener carrying the caller's promise and call g() on the UI thread. The three dialog methods
 * and the bridge-teardown hook act on the same utils instance. initCaptchaManager must run before
 * startCaptcha or verify, because both dereference these fields without a null check.
 */
package com.fenredor.gamemgr.nativemodule.geetest;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

import org.json.JSONObject;

public class GeeTestModule extends ReactContextBaseJavaModule {

    public static final String TAG = "GeeTestModule";
    /**
     * These stay null until initCaptchaManager runs, and teardown sets the utils field back to
     * null.
     */
    private e.h.a.d_2 gt3GeetestUtils;
    private e.h.a.b_2 gt3ConfigBean;

    // 可选，显示方式，默认为1
    private int mPattern = 1;
    // 可选，是否可以点击外部进行取消，默认不可取消
    private boolean mCancelable = false;
    // 可选，语言，默认为null
    private String mLanguage = null;
    // 可选, 超时时间，默认10秒
    private int mTimeout = 10000;

    // API1 地址，通过 initCaptchaManager 的 captureUrl 设置
    private String mCaptchaURL = "";
    // 二次验证地址，通过 initCaptchaManager 的 validateUrl 设置
    private String mValidateURL = "";


    public GeeTestModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.i(TAG, "GeeTestModule constructor");
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        Log.i(TAG, "GeeTestModule onCatalystInstanceDestroy");
        // Nulling the field here makes the dialog runnables below skip their work after teardown.
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.a();
            gt3GeetestUtils = null;
        }
    }

    @ReactMethod
    public void initCaptchaManager(ReadableMap configMap) {
        gt3GeetestUtils = new e.h.a.d_2(getCurrentActivity());
        // Options are member fields, so a key missing from a later call keeps the earlier value.
        // For example, if the first call passes timeout 5000 and the second omits it, the timeout
        // stays 5000, not 10000.
        if (configMap != null) {
            if (configMap.hasKey("pattern")) {
                mPattern = configMap.getInt("pattern");
            }
            if (configMap.hasKey("cancelable")) {
                mCancelable = configMap.getBoolean("cancelable");
            }
            // Empty strings are ignored in the same way, so an empty language or URL never clears
            // an earlier value.
            if (configMap.hasKey("language") && !TextUtils.isEmpty(configMap.getString("language"))) {
                mLanguage = configMap.getString("language");
            }
            if (configMap.hasKey("timeout")) {
                mTimeout = configMap.getInt("timeout");
            }
            if (configMap.hasKey("captureUrl") && !TextUtils.isEmpty(configMap.getString("captureUrl"))) {
                mCaptchaURL = configMap.getString("captureUrl");
            }
            if (configMap.hasKey("validateUrl") && !TextUtils.isEmpty(configMap.getString("validateUrl"))) {
                mValidateURL = configMap.getString("validateUrl");
            }
        }
        gt3ConfigBean = new e.h.a.b_2();
        gt3ConfigBean.q(mPattern);
        gt3ConfigBean.n(mCancelable);
        gt3ConfigBean.o(mLanguage);
        // The single timeout value goes to both r() and s().
        gt3ConfigBean.r(mTimeout);
        gt3ConfigBean.s(mTimeout);
    }

    /**
     * 二次验证Dialogs
     */
    @ReactMethod
    public void showSuccessDialog() {
        // The work is posted to the UI thread, and the null check covers a call that arrives after
        // teardown.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gt3GeetestUtils != null) {
                    try {
                        gt3GeetestUtils.f();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @ReactMethod
    public void showFailedDialog() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gt3GeetestUtils != null) {
                    try {
                        gt3GeetestUtils.e();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @ReactMethod
    public void dismissDialog() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gt3GeetestUtils != null) {
                    try {
                        gt3GeetestUtils.b();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @ReactMethod
    public void startCaptcha(Promise promise) {
        // The listener captures this promise and the URLs as they are now, and it replaces any
        // listener set on the shared bean before.
        gt3ConfigBean.p(new CaptchaListener(gt3GeetestUtils, gt3ConfigBean, mCaptchaURL, mValidateURL, promise));
        // The bean is handed to d() before g() is queued on the UI thread.
        gt3GeetestUtils.d(gt3ConfigBean);
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    gt3GeetestUtils.g();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 二次验证
     */
    @ReactMethod
    public void verify(ReadableMap dataMap, Promise promise) {
        // If dataMap is null, the method returns without resolving or rejecting the promise.
        VerifyListener verifyListener = new VerifyListener(gt3GeetestUtils, promise);
        JSONObject jsonObject;
        if (dataMap == null)
            return;
        try {
            HashMap<String, Object> map = dataMap.toHashMap();
            if (map == null) return;
            // The map becomes JSON and goes through m(), the setter that CaptchaRequestTask feeds
            // with the API1 response.
            jsonObject = new JSONObject(map);
            gt3ConfigBean.m(jsonObject);
            gt3ConfigBean.p(verifyListener);
            gt3GeetestUtils.d(gt3ConfigBean);
        } catch (Exception e) {
            // If conversion or setup throws, the promise is rejected and g() is never queued.
            promise.reject(e);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    gt3GeetestUtils.g();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
