package com.fenredor.gamemgr.nativemodule.lock.network;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.HttpUtil;

/**
 * Sends one request on a worker thread and answers on the main thread.
 */
public class HttpSender {
    private static final int TIMEOUT_MS = 15 * 1000;

    /**
     * post sends the request as a POST with an empty body (its parameters are in the url), else a
     * GET.
     */
    public static void send(final String url, final boolean post, final ResponseCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if (post) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.getOutputStream().close();
                    }
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        body = HttpUtil.readBody(in);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    code = -1;
                }
                final int responseCode = code;
                final String responseBody = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(responseCode, responseBody);
                    }
                });
            }
        }, "HttpSender").start();
    }
}
