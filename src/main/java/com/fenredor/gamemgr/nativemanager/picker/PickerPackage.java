/*
 * Registers the single-column picker with React Native, supplying no native modules and one view
 * manager, ReactPickerManager, which receives the application context.
 */
package com.fenredor.gamemgr.nativemanager.picker;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }


    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> views = new ArrayList<>();
        // Each call makes a new manager instance, so managers are not shared between contexts.
        views.add(new ReactPickerManager(reactContext));
        return views;
    }
}
