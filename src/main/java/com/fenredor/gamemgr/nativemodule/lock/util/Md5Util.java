package com.fenredor.gamemgr.nativemodule.lock.util;

public class Md5Util {
    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5Hex(String text) {
        return app.util.Md5Util.md5Hex(text);
    }
}
