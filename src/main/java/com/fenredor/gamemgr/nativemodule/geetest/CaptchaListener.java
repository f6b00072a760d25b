/*
 * Connects a callback base class to a React Native promise for the first captcha round. Its e()
 * callback starts a CaptchaRequestTask against captchaUrl, and its h() callback posts the returned
 * data to validateUrl through a ValidateRequestTask. a(), d() and f() settle the promise with the
 * result, with null or with a rejection. The utils object and config bean come from the module,
 * and GeeTestModule builds one listener for each startCaptcha call.
 */
package com.fenredor.gamemgr.nativemodule.geetest;

import android.util.Log;

import com.facebook.react.bridge.Promise;

public class CaptchaListener extends e.h.a.e_2 {
    private e.h.a.d_2 geetestUtils;
    private e.h.a.b_2 configBean;
    private Promise promise;

    private String captchaUrl = null;
    private String validateUrl = null;

    public CaptchaListener(e.h.a.d_2 geetestUtils, e.h.a.b_2 configBean, String captchaUrl, String validateUrl, Promise promise) {
        this.geetestUtils = geetestUtils;
        this.configBean = configBean;
        this.captchaUrl = captchaUrl;
        this.validateUrl = validateUrl;
        this.promise = promise;
    }

    // 弹出验证框时回调
    @Override
    public void g(String s) {
        Log.e("GTListener", "GT3BaseListener-->onDialogReady-->" + s);
    }

    // 验证成功的回调
    @Override
    public void a(String result) {
        Log.e("GTListener", "GT3BaseListener-->onSuccess-->" + result);
        // Settles the promise; otherwise the failure path or a close does.
        promise.resolve(result);
    }

    // 验证成功后的二次验证数据
    @Override
    public void h(String result) {
        Log.e("GTListener", "GT3BaseListener-->onDialogResult-->" + result);
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        ValidateRequestTask task = new ValidateRequestTask(validateUrl, geetestUtils);
        task.execute(result);
    }

    // 统计信息
    @Override
    public void b(String result) {
        Log.e("GTListener", "GT3BaseListener-->onStatistics-->" + result);
    }

    // 验证码被关闭的回调
    @Override
    public void d(int num) {
        Log.e("GTListener", "GT3BaseListener-->onClosed-->" + num);
        // Closing before a success resolves null; after one, the promise is already settled.
        promise.resolve(null);
    }

    // 验证失败的回调
    @Override
    public void f(e.h.a.c_2 error) {
        Log.e("GTListener", "GT3BaseListener-->onFailed-->" + error.toString());
        // The rejection message repeats the logged text, so the JavaScript side sees the same
        // error string as logcat.
        promise.reject(new Throwable("GT3BaseListener-->onFailed-->" + error.toString()));
    }

    /**
     * The int callback is deliberately ignored.
     */
    @Override
    public void c(int num) {
    }

    // 执行 API1 请求
    @Override
    public void e() {
        // Both tasks share geetestUtils and configBean with this listener, so the API1 response
        // lands in the same config bean.
        CaptchaRequestTask task = new CaptchaRequestTask(captchaUrl, geetestUtils, configBean);
        task.execute();
    }

}
