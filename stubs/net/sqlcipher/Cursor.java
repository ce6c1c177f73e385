package net.sqlcipher;

// Stand-in for SQLCipher's Cursor (its native library cannot load in this host):
// wraps the cursor of android.database.sqlite.
public class Cursor extends android.database.CursorWrapper {
	public Cursor(android.database.Cursor cursor) {
		super(cursor);
	}
}
