/*
 * Settings screen with two toggles: accepting messages from non-friends, and a common password.
 * The DBManage flag isShowSetInfo picks the title bar. When set, the right button ends first-run
 * setup, clears the flag and starts MainActivity; otherwise a left close button finishes the
 * activity. The password toggle launches CommPwdActivity, and onActivityResult checks the user
 * tab's comPwd to see whether the change happened, flipping the toggle back when it did not. isSet
 * and isRemove let that flip-back pass through the listener without starting another
 * CommPwdActivity.
 */
package com.chat.chattools.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.activity.CommPwdActivity;
import com.chat.chattools.activity.MainActivity;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DBManage;
import com.chat.chattools.utils.DialogUtil;
import com.chat.chattools.utils.Temporary;

public class SetInfoMainFragment extends Fragment implements OnClickListener{

	private MyTitleRLayout titleRLayout;
	private ToggleButton isGetFriendInfo;
	private ToggleButton commPwd;
	private LinearLayout updateComPwd;
	private DBManage dbManage;
	/**
	 * Request codes that let onActivityResult tell the three CommPwdActivity launches apart.
	 */
	private final int requestComPwdSet = 100;
	private final int requestComPwdUpdate = 200;
	private final int requestComPwdRemove = 300;
	/**
	 * Set just before commPwd is re-checked after a failed removal, so the listener clears it
	 * instead of launching the set flow.
	 */
	private boolean isRemove = false;
	/**
	 * Set just before commPwd is unchecked after a failed set, so the listener clears it instead
	 * of launching the remove flow.
	 */
	private boolean isSet = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_mainsub_setinfo, container, false);
		dbManage = new DBManage(getActivity());
		initView(view);
		return view;
	}
	
	private void initView(View view){
		
		titleRLayout = (MyTitleRLayout)view.findViewById(R.id.view_title_rlayout);
		if(dbManage.getBoolean(Constants.isShowSetInfo)){
			titleRLayout.setMainTitleText("完善设置");
			titleRLayout.setRLLayoutVisibable(View.VISIBLE);
			titleRLayout.setRImageRes(R.drawable.title_setinfo);
			titleRLayout.getRLLayout().setOnClickListener(this);
		}else{
			titleRLayout.setMainTitleText("一般设置");
			titleRLayout.setLLLayoutVisibable(View.VISIBLE);
			titleRLayout.setLImageRes(R.drawable.title_close);
			titleRLayout.getLLLayout().setOnClickListener(this);
		}
		isGetFriendInfo = (ToggleButton)view.findViewById(R.id.setinfo_main_checkbox_isGetFriendInfo);
		commPwd = (ToggleButton)view.findViewById(R.id.setinfo_main_checkbox_commPwd);
		updateComPwd = (LinearLayout)view.findViewById(R.id.setinfo_main_updateCompwd_layout);
		updateComPwd.setOnClickListener(this);
		// A stored "0" shows the toggle checked and any other non-empty value shows it unchecked.
		// An empty value is written as "0" and shown checked.
		String bReviceNoFri = ((ChatApplication)getActivity().getApplication()).getUserTab().getbReviceNoFri();
		if(!TextUtils.isEmpty(bReviceNoFri)){
			if("0".equals(bReviceNoFri)){
				isGetFriendInfo.setChecked(true);
			}else{
				isGetFriendInfo.setChecked(false);
			}
		}else{
			BaseUtil.updateBReviceNoFri(getActivity(), "0");
			isGetFriendInfo.setChecked(true);
		}
		String comPwdStr = ((ChatApplication)getActivity().getApplication()).getUserTab().getComPwd();
		if(!TextUtils.isEmpty(comPwdStr)){
			commPwd.setChecked(true);
			updateComPwd.setVisibility(View.VISIBLE);
		}else{
			commPwd.setChecked(false);
			updateComPwd.setVisibility(View.GONE);
		}
		// Listeners are attached after the initial setChecked calls, so restoring state neither
		// writes settings nor launches CommPwdActivity.
		isGetFriendInfo.setOnCheckedChangeListener(pwdOnChecked);
		commPwd.setOnCheckedChangeListener(pwdOnChecked);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == titleRLayout.getLLLayout()){
			getActivity().finish();
		}else if(v == titleRLayout.getRLLayout()){
			// Clearing the flag makes later visits show the general-settings title with a close
			// button.
			dbManage.saveBoolean(Constants.isShowSetInfo, false);
			Intent intent = new Intent(getActivity(),MainActivity.class);
			startActivity(intent);
			getActivity().finish();
		}else if(v == updateComPwd){
			Intent intent = new Intent(getActivity(), CommPwdActivity.class);
			intent.putExtra("compwdFlag", "update");
			startActivityForResult(intent, requestComPwdUpdate);
		}
	}
	
	private OnCheckedChangeListener pwdOnChecked = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if(isChecked){
				if(buttonView == isGetFriendInfo){
					BaseUtil.updateBReviceNoFri(getActivity(), "0");
				}else if(buttonView == commPwd){
					// When isRemove is set, this check came from onActivityResult undoing a failed
					// removal, so only the flag is cleared.
					if(!isRemove){

						Intent intent = new Intent(getActivity(), CommPwdActivity.class);
						intent.putExtra("compwdFlag", "set");
						startActivityForResult(intent, requestComPwdSet);
					}else{
						isRemove = false;
					}
				}
			}else{
				if(buttonView == isGetFriendInfo){
					BaseUtil.updateBReviceNoFri(getActivity(), "1");
				}else if(buttonView == commPwd){
					if(!isSet){
						Intent intent = new Intent(getActivity(), CommPwdActivity.class);
						intent.putExtra("compwdFlag", "remove");
						startActivityForResult(intent, requestComPwdRemove);
					}else{
						isSet = false;
					}
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == requestComPwdSet){
			// An empty comPwd after the set flow means no password was saved, so the toggle is
			// flipped back with isSet guarding the listener.
			if(TextUtils.isEmpty(((ChatApplication)getActivity().getApplication()).getUserTab().getComPwd())){
				isSet = true;
				commPwd.setChecked(false);
			}else{
				updateComPwd.setVisibility(View.VISIBLE);
			
			}
		}else if(requestCode == requestComPwdRemove){
			// A non-empty comPwd after the remove flow means the password is still there, so the
			// toggle is flipped back with isRemove guarding the listener.
			if(!TextUtils.isEmpty(((ChatApplication)getActivity().getApplication()).getUserTab().getComPwd())){
				isRemove = true;
				commPwd.setChecked(true);
			}else{
				updateComPwd.setVisibility(View.GONE);
			}
		}else if(requestCode == requestComPwdUpdate){
			// The success dialog appears only when Temporary.isUpdateComPwd is set, and the flag
			// is cleared so it shows once.
			if(Temporary.isUpdateComPwd){
				Temporary.isUpdateComPwd = false;
				DialogUtil.showTextDialog(getActivity(), "修改成功", false, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
