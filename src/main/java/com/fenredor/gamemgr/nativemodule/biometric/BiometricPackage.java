/*
 * Registers BiometricModule with React Native as this package's only native module, built from the
 * given application context. No view managers are provided.
 */
package com.fenredor.gamemgr.nativemodule.biometric;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BiometricPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A mutable list is returned, holding one new BiometricModule per call.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BiometricModule(reactContext));
        return modules;
    }

    /*
     * ViewManager
     * */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
