/*
 * Reads and writes single values in SharedPreferences in private mode. The int methods always use
 * the file "whalesdk", while the string and boolean methods take the file name as sp. A null
 * context or an empty file name or key turns reads into 0, null or false and writes into no-ops.
 * Writes use apply, so they are visible in memory at once and saved to disk in the background.
 */
package device.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsHelper {
    /**
     * Invalid input returns 0 rather than def: getIntPref(null, "k", 5) gives 0, and def is used
     * only when the key is absent from the file.
     */
    public static int getIntPref(Context context, String key, int def) {
        if (context == null) return 0;
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        SharedPreferences p = context.getSharedPreferences("whalesdk", Context.MODE_PRIVATE);
        return p.getInt(key, def);
    }

    /**
     * Returns null both for invalid input and for a missing key.
     */
    public static String getStringPref(Context context, String sp, String key) {
        if (context == null) return null;
        if (TextUtils.isEmpty(sp)) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences p = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        return p.getString(key, null);
    }

    /**
     * As with getIntPref, def applies only to a missing key; invalid input gives false.
     */
    public static boolean getBooleanPref(Context context, String sp, String key, boolean def) {
        if (context == null) return false;
        if (TextUtils.isEmpty(sp)) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences p = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        return p.getBoolean(key, def);
    }

    /**
     * Writes to the same "whalesdk" file that getIntPref reads.
     */
    public static void putIntPref(Context context, String key, int val) {
        if (context == null) return;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences p = context.getSharedPreferences("whalesdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static void putStringPref(Context context, String sp, String key, String val) {
        if (context == null) return;
        if (TextUtils.isEmpty(sp)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Null is stored as "", so a later getStringPref returns "" instead of null for this key.
        if (val == null) {
            val = "";
        }
        SharedPreferences p = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void putBooleanPref(Context context, String sp, String key, boolean val) {
        if (context == null) return;
        if (TextUtils.isEmpty(sp)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences p = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }
}
