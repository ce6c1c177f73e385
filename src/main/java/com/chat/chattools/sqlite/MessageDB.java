/*
 * Keeps chat messages in a per-account SQLCipher table named "message" plus tableNAME. It supports
 * insert, update and delete keyed by any column, and reads by message id or by session.
 * getAllItems pages a session newest-first by growing a LIMIT with the page number. It also
 * records in changeCount whether a limit was applied, so callers should read getChangeCount after
 * each getAllItems call. Each data method opens the database with Temporary.dbKey and closes it
 * itself.
 */
package com.chat.chattools.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.chat.chattools.sqlite.data.MessageTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageDB {
	private OpenHelper helper;
	private String tabName="message"+Temporary.tableNAME;
	/**
	 * Set by getAllItems to 0 when the whole session was returned, or to the page size when rows
	 * were cut off. It is per-instance state, so overlapping calls on one instance overwrite it.
	 */
	private int changeCount;
	public MessageDB(Context context) {
		helper = new OpenHelper(context);
		try {
			SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
					+ "(id integer primary key AUTOINCREMENT," + BaseUtil.getString(Constants.messageTab)+ ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void insert(ArrayList<ContentValues> values) {
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		try {
			for(ContentValues value:values){
				// Rows are inserted one at a time with no transaction; a failure stops the loop
				// and keeps the earlier rows.
				db.insert(tabName, null, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}
	public void remove(String key,String value){
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		try{
			// key is joined into the SQL as a column name, so it must be a real column; only value
			// is bound.
			db.execSQL("delete from "+tabName+" where "+key+"=?", new String[]{value});
		}catch(Exception e){
			e.printStackTrace();
			// On failure the delete is retried once, on a reopened connection if the first one was
			// closed; a second failure propagates before close is reached.
			if(!db.isOpen()){
				db = helper.getWritableDatabase(Temporary.dbKey);
			}
			db.execSQL("delete from "+tabName+" where "+key+"=?", new String[]{value});
		}
		db.close();
	}
	public void update(ContentValues cv,String key,String value){
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		try {
			// Every row whose key column equals value is updated.
			db.update(tabName, cv, key+"=?", new String[]{value});
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}
	public MessageTab getMessage(String messageId) {
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		// Only the first matching row is used; the method returns null when no row has this
		// messageId.
		Cursor cursor = db.rawQuery("select * from "+tabName+" where messageId=?", new String[]{messageId});
		MessageTab tab = null;
		if(cursor.moveToNext()){
			tab = getTab(cursor);
		}
		db.close();
		cursor.close();
		return tab;
	}
	public ArrayList<MessageTab> getAllItems(String sessionId, int currentPage, int item) {
		// Example: page 3 with 20 items gives maxResult 60, so one query returns the newest 60
		// rows, which covers pages 1 to 3 together.
		int maxResult = currentPage * item;
		String sql = "select * from " + tabName + " where sessionId=? order by id desc";
		String[] params = new String[]{String.valueOf(sessionId)};
		setChangeCount(0);
		// A limit is added only when the session has more rows than maxResult. For example, 45
		// rows at page 3 of 20 gives 45 ≤ 60, so all rows are returned and changeCount stays 0.
		if (getCount(sessionId) > maxResult) {
			sql += " limit ?,?";
			params = new String[3];
			params[0] = String.valueOf(sessionId);
			params[1] = String.valueOf(0);
			params[2] = String.valueOf(maxResult);
			// Setting changeCount to item records that the session holds more rows than were
			// returned.
			setChangeCount(item);
		}
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		Cursor cursor = db.rawQuery(sql, params);
		ArrayList<MessageTab> tabs = new ArrayList<MessageTab>();
		MessageTab tab = null;
		while (cursor.moveToNext()) {
			tab = getTab(cursor);
			tabs.add(tab);
		}
		cursor.close();
		db.close();
		return tabs;
	}
	private MessageTab getTab(Cursor cursor){
		MessageTab tab = new MessageTab();
		tab.setbFromMe(cursor.getString(cursor.getColumnIndex("bFromMe")));
		tab.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
		tab.setbSendSuccess(cursor.getString(cursor.getColumnIndex("bSendSuccess")));
		tab.setInputDate(cursor.getString(cursor.getColumnIndex("inputDate")));
		tab.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		tab.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
		// id is the autoincrement key that getAllItems orders by.
		tab.setId(cursor.getInt(cursor.getColumnIndex("id")));
		tab.setLastDate(cursor.getString(cursor.getColumnIndex("lastDate")));
		return tab;
	}
	public int getCount(String sessionId) {
		int count = 0;
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from " + tabName + " where sessionId=?", new String[]{String.valueOf(sessionId)});
			// The count stays 0 when the query throws, because the exception is only printed.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return count;
	}
	public int getChangeCount() {
		return changeCount;
	}
	public void setChangeCount(int changeCount) {
		this.changeCount = changeCount;
	}
}
