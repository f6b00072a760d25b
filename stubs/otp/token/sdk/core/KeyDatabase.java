// Stand-in for the one-time-password library's key store (the library is not served): keys in
// a SQLite table, each with its lock SN, secret and 30-second time slice. Callers make one per
// call, so each call closes the database again.
package otp.token.sdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import e.m.a.a.d_2;

public class KeyDatabase extends SQLiteOpenHelper {
    private static final int TIME_SLICE = 30;
    private final d_2 errorListener;

    public KeyDatabase(Context context, d_2 errorListener) {
        super(context, "otp_keys.db", null, 1);
        this.errorListener = errorListener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE otp_key (id INTEGER PRIMARY KEY AUTOINCREMENT, serial TEXT, secret BLOB, time_slice INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds a key of the issuer (whose settings this stand-in does not need); -1 on failure. */
    public long insertKey(Object issuer, String serial, byte[] secret) {
        try {
            ContentValues values = new ContentValues();
            values.put("serial", serial);
            values.put("secret", secret);
            values.put("time_slice", TIME_SLICE);
            return getWritableDatabase().insertOrThrow("otp_key", null, values);
        } catch (SQLException e) {
            errorListener.a(e);
            return -1;
        } finally {
            close();
        }
    }

    public boolean deleteKey(long id) {
        try {
            return getWritableDatabase().delete("otp_key", "id = ?", new String[] {String.valueOf(id)}) > 0;
        } catch (SQLException e) {
            errorListener.a(e);
            return false;
        } finally {
            close();
        }
    }

    /** The key whose id the preferences name under "key_id", else the newest; null when none. */
    public OtpKey loadKey(SharedPreferences data, Object issuer) {
        long id = data.getLong("key_id", -1);
        String where = id == -1 ? null : "id = ?";
        String[] args = id == -1 ? null : new String[] {String.valueOf(id)};
        try (Cursor cursor = getReadableDatabase().query("otp_key", null, where, args, null, null, "id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new OtpKey(cursor.getLong(0), cursor.getString(1), cursor.getBlob(2), cursor.getInt(3));
        } catch (SQLException e) {
            errorListener.a(e);
            return null;
        } finally {
            close();
        }
    }
}
