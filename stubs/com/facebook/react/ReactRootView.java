// Stand-in for React Native's ReactRootView: the view the JS app would render into.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String appKey;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle launchOptions) {
        // Only keeps the name; React Native starts the app.
        this.appKey = moduleName;
    }

    public String getJSModuleName() {
        return appKey;
    }
}
