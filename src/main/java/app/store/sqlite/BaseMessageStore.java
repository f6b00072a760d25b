package app.store.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.message.MessageStore;

/**
 * Messages kept in one table of a SQLite database, read back oldest first. Several stores share a
 * database, each creating its own table when it opens it.
 */
public class BaseMessageStore extends SQLiteOpenHelper implements MessageStore {
	private static final int DB_VERSION = 1;

	private final String table;

	protected BaseMessageStore(Context context, String dbName, String table) {
		super(context, dbName, null, DB_VERSION);
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized long count() {
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		}
	}

	@Override
	public synchronized void remove(String id) {
		getWritableDatabase().delete(table, "id = ?", new String[] {id});
	}

	@Override
	public synchronized Map<String, String> load(long count) {
		Map<String, String> messages = new LinkedHashMap<>();
		try (Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT id, message FROM " + table + " ORDER BY id LIMIT ?", new String[] {String.valueOf(count)})) {
			while (cursor.moveToNext()) {
				messages.put(cursor.getString(0), cursor.getString(1));
			}
		}
		return messages;
	}

	@Override
	public synchronized void save(String message) {
		ContentValues values = new ContentValues();
		values.put("message", message);
		getWritableDatabase().insert(table, null, values);
	}

	@Override
	public synchronized void removeAll(Set<String> ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String id : ids) {
				db.delete(table, "id = ?", new String[] {id});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
