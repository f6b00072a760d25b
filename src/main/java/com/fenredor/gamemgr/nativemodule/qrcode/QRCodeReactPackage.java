/*
 * Registers the barcode module with React Native: each createNativeModules call builds a new
 * QRCodeModule bound to the given context.
 */
package com.fenredor.gamemgr.nativemodule.qrcode;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QRCodeReactPackage
implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        ArrayList<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new QRCodeModule(reactApplicationContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // Empty because this package adds no native UI components.
        return Collections.emptyList();
    }
}
