/*
 * Registers the double picker with React Native. The package contributes no native modules and a
 * single view manager, ReactDoublePickerManager, built with the application context it is given.
 */
package com.fenredor.gamemgr.nativemanager.picker;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DoublePickerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh mutable empty list, because this package adds no bridge modules.
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new ReactDoublePickerManager(reactContext)
        );
    }
}
