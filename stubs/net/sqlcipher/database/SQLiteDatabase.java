package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

// Stand-in for SQLCipher's SQLiteDatabase (its native library cannot load in this host):
// every call goes on to android.database.sqlite; the database is not encrypted.
public class SQLiteDatabase {
	private final android.database.sqlite.SQLiteDatabase db;

	/**
	 * Only the helper in this package builds one; SQLCipher's static openOrCreateDatabase with a
	 * password is absent.
	 */
	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** Nothing to load: android's SQLite is built in. */
	public static void loadLibs(Context context) {
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}
	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new Cursor(db.rawQuery(sql, selectionArgs));
	}
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}
	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
	public void beginTransaction() {
		db.beginTransaction();
	}
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	public void endTransaction() {
		db.endTransaction();
	}
	public boolean isOpen() {
		return db.isOpen();
	}
	public void close() {
		db.close();
	}
}
