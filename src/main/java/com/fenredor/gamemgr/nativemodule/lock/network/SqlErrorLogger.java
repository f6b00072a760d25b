/*
 * Logs a database error as an Android warning: the callback gets an SQLException and writes it
 * into a fixed message under the KeyStoreEventsDefault tag.
 */
package com.fenredor.gamemgr.nativemodule.lock.network;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

public class SqlErrorLogger
implements e.m.a.a.d_2 {
    public SqlErrorLogger(Context context) {
    }

    @Override
    public void a(SQLException exception) {
        String tag = "KeyStoreEventsDefault";
        // %1$s is filled with the exception's toString.
        String message = "onSQLException: " + String.format("\u6570\u636e\u5e93\u9519\u8bef\uff1a%1$s\u3002", exception);
        Log.w(tag, message);
    }
}
