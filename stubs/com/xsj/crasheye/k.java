// Stand-in for the Crasheye crash-report SDK, whose service can't be reached here: b() starts it,
// which records an uncaught crash to a file in the app's files folder, then hands the crash on.
package com.xsj.crasheye;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class k {
    private static String channel;

    /** Sets the channel reported with each crash. */
    public static void e(String channel) {
        k.channel = channel;
    }

    /** Starts the reporter for the app key. */
    public static void b(Context context, String appKey) {
        final File file = new File(context.getFilesDir(), "crasheye.log");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(file, appKey + " " + channel, previous));
    }

    /** Records an uncaught crash, then passes it to the handler that was there before. */
    public static class CrashRecorder implements Thread.UncaughtExceptionHandler {
        private final File file;
        private final String header;
        private final Thread.UncaughtExceptionHandler previous;

        public CrashRecorder(File file, String header, Thread.UncaughtExceptionHandler previous) {
            this.file = file;
            this.header = header;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
                writer.println(header + " thread=" + thread.getName());
                throwable.printStackTrace(writer);
            } catch (Exception ignored) {
                // Nothing more can be done while the process is crashing.
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
