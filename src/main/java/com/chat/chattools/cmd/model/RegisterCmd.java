/*
 * Records a new registration locally and seeds two sample conversations. save writes the user row,
 * sets the matching UserTab on ChatApplication and sets Temporary.tableNAME to the mobile. It then
 * calls saveSM twice, once for an incoming sample (bFromMe "0") and once for an outgoing one
 * ("1").
 */
package com.chat.chattools.cmd.model;

import android.app.Activity;
import android.content.ContentValues;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.RegisterData;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.sqlite.MessageDB;
import com.chat.chattools.sqlite.SessionDB;
import com.chat.chattools.sqlite.UserDB;
import com.chat.chattools.sqlite.data.UserTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;

public class RegisterCmd extends Cmd {

	
	public RegisterCmd(BaseData data, boolean isFromDB,UIResponseListener listener, Activity activity) {
		super(data, isFromDB, listener, activity);
	}

	@Override
	public Object find(BaseData data) {
		return null;
	}

	@Override
	public void save(BaseData data) {
		RegisterData resultRD=(RegisterData) data;
		UserDB db = new UserDB(getActivity());
		ContentValues values = new ContentValues();
		UserInfo userInfo=(UserInfo) getData().requestData.get("userInfo");
		values.put("phoneNum", userInfo.getMobile());
		values.put("pswd", userInfo.getPassword());
		values.put("memberId", resultRD.userId);
		values.put("lastDate", resultRD.sendTime);
		// A new user always starts with the flag "0"; no stored row is consulted, unlike in
		// LoginCmd.
		values.put("bReviceNoFri", "0");
		db.insert(values);
		
		
		UserTab userTab = new UserTab();
		userTab.setPhoneNum(userInfo.getMobile());
		userTab.setPswd(userInfo.getPassword());
		userTab.setMemberId(resultRD.userId);
		userTab.setLastDate(resultRD.sendTime);
		userTab.setbReviceNoFri("0");
		((ChatApplication)getActivity().getApplicationContext()).setUserTab(userTab);
		
		// Set before saveSM, whose SessionDB and MessageDB objects are created after this line.
		Temporary.tableNAME=userInfo.getMobile();
		saveSM(BaseUtil.date2String(null, "yyyyMMddHHmmss"),"0","这是一条由系统消息。同样，你的好友给你发送的消息将会以此种样式展示");
		// The appended "1" keeps the two session ids apart even when both timestamps match: for
		// timestamp T the ids are T and T1.
		saveSM(BaseUtil.date2String(null, "yyyyMMddHHmmss")+"1","1","这是一条你注册成功后自动发送给系统的消息。同样，你发送给好友的消息将会以此种样式展示");
	
	}
	/**
	 * Writes one session row and one message row that share sessionId, inputDate and lastDate, so
	 * the sample message shows under its session. newNum and newSession are "0", unlike the
	 * session rows GetAllMsgCmd queues.
	 */
	private void saveSM(String sessionId,String bFromMe,String message) {
		String inputDate = BaseUtil.date2String(null, "yyyy-MM-dd HH:mm:ss");
		String lastDate = BaseUtil.date2String(null, "yyyy-MM-dd HH:mm:ss");
		ArrayList<ContentValues> scvs = new ArrayList<ContentValues>();//列表消息
		ContentValues scv = new ContentValues();
		scv.put("bReadFast", "");
		scv.put("firstMessage", message);
		scv.put("lastDate", lastDate);
		scv.put("inputDate", inputDate);
		scv.put("myPic",BaseUtil.getRandom((Activity)getActivity()));
		scv.put("peerPic", BaseUtil.getRandom((Activity)getActivity()));
		scv.put("newNum", "0");
		scv.put("peerName", "调戏");// 好友名称
		scv.put("sessionId", sessionId);
		scv.put("bFromMe", bFromMe);
		scv.put("friendId", "");
		scv.put("newSession", "0");
		scvs.add(scv);
		SessionDB sDB = new SessionDB(getActivity());
		sDB.insert(scvs);
		ArrayList<ContentValues> mcvs = new ArrayList<ContentValues>();//列表消息
		ContentValues mcv = new ContentValues();
		mcv.put("bFromMe", bFromMe);
		mcv.put("bSendSuccess", "1");
		mcv.put("inputDate", inputDate);
		mcv.put("lastDate", lastDate);
		mcv.put("message", message);
		mcv.put("sessionId", sessionId);
		mcv.put("messageId", "-1");
		mcvs.add(mcv);
		MessageDB mDB = new MessageDB(getActivity());
		mDB.insert(mcvs);
	}
	
}
