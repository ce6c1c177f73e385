/*
 * Lets the user write one message to a chosen friend, hosted by either MainSubActivity or
 * SendMsgActivity. Text edits and friend changes run changeColor, which enables the send area of
 * the title bar only when a friend name and non-whitespace text are both present. Sending shows a
 * progress popup and hands a SendMsgData request to DataManager through SendMsgCmd. The result
 * comes back to responseCallBack, errorCallBack or netClose on this fragment. A successful send
 * stores the session and message rows under the returned messageId and finishes the activity.
 * Leaving with content can instead store a draft under sessionId "0", which getSessionError
 * restores the next time the screen opens inside MainSubActivity.
 */
package com.chat.chattools.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.activity.MainSubActivity;
import com.chat.chattools.activity.SendMsgActivity;
import com.chat.chattools.cmd.DataManager;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.SendMsgData;
import com.chat.chattools.cmd.jdata.bean.SendMessage;
import com.chat.chattools.cmd.model.SendMsgCmd;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.sqlite.MessageDB;
import com.chat.chattools.sqlite.SessionDB;
import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.DialogUtil;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click handler for the title bar and friend field, and as the UIResponseListener
 * for the send command.
 */
public class SendMsgFragment extends Fragment implements UIResponseListener, OnClickListener{
	
	private MyTitleRLayout titleRLayout;
	private TextView selectFirend;
	private EditText message;
	private CheckBox bReadFast;
	private SessionDB sDB;
	/**
	 * Holds the draft session row that getSessionError reads; no other method uses it.
	 */
	private SessionTab tab;
	/**
	 * Set true only by responseCallBack just before save, so save closes the progress popup only
	 * on the server-success path and not for a draft save.
	 */
	private boolean isResponse = false;
	private InputMethodManager imm;
	
	/**
	 * Result code set on the host activity after a successful send.
	 */
	private final  int SECCESSRESULTCODE = 400;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_mainsub_sendmsg, container, false);
		sDB = new SessionDB(getActivity());
		initView(view);
		
		return view;
	}

	private void initView(View view) {
		titleRLayout = (MyTitleRLayout)view.findViewById(R.id.view_title_rlayout);
		titleRLayout.setMainTitleText("发表调戏内容");
		titleRLayout.setLLLayoutVisibable(View.VISIBLE);
		titleRLayout.setLImageRes(R.drawable.title_close);
		titleRLayout.getLLLayout().setOnClickListener(this);
		titleRLayout.setRLLayoutVisibable(View.VISIBLE);
		titleRLayout.setRTextText("发送");
		titleRLayout.getRLLayout().setOnClickListener(this);
		
		// Send starts grey and disabled; only changeColor enables it once both a friend and a
		// message are present.
		titleRLayout.getrText().setTextColor(getResources().getColor(R.color.greyFontColor));
		titleRLayout.getRLLayout().setEnabled(false);
		
		selectFirend = (TextView)view.findViewById(R.id.sendmsg_selectFirend);
		message = (EditText)view.findViewById(R.id.sendmsg_message);
		bReadFast= (CheckBox)view.findViewById(R.id.sendmsg_bReadFast);
		message.addTextChangedListener(addTextListener);
		selectFirend.setOnClickListener(this);
		bReadFast.setOnCheckedChangeListener(bReadFastOnChecked);
		// The CheckBox starts unchecked, so setChecked(false) does not fire the listener, and the
		// "0" tag must be set by hand.
		bReadFast.setChecked(false);
		bReadFast.setTag("0");
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Opens with the keyboard showing and resizes the window so the input stays visible above
		// it.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// In MainSubActivity any saved draft is restored. In SendMsgActivity the friend comes from
		// Temporary.friendTab and the draft row "0" is deleted.
		if(getActivity() instanceof MainSubActivity){
			
			getSessionError();
			// The hardware back key goes through onKayBack, so it gets the same discard-or-save
			// dialog as the close button.
			MainSubActivity.instance.setKeyback(new MainSubActivity.onkeyBack() {
				@Override
				public void keyDown() {
					onKayBack();
				}
			});
		}else if(getActivity() instanceof SendMsgActivity){
			
			setFriendInfo();
			sDB.remove("0");
			SendMsgActivity.instance.setKeyback(new SendMsgActivity.onkeyBack() {
				@Override
				public void keyDown() {
					onKayBack();
				}
			});
		}
	}
	
	private void getSessionError(){
		
		// Drafts are always kept under sessionId "0"; null means no draft exists.
		tab = sDB.getSession("sessionId", "0");
		if(tab != null){
			selectFirend.setText(tab.getPeerName());
			selectFirend.setTag(tab.getFriendId());
			message.setText(tab.getFirstMessage());
			message.setSelection(tab.getFirstMessage().length());
			// Checking the box fires bReadFastOnChecked, which sets the tag to "1" to match.
			if("1".equals(tab.getbReadFast())){
				bReadFast.setChecked(true);
			}
		
		}
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled, including the send and close
		// actions.
		if(imm != null){
			
			imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
		}
		if(v == titleRLayout.getLLLayout()){
			
			onKayBack();
		}else if(v == titleRLayout.getRLLayout()){
			
			// perfirm has already shown the progress popup, so it is closed here when validation
			// fails.
			if(perfirm()){
				
				requestSendMsg();
			}else{
				DialogUtil.closePW();
			}
		}else if(v == selectFirend){
			// Choosing a friend opens fragment index 1 in MainSubActivity. In SendMsgActivity it
			// returns to the previous screen.
			if(getActivity() instanceof MainSubActivity){
				MainSubActivity.instance.toNextFragment(1);
			}else if(getActivity() instanceof SendMsgActivity){
				getActivity().onBackPressed();
			}
		}
	}
	
	/**
	 * Returns true only when both the message text and the friend name are non-empty. It always
	 * shows the progress popup, which the caller or a callback must close.
	 */
	private boolean perfirm(){
		
		DialogUtil.showProGressPW(getActivity());
		if(TextUtils.isEmpty(message.getText().toString()) || TextUtils.isEmpty(selectFirend.getText().toString())){
			return false;
		}
		return true;
	}
	
	/**
	 * Writes one session row and one message row for sessionId. Draft saves pass bSendSuccess "0"
	 * and id "0"; a server-confirmed send passes "1" and the returned messageId. Any existing rows
	 * for the same session are removed first, so the insert replaces them instead of adding a
	 * second copy.
	 */
	private void save(String bSendSuccess,String inputDate,String lastDate,String sessionId){
		
		String firstMessage = message.getText().toString();
		
		ArrayList<ContentValues> scvs = new ArrayList<ContentValues>();
		ContentValues scv = new ContentValues();
		// The tag carries the checkbox state as the string "0" or "1".
		scv.put("bReadFast", bReadFast.getTag().toString());
		scv.put("firstMessage", firstMessage);
		scv.put("lastDate", lastDate);
		scv.put("inputDate", inputDate);
		scv.put("myPic", BaseUtil.getRandom(getActivity()));
		scv.put("peerPic", BaseUtil.getRandom(getActivity()));
		scv.put("newNum", "0");
		String PEERNAME ="";
		if(!TextUtils.isEmpty(selectFirend.getText().toString())){
			PEERNAME = selectFirend.getText().toString();
		}
		scv.put("peerName",PEERNAME);
		scv.put("sessionId", sessionId);
		scv.put("bFromMe", "1");
		String FRIENDID ="";
		// The tag is null when no friend was picked; an empty friendId is stored in that case.
		if(selectFirend.getTag() != null && !TextUtils.isEmpty(selectFirend.getTag().toString())){
			FRIENDID = selectFirend.getTag().toString();
		}
		scv.put("friendId", FRIENDID);
		scv.put("newSession", "1");
		scvs.add(scv);
		if(sDB.getSession("sessionId", sessionId)!=null){
			sDB.remove(sessionId);
		}
		sDB.insert(scvs);
		
		
		ArrayList<ContentValues> mcvs = new ArrayList<ContentValues>();
		ContentValues mcv = new ContentValues();
		mcv.put("bFromMe", "1");
		mcv.put("bSendSuccess", bSendSuccess);
		mcv.put("inputDate", inputDate);
		mcv.put("message", firstMessage);
		mcv.put("sessionId",sessionId);
		mcv.put("lastDate", lastDate);
		mcvs.add(mcv);
		MessageDB mDB = new MessageDB(getActivity());
		// When MessageDB returns any rows for this session they are removed, so the session keeps
		// only this one message.
		if(mDB.getAllItems(sessionId,1, 3).size()>0){
			mDB.remove("sessionId", sessionId);
		}
		mDB.insert(mcvs);
		// Consumes the success flag so a later draft save does not act on it.
		if(isResponse){
			isResponse =false;
			DialogUtil.closePW();
		}
	}
	
	/**
	 * Requires selectFirend to carry a friend id tag, since toString is called on it. Pid is fixed
	 * at "0", and the read-once flag comes from the checkbox tag. The user id comes from the
	 * application's stored user tab.
	 */
	private void requestSendMsg(){

		SendMsgData data  = new SendMsgData();
		SendMessage msg = new SendMessage();
		msg.setContent(message.getText().toString());
		msg.setFriendId(selectFirend.getTag().toString());
		msg.setPid("0");
		msg.setIsReadonly(bReadFast.getTag().toString());
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("userId", ((ChatApplication)getActivity().getApplication()).getUserTab().getMemberId());
		map.put("sendMessage", msg);
		data.requestData = map;
		// Passing this as the listener routes the outcome to responseCallBack, errorCallBack or
		// netClose.
		SendMsgCmd cmd = new SendMsgCmd(data , false, this,getActivity());
		DataManager.getInstanse().processData(cmd);
	}
	@Override
	public void responseCallBack(BaseData data) {
		
		if(data instanceof SendMsgData){
			// The message went out, so any draft row "0" is dropped.
			sDB.remove("0");
			isResponse = true;
			SendMsgData result = (SendMsgData)data;
			// The server's sendTime fills both date fields, and its messageId becomes the new
			// sessionId.
			save("1",result.sendTime,result.sendTime,result.messageId);
			DialogUtil.closePW();
			// Both host activities get the same result code 400 and are finished.
			if(getActivity() instanceof MainSubActivity){
				getActivity().setResult(SECCESSRESULTCODE);
				getActivity().finish();
			}else if(getActivity() instanceof SendMsgActivity){
				getActivity().setResult(SECCESSRESULTCODE);
				getActivity().finish();

			}
		}
	
	}
	
	@Override
	public void errorCallBack(BaseData data) {
		
		if(data instanceof SendMsgData){
			DialogUtil.closePW();
			// Response code "0001" gets a dialog whose second button goes to refresh the friend
			// list. Any other error code gets a dialog whose second button retries the send.
			if("0001".equals(data.responseCode)){
				DialogUtil.showGrayDialog(getActivity(), "", "似乎未找到这位好友，不如去更新一下好友列表", "我知道", "去更新", cancelClick, refreshFriendClick, false, false, false);
			}else{
				DialogUtil.showGrayDialog(getActivity(), "", "啊哦！发送失败了！", "我知道了", "重试", cancelClick, sendMsgClick, false, false, false);
			}
		}
	}
	
	OnClickListener cancelClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			DialogUtil.closeDialog();
		}
	};
	
	OnClickListener refreshFriendClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			DialogUtil.closeDialog();
			// Sets the shared Temporary.isRefreshFriend flag before returning to friend selection,
			// by the same route the friend field uses.
			Temporary.isRefreshFriend = true;
			if(getActivity() instanceof MainSubActivity){
				
				MainSubActivity.instance.toNextFragment(1);
			}else if(getActivity() instanceof SendMsgActivity){
				getActivity().onBackPressed();
			}
		}
	};
	
	OnClickListener sendMsgClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			DialogUtil.closeDialog();
			// Retry skips perfirm, so the progress popup is shown again here before the new
			// request.
			DialogUtil.showProGressPW(getActivity());
			requestSendMsg();
		}
	};
	
	/**
	 * A closed network gets the same retry dialog as a generic send failure.
	 */
	@Override
	public void netClose(BaseData data) {
		
		DialogUtil.closePW();
		DialogUtil.showGrayDialog(getActivity(), "", "啊哦！发送失败了！", "我知道了", "重试", cancelClick, sendMsgClick, false, false, false);
	}
	
	@Override
	public void dbCallBack(Object obj) {
		
	}
	
	
	/**
	 * Only onTextChanged does anything; each edit re-evaluates whether Send is allowed.
	 */
	private TextWatcher addTextListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			changeColor();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Keeps the checkbox tag in step with its state, because save and requestSendMsg read the tag
	 * rather than isChecked.
	 */
	private OnCheckedChangeListener bReadFastOnChecked = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			if(isChecked){
				bReadFast.setTag("1");
			}else{
				bReadFast.setTag("0");
			}
		}
	};
	
	/**
	 * Enables Send only when a friend name is set and the message holds a non-whitespace
	 * character. For example, "  \n" strips to "" and stays disabled, while " hi " strips to "hi"
	 * and enables.
	 */
	private void changeColor(){
		
		if(TextUtils.isEmpty(message.getText().toString()) || TextUtils.isEmpty(selectFirend.getText().toString())){
			titleRLayout.getrText().setTextColor(getResources().getColor(R.color.greyFontColor));
			titleRLayout.getRLLayout().setEnabled(false);
			return;
		}
		// Strips all whitespace, so text made only of spaces, tabs or newlines counts as empty.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");   
		Matcher m = p.matcher(message.getText().toString());   
		String dest = m.replaceAll("");
		if(dest == null || "".equals(dest)){
			
			titleRLayout.getrText().setTextColor(getResources().getColor(R.color.greyFontColor));
			titleRLayout.getRLLayout().setEnabled(false);
		}else{
			
			titleRLayout.getrText().setTextColor(getResources().getColor(R.color.whiteFontColor));
			titleRLayout.getRLLayout().setEnabled(true);
		}
	}
	
	/**
	 * Copies the chosen friend's name and id from Temporary.friendTab; does nothing when it is
	 * null.
	 */
	private void setFriendInfo(){
		
		if (Temporary.friendTab != null) {
			
			selectFirend.setText(Temporary.friendTab.getName());
			selectFirend.setTag(Temporary.friendTab.getFriendId());
		}
	}
	/**
	 * When the fragment is shown again with a friend in Temporary.friendTab, it copies the friend
	 * in, rechecks Send and forces the keyboard open.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {

		if(!hidden){
			//显示时执行操作
			if(Temporary.friendTab != null){
				setFriendInfo();
				changeColor();
				imm.showSoftInput(message, InputMethodManager.SHOW_FORCED); 
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * With both fields empty it leaves at once. Otherwise the old draft row "0" is removed before
	 * asking, so the plain discard choice leaves no draft while the save choice writes a fresh
	 * one.
	 */
	public void onKayBack(){
		
		if(TextUtils.isEmpty(message.getText().toString()) && TextUtils.isEmpty(selectFirend.getText().toString())){
			DialogUtil.closePW();
			getActivity().onBackPressed();
			getActivity().finish();
		}else{
			sDB.remove("0");
			DialogUtil.showGrayDialog(getActivity(), "", "您要放弃此次调戏吗？", "放弃并保存", "放弃", saveListener, cancelListener, false, false, false);
		}
	}
	
	OnClickListener saveListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Stores a draft: bSendSuccess "0", both dates formatted as yyyy-MM-dd HH:mm:ss by
			// BaseUtil.date2String, and sessionId "0", which getSessionError reads back.
			save("0",BaseUtil.date2String(null, "yyyy-MM-dd HH:mm:ss"),BaseUtil.date2String(null, "yyyy-MM-dd HH:mm:ss"), "0");
			DialogUtil.closeDialog();
			getActivity().onBackPressed();
			getActivity().finish();
		}
	};
	
	OnClickListener cancelListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			DialogUtil.closeDialog();
			getActivity().onBackPressed();
			getActivity().finish();
		}
	};
}
