// Stand-in for React Native's ReactInstanceManager: builds the ReactApplicationContext with every
// package's modules and view managers, and passes the activity's lifecycle on to the context.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        reactContext.initializeWithInstance(new CatalystInstance(reactContext, packages));
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public void onHostResume(Activity activity) {
        reactContext.onHostResume(activity);
    }

    public void onHostPause() {
        reactContext.onHostPause();
    }

    public void onHostDestroy() {
        reactContext.onHostDestroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        reactContext.onNewIntent(intent);
    }

    /**
     * Does nothing in this stub; React Native's manager passes the focus change on to the current
     * context's window-focus listeners.
     */
    public void onWindowFocusChange(boolean hasFocus) {
    }

    public void showDevOptionsDialog() {
    }
}
