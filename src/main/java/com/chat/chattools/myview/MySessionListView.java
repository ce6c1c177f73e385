/*
 * Binds a list of SessionTab rows to two row layouts: one for sessions whose bFromMe flag is "1",
 * one for sessions where it is "0". getItemViewType chooses the layout, and getView either
 * inflates it or reuses a recycled row. getView passes each row to leftView or rightView, which
 * fill in icon, name, first message and date, and play a one-time slide-in for rows still flagged
 * as new. That flag is cleared both on the SessionTab and through sDB, so binding a row writes to
 * the database. Right-hand rows flagged bReadFast hand their remove image and row view to the
 * OnBReadFastAniListener set on the adapter.
 */
package com.chat.chattools.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.sqlite.SessionDB;
import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.utils.BaseUtil;

import java.util.ArrayList;

public class MySessionListView extends BaseAdapter{
	
	/**
	 * Backing list read by every adapter method; setMyList swaps it without notifying the list
	 * view, so the caller has to trigger a refresh.
	 */
	private ArrayList<SessionTab> myList;
	private LayoutInflater mInflater;
	/**
	 * Slide distance in pixels for the new-session animation; a new row starts this far off screen
	 * to the left or right.
	 */
	private int displayWidth;
	/**
	 * Used only to persist the cleared newSession flag while rows are bound.
	 */
	private SessionDB sDB;
	private Activity activity;
	/**
	 * Stays null until setOnBReadFastAniListener is called; rightView calls it for right-hand rows
	 * with no new messages and bReadFast "1".
	 */
	private OnBReadFastAniListener onBReadFastAniListener;
	
	/**
	 * View type ids; they are the values getItemViewType returns, so they must stay in the range 0
	 * to getViewTypeCount() - 1, here 0 and 1.
	 */
	private static final int VALUE_LEFT_TEXT = 0;
	private static final int VALUE_RIGHT_TEXT = 1;
	
	public MySessionListView(Activity activity, ArrayList<SessionTab> myList, int displayWidth, SessionDB sDB) {
		super();
		this.activity = activity;
		this.displayWidth = displayWidth;
		this.sDB = sDB;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.myList = myList;
	}
	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty list; any other position goes straight to the list.
		return getCount() > 0 ? myList.get(position): null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SessionTab sessionTab = myList.get(position);
		// The type decides both which layout is inflated and which holder class the recycled row's
		// tag is cast to; the list view only hands back rows of the same type, which keeps that
		// cast matching.
		int valueType = getItemViewType(position);
		
		// A fresh row: inflate the layout for its type, look up every child once, bind it, and
		// store the holder in the tag so later reuses skip findViewById.
		if(convertView==null)
		{
			switch(valueType)
			{
				case VALUE_LEFT_TEXT:
					ViewHolderLeftText leftTextHolder = new ViewHolderLeftText();
					convertView = mInflater.inflate(R.layout.fragment_main_session_items_left, null);
					leftTextHolder.ivLeftIcon = (ImageView) convertView.findViewById(R.id.session_items_licon);
					leftTextHolder.leftName = (TextView) convertView.findViewById(R.id.session_items_lname);
					leftTextHolder.leftText = (TextView) convertView.findViewById(R.id.session_items_content);
					leftTextHolder.leftDate = (TextView) convertView.findViewById(R.id.session_items_ldate);
					leftTextHolder.leftRemove = (TextView) convertView.findViewById(R.id.session_items_removeItems);
					leftTextHolder.ivLeftNewMsg = (ImageView) convertView.findViewById(R.id.session_items_limage_newmessage);
					leftTextHolder.ivLeftRemove = (ImageView) convertView.findViewById(R.id.session_items_image);
					leftView(sessionTab, leftTextHolder,convertView);
					convertView.setTag(leftTextHolder);
					break;
				case VALUE_RIGHT_TEXT:
					ViewHolderRightText rightTextHolder = new ViewHolderRightText();
					convertView = mInflater.inflate(R.layout.fragment_main_session_items_right, null);
					rightTextHolder.ivRightIcon = (ImageView) convertView.findViewById(R.id.session_items_ricon);
					rightTextHolder.rightName = (TextView) convertView.findViewById(R.id.session_items_rname);
					rightTextHolder.rightText = (TextView) convertView.findViewById(R.id.session_items_content);
					rightTextHolder.rightDate = (TextView) convertView.findViewById(R.id.session_items_rdate);
					rightTextHolder.rightRemove = (TextView) convertView.findViewById(R.id.session_items_removeItems);
					rightTextHolder.ivRightNewMsg = (ImageView) convertView.findViewById(R.id.session_items_rimage_newmessage);
					rightTextHolder.ivRightRemove = (ImageView) convertView.findViewById(R.id.session_items_image);
					rightView(position,sessionTab,rightTextHolder, convertView);
					convertView.setTag(rightTextHolder);
					break;
			}
		}else
		{
			// Recycled row: the holder stored at creation is taken back from the tag and rebound
			// with this position's data.
			Log.d("baseAdapter", "Adapter_:" + (convertView == null) );
			switch(valueType)
			{
				case VALUE_LEFT_TEXT:
					ViewHolderLeftText leftTextHolder = (ViewHolderLeftText) convertView.getTag();
					leftView( sessionTab, leftTextHolder, convertView);
					break;
				case VALUE_RIGHT_TEXT:
					ViewHolderRightText rightTextHolder = (ViewHolderRightText) convertView.getTag();
					rightView(position, sessionTab, rightTextHolder, convertView);
					break;
				default:
					break;
			}
		}
		
		return convertView;
	}

	private void leftView(SessionTab session, ViewHolderLeftText leftTextHolder, View convertView)
	{
		// The peer picture is an index string into the application's icon paths; for example, a
		// peerPic of "3" loads the file named by getIcons().get(3).
		leftTextHolder.ivLeftIcon.setBackgroundDrawable(
				BitmapDrawable.createFromPath(((ChatApplication)activity.getApplication()).getIcons().get(Integer.parseInt(session.getPeerPic()))));
		leftTextHolder.leftName.setText(session.getPeerName());
		leftTextHolder.leftText.setText(session.getFirstMessage());
		leftTextHolder.leftDate.setText(BaseUtil.date2String(BaseUtil.string2date(session.getLastDate()), "MM月dd日 HH:mm"));
		
		// Sessions flagged "1" animate once: the flag is reset in memory and in sDB before the
		// animation starts, so rebinding the same row later, for example on scroll, does not
		// replay it.
		if("1".equals(session.getNewSession()))
		{
			session.setNewSession("0");
			sDB.update(session.getSessionId(), "newSession", new String[]{"0"} );
			// Slides in from the left edge: with displayWidth 1080 the row moves from x -1080 to 0
			// over 1000 ms.
			TranslateAnimation translateAnimation = new TranslateAnimation(-displayWidth, 0, 0, 0);
			translateAnimation.setDuration(1000);
			translateAnimation.setRepeatCount(0);
			convertView.setAnimation(translateAnimation);
			translateAnimation.start();
		}
		
		// Any non-zero new-message count shows the animated indicator, whose drawable must be an
		// AnimationDrawable for the cast and start; otherwise the image is hidden and reset so a
		// recycled row shows nothing stale.
		if(session.getNewNum() != 0)
		{
			leftTextHolder.ivLeftNewMsg.setVisibility(View.VISIBLE);
			leftTextHolder.ivLeftNewMsg.setImageResource(R.drawable.session_newmessage_frompeer_ani);
			AnimationDrawable leftNewMessageAni = (AnimationDrawable) leftTextHolder.ivLeftNewMsg.getDrawable();
			leftNewMessageAni.start();
		}else
		{
			leftTextHolder.ivLeftNewMsg.setVisibility(View.GONE);
			leftTextHolder.ivLeftNewMsg.setImageResource(R.drawable.empty);
		}
		leftTextHolder.ivLeftRemove.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.empty));
	}
	
	private void rightView(int position, SessionTab session, ViewHolderRightText rightTextHolder, View convertView)
	{
		rightTextHolder.ivRightIcon.setBackgroundDrawable(
				BitmapDrawable.createFromPath(((ChatApplication)activity.getApplication()).getIcons().get(Integer.parseInt(session.getPeerPic()))));
		rightTextHolder.rightName.setText(session.getPeerName());
		rightTextHolder.rightText.setText(session.getFirstMessage());
		rightTextHolder.rightDate.setText(BaseUtil.date2String(BaseUtil.string2date(session.getLastDate()), "MM月dd日 HH:mm"));
		
		// Same one-time new-session handling as leftView, but the row enters from the right: with
		// displayWidth 1080 it moves from x 1080 to 0.
		if("1".equals(session.getNewSession()))
		{
			session.setNewSession("0");
			sDB.update(session.getSessionId(), "newSession", new String[]{"0"} );
			TranslateAnimation translateAnimation = new TranslateAnimation(displayWidth, 0, 0, 0);
			translateAnimation.setDuration(1000);
			translateAnimation.setRepeatCount(0);
			convertView.setAnimation(translateAnimation);
			translateAnimation.start();
		}
		// With unread messages the remove image is blanked and the outgoing indicator animates;
		// with none, the indicator is hidden and the read-fast flag decides whether the listener
		// takes over the remove image.
		if(session.getNewNum() != 0)
		{
			rightTextHolder.ivRightRemove.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.empty));
			rightTextHolder.ivRightNewMsg.setVisibility(View.VISIBLE);
			rightTextHolder.ivRightNewMsg.setImageResource(R.drawable.session_newmessage_fromme_ani);
			AnimationDrawable rightNewMessageAni = (AnimationDrawable) rightTextHolder.ivRightNewMsg.getDrawable();
			rightNewMessageAni.start();
		}else
		{
			rightTextHolder.ivRightNewMsg.setVisibility(View.GONE);
			rightTextHolder.ivRightNewMsg.setImageResource(R.drawable.empty);
			if(!TextUtils.isEmpty(session.getbReadFast()) 
					&& "1".equals(session.getbReadFast()))
			{
				// Passes position, session id, the remove image and the whole row so the listener
				// can animate or change them; this runs on every bind of such a row, not only the
				// first.
				onBReadFastAniListener.OnBReadFastAni(position,session.getSessionId(), rightTextHolder.ivRightRemove, convertView);
			}
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		SessionTab session = myList.get(position);
		// Starts at 0, which is VALUE_LEFT_TEXT, so a bFromMe value other than "0" or "1",
		// including null, falls back to the left layout.
		int type = 0;
		if("0".equals(session.getbFromMe()))
		{
			type = VALUE_RIGHT_TEXT;
		}else if("1".equals(session.getbFromMe()))
		{
			type = VALUE_LEFT_TEXT;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType can return, which are the two
		// constants above.
		return 2;
	}
	
	public void setMyList(ArrayList<SessionTab> myList)
	{
		this.myList = myList;
		
	}
	/**
	 * Holders cache the child views of each row layout; both layouts share the ids
	 * session_items_content, session_items_removeItems and session_items_image, so each layout
	 * must contain all of them.
	 */
	class ViewHolderLeftText
	{
		private ImageView ivLeftIcon;
		private TextView leftName;
		private TextView leftText;
		private TextView leftDate;
		private TextView leftRemove;
		private ImageView ivLeftNewMsg;
		private ImageView ivLeftRemove;
	}
	class ViewHolderRightText
	{
		private ImageView ivRightIcon;
		private TextView rightName;
		private TextView rightText;
		private TextView rightDate;
		private TextView rightRemove;
		private ImageView ivRightNewMsg;
		private ImageView ivRightRemove;
	}
	
	public OnBReadFastAniListener getOnBReadFastAniListener() {
		return onBReadFastAniListener;
	}
	
	public void setOnBReadFastAniListener(
			OnBReadFastAniListener onBReadFastAniListener) {
		this.onBReadFastAniListener = onBReadFastAniListener;
	}



	/**
	 * Callback for right-hand rows flagged bReadFast "1"; it receives the row's position, session
	 * id, its remove ImageView and the row view.
	 */
	public interface OnBReadFastAniListener
	{
		public void OnBReadFastAni(int position, String sessionId, ImageView ivRightRemove, View view);
	}
}
