/*
 * Stores reply messages returned by the server as incoming message rows. save takes the items from
 * the response and the session id from the user info in the command's own request data. It builds
 * one row per item, sorts the rows by send time and inserts them in one call.
 */
package com.chat.chattools.cmd.model;

import android.app.Activity;
import android.content.ContentValues;

import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.GetReplyMsgData;
import com.chat.chattools.cmd.jdata.bean.ContentList;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.sqlite.MessageDB;
import com.chat.chattools.utils.BaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 收到服务器返回的回复消息内容
 */
public class GetReplyMsgCmd extends Cmd {

	public GetReplyMsgCmd(BaseData data, boolean isFromDB, UIResponseListener listener, Activity activity) {
		super(data, isFromDB, listener, activity);
	}

	@Override
	public Object find(BaseData data) {
		return null;
	}

	@Override
	public void save(BaseData data) {
		GetReplyMsgData grmData=(GetReplyMsgData) data;
		GetReplyMsgData grmd=(GetReplyMsgData) getData();
		// Only the response is null-checked; the request's userInfo must be present, because its
		// pid becomes every row's sessionId.
		if(grmData!=null){
			UserInfo userInfo=(UserInfo) grmd.requestData.get("userInfo");
			ArrayList<ContentValues> mcvs = new ArrayList<ContentValues>();//列表消息
			ContentList[] cs =grmData.contentList;
			for(ContentList c:cs){
				ContentValues mcv = new ContentValues();
				mcv.put("bFromMe", "0");
				mcv.put("bSendSuccess", "1");
				mcv.put("message", c.content);
				mcv.put("inputDate", c.sendTime);
				mcv.put("sessionId", userInfo.getPid());
				mcv.put("messageId", "-1");
				mcv.put("lastDate", grmData.receiveTime);
				mcvs.add(mcv);
			}
			Collections.sort(mcvs, new MyComparator());
			MessageDB mDB = new MessageDB(getActivity());
			mDB.insert(mcvs);
		}
	}
	/**
	 * Ascending by parsed inputDate, so older replies are inserted first.
	 */
	class MyComparator implements Comparator<ContentValues>{
		@Override
		public int compare(ContentValues tab1, ContentValues tab2) {
			return BaseUtil.string2date(tab1.get("inputDate").toString()).compareTo(BaseUtil.string2date(tab2.get("inputDate").toString()));
		}
		
	}
}
