/*
 * Adapts a list of MessageTab rows for a chat ListView as one of three row kinds, chosen in
 * getItemViewType from bFromMe. An empty or null value gives a date separator, "0" gives a right
 * bubble with the peer avatar, and "1" gives a left bubble with the user's own avatar. Both
 * avatars are decoded once in the constructor from file paths in the application's icon list,
 * indexed by the session tab's picture fields. getView inflates a layout and ViewHolder on first
 * use of a row and reuses the tagged holder on recycled rows. leftView and rightView fill in the
 * text, send state and read-fast prompt. A failed send shows an error icon whose click passes that
 * message to OnToClickListener.
 */
package com.chat.chattools.myview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.sqlite.data.MessageTab;
import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.utils.BaseUtil;

import java.util.ArrayList;

public class MyMessageExListView extends BaseAdapter {

    /**
     * These type values must stay within 0 to getViewTypeCount() - 1, because ListView uses them
     * to pick which recycled rows to pass back.
     */
    private static final int VALUE_TIME_TIP = 0;
    private static final int VALUE_LEFT_TEXT = 1;
    private static final int VALUE_RIGHT_TEXT = 2;
    private LayoutInflater mInflater;
    private ArrayList<MessageTab> myList;
    /**
     * Session tab read once at construction; getView reads its bReadFast on every call.
     */
    private SessionTab sTab;
    private Drawable myDrawable;
    private Drawable peerDrawable;
    private OnToClickListener onToClickListener;
    
    
    public OnToClickListener getOnToClickListener() {
		return onToClickListener;
	}

	public void setOnToClickListener(OnToClickListener onToClickListener) {
		this.onToClickListener = onToClickListener;
	}

	public MyMessageExListView(Context con, ArrayList<MessageTab> myList) {
        mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sTab = ((ChatApplication)con.getApplicationContext()).getSessionTab();
        // getMyPic and getPeerPic are parsed as integer indexes into the icon path list; a
        // non-numeric value throws NumberFormatException.
        myDrawable = BitmapDrawable.createFromPath(((ChatApplication)con.getApplicationContext()).getIcons().get(Integer.parseInt(sTab.getMyPic())));
        peerDrawable = BitmapDrawable.createFromPath(((ChatApplication)con.getApplicationContext()).getIcons().get(Integer.parseInt(sTab.getPeerPic())));
        this.myList = myList;
    }
    
    public interface OnToClickListener{
    	public void OnToClick(MessageTab tab);
    }
    
    /**
     * Click handler bound to one failed message; the listener must be set before any error icon is
     * clicked.
     */
    private class reQuest implements View.OnClickListener{
    	private MessageTab tab;
    	
    	public reQuest(MessageTab tab){
    		this.tab = tab;
    	}
		@Override
		public void onClick(View v) {
			onToClickListener.OnToClick(tab);
		}
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageTab tab = myList.get(position);
        String bReadFast = sTab.getbReadFast();
        int type = getItemViewType(position);
        if (convertView == null) {
        	
            switch (type) {
                case VALUE_TIME_TIP:
                    ViewHolderTime holderTime = new ViewHolderTime();
                    convertView = mInflater.inflate(R.layout.fragment_mainsub_message_group, null);
                    holderTime.tvTimeTip = (TextView) convertView
                            .findViewById(R.id.message_group_items);
                    // showDate is parsed into a date, then shown in a month-day, hour-minute
                    // pattern.
                    String s = BaseUtil.date2String(BaseUtil.string2date(tab.getShowDate()), "MM月dd日 HH:mm");
                    holderTime.tvTimeTip.setText(s);
                    convertView.setTag(holderTime);
                    break;
                case VALUE_LEFT_TEXT:
                    ViewHolderLeftText holderLeftText = new ViewHolderLeftText();
                    convertView = mInflater
                            .inflate(R.layout.fragment_mainsub_message_left, null);
                    holderLeftText.ivLeftIcon = (ImageView) convertView
                            .findViewById(R.id.message_child_licon);
                    holderLeftText.leftText = (TextView) convertView
                            .findViewById(R.id.message_child_lcontent);
                    holderLeftText.leftError = (ImageView) convertView.findViewById(R.id.message_child_left_error);
                    holderLeftText.leftBar = (ProgressBar)convertView.findViewById(R.id.message_child_left_progressBar);
                    holderLeftText.promptLayout = (LinearLayout) convertView.findViewById(R.id.message_child_content_promptLayout);
                    leftView(tab,holderLeftText,bReadFast);
                    convertView.setTag(holderLeftText);
                    break;
                case VALUE_RIGHT_TEXT:
                    ViewHolderRightText holderRightText = new ViewHolderRightText();
                    convertView = mInflater
                            .inflate(R.layout.fragment_mainsub_message_right, null);
                    holderRightText.ivRightIcon = (ImageView) convertView
                            .findViewById(R.id.message_child_ricon);
                    holderRightText.rightText = (TextView) convertView
                            .findViewById(R.id.message_child_rcontent);
                    holderRightText.promptLayout = (LinearLayout) convertView.findViewById(R.id.message_child_content_promptLayout);
                    rightView(tab,holderRightText,bReadFast);
                    convertView.setTag(holderRightText);
                    break;
            }
        } else {
        	// ListView passes back only a convertView of the same view type, so the tag cast below
        	// matches the holder class made for that type.
        	Log.d("baseAdapter", "Adapter_:"+(convertView == null));
            switch (type) {
                case VALUE_TIME_TIP:
                    ViewHolderTime holderTime = (ViewHolderTime) convertView.getTag();
                    String s = BaseUtil.date2String(BaseUtil.string2date(tab.getShowDate()), "MM月dd日 HH:mm");
                    holderTime.tvTimeTip.setText(s);
                    break;
                case VALUE_LEFT_TEXT:
                    ViewHolderLeftText holderLeftText = (ViewHolderLeftText) convertView.getTag();
                    leftView(tab,holderLeftText,bReadFast);
                    break;
                case VALUE_RIGHT_TEXT:
                    ViewHolderRightText holderRightText = (ViewHolderRightText) convertView.getTag();
                    rightView(tab,holderRightText,bReadFast);
                    break;
            }
        }
        return convertView;
    }
    
    private void leftView(MessageTab tab,ViewHolderLeftText holderLeftText,String bReadFast){
    	holderLeftText.leftText.setText(tab.getMessage());
    	holderLeftText.ivLeftIcon.setBackgroundDrawable(myDrawable);
    	// bSendSuccess "0" means failed and shows a clickable error icon, "1" hides both, "2"
    	// shows the progress bar. Any other value keeps the visibility left on a recycled row.
    	if("0".equals(tab.getbSendSuccess())){
    		holderLeftText.leftError.setVisibility(View.VISIBLE);
            holderLeftText.leftError.setOnClickListener(new reQuest(tab));
            holderLeftText.leftBar.setVisibility(View.GONE);
    	}
    	else if("1".equals(tab.getbSendSuccess())){
    		// INVISIBLE keeps the icon's space in the layout, while the other states use GONE.
    		holderLeftText.leftError.setVisibility(View.INVISIBLE);
            holderLeftText.leftBar.setVisibility(View.GONE);
    	}
    	else if("2".equals(tab.getbSendSuccess())){
    		holderLeftText.leftError.setVisibility(View.GONE);
            holderLeftText.leftBar.setVisibility(View.VISIBLE);
    	}
        // The prompt shows only when bReadFast is "1"; null, empty or any other value hides it.
        if(bReadFast != null && !"".equals(bReadFast)){
        	if("1".equals(bReadFast)){
            	holderLeftText.promptLayout.setVisibility(View.VISIBLE);
        	}
        	else{
        		holderLeftText.promptLayout.setVisibility(View.GONE);
        	}
        }
        else{
        	holderLeftText.promptLayout.setVisibility(View.GONE);
        }
    }
    
    private void rightView(MessageTab tab,ViewHolderRightText holderRightText,String bReadFast){
    	holderRightText.rightText.setText(tab.getMessage());
    	holderRightText.ivRightIcon.setBackgroundDrawable(peerDrawable);
    	// Hidden first, then set again below by the same read-fast rule leftView uses.
    	holderRightText.promptLayout.setVisibility(View.GONE);
    	if(bReadFast != null && !"".equals(bReadFast)){
        	if("1".equals(bReadFast)){
            	holderRightText.promptLayout.setVisibility(View.VISIBLE);
        	}
        	else{
        		holderRightText.promptLayout.setVisibility(View.GONE);
        	}
        }
        else{
        	holderRightText.promptLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        MessageTab msg = myList.get(position);
        int type = 0;
        // For example, bFromMe "0" gives type 2, "1" gives 1, and null or "" gives 0. A non-empty
        // value such as "x" also stays 0.
        if (!"".equals(msg.getbFromMe()) && msg.getbFromMe() != null) {
            if ("0".equals(msg.getbFromMe())) {
                type = VALUE_RIGHT_TEXT;
            } else if ("1".equals(msg.getbFromMe())) {
                type = VALUE_LEFT_TEXT;
            }
        }
        else
            type = VALUE_TIME_TIP;
        return (type);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants above.
        return 3;
    }

    class ViewHolderTime {
        private TextView tvTimeTip;
    }

    class ViewHolderLeftText {
        private ImageView ivLeftIcon;
        private TextView leftText;
        private ImageView leftError;
        private ProgressBar leftBar;
        private LinearLayout promptLayout;
    }

    class ViewHolderRightText {
        private ImageView ivRightIcon;
        private TextView rightText;
        private LinearLayout promptLayout;
    }
    
    /**
     * Only replaces the backing list; the ListView shows the new data only after
     * notifyDataSetChanged is called.
     */
    public void setMyList(ArrayList<MessageTab> myList) {
		this.myList = myList;
	}
}
