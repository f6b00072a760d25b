/*
 * Fetches captchaUrl off the main thread, parses the body as JSON, and hands it to the shared
 * config bean before calling c() on the shared utils object.
 */
package com.fenredor.gamemgr.nativemodule.geetest;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class CaptchaRequestTask extends AsyncTask<Void, Void, JSONObject> {
    private e.h.a.d_2 geetestUtils;
    private e.h.a.b_2 configBean;
    private String url = null;


    public CaptchaRequestTask(String url, e.h.a.d_2 geetestUtils, e.h.a.b_2 configBean) {
        this.url = url;
        this.geetestUtils = geetestUtils;
        this.configBean = configBean;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        String response = HttpUtils.httpGet(url);
        Log.e("RequestAPI1", "doInBackground: " + response);
        JSONObject jsonObject = null;
        try {
            // A null body from httpGet or a body that is not JSON throws here and is caught, so
            // the method returns null.
            jsonObject = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        Log.i("RequestAPI1", "RequestAPI1-->onPostExecute: " + result);


        // This runs on the main thread and passes the result through even when it is null.
        configBean.m(result);
        geetestUtils.c();
    }
}
