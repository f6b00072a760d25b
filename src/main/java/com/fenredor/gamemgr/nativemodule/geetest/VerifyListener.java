/*
 * Listens to the captcha run started by GeeTestModule.verify, which already holds its API1 data.
 * e() calls c() directly instead of fetching. The second-round data from h() resolves the promise
 * and is followed by b(), and a close resolves the promise with null. A failure is only logged, so
 * the promise is settled only by h() or d().
 */
package com.fenredor.gamemgr.nativemodule.geetest;

import android.util.Log;

import com.facebook.react.bridge.Promise;

public class VerifyListener extends e.h.a.e_2 {
    private e.h.a.d_2 geetestUtils;
    private Promise promise;

    public VerifyListener(e.h.a.d_2 geetestUtils, Promise promise) {
        this.geetestUtils = geetestUtils;
        this.promise = promise;
    }

    //弹出验证框时回调
    @Override
    public void g(String s) {
        Log.e("VerifyListener", "GT3BaseListener-->onDialogReady-->" + s);
    }

    //验证成功的回调
    @Override
    public void a(String result) {
        Log.e("VerifyListener", "GT3BaseListener-->onSuccess-->" + result);
        // A success only calls b() and does not touch the promise.
        geetestUtils.b();
    }

    //验证成功后的二次验证数据
    @Override
    public void h(String result) {
        Log.e("VerifyListener", "GT3BaseListener-->onDialogResult-->" + result);
        // The promise is resolved with the raw result string before b() is called.
        if (promise != null) {
            promise.resolve(result);
            geetestUtils.b();
        }
    }

    //统计信息
    @Override
    public void b(String result) {
        Log.e("VerifyListener", "GT3BaseListener-->onStatistics-->" + result);
    }

    //验证码被关闭的回调
    @Override
    public void d(int num) {
        Log.e("VerifyListener", "GT3BaseListener-->onClosed-->" + num);
        // Closing resolves null, so the JavaScript side cannot tell a cancel from a missing
        // result.
        if (promise != null) {
            promise.resolve(null);
        }
    }

    //验证失败的回调
    @Override
    public void f(e.h.a.c_2 error) {
        // The promise is not settled here.
        Log.e("VerifyListener", "GT3BaseListener-->onFailed-->" + error.toString());
    }

    @Override
    public void c(int num) {
    }

    @Override
    public void e() {
        // No API1 request is made here, because verify has already put the data into the config
        // bean.
        geetestUtils.c();
    }
}
