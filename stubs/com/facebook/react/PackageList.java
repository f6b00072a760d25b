// Stand-in for React Native's generated PackageList: no autolinked packages here.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    public PackageList(ReactNativeHost host) {
    }

    /**
     * Always empty here. React Native's generated list holds the autolinked packages.
     */
    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
