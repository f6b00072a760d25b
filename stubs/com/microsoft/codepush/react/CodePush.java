// Stand-in for the CodePush add-on: no update is downloaded, so the bundle packaged in the APK is
// used.
package com.microsoft.codepush.react;

public class CodePush {
    public static String getJSBundleFile() {
        return "assets://index.android.bundle";
    }
}
