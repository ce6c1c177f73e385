/*
 * Stores the user's credentials after a set-password response, in the same way LoginCmd stores a
 * login. It builds a user row and an application UserTab from the request's mobile and password
 * and the response's userId and sendTime. comPwd and bReviceNoFri are kept from any stored row for
 * that mobile.
 */
package com.chat.chattools.cmd.model;

import android.app.Activity;
import android.content.ContentValues;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.SetPwdData;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.sqlite.UserDB;
import com.chat.chattools.sqlite.data.UserTab;
import com.chat.chattools.utils.Temporary;

public class SetPwdCmd extends Cmd {
	
	public SetPwdCmd(BaseData data, boolean isFromDB,UIResponseListener listener, Activity activity) {
		super(data, isFromDB, listener, activity);
	}

	@Override
	public Object find(BaseData data) {
		return null;
	}

	@Override
	public void save(BaseData data) {
		SetPwdData resultRD=(SetPwdData) data;
		UserDB db = new UserDB(getActivity());
		ContentValues values = new ContentValues();
		UserInfo userInfo=(UserInfo) getData().requestData.get("userInfo");
		UserTab tab=db.getUserTab(userInfo.getMobile());
		if(tab!=null){
			((ChatApplication)getActivity().getApplicationContext()).setUserTab(tab);
		}
		values.put("phoneNum", userInfo.getMobile());
		values.put("pswd", userInfo.getPassword());
		values.put("memberId", resultRD.userId);
		values.put("lastDate", resultRD.sendTime);
		// The default "1" is overwritten below when a stored row exists, since put replaces the
		// value for an existing key: a stored "0" yields "0".
		values.put("bReviceNoFri", "1");
		if(tab!=null){
			values.put("comPwd", tab.getComPwd());
			values.put("bReviceNoFri", tab.getbReviceNoFri());
		}
		db.insert(values);

		UserTab userTab = new UserTab();
		userTab.setPhoneNum(userInfo.getMobile());
		userTab.setPswd(userInfo.getPassword());
		userTab.setMemberId(resultRD.userId);
		userTab.setLastDate(resultRD.sendTime);
		// The same default as the database row, replaced by the stored flag when a row exists, so
		// the two stay equal.
		userTab.setbReviceNoFri("1");
		if(tab!=null){
			userTab.setComPwd(tab.getComPwd());
			userTab.setbReviceNoFri(tab.getbReviceNoFri());
		}
		((ChatApplication)getActivity().getApplicationContext()).setUserTab(userTab);
		// Set only after the database work here, whereas LoginCmd sets it first.
		Temporary.tableNAME=userInfo.getMobile();
	}
}
