/*
 * Gives JavaScript one promise-based method that lets the user pick an image and resolves with the
 * text of a barcode found in it. handleQRCode stores the promise and starts a picker chooser.
 * onActivityResult, registered as an activity event listener in the constructor, catches the
 * matching request code and decodes the image on a new thread. The promise field is the only state
 * linking these calls, so it always belongs to the latest request.
 */
package com.fenredor.gamemgr.nativemodule.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class QRCodeModule
extends ReactContextBaseJavaModule
implements ActivityEventListener {
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 3;
    private static final String TAG = "QRCodeModule";
    /**
     * Set by handleQRCode and settled by sendChooseImageRequest or onActivityResult; each new call
     * replaces it.
     */
    private Promise promise;
    private final ReactApplicationContext reactContext;

    public QRCodeModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.reactContext = reactApplicationContext;
        // The listener is added only when a context is given; without it onActivityResult is never
        // called.
        if (reactApplicationContext != null) {
            reactApplicationContext.addActivityEventListener(this);
        }
    }

    private void sendChooseImageRequest() {
        Activity activity = this.getCurrentActivity();
        if (activity == null) {
            Log.d(TAG, "sendChooseImageRequest: Activity error");
            this.promise.reject(new Throwable("sendChooseImageRequest: Activity error"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // resolveActivity returns null when no installed app handles ACTION_PICK for images, so
        // the promise is rejected and no intent is started.
        if (intent.resolveActivity(this.reactContext.getPackageManager()) == null) {
            Log.d(TAG, "sendChooseImageRequest: Activity error");
            this.promise.reject(new Throwable("sendChooseImageRequest: no app picks images"));
            return;
        }
        // Must match the requestCode checked in onActivityResult.
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_CHOOSE_IMAGE);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void handleQRCode(Promise promise) {
        this.promise = promise;
        this.sendChooseImageRequest();
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        Log.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Results for other request codes are left to the other listeners on the same context.
        if (requestCode != REQUEST_CODE_CHOOSE_IMAGE) {
            return;
        }
        // A cancelled pick resolves with null, as an image without a code.
        if (resultCode != Activity.RESULT_OK) {
            this.promise.resolve(null);
            return;
        }
        Log.d(TAG, "onActivityResult: " + intent.getData());
        // Loading and scanning a whole image runs on a separate thread, away from the main thread
        // where activity results arrive. The promise is resolved from there with the text or null.
        new Thread(new Runnable(){

            @Override
            public void run() {
                String result = QRCodeDecoder.decodeFromUri(QRCodeModule.this.reactContext, intent.getData());
                Log.d(TAG, "onActivityResult: result = " + result);
                QRCodeModule.this.promise.resolve(result);
            }
        }).start();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

}
