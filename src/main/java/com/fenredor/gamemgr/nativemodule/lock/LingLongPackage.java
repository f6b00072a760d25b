/*
 * Registers the two bridge modules with React Native and no view managers. LingLongModule is
 * listed before LingLongEmitter, so its constructor, and the init it triggers, run before the
 * emitter for this context exists.
 */
package com.fenredor.gamemgr.nativemodule.lock;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LingLongPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        List<NativeModule> list = new ArrayList<>();
        list.add(new LingLongModule(reactApplicationContext));
        list.add(new LingLongEmitter(reactApplicationContext));
        return list;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
