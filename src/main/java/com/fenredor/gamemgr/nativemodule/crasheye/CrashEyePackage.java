/*
 * Registers CrashEyeModule with React Native: each createNativeModules call returns a fresh list
 * holding one new module for the given context, and the package supplies no view managers.
 */
package com.fenredor.gamemgr.nativemodule.crasheye;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashEyePackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> result = new ArrayList<>();
        // A new module per call, bound to the context passed in.
        result.add(new CrashEyeModule(reactContext));
        return result;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
