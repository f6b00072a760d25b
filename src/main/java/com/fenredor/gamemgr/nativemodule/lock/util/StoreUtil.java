package com.fenredor.gamemgr.nativemodule.lock.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Keeps each named value twice, in preferences and in a file of the same name, so losing one copy
 * loses nothing.
 */
public class StoreUtil {
    private static final String PREFS = "linglong_store";

    public static void saveString(Context context, String name, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(name, value).commit();
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String name, String def) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(name)) {
            return prefs.getString(name, def);
        }
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return def;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            return in.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return def;
        }
    }

    public static void deleteFromAll(Context context, String name) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(name).commit();
        new File(context.getFilesDir(), name).delete();
    }
}
