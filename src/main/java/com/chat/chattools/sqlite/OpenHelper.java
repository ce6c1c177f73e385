/*
 * Opens the SQLCipher database "sqlite.db" at version Constants.dbVersions and defines its schema:
 * a shared user table plus friend, message and session tables suffixed with Temporary.tableNAME.
 * When an upgrade involves version 1, it empties every table and reruns onCreate. Otherwise it
 * rebuilds each table with the current column list and copies the rows back. clearFeedTable
 * empties a table and resets its autoincrement counter; FriendDB calls it before each save.
 */
package com.chat.chattools.sqlite;

import android.content.Context;

import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.Temporary;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {
	private static final String NAME = "sqlite.db";
	public OpenHelper(Context context) {
		super(context, NAME, null, Constants.dbVersions);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user(id integer primary key AUTOINCREMENT,"
				+BaseUtil.getString(Constants.userTab) + ")");
		// The per-account tables are created here only when a suffix is set; otherwise each DB
		// class creates its own table in its constructor.
		if(Temporary.tableNAME!=null && !"".equals(Temporary.tableNAME)){
			db.execSQL("CREATE TABLE IF NOT EXISTS friend" + Temporary.tableNAME
					+ "(id integer primary key AUTOINCREMENT," + BaseUtil.getString(Constants.friendTab)+ ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS message" + Temporary.tableNAME
					+ "(id integer primary key AUTOINCREMENT," + BaseUtil.getString(Constants.messageTab)+ ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS session" + Temporary.tableNAME
					+ "(id integer primary key AUTOINCREMENT," + BaseUtil.getString(Constants.sessionTab)+ ")");
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 1 || newVersion == 1){
			Cursor mCursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
			while (mCursor.moveToNext()) {
				// db.delete removes rows but keeps the tables, and onCreate then adds any missing
				// tables through IF NOT EXISTS.
				db.delete(mCursor.getString(0), null, null);
			}
			onCreate(db);
		}else{
			Cursor mCursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
			while (mCursor.moveToNext()) {
				// Tables are rebuilt one at a time in name order; an exception from any statement
				// stops the loop.
				updateVesion(db, mCursor.getString(0));
			}
		}
	}
	public void clearFeedTable(String tabName,SQLiteDatabase db) {
		String sql = "DELETE FROM " + tabName +";";
		db.execSQL(sql);
		// Resetting seq to 0 makes the next insert start the id at 1 again.
		revertSeq(tabName,db);
	}
	private void revertSeq(String tabName, SQLiteDatabase db) {
		String sql = "update sqlite_sequence set seq=0 where name='" + tabName
				+ "'";
		db.execSQL(sql);
	}
	private void updateVesion(SQLiteDatabase db, String tabname) {
		String[] tabColumn = null;
		// The column set is chosen by substring in this order, so a name containing "user" wins
		// over the later checks; a name matching none leaves tabColumn null.
		if (tabname.contains("user")) {
			tabColumn = Constants.userTab;
		} else if (tabname.contains("friend")) {
			tabColumn = Constants.friendTab;
		} else if (tabname.contains("message")) {
			tabColumn = Constants.messageTab;
		} else if (tabname.contains("session")) {
			tabColumn = Constants.sessionTab;
		}
		// The rename, create, copy and drop must run in this order. "select *" copies by position,
		// so the new table needs the same column count and order as the old one.
		String tempTab = "_temp_" + tabname;
		String RENAME_TO_TEMP = "alter table " + tabname + " rename to "
				+ tempTab;
		String CREATE_TABLE = "create table " + tabname

		+ "(id integer primary key AUTOINCREMENT,"

		+ BaseUtil.getString(tabColumn) + ")";
		String COPY_ROWS = "insert into " + tabname + " select * from "
				+ tempTab;
		String DROP_TEMP = "drop table " + tempTab;
		db.execSQL(RENAME_TO_TEMP);
		db.execSQL(CREATE_TABLE);
		db.execSQL(COPY_ROWS);
		db.execSQL(DROP_TEMP);
	}
}
