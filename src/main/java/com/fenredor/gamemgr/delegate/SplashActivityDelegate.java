/*
 * Drives a React Native screen for a host activity while a splash layout covers it. On creation it
 * builds a ReactDelegate whose root view comes from the overridable createRootView and loads the
 * main component. It then sets a FrameLayout as the activity's content, holding the React root
 * view with the splash view stacked above it. Lifecycle, key, intent and focus calls are forwarded
 * to the delegate or the React instance manager. A permission result is parked as a callback until
 * the next onResume delivers it to the pending listener.
 */
package com.fenredor.gamemgr.delegate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.PermissionListener;
import com.fenredor.gamemgr.R;

public class SplashActivityDelegate {
  private final String mainComponentName;
  private final Activity activity;
  /**
   * Created in loadApp; holds the React root view at index 0 and the splash view at index 1.
   */
  private ViewGroup rootContainer;
  private ReactDelegate reactDelegate;
  private PermissionListener pendingPermissionListener;
  /**
   * Set by onPermissionsResultCallback and consumed once by onResume, so a result is only
   * delivered while the host is resumed.
   */
  private Callback permissionCallback;
  private View splashView;

  public SplashActivityDelegate(SplashHostActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  /**
   * Override this method to add custom {@link ReactRootView}s.
   */
  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected Context getContext() {
    e.g.l.a.a_2.c(activity);
    return activity;
  }

  /**
   * Returns the launch options passed to the {@link ReactDelegate}; {@code null} by default.
   */
  protected Bundle getLaunchOptions() {
    return null;
  }

  /**
   * Returns the name of the main component that is loaded.
   */
  public String getMainComponentName() {
    return mainComponentName;
  }

  protected Activity getActivity() {
    return (Activity) getContext();
  }

  protected ReactNativeHost getReactNativeHost() {
    // Requires the application to implement ReactApplication; the cast fails otherwise.
    return ((ReactApplication) getActivity().getApplication()).getReactNativeHost();
  }

  protected void hideSplashView() {
    if (rootContainer != null && splashView != null) {
      // The splash is the second child, so a positive index means it is still attached above the
      // React view; after removal the field is cleared and later calls skip this block.
      if (rootContainer.indexOfChild(splashView) > 0) {
        rootContainer.removeView(splashView);
        splashView = null;
      }
      Log.d("ReactActivityDelegate", "hideSplashView: ");
    }
  }

  protected void loadApp(String appKey) {
    // loadApp must run before getReactRootView is read below, since that is where the delegate
    // creates and starts the root view.
    reactDelegate.loadApp(appKey);
    rootContainer = new FrameLayout(getContext());
    splashView = LayoutInflater.from(getContext()).inflate(R.layout.splash, null);
    rootContainer.addView(reactDelegate.getReactRootView());
    // Added last with match-parent size so it covers the React view until hideSplashView removes
    // it.
    rootContainer.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    getActivity().setContentView(rootContainer);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    reactDelegate.onActivityResult(requestCode, resultCode, data, true);
  }

  public boolean isReactBackHandled() {
    return reactDelegate.onBackPressed();
  }

  protected void onCreate(Bundle savedInstanceState) {
    String mainComponentName = getMainComponentName();
    // The anonymous subclass routes root view creation back to this delegate, so a subclass
    // override of createRootView takes effect.
    this.reactDelegate = new ReactDelegate(this.getActivity(), this.getReactNativeHost(), mainComponentName, this.getLaunchOptions()) {
      @Override
      protected ReactRootView createRootView() {
        return SplashActivityDelegate.this.createRootView();
      }
    };
    if (this.mainComponentName != null) {
      this.loadApp(mainComponentName);
    }
  }

  protected void onDestroy() {
    this.reactDelegate.onHostDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The fast-forward key is only acted on when a React instance exists and developer support is on.
    if (getReactNativeHost().hasInstance() && getReactNativeHost().getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
      event.startTracking();
      return true;
    }
    return false;
  }

  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    if (getReactNativeHost().hasInstance() && getReactNativeHost().getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
      this.getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
      return true;
    }
    return false;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return this.reactDelegate.shouldShowDevMenuOrReload(keyCode, event);
  }

  public boolean onNewIntent(Intent intent) {
    if (getReactNativeHost().hasInstance()) {
      this.getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
      return true;
    } else {
      return false;
    }
  }

  protected void onPause() {
    this.reactDelegate.onHostPause();
  }

  public void onPermissionsResultCallback(int requestCode, String[] permissions, int[] grantResults) {
    this.permissionCallback = new Callback() {
      @Override
      public void invoke(Object... args) {
        // The listener is dropped only when it reports the result as handled; otherwise it stays
        // pending for a later result.
        if (SplashActivityDelegate.this.pendingPermissionListener != null && SplashActivityDelegate.this.pendingPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
          SplashActivityDelegate.this.pendingPermissionListener = null;
        }

      }
    };
  }

  protected void onResume() {
    this.reactDelegate.onHostResume();
    if (this.permissionCallback != null) {
      this.permissionCallback.invoke();
      this.permissionCallback = null;
    }

  }

  public void onWindowFocusChanged(boolean hasFocus) {
    if (getReactNativeHost().hasInstance()) {
      this.getReactNativeHost().getReactInstanceManager().onWindowFocusChange(hasFocus);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    // Only one listener is held; a new request replaces any listener still waiting for a result.
    this.pendingPermissionListener = listener;
    this.getActivity().requestPermissions(permissions, requestCode);
  }
}
