/*
 * Hosts the React Native screen through a splash-aware delegate and passes Android permission
 * results on to a list of listeners. The delegate it creates uses a gesture-handler-enabled root
 * view, so touch gestures reach the JavaScript layer. Each permission result goes first to the
 * superclass and then to every listener in the list, in insertion order.
 */
package com.fenredor.gamemgr;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactRootView;
import com.fenredor.gamemgr.delegate.SplashActivityDelegate;
import com.fenredor.gamemgr.delegate.SplashHostActivity;
import com.fenredor.gamemgr.permission.PermissionResultListener;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SplashHostActivity {

  private List<PermissionResultListener> permissionListeners;

  @Override
  protected String getMainComponentName() {
    // Must match the component name registered by the JavaScript bundle, since the delegate loads
    // the app by this key.
    return "game_assistant";
  }

  @Override
  protected SplashActivityDelegate createSplashActivityDelegate() {
    return new SplashActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("MainActivity", "onCreate: ");
    permissionListeners = new ArrayList<>();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults.length > 0) {
      Log.d("MainActivity", "onRequestPermissionsResult: requestCode = " + requestCode + " " + grantResults[0]);
    }
    for (PermissionResultListener permissionListener : permissionListeners) {
      permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

}
