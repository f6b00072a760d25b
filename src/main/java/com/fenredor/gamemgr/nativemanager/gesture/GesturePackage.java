/*
 * Registers the pattern lock view manager with React Native; the package adds no native modules,
 * only this one view manager.
 */
package com.fenredor.gamemgr.nativemanager.gesture;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GesturePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    List<ViewManager> modules = new ArrayList<>();
    // Each call builds a new manager bound to the given application context.
    modules.add(new GestureLockViewManager(reactContext));
    return modules;
  }
}
