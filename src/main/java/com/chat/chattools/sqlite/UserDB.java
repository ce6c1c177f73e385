/*
 * Keeps the signed-in user's record in the user table of a SQLCipher database opened with
 * Temporary.dbKey, and reads it back as a UserTab. insert replaces any row with the same phoneNum
 * inside one transaction, update rewrites one column of that row, and both getUserTab readers map
 * columns by name through Constants.userTab. Password columns pass through RC4Utils with
 * Constants.RC4Key on the way in and through decry_RC4 on the way out. Each public method opens
 * its own connection and closes it before returning.
 */
package com.chat.chattools.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.chat.chattools.sqlite.data.UserTab;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.Temporary;
import com.chat.chattools.utils.cipher.RC4Utils;

import net.sqlcipher.database.SQLiteDatabase;

public class UserDB {
	private OpenHelper helper;
	private String tabName = "user";
	public UserDB(Context context) {
		helper = new OpenHelper(context);
	}
	
	/**
	 * 插入数据（先删除同号码的旧记录，密码加密后保存）
	 * @param cv
	 */
	public void insert(ContentValues cv) {
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		// The old record goes only together with the new one: a failure keeps it.
		db.beginTransaction();
		try {
			// Needs phoneNum and pswd in cv; if either is missing, toString throws, the catch logs
			// it, and endTransaction rolls back with nothing changed.
			remove(db, cv.get("phoneNum").toString());
			// The caller's ContentValues is rewritten in place, so after the call it holds the
			// encrypted values.
			cv.put("pswd", RC4Utils.encry_RC4_string(cv.get("pswd").toString(), Constants.RC4Key));
			if(cv.get(Constants.userTab[5])!=null && !"".equals(cv.get(Constants.userTab[5]))){
				cv.put(Constants.userTab[5], RC4Utils.encry_RC4_string(cv.get(Constants.userTab[5]).toString(), Constants.RC4Key));
			}
			// insert returns -1 on failure; the transaction is then left unmarked, and
			// endTransaction undoes the delete as well.
			if (db.insert(tabName, null, cv) != -1) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 更新数据
	 * @param phoneNum 手机号
	 * @param item 列名
	 * @param params 新值
	 */
	public void update(String phoneNum, String item, String[] params) {
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		try {
			if(Constants.userTab[5].equals(item)){
				// Only comPwd is encrypted here, and the caller's params[0] is overwritten with
				// the encrypted text.
				params[0] = RC4Utils.encry_RC4_string(params[0], Constants.RC4Key);
			}
			// The phone number is appended as the last bind value: params {"x"} with phone "p"
			// gives args {"x", "p"} for the set and where placeholders.
			String[] args = new String[params.length + 1];
			System.arraycopy(params, 0, args, 0, params.length);
			args[params.length] = phoneNum;
			db.execSQL("update " + tabName + " set " + item + "=? where phoneNum=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();	
	}
	
	/**
	 * 删除数据
	 * @param db
	 * @param phoneNum
	 */
	public void remove(SQLiteDatabase db, String phoneNum) {
		try {
			// Uses the caller's connection and neither opens nor closes it, so it runs inside
			// insert's transaction; errors are only logged, so insert still goes ahead.
			db.execSQL("delete from " + tabName + " where phoneNum=?", new String[]{phoneNum});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取最新的一条用户数据
	 * @return UserTab
	 */
	public  UserTab getUserTab() {
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		UserTab tab = null;
		// Ordering by id descending makes the first row the one with the highest id; on an empty
		// table moveToFirst fails and null is returned.
		Cursor cursor = db.rawQuery("select * from " + tabName + " order by id desc", new String[]{});
		if(cursor.moveToFirst()) {
			tab = new UserTab();
			tab.setPhoneNum(cursor.getString(cursor.getColumnIndex(Constants.userTab[1])));
			tab.setMemberId(cursor.getString(cursor.getColumnIndex(Constants.userTab[2])));
			String pwd = RC4Utils.decry_RC4(cursor.getString(cursor.getColumnIndex(Constants.userTab[4])), Constants.RC4Key);
			tab.setPswd(pwd);
			tab.setLastDate(cursor.getString(cursor.getColumnIndex(Constants.userTab[3])));
			String comPwd = RC4Utils.decry_RC4(cursor.getString(cursor.getColumnIndex(Constants.userTab[5])), Constants.RC4Key);
			tab.setComPwd(comPwd);
			tab.setbReviceNoFri(cursor.getString(cursor.getColumnIndex(Constants.userTab[6])));
		}
		db.close();
		cursor.close();
		return tab;
	}
	
	/**
	 * 通过手机号获取用户数据
	 */
	public  UserTab getUserTab(String phoneNum){
		SQLiteDatabase db = helper.getWritableDatabase(Temporary.dbKey);
		UserTab tab = null;
		// Because insert keeps at most one row per phone number, the first row is the only one; no
		// match returns null.
		Cursor cursor = db.rawQuery("select * from " + tabName + " where phoneNum=?", new String[]{phoneNum});
		if(cursor.moveToFirst()) {
			tab = new UserTab();
			tab.setPhoneNum(cursor.getString(cursor.getColumnIndex(Constants.userTab[1])));
			tab.setMemberId(cursor.getString(cursor.getColumnIndex(Constants.userTab[2])));
			String pwd = RC4Utils.decry_RC4(cursor.getString(cursor.getColumnIndex(Constants.userTab[4])), Constants.RC4Key);
			tab.setPswd(pwd);
			tab.setLastDate(cursor.getString(cursor.getColumnIndex(Constants.userTab[3])));
			String comPwd = RC4Utils.decry_RC4(cursor.getString(cursor.getColumnIndex(Constants.userTab[5])), Constants.RC4Key);
			tab.setComPwd(comPwd);
			tab.setbReviceNoFri(cursor.getString(cursor.getColumnIndex(Constants.userTab[6])));
		}
		db.close();
		cursor.close();
		return tab;
	}
	
}
