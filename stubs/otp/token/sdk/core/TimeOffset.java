// Stand-in for the one-time-password library's clock offset (the library is not served): the
// seconds to add to the phone's clock to get the lock server's, kept in preferences.
package otp.token.sdk.core;

import android.content.Context;

public class TimeOffset {
    private static final String PREFS = "otp_time_offset";

    public static int get(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("offset", 0);
    }

    public static void save(Context context, int seconds) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("offset", seconds).commit();
    }
}
