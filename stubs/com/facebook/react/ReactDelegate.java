// Stand-in for React Native's ReactDelegate: creates the root view and passes the activity's
// lifecycle and results to the host's ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class ReactDelegate {
    private final Activity activity;
    private final ReactNativeHost reactNativeHost;
    private final Bundle launchOptions;
    private ReactRootView reactRootView;

    public ReactDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions) {
        this.activity = activity;
        this.reactNativeHost = reactNativeHost;
        this.launchOptions = launchOptions;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    public void loadApp(String appKey) {
        reactRootView = createRootView();
        reactRootView.startReactApplication(reactNativeHost.getReactInstanceManager(), appKey, launchOptions);
    }

    public ReactRootView getReactRootView() {
        return reactRootView;
    }

    public void onHostResume() {
        reactNativeHost.getReactInstanceManager().onHostResume(activity);
    }

    public void onHostPause() {
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.getReactInstanceManager().onHostPause();
        }
    }

    public void onHostDestroy() {
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.getReactInstanceManager().onHostDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean shouldForwardToReactInstance) {
        if (reactNativeHost.hasInstance() && shouldForwardToReactInstance) {
            reactNativeHost.getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * This stub always returns false. React Native's delegate, when the host has an instance,
     * forwards the back press to the ReactInstanceManager and returns true.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean shouldShowDevMenuOrReload(int keyCode, KeyEvent event) {
        return false;
    }
}
