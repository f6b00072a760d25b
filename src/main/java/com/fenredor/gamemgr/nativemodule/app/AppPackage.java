/*
 * Registers the app-level native modules, AppModule and SplashModule, with React Native, both
 * built from the same application context. The package contributes no view managers.
 */
package com.fenredor.gamemgr.nativemodule.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fenredor.gamemgr.nativemodule.splash.SplashModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Modules are created anew each time React asks for this package's modules, in the listed
        // order.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AppModule(reactContext));
        modules.add(new SplashModule(reactContext));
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
