/*
 * Registers EncryptModule with React Native: each createNativeModules call returns a fresh list
 * holding one new module for the given context, and no view managers are supplied.
 */
package com.fenredor.gamemgr.nativemodule.encrypt;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncryptPackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> result = new ArrayList<>();
        // Built per call, bound to the context React Native passes in.
        result.add(new EncryptModule(reactContext));
        return result;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
