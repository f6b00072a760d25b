/*
 * Posts the second-round captcha data to the validate URL off the main thread. The JSON "status"
 * field then decides whether f() or e() is called on the shared utils object.
 */
package com.fenredor.gamemgr.nativemodule.geetest;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class ValidateRequestTask extends AsyncTask<String, Void, String> {
    private e.h.a.d_2 geetestUtils;
    private String url = null;


    public ValidateRequestTask(String url, e.h.a.d_2 geetestUtils) {
        this.url = url;
        this.geetestUtils = geetestUtils;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        // A null or empty payload skips the POST, and the resulting null leads to the failure
        // branch.
        if (!TextUtils.isEmpty(params[0])) {
            result = HttpUtils.httpPost(url, params[0]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("RequestAPI1", "RequestAPI2-->onPostExecute: " + result);
        // Example: {"status":"success"} calls f(). {"status":"fail"} calls e(). A body without
        // "status" makes getString throw, so the catch also calls e().
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                if ("success".equals(status)) {
                    geetestUtils.f();
                } else {
                    geetestUtils.e();
                }
            } catch (Exception e) {
                geetestUtils.e();
                e.printStackTrace();
            }
        } else {
            geetestUtils.e();
        }
    }
}
