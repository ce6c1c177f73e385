/*
 * Stores chat session summaries in a per-account SQLCipher table named "session" plus tableNAME,
 * with columns from Constants.sessionTab. Writes insert rows, set one column by sessionId, or
 * delete by sessionId. Reads fetch one session by any column, all sessions, or a growing
 * newest-first page. getSessionTab and getAllItems skip rows whose sessionId is "0", but getCount
 * still counts them. Each data method opens the database with Temporary.dbKey and closes it before
 * returning.
 */
package com.chat.chattools.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;

public class SessionDB {
	private OpenHelper helper;
	/**
	 * The suffix is read once, when the object is built.
	 */
	private String tabName="session"+Temporary.tableNAME;
	public SessionDB(Context context) {
		helper = new OpenHelper(context);
		try {
			SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
					+ "(id integer primary key AUTOINCREMENT," + BaseUtil.getString(Constants.sessionTab)+ ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void insert(ArrayList<ContentValues> values){
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		try{
			for(ContentValues value:values){
				db.insert(tabName, null, value);
			}
		}catch(Exception e){
			// On failure the whole list is inserted again, on a reopened connection if the first
			// one was closed; a second failure propagates before close is reached.
			if(!db.isOpen()){db = helper.getWritableDatabase(Temporary.dbKey);}
			for(ContentValues value:values){
				db.insert(tabName, null, value);
			}
		}
		db.close();
	}
	public void update(String sessionId,String key,String[] params){
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		// the session id is bound as the last argument
		String[] args = Arrays.copyOf(params, params.length + 1);
		// The statement has two placeholders, so params must hold exactly one value. For example,
		// params {"3"} and session "s1" bind as {"3", "s1"}.
		args[params.length] = String.valueOf(sessionId);
		try{
			// key is joined into the SQL as a column name; only the values are bound.
			db.execSQL("update "+tabName+" set "+key+"=? where sessionId=?", args);
		}catch(Exception e){
			if(!db.isOpen()){db = helper.getWritableDatabase(Temporary.dbKey);}
			db.execSQL("update "+tabName+" set "+key+"=? where sessionId=?", args);
		}
		db.close();
	}
	public void remove(String sessionId){
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		try{
			db.execSQL("delete from "+tabName+" where sessionId=?", new String[]{sessionId});
		}catch(Exception e){
			if(!db.isOpen()){db = helper.getWritableDatabase(Temporary.dbKey);}
			db.execSQL("delete from "+tabName+" where sessionId=?", new String[]{sessionId});
		}
		db.close();
	}
	
	public SessionTab getSession(String key,String sessionId){
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		// key picks the lookup column and sessionId is its value; only the first match is
		// returned, or null if there is none.
		Cursor cursor = db.rawQuery("select * from "+tabName+" where "+key+"=?", new String[]{sessionId});
		SessionTab tab = null;
		if(cursor.moveToNext()){
			tab = getTab(cursor);
		}
		db.close();
		cursor.close();
		return tab;
	}
	
	public ArrayList<SessionTab> getSessionTab(){
		SQLiteDatabase	db = helper.getWritableDatabase(Temporary.dbKey);
		ArrayList<SessionTab> tabs = new ArrayList<SessionTab>();
		Cursor cursor = db.rawQuery("select * from "+tabName, null);
		while(cursor.moveToNext()){
			// Rows for session "0" are left out of the list.
			if(!"0".equals(cursor.getString(cursor.getColumnIndex("sessionId")))){
				tabs.add(getTab(cursor));
			}
		}
		db.close();
		cursor.close();
		return tabs;
	}
	public ArrayList<SessionTab> getAllItems(int currentPage, int item) {
		// This pages the same way as MessageDB.getAllItems: page 2 of 10 gives maxResult 20,
		// covering the newest 20 rows.
		int maxResult = currentPage * item;
		String sql = "select * from " + tabName + " where sessionId!='0' order by id desc";
		String[] params = null;
		// getCount includes session "0" rows while the query excludes them. For example, 21 rows
		// with one "0" row at page 2 of 10 gives 21 > 20, so the limit is applied even though only
		// 20 rows match.
		if (getCount() > maxResult) {
			sql += " limit ?,?";
			params = new String[2];
			params[0] = String.valueOf(0);
			params[1] = String.valueOf(maxResult);
		}
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		// When no limit was added, params stays null and the query runs with no bindings.
		Cursor cursor = db.rawQuery(sql, params);
		ArrayList<SessionTab> tabs = new ArrayList<SessionTab>();
		SessionTab tab = null;
		while (cursor.moveToNext()) {
			tab = getTab(cursor);
			tabs.add(tab);
		}
		cursor.close();
		db.close();
		return tabs;
	}
	private SessionTab getTab(Cursor cursor){
		SessionTab tab = new SessionTab();
		tab.setbFromMe(cursor.getString(cursor.getColumnIndex("bFromMe")));
		tab.setbReadFast(cursor.getString(cursor.getColumnIndex("bReadFast")));
		tab.setFirstMessage(cursor.getString(cursor.getColumnIndex("firstMessage")));
		tab.setLastDate(cursor.getString(cursor.getColumnIndex("lastDate")));
		tab.setMyPic(cursor.getString(cursor.getColumnIndex("myPic")));
		// newNum is read as an int; every other column is read as a string.
		tab.setNewNum(cursor.getInt(cursor.getColumnIndex("newNum")));
		tab.setPeerName(cursor.getString(cursor.getColumnIndex("peerName")));
		tab.setPeerPic(cursor.getString(cursor.getColumnIndex("peerPic")));
		tab.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
		tab.setFriendId(cursor.getString(cursor.getColumnIndex("friendId")));
		tab.setNewSession(cursor.getString(cursor.getColumnIndex("newSession")));
		tab.setInputDate(cursor.getString(cursor.getColumnIndex("inputDate")));
		return tab;
	}
	public int getCount(){
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		Cursor cursor = db.rawQuery("select count(*) from "+tabName, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		BaseUtil.log("SessionTab", "count="+count);
		cursor.close();
		db.close();
		return count;
	}
}
