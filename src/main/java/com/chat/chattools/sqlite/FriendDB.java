/*
 * Stores a friend list in a per-account SQLCipher table named "friend" plus Temporary.tableNAME,
 * with columns from Constants.friendTab. Both save methods first wipe the table through
 * OpenHelper.clearFeedTable and then write the rows, so the table holds only the latest list.
 * getFriendTabs reads the list back sorted by pinyin. The save and read methods open the database
 * with Temporary.dbKey and close it before returning.
 */
package com.chat.chattools.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.chat.chattools.cmd.jdata.bean.FriendList;
import com.chat.chattools.sqlite.data.FriendTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class FriendDB {
	private OpenHelper helper;
	/**
	 * The table name is fixed when the object is built, so a later change to Temporary.tableNAME
	 * does not affect this instance.
	 */
	private String tabName="friend"+Temporary.tableNAME;
	public FriendDB(Context context) {
		helper = new OpenHelper(context);
		try {
			// The table is created here if missing, because OpenHelper.onCreate skips the friend
			// table when no suffix is set; errors are only printed.
			SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
					+ "(id integer primary key AUTOINCREMENT," + BaseUtil.getString(Constants.friendTab)+ ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void save(ArrayList<ContentValues> values) {
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		try {
			// Clearing first makes this a full replacement; an empty list leaves the table empty.
			helper.clearFeedTable(tabName,db);
			for(ContentValues value:values){
				// Each row is inserted separately with no transaction, so an exception stops the
				// loop and keeps the rows already written.
				db.insert(tabName, null, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}
	public void save(FriendList[] friendLists) {
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		try {
			helper.clearFeedTable(tabName,db);
			// One placeholder is built per column, so the args below must follow the column order
			// of Constants.friendTab.
			String sql = "insert into "+tabName+"("+BaseUtil.getString(Constants.friendTab)+")" +
					"values("+BaseUtil.getStringValue(Constants.friendTab.length)+")";
			// All inserts share one transaction: if any row fails, setTransactionSuccessful is
			// skipped and endTransaction rolls every row back. The clear above ran before the
			// transaction began.
			db.beginTransaction();
			for(FriendList friend:friendLists){
				String[] args = new String[]{friend.getId(),friend.getName(),friend.getMobile(),friend.getPinyin(),friend.getMobileTail()};
				db.execSQL(sql, args);
				Log.i("value:",friend.getId());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public ArrayList<FriendTab> getFriendTabs(){
		ArrayList<FriendTab> tabs = new ArrayList<FriendTab>();
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		// Rows come back sorted by the pinyin column.
		Cursor cursor = db.rawQuery("select * from "+tabName+" order by pinyin", null);
		while(cursor.moveToNext()){
			tabs.add(getTab(cursor));
		}
		db.close();
		cursor.close();
		return tabs;
	}
	/**
	 * Columns are looked up by name, so friendTab must define phoneNum, friendId, name, pinyin and
	 * mobileTail.
	 */
	public FriendTab getTab(Cursor cursor){
		FriendTab tab = new FriendTab();
		tab.setPhoneNum(cursor.getString(cursor.getColumnIndex("phoneNum")));
		tab.setFriendId(cursor.getString(cursor.getColumnIndex("friendId")));
		tab.setName(cursor.getString(cursor.getColumnIndex("name")));
		tab.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		tab.setMobileTail(cursor.getString(cursor.getColumnIndex("mobileTail")));
		return tab;
	}
}
