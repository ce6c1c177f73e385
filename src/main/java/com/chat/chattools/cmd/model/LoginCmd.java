/*
 * Records a successful login locally. save writes a user row built from the request's mobile and
 * password and the response's userId and sendTime. It keeps comPwd and bReviceNoFri from any
 * stored row for that mobile, then sets a matching UserTab on ChatApplication.
 */
package com.chat.chattools.cmd.model;

import android.app.Activity;
import android.content.ContentValues;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.LoginData;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.sqlite.UserDB;
import com.chat.chattools.sqlite.data.UserTab;
import com.chat.chattools.utils.Temporary;

public class LoginCmd extends Cmd {

	public LoginCmd(BaseData data, boolean isFromDB, UIResponseListener listener, Activity activity) {
		super(data, isFromDB, listener, activity);
	}

	@Override
	public Object find(BaseData data) {
		return null;
	}

	@Override
	public void save(BaseData data) {
		LoginData resultLD=(LoginData) data;
		UserDB db = new UserDB(getActivity());
		ContentValues values = new ContentValues();
		UserInfo userInfo=(UserInfo) getData().requestData.get("userInfo");
		// Set from the mobile before any database object is created in this method.
		Temporary.tableNAME=userInfo.getMobile();
		UserTab tab=db.getUserTab(userInfo.getMobile());
		// The stored row is set on the application first, then replaced by the new UserTab at the
		// end of save.
		if(tab!=null){
			((ChatApplication)getActivity().getApplicationContext()).setUserTab(tab);
		}
		values.put("phoneNum", userInfo.getMobile());
		values.put("pswd", userInfo.getPassword());
		values.put("memberId", resultLD.userId);
		values.put("lastDate", resultLD.sendTime);
		if(tab!=null){
			values.put("comPwd", tab.getComPwd());
			values.put("bReviceNoFri", tab.getbReviceNoFri());
		}else{
					values.put("bReviceNoFri", "0");
		}
		db.insert(values);

		UserTab userTab = new UserTab();
		userTab.setPhoneNum(userInfo.getMobile());
		userTab.setPswd(userInfo.getPassword());
		userTab.setMemberId(resultLD.userId);
		userTab.setLastDate(resultLD.sendTime);
		if(tab!=null){
			userTab.setComPwd(tab.getComPwd());
			userTab.setbReviceNoFri(tab.getbReviceNoFri());
		}else{
			userTab.setbReviceNoFri("0");
		}
		((ChatApplication)getActivity().getApplicationContext()).setUserTab(userTab);
	}
	
}
