/*
 * Unlock-pattern screen whose behaviour is chosen by the "compwdFlag" extra: "set", "update",
 * "remove" or "compwd" (unlocking after BaseActivity's timer). Each ComPwdView receives this
 * class's handler and reports a finished entry as message 100, with the code in msg.obj. The
 * handler checks that code against the stored one from the application's user record, or against
 * the first entry staged in Temporary.comPwdS. It then saves through BaseUtil.updateComPwd, asks
 * again or shows an error. Setting a new code takes two matching entries, and finish() drops the
 * staged one.
 */
package com.chat.chattools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.myview.ComPwdView;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.DialogUtil;
import com.chat.chattools.utils.Temporary;

/**
 * 
 * 描述：九宫格解锁密码界面
 */
public class CommPwdActivity extends BaseActivity implements View.OnClickListener{

	private String flag = "";
	/**
	 * Turns true in "update" mode once the old code is confirmed; from then on, entries follow the
	 * same two-step path as "set".
	 */
	private boolean iUpdateComPwd = false;
	private ComPwdView comPwdView;
	private TextView forgetComPwd,prompt;
	private RelativeLayout relativeLayout;
	
	private final String PWDERROR = "输入错误，请重新输入";
	private final String PWDERRORTWO = "两次输入不同，请重新设置";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compwd);
		initView();
	}
	
	private void initView(){
		relativeLayout = (RelativeLayout)findViewById(R.id.view_compwd_main_layout);
		prompt = (TextView)findViewById(R.id.view_compwd_main_prompt);
		forgetComPwd = (TextView)findViewById(R.id.view_compwd_main_forgetComPwd);
		forgetComPwd.setOnClickListener(this);
		
		flag = getIntent().getStringExtra("compwdFlag");
		if(flag != null && !"".equals(flag)){
			if("set".equals(flag)){
				initComPwd("请设置解锁码",View.GONE);
			}else if("update".equals(flag)){
				initComPwd("请输入原解锁码",View.VISIBLE);
			}else if("remove".equals(flag)){
				initComPwd("请输入解锁码",View.VISIBLE);
			}else if("compwd".equals(flag)){
				initComPwd("请输入解锁码",View.VISIBLE);
			}
		}
	}

	/**
	 * A fresh ComPwdView replaces the old one, so any partly drawn pattern is dropped and the
	 * prompt goes back to white; the forget link shows only when an existing code is being
	 * checked.
	 */
	private void initComPwd(String text,int visibility){
		relativeLayout.removeAllViews();
		comPwdView = new ComPwdView(this,handler);
		relativeLayout.addView(comPwdView);
		prompt.setTextColor(getResources().getColor(R.color.whiteFontColor));
		prompt.setText(text);
		forgetComPwd.setVisibility(visibility);
	}
	
	//解锁码错误的处理方案
	private void errorComPwd(String text){
		prompt.setTextColor(getResources().getColor(R.color.redFontColor));
		prompt.setText(text);
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		prompt.startAnimation(shake);
		// Only the entered dots are cleared and the same view stays, so the user retries the same
		// step.
		comPwdView.cleanAllPassword();
	}
	
	/**
	 * 
	 * 描述：解锁密码回调
	 */
	private Handler handler = new Handler(new Handler.Callback() {
			// This private handler hides BaseActivity's public one inside this class: ComPwdView
			// reports here, while the inherited receiver and lifecycle messages still use the base
			// handler.
			public boolean handleMessage(Message msg) {
				if(msg.what == 100){
					String pwd = msg.obj.toString();
					String comPwdStr = ((ChatApplication)getApplication()).getUserTab().getComPwd();
					if(!TextUtils.isEmpty(flag)){
						if("set".equals(flag)){
							if(!TextUtils.isEmpty(Temporary.comPwdS)){
								// Example in "set" mode: entering 1-2-3-5 stages it and redraws
								// the view. Entering 1-2-3-5 again saves and finishes. Entering
								// 1-2-3-6 instead clears the staged code, and the user starts over
								// from the first entry.
								if(pwd.equals(Temporary.comPwdS)){
									//设置密码成功
									BaseUtil.updateComPwd(CommPwdActivity.this, pwd);
									finish();
								}else{
									//两次输入不同，请重新设置
									Temporary.comPwdS = "";
									errorComPwd(PWDERRORTWO);
									return false;
								}
							}else{
								Temporary.comPwdS = pwd;
								initComPwd("请再次输入",View.GONE);
							}
						}else if("update".equals(flag)){
							if(iUpdateComPwd){
								if(!TextUtils.isEmpty(Temporary.comPwdS)){
									if(pwd.equals(Temporary.comPwdS)){
										// 设置密码成功
										Temporary.isUpdateComPwd = true;
										// Temporary.isUpdateComPwd, raised just above, is set only
										// by a successful change, never by "set".
										BaseUtil.updateComPwd(CommPwdActivity.this, pwd);
										finish();
									}else{
										//两次输入不同，请重新设置
										Temporary.comPwdS = "";
										errorComPwd(PWDERRORTWO);
										return false;
									}
								}else{
									Temporary.comPwdS = pwd;
									initComPwd("请再次输入",View.GONE);
								}
							}else{
								if(comPwdStr.equals(pwd)){
									//设置新的解锁码
									iUpdateComPwd = true;
									initComPwd("请设置新解锁码",View.GONE);
								}else{
									errorComPwd(PWDERROR);
									return false;
								}
							}
						}else if("remove".equals(flag)){
							// Removal stores an empty code, which BaseActivity's timer treats as
							// no lock.
							if(comPwdStr.equals(pwd)){
								//去掉解锁码
								BaseUtil.updateComPwd(CommPwdActivity.this, "");
								finish();
							}else{
								errorComPwd(PWDERROR);
								return false;
							}
						}else if("compwd".equals(flag)){
							if(comPwdStr.equals(pwd)){
								//回到主界面
								Temporary.isShowComPwd = false;
								// A correct unlock clears isShowComPwd so the timer can lock again
								// later; MainActivity is started only when
								// Temporary.isMainActivity says it is not already open.
								if(!Temporary.isMainActivity){
									Intent intent = new Intent(CommPwdActivity.this,MainActivity.class);
									startActivity(intent);
								}
								finish();
							}else{
								errorComPwd(PWDERROR);
							}
						}
					}
				}
				// Error branches return false and the rest return true; with a Callback, false
				// only lets the Handler's own empty handleMessage run as well.
				return true;
			}
		});

	@Override
	public void onClick(View v) {
		if(v == forgetComPwd){
			DialogUtil.showGrayDialog(this, "", "忘记解锁密码，需要重新登录", "取消", "好的", 
					cancelClick, reLoginClick, false, false, false);
		}
	}
	
	/**
	 * 点击取消按钮
	 */
	private android.view.View.OnClickListener cancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//关闭dialog
			DialogUtil.closeDialog();
		}
	};
	
	/**
	 * 点击重新登录按钮
	 */
	private android.view.View.OnClickListener reLoginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Forgetting the code wipes both the pattern and the saved login password. It then
			// opens FirstOpenActivity at index 1, its login fragment, and finishes whichever main
			// screen is behind.
			Temporary.comPwdIsforget = true;
			DialogUtil.closeDialog();
			BaseUtil.updateComPwd(CommPwdActivity.this, "");
			BaseUtil.updatePwd(CommPwdActivity.this, "");
			Intent intent = new Intent(CommPwdActivity.this,FirstOpenActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			if(Temporary.isMainActivity){
				MainActivity.instance.finish();
			}else if(MainSubActivity.instance != null){
				MainSubActivity.instance.finish();
			}
			finish();
		}
	};
	
	
	/**
	 * 清空暂存的第一次输入的解锁码
	 */
	@Override
	public void finish() {
		// Temporary.comPwdS is static, so a leftover entry would make the next "set" or "update"
		// treat its first entry as the confirmation.
		Temporary.comPwdS = "";
		super.finish();
	}

	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only in "compwd" mode does back end the whole process, so the screens beneath the lock
		// cannot be reached; in other modes back just closes this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && "compwd".equals(flag)){
			finish();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
