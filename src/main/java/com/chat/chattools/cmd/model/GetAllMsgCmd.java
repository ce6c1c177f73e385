/*
 * Stores a batch of incoming messages in the local session and message tables. save walks each
 * sender entry and sorts its items newest first. It then picks the session id the items belong to,
 * and either queues a new session row, rewrites a matching stored session, or attaches the items
 * to a session made by another entry in the same batch. Every item becomes a message row, both row
 * lists are sorted by time before the bulk inserts, and Temporary.newMessageNum ends as the sum of
 * the unread counts assigned.
 */
package com.chat.chattools.cmd.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;

import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.GetAllMsgData;
import com.chat.chattools.cmd.jdata.bean.ContentList;
import com.chat.chattools.cmd.jdata.bean.MessageList;
import com.chat.chattools.sqlite.MessageDB;
import com.chat.chattools.sqlite.SessionDB;
import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "NewApi" })
public class GetAllMsgCmd extends Cmd {

	public GetAllMsgCmd(BaseData data, boolean isFromDB,
			UIResponseListener listener, Activity activity) {
		super(data, isFromDB, listener, activity);
	}

	@Override
	public Object find(BaseData data) {
		return null;
	}

	@Override
	public void save(BaseData data) {
		GetAllMsgData result = (GetAllMsgData) data;
		if (result != null) {
			// Reset so the count covers only this batch; each branch below adds the newNum it
			// assigns.
			Temporary.newMessageNum=0;
			SessionDB sDB = new SessionDB(getActivity());
			ArrayList<ContentValues> scvs = new ArrayList<ContentValues>();
			ArrayList<ContentValues> mcvs = new ArrayList<ContentValues>();
			MessageList[] message = result.messageList;
			MessageList[] copyMsg = Arrays.copyOf(message, message.length);
			for (MessageList msg : message) {
				ContentList[] cLists = msg.contentList;
				// Newest first, so index 0 is the latest item and the last index is the oldest;
				// every entry needs at least one item, because index 0 is read.
				Arrays.sort(cLists, new MyComparatorLastDate());
				String pid = msg.pid;
				int newNum = cLists.length;
				// An entry with pid "0" starts a new session whose id is the messageId of its
				// newest item. Any entry whose pid equals that id has its item count added: for
				// example, 2 items here plus 3 there gives newNum 5 for session "m1".
				if ("0".equals(msg.pid)) {
					pid = cLists[0].messageId;
					for (MessageList cm : copyMsg) {
						if (pid.equals(cm.pid)) {
							newNum += cm.contentList.length;
							break;
						}
					}
					Temporary.newMessageNum += newNum;
					scvs.add(addSessionTab(cLists, msg, pid, newNum,result.receiveTime));
				} else {
					boolean isSession = true;
					// If some entry's first item has this pid as its messageId, these items belong
					// to the session that entry creates, so no session row is written and the
					// items are stored only as messages under pid.
					for (MessageList list : copyMsg) {
						if (pid.equals(list.contentList[0].messageId)) {
							isSession = false;
							break;
						}
					}
					if (isSession) {//不是本次会话，取之前本地会话
						List<SessionTab> tabs = sDB.getSessionTab();
						boolean flag = false;
						for (SessionTab tab : tabs) {
							// A stored session with this id is read, deleted and inserted again
							// with the new count, receive time and latest item time; newNum
							// replaces the stored count rather than adding to it.
							if (tab.getSessionId().equals(pid)) {
								SessionTab sTab = sDB.getSession("sessionId",tab.getSessionId());
								sDB.remove(tab.getSessionId());
								sTab.setNewNum(newNum);
								sTab.setLastDate(result.receiveTime);
								sTab.setInputDate(cLists[0].sendTime);
								sDB.insert(sessionTabToCV(sTab));
								Temporary.newMessageNum+=newNum;
								flag = true;
								break;
							}
						}
						tabs.clear();
						// No stored session matched, so a new session row is queued as in the pid
						// "0" case.
						if (!flag) {
							Temporary.newMessageNum += newNum;
							scvs.add(addSessionTab(cLists, msg, pid, newNum,result.receiveTime));
						}
					}
				}
				// Every item is stored as an incoming, successfully sent message keyed by pid,
				// whichever branch ran.
				for (ContentList cList : cLists) {
					ContentValues cv = new ContentValues();
					cv.put("bFromMe", "0");
					cv.put("bSendSuccess", "1");
					cv.put("message", cList.content);
					cv.put("inputDate", cList.sendTime);
					cv.put("sessionId", pid);
					cv.put("messageId", "-1");
					cv.put("lastDate", result.receiveTime);
					mcvs.add(cv);
				}
			}
			// Sessions are inserted in ascending order of their latest item time, and messages
			// below in ascending send time.
			Collections.sort(scvs, new MyComparator());
			sDB.insert(scvs);
			Collections.sort(mcvs, new MyComparatorMsg());
			MessageDB mDb = new MessageDB(getActivity());
			mDb.insert(mcvs);
		}
	}

	/**
	 * 添加session表
	 */
	private ContentValues addSessionTab(ContentList[] cLists,
			MessageList msg, String pid,int newNum,String lastDate) {
		ContentValues mcv = new ContentValues();
		mcv.put("sessionId", pid);
		mcv.put("peerName", msg.nickName);
		mcv.put("peerPic", BaseUtil.getRandom((Activity)getActivity()));
		mcv.put("myPic", BaseUtil.getRandom((Activity)getActivity()));
		mcv.put("lastDate", lastDate);
		// Items arrive sorted newest first, so firstMessage gets the oldest item's text while
		// inputDate gets the newest item's send time.
		mcv.put("firstMessage",cLists[cLists.length - 1].content);
		mcv.put("friendId", "");
		mcv.put("newNum", newNum);
		mcv.put("bReadFast", msg.isReadonly);
		mcv.put("bFromMe", "0");
		mcv.put("newSession", "1");
		mcv.put("inputDate", cLists[0].sendTime);
		return mcv;
	}

	/**
	 * sessionTab转CV
	 */
	private ArrayList<ContentValues> sessionTabToCV(SessionTab tab) {
		// Wraps the single row in a list because SessionDB.insert is called with a list here, as
		// in the batch insert.
		ArrayList<ContentValues> lcvs = new ArrayList<ContentValues>();
		ContentValues mcv = new ContentValues();
		mcv.put("sessionId", tab.getSessionId());
		mcv.put("peerName", tab.getPeerName());
		mcv.put("peerPic", tab.getPeerPic());
		mcv.put("myPic", tab.getMyPic());
		mcv.put("lastDate", tab.getLastDate());
		mcv.put("firstMessage", tab.getFirstMessage());
		mcv.put("friendId", tab.getFriendId());
		mcv.put("newNum", tab.getNewNum());
		mcv.put("bReadFast", tab.getbReadFast());
		mcv.put("bFromMe", tab.getbFromMe());
		mcv.put("newSession", tab.getNewSession());
		mcv.put("inputDate", tab.getInputDate());
		lcvs.add(mcv);
		return lcvs;
	}
	
	// Orders session rows by parsed inputDate, oldest first; each value must be a string
	// BaseUtil.string2date can parse.
	class MyComparator implements Comparator<ContentValues>{
		@Override
		public int compare(ContentValues tab1, ContentValues tab2) {
			return BaseUtil.string2date(tab1.get("inputDate").toString()).compareTo(BaseUtil.string2date(tab2.get("inputDate").toString()));
		}
		
	}
	
	// Reversed arguments give descending order, newest sendTime first.
	class MyComparatorLastDate implements Comparator<ContentList>{
		@Override
		public int compare(ContentList tab1, ContentList tab2) {
			return BaseUtil.string2date(tab2.sendTime.toString()).compareTo(BaseUtil.string2date(tab1.sendTime.toString()));
		}
	}
	class MyComparatorMsg implements Comparator<ContentValues>{
		@Override
		public int compare(ContentValues tab1, ContentValues tab2) {
			return BaseUtil.string2date(tab1.get("inputDate").toString()).compareTo(BaseUtil.string2date(tab2.get("inputDate").toString()));
		}
		
	}
}
