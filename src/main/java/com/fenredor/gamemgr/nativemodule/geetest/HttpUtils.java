/*
 * Provides blocking GET and POST helpers over one shared OkHttp client. Each returns the response
 * body as a string, or null on an I/O failure. Callers run them from AsyncTask background threads.
 */
package com.fenredor.gamemgr.nativemodule.geetest;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    /**
     * A single static client is shared by every call, so its connection pool is reused.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static String httpGet(String url) {
        client.followRedirects();
        client.followSslRedirects();
        Request request = new Request.Builder().url(url).build();

        try {
            // execute() blocks the calling thread, so this must not be called on the Android main
            // thread.
            Response response = client.newCall(request).execute();
            // The body is returned whatever the HTTP status is, so an error page reaches the
            // caller as ordinary text.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String httpPost(String url, String data) {
        client.followRedirects();
        client.followSslRedirects();
        MediaType mediaType = MediaType.parse("application/json");
        // The data string is sent as is with a JSON content type.
        RequestBody body = RequestBody.create(mediaType, data);
        Request request = new Request.Builder().post(body).url(url).build();

        try {
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the caller gets null, and ValidateRequestTask treats null as a
        // failure.
        return null;
    }

}
