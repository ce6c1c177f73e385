/*
 * Shows one chat session's messages from the local MessageDB, a page of ten rows at a time, and
 * sends new messages to the server. onCreateView opens the database, and initView wires the views
 * and listeners before dataCallBack first fills the list through fillData. A send runs in steps:
 * onClick checks the text with perfirm, save stores a pending row keyed by a time-based messageId,
 * and requestSendMsg dispatches a SendMsgCmd. responseCallBack, errorCallBack and netClose then
 * call save again with the final status, which rewrites that row. currentPage, myList, allCount,
 * addCount and lastdateSession are shared between these paths, and onPause writes lastdateSession
 * back into the session row.
 */
package com.chat.chattools.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.cmd.DataManager;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.GetReplyMsgData;
import com.chat.chattools.cmd.jdata.SendMsgData;
import com.chat.chattools.cmd.jdata.bean.ContentList;
import com.chat.chattools.cmd.jdata.bean.SendMessage;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.cmd.model.GetReplyMsgCmd;
import com.chat.chattools.cmd.model.SendMsgCmd;
import com.chat.chattools.myview.MyMessageExListView;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.pullrefresh.MMPullDownView;
import com.chat.chattools.pullrefresh.OnListViewBottomListener;
import com.chat.chattools.pullrefresh.OnListViewTopListener;
import com.chat.chattools.pullrefresh.OnRefreshAdapterDataListener;
import com.chat.chattools.sqlite.MessageDB;
import com.chat.chattools.sqlite.SessionDB;
import com.chat.chattools.sqlite.data.MessageTab;
import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements UIResponseListener so that results of the commands given to DataManager come back
 * through responseCallBack, errorCallBack and netClose.
 */
public class MessageFragment extends Fragment implements
		UIResponseListener,
		OnClickListener {

	private MyTitleRLayout titleRLayout;
	private EditText message;
	private Button sendMsg;

	private RelativeLayout sendmsgLayout;
	private ListView listView;
	private View headView;
	private MMPullDownView mmPullDownView;
	/**
	 * Passed with pageCount to getAllItems by fillData; pull-down refresh increments it, and
	 * onScroll compares currentPage * pageCount with allCount.
	 */
	private int currentPage = 1;
	private final int pageCount = 10;
	/**
	 * These three codes are the values stored in a row's bSendSuccess column: SECCESSCODE for a
	 * finished send, ERRORCODE for a failed one and REQUESTCODE while a send is pending.
	 */
	private final String SECCESSCODE = "1";
	private final String ERRORCODE = "0";
	private final String REQUESTCODE = "2";

	private MessageDB mDB;
	/**
	 * Display list rebuilt by every successful fillData, with date-only rows placed between
	 * messages; the adapter receives it on creation or through setMyList.
	 */
	private ArrayList<MessageTab> myList;
	private MyMessageExListView expandable;
	/**
	 * Both counts are refreshed after each successful fillData; allCount gates top refresh in
	 * onScroll, and addCount places the list after an older page loads.
	 */
	private int allCount;
	private int addCount;

	/**
	 * Set only when the send bar is visible, so the scroll listener checks it for null.
	 */
	private InputMethodManager imm;
	private String sessionId;

	/**
	 * Three states used by onPause: "" means no save ran, "error" means saves ran but none
	 * succeeded, and any other value is the last successful send time.
	 */
	private String lastdateSession = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_mainsub_message, container,
				false);

		// The database must exist before initView, because initView ends in dataCallBack, which
		// reads from it.
		mDB = new MessageDB(getActivity());

		initView(view);

		return view;
	}

	private void initView(View view) {
		titleRLayout = (MyTitleRLayout) view
				.findViewById(R.id.view_title_rlayout);
		titleRLayout.setMainTitleText(((ChatApplication) getActivity()
				.getApplication()).getSessionTab().getPeerName());
		titleRLayout.setLLLayoutVisibable(View.VISIBLE);
		titleRLayout.setLImageRes(R.drawable.title_back);
		titleRLayout.getLLLayout().setOnClickListener(this);
		titleRLayout.setRLLayoutVisibable(View.VISIBLE);
		titleRLayout.setRImageRes(R.drawable.title_refresh);
		titleRLayout.getRLLayout().setOnClickListener(this);

		// Used as the list header, so position 0 is always this view and its height is added to
		// the scroll offsets below.
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_pulldown_footer, null);

		sendmsgLayout = (RelativeLayout) view
				.findViewById(R.id.message_layout_sendmsg);
		message = (EditText) view.findViewById(R.id.message_edittext_message);
		sendMsg = (Button) view.findViewById(R.id.message_btn_sendMsg);
		sendMsg.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.message_MyListView);
		listView.addHeaderView(headView);
		listView.setOnScrollListener(mOnScrollListener);
		// Normal transcript mode scrolls to new items only when the list is already at the bottom;
		// the posted Runnable runs after layout, so getCount includes the loaded rows.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		listView.setKeepScreenOn(true);
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getCount());
			}
		});

		
		mmPullDownView = (MMPullDownView) view
				.findViewById(R.id.chatting_pull_down_view);
		// Top refresh starts disabled; onScroll switches it on or off as pages are loaded.
		mmPullDownView.setTopViewInitialize(true);
		mmPullDownView.setIsCloseTopAllowRefersh(false);
		mmPullDownView.setHasbottomViewWithoutscroll(false);
		mmPullDownView
				.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);
		mmPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);

		String bReadFast = ((ChatApplication) getActivity().getApplication())
				.getSessionTab().getbReadFast();
		// The send bar shows only when bReadFast is non-empty and not "1"; for example "0" shows
		// it, while "1" or an empty value hides it.
		if (!TextUtils.isEmpty(bReadFast)) {
			if ("1".equals(bReadFast)) {
				sendmsgLayout.setVisibility(View.GONE);
			} else {
				sendmsgLayout.setVisibility(View.VISIBLE);
			}
		}else{
			sendmsgLayout.setVisibility(View.GONE);
		}

		sessionId = ((ChatApplication) getActivity().getApplication())
				.getSessionTab().getSessionId();
		// A sessionId of "0" hides the bar even when bReadFast would show it.
		if (!TextUtils.isEmpty(sessionId)) {
			if ("0".equals(sessionId)) {
				sendmsgLayout.setVisibility(View.GONE);
			}
		}

		// Runs after sessionId is set, because fillData queries by sessionId.
		dataCallBack();

		// Only a session that can send gets the keyboard service, a reply fetch, and a window that
		// keeps the keyboard open and resizes for it.
		if(sendmsgLayout.getVisibility()==View.VISIBLE){
			imm = (InputMethodManager) getActivity().getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			requestMessages();
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleRLayout.getLLLayout()) {
			getActivity().onBackPressed();
			getActivity().finish();
		} else if (v == titleRLayout.getRLLayout()) {
			// Refresh shows the busy state and fetches replies; every path of responseCallBack,
			// errorCallBack and netClose for GetReplyMsgData ends that state through
			// refreshToImageShow(false).
			if(sendmsgLayout.getVisibility()==View.VISIBLE){
				refreshToImageShow(true);
				requestMessages();
			}
		} else if (v == sendMsg) {
			if (perfirm()) {
				Date date = new Date();
				String messageId = String.valueOf(date.getTime());
				// The pending row must be stored before the request goes out, and the text is
				// cleared last because save reads it from the edit box for a new row.
				if (save(REQUESTCODE, "", "", messageId)) {
					requestSendMsg(message.getText().toString(), messageId);
					message.getText().clear();
				} else {
					refreshToImageShow(false);
				}
			} else {
				DialogUtil.showToastDialog(getActivity(), "不能发送空白信息", false);
			}
		}
	}

	/**
	 * Returns true only if the text has a non-whitespace character once all whitespace runs are
	 * removed; "  \n" becomes "" and fails, while " a " becomes "a" and passes.
	 */
	private boolean perfirm() {
		boolean isRight = false;
		String str = message.getText().toString();
		if (!TextUtils.isEmpty(str)) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			String after = m.replaceAll("");
			if (after != null && !"".equals(after)) {
				isRight = true;
			}
		}
		return isRight;
	}

	/**
	 * Looks up the row by messageId. A new id inserts a row from the edit box that always gets
	 * REQUESTCODE. An existing row is removed and inserted again with the new status, and its
	 * dates change only on SECCESSCODE. Any exception ends the busy state and returns false;
	 * synchronized keeps callbacks and clicks on this instance from interleaving.
	 */
	private synchronized boolean save(String bSendSuccess, String inputDate,
			String lastDate, String messageId) {
		boolean isSave=false;
		try {
			MessageTab messageTab = mDB.getMessage(messageId);
			ArrayList<ContentValues> mcvs = new ArrayList<ContentValues>();
			ContentValues mcv = new ContentValues();
			// Marks that a save ran. While it is "error", onPause keeps the session's own lastDate;
			// a successful send replaces it with that send's time, which a later failure keeps.
			if ("".equals(lastdateSession)) {
				lastdateSession="error";
			}
			if (messageTab == null) {
				mcv.put("bFromMe", "1");
				mcv.put("bSendSuccess", REQUESTCODE);
				mcv.put("inputDate", inputDate);
				mcv.put("message", message.getText().toString());
				mcv.put("sessionId",
						((ChatApplication) getActivity().getApplication())
								.getSessionTab().getSessionId());
				mcv.put("messageId", messageId);
				mcv.put("lastDate", lastDate);
			} else {
				// The update is done as a delete followed by the insert below, so the whole row is
				// rebuilt from messageTab.
				mDB.remove("messageId", messageId);
				messageTab.setbSendSuccess(bSendSuccess);
				if (SECCESSCODE.equals(bSendSuccess)) {
					messageTab.setInputDate(inputDate);
					messageTab.setLastDate(lastDate);
					lastdateSession=lastDate;
				}
				mcv = messageTabToCV(messageTab);
			}
			mcvs.add(mcv);
			mDB.insert(mcvs);
			isSave=true;
			// Reloads the page so that the new status is shown at once.
			dataCallBack();
		} catch (Exception e) {
			refreshToImageShow(false);
		}
		return isSave;
	}

	/**
	 * Uses the same seven column keys as the insert path in save, so a rewritten row keeps every
	 * field.
	 */
	private ContentValues messageTabToCV(MessageTab messageTab) {
		ContentValues mcv = new ContentValues();
		mcv.put("bFromMe", messageTab.getbFromMe());
		mcv.put("bSendSuccess", messageTab.getbSendSuccess());
		mcv.put("inputDate", messageTab.getInputDate());
		mcv.put("message", messageTab.getMessage());
		mcv.put("sessionId", messageTab.getSessionId());
		mcv.put("messageId", messageTab.getMessageId());
		mcv.put("lastDate", messageTab.getLastDate());
		return mcv;
	}

	/**
	 * Called from onPause; when no save ran it does nothing, otherwise it replaces the session row
	 * with the application's SessionTab, whose lastDate is chosen in sessionTabToCV.
	 */
	private void updateSessionTabPosition() {
		if(!"".equals(lastdateSession)){
			SessionDB sDB = new SessionDB(getActivity());
			sDB.remove(sessionId);
			sDB.insert(sessionTabToCV(((ChatApplication) getActivity()
						.getApplication()).getSessionTab()));
		}
	}

	private ArrayList<ContentValues> sessionTabToCV(SessionTab sessionTab) {
		ArrayList<ContentValues> scvs = new ArrayList<ContentValues>();
		ContentValues mcv = new ContentValues();
		mcv.put("sessionId", sessionTab.getSessionId());
		mcv.put("peerName", sessionTab.getPeerName());
		mcv.put("peerPic", sessionTab.getPeerPic());
		mcv.put("myPic", sessionTab.getMyPic());
		if("error".equals(lastdateSession)){
			mcv.put("lastDate", sessionTab.getLastDate());
		}else{
			mcv.put("lastDate", lastdateSession);
		}
		mcv.put("firstMessage", sessionTab.getFirstMessage());
		mcv.put("friendId", sessionTab.getFriendId());
		mcv.put("newNum", sessionTab.getNewNum());
		mcv.put("bReadFast", sessionTab.getbReadFast());
		mcv.put("bFromMe", sessionTab.getbFromMe());
		mcv.put("newSession", sessionTab.getNewSession());
		scvs.add(mcv);
		return scvs;
	}

	/**
	 * messageIdLoc carries the local row key through the command, so the callbacks can find the
	 * pending row; the server gets the session id as pid and bReadFast as the read-only flag.
	 */
	private void requestSendMsg(String messageStr, String messageId) {
		SendMsgData data = new SendMsgData();
		SendMessage sendMessage = new SendMessage();
		sendMessage.setContent(messageStr);
		sendMessage.setPid(((ChatApplication) getActivity().getApplication())
				.getSessionTab().getSessionId());
		sendMessage
				.setIsReadonly(((ChatApplication) getActivity().getApplication())
						.getSessionTab().getbReadFast());
		HashMap<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("userId",
				((ChatApplication) getActivity().getApplication()).getUserTab()
						.getMemberId());
		mapData.put("sendMessage", sendMessage);
		data.requestData = mapData;
		data.messageIdLoc = messageId;
		SendMsgCmd cmd = new SendMsgCmd(data, true, this, getActivity());
		DataManager.getInstanse().processData(cmd);
	}

	/**
	 * Asks for replies using the member id and the session id as pid; responseCallBack reloads the
	 * list only when contentList has at least one entry.
	 */
	private void requestMessages() {
		GetReplyMsgData data = new GetReplyMsgData();
		HashMap<String, Object> mapData = new HashMap<String, Object>();
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(((ChatApplication) getActivity().getApplication())
				.getUserTab().getMemberId());
		userInfo.setPid(((ChatApplication) getActivity().getApplication())
				.getSessionTab().getSessionId());
		mapData.put("userInfo", userInfo);
		data.requestData = mapData;

		GetReplyMsgCmd cmd = new GetReplyMsgCmd(data, true, this, getActivity());
		DataManager.getInstanse().processData(cmd);
	}

	@Override
	public void responseCallBack(BaseData data) {
		if (data != null) {
			if (data instanceof GetReplyMsgData) {
				GetReplyMsgData d = (GetReplyMsgData) data;
				ContentList[] list = d.contentList;
				if (list != null && list.length >= 1) {
					dataCallBack();
				}
				refreshToImageShow(false);
			} else if (data instanceof SendMsgData) {
				SendMsgData d = (SendMsgData) data;
				// The server's sendTime becomes both inputDate and lastDate of the row, which also
				// updates lastdateSession; replies are fetched again after that.
				save(SECCESSCODE, d.sendTime, d.sendTime, d.messageIdLoc);
				requestMessages();
			}
		}
	}

	@Override
	public void errorCallBack(BaseData data) {
		if (data instanceof SendMsgData) {
			// A failed or closed-network send marks the row ERRORCODE; save's dataCallBack then
			// ends the busy state, and other commands end it directly.
			save(ERRORCODE, "", "", data.messageIdLoc);
		} else {
			refreshToImageShow(false);
		}
	}

	@Override
	public void netClose(BaseData data) {
		if (data instanceof SendMsgData) {
			save(ERRORCODE, "", "", data.messageIdLoc);
		} else {
			refreshToImageShow(false);
		}
	}

	@Override
	public void dbCallBack(Object bean) {
	}

	/**
	 * Creates the adapter on the first non-empty fill, then scrolls to the end, offset by the
	 * header and the pull-down top view; it always ends the busy state, even when nothing was
	 * loaded.
	 */
	private void dataCallBack() {
		if (fillData()) {
			if (listView.getAdapter() == null) {
				expandable = new MyMessageExListView(getActivity(), myList);
				expandable
						.setOnToClickListener(new MyMessageExListView.OnToClickListener() {
							@Override
							public void OnToClick(MessageTab messageTab) {
								DialogUtil.showPWProgress(getActivity());
								if (save(REQUESTCODE, "", BaseUtil.date2String(null,
										"yyyy-MM-dd HH:mm:ss"), messageTab
										.getMessageId())) {
									requestSendMsg(messageTab.getMessage(),
											messageTab.getMessageId());
								} else {
									DialogUtil.closePW();
								}

							}
						});
				listView.setAdapter(expandable);
			}
			listView.setSelectionFromTop(listView.getCount() + 1,
					headView.getHeight() + mmPullDownView.getTopViewHeight());
		}
		refreshToImageShow(false);
	}

	/**
	 * Sorts the page by id and puts a date row before a message when no date row with the same
	 * first 16 characters of lastDate exists yet. Two messages whose lastDate match in those
	 * characters therefore share one date row. A non-empty lastDate must be at least 16 characters
	 * long. An empty result returns false and leaves myList and the adapter unchanged.
	 */
	private boolean fillData() {
		boolean hasData = true;
		ArrayList<MessageTab> list = mDB.getAllItems(sessionId, currentPage,
				pageCount);
		if (list != null && list.size() >= 1) {
			myList = new ArrayList<MessageTab>();
			Collections.sort(list, new MyComparator());
			for (MessageTab messageTab : list) {
				if (!TextUtils.isEmpty(messageTab.getLastDate())) {
					if (!isHaveDate(messageTab.getLastDate().substring(0, 16))) {
						MessageTab item = new MessageTab();
						item.setShowDate(messageTab.getLastDate());
						myList.add(item);
					}
				}
				myList.add(messageTab);
			}

			// On the first fill there is no adapter yet, and dataCallBack creates it from myList.
			if (listView.getAdapter() != null) {
				expandable.setMyList(myList);
				expandable.notifyDataSetChanged();
			}
			allCount = mDB.getCount(sessionId);
			addCount = mDB.getChangeCount();
		} else {
			hasData = false;
		}

		return hasData;
	}

	/**
	 * Orders rows by ascending getId using explicit comparisons, with no subtraction that could
	 * overflow.
	 */
	class MyComparator implements Comparator<MessageTab> {
		public int compare(MessageTab ent0, MessageTab ent1) {
			int result = 0;
			if (ent0.getId() < ent1.getId()) {
				result = -1;
			} else if (ent0.getId() == ent1.getId()) {
				result = 0;
			} else if (ent0.getId() > ent1.getId()) {
				result = 1;
			}
			return result;
		}
	}

	/**
	 * Scans every row built so far and compares the first 16 characters of each non-empty showDate
	 * with the given prefix.
	 */
	private boolean isHaveDate(String date) {
		boolean isHave = false;
		for (MessageTab messageTab : myList) {
			if (messageTab.getShowDate() != null) {
				if (!"".equals(messageTab.getShowDate())) {
					if (messageTab.getShowDate().substring(0, 16).equals(date)) {
						isHave = true;
					}
				}
			}
		}
		return isHave;
	}

	/**
	 * true disables the refresh button and shows progress; false restores the button, closes the
	 * progress dialog and returns focus to the edit box.
	 */
	private void refreshToImageShow(boolean flag) {
		if (flag) {
			DialogUtil.showPWProgress(getActivity());
			titleRLayout.getRLLayout().setEnabled(false);
			titleRLayout.setRImageVisibable(View.GONE);
			titleRLayout.setProgressBarVisibable(View.VISIBLE);
		} else {
			titleRLayout.getRLLayout().setEnabled(true);
			titleRLayout.setRImageVisibable(View.VISIBLE);
			titleRLayout.setProgressBarVisibable(View.GONE);
			DialogUtil.closePW();
			message.requestFocus();
		}
	}

	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		// 滑动状态发生变化时调用
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops and the checked child's top is at 0, the pull-down view starts
			// its top scroll.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				View v = listView.getChildAt(listView.getFirstVisiblePosition());
				if (v != null) {
					if (v.getTop() == 0) {
						mmPullDownView.startTopScroll();
					}

				}
			} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// A touch scroll hides the keyboard; imm is null when the send bar is hidden.
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(
							message.getWindowToken(), 0);
				}
			}
		}

		// 当滑动时调用
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mmPullDownView != null) {
				// Top refresh stays on while the pages shown hold fewer messages than are stored
				// (the list's own count also has the header and the date rows).
				if (currentPage * pageCount < allCount) {
					mmPullDownView.setIsCloseTopAllowRefersh(false);
				} else {
					mmPullDownView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {
		public void refreshData() {
			// 加载下一页历史消息
			currentPage++;
			fillData();
			// Skips past the header at position 0; with addCount 10 the selection lands on
			// position 11.
			if (addCount > 0) {
				listView.setSelectionFromTop(addCount + 1,
						headView.getHeight()
								+ mmPullDownView.getTopViewHeight());
			} else {
				listView.setSelectionFromTop(1,
						mmPullDownView.getTopViewHeight());
			}
		}
	};

	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {
		// The list counts as at the bottom only when its last child fits inside the list's height
		// and the last visible position is the adapter's last one, a count that includes the
		// header.
		public boolean getIsListViewToBottom() {
			boolean isBottom = false;
			View lastVisibleItem = listView
					.getChildAt(listView.getChildCount() - 1);
			if (lastVisibleItem.getBottom() <= listView.getHeight()) {
				if (listView.getLastVisiblePosition() == (listView
						.getAdapter().getCount() - 1)) {
					isBottom = true;
				}
			}
			return isBottom;
		}
	};

	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {
		// Uses the same top test as the idle branch of the scroll listener.
		public boolean getIsListViewToTop() {
			boolean isTop = false;
			View v = listView.getChildAt(listView.getFirstVisiblePosition());
			if (v != null) {
				if (v.getTop() == 0) {
					isTop = true;
				}
			}
			return isTop;
		}
	};

	@Override
	public void onPause() {
		// Writes the session row before the superclass pause runs.
		updateSessionTabPosition();
		super.onPause();
	}

}
