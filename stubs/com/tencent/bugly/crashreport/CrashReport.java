// Stand-in for the Bugly crash-report SDK, whose service can't be reached here: initCrashReport
// records an uncaught crash to a file in the app's files folder, then hands the crash on.
package com.tencent.bugly.crashreport;

import android.content.Context;

import com.xsj.crasheye.k;

import java.io.File;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        File file = new File(context.getFilesDir(), "bugly.log");
        Thread.setDefaultUncaughtExceptionHandler(
                new k.CrashRecorder(file, appId, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
