/*
 * Decides where the app goes at launch. It first loads or creates the database key and loads the
 * saved user, then compares the stored version. Only a returning user on the same version with a
 * stored password stays on the splash layout and sends a login request through DataManager. This
 * activity is its own listener: on success it moves to CommPwdActivity or MainActivity, and on an
 * error or no network it shows a dialog and reveals the guide buttons. Every other path opens
 * FirstOpenActivity with index 0 and finishes.
 */
package com.chat.chattools.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.cmd.DataManager;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.LoginData;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.cmd.model.LoginCmd;
import com.chat.chattools.sqlite.UserDB;
import com.chat.chattools.sqlite.data.UserTab;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DBManage;
import com.chat.chattools.utils.DialogUtil;
import com.chat.chattools.utils.Temporary;
import com.chat.chattools.utils.cipher.Base64;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Passed to LoginCmd as the listener, so DataManager reports the login outcome through the
 * callbacks below.
 */
public class SplashActivity extends Activity implements UIResponseListener {

    /**
     * Created first in onCreate; holds the encoded database key, the stored version and the login
     * phone under Constants keys.
     */
    private DBManage dbManage;

    @Override
    @SuppressLint("SdCardPath")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbManage = new DBManage(this);
        // A stored key is decoded from Base64 and reused. Otherwise a new one is generated and
        // saved encoded, so later launches get the same key. Either way Temporary.dbKey is set
        // before loadLibs and getLogin run.
        if (!TextUtils.isEmpty(dbManage.getString(Constants.dbPwd))) {
            Temporary.dbKey = new String(Base64.decode(dbManage
                    .getString(Constants.dbPwd)));
        } else {
            Temporary.dbKey = getRandomPwd();
            dbManage.saveString(Constants.dbPwd, Base64.encode(Temporary.dbKey
                    .getBytes()));
        }
        // SQLCipher's native libraries must be loaded before any SQLCipher database is opened, so
        // this comes before getLogin reads UserDB.
        SQLiteDatabase.loadLibs(getApplication());
        // Fills the application's user tab, or leaves it null; the branch below reads it.
        getLogin();
        // 判断是否是第一次开启应用
        String locShVer = dbManage.getString(Constants.versionsLoc);
        // Versions compare the stored value with the app's resource string. Empty means a fresh
        // install, a mismatch means the first launch after an update. Both save the current
        // version and open the guide (index 0).
        String locVer = getResources().getString(R.string.versions);
        if (!TextUtils.isEmpty(locShVer)) {
            if (locVer.equals(locShVer)) { // 不是第一次使用应用
                // A null tab means no user was loaded, so the login screen opens.
                if(((ChatApplication) getApplication()).getUserTab() != null){
	                String pwd = ((ChatApplication)getApplication()).getUserTab().getPswd();
	    			// The activity stays open here until one of the callbacks fires.
	    			if(!TextUtils.isEmpty(pwd)){//App处于登陆状态
	    				setContentView(R.layout.activity_splash);
		                requestLogin();
		                BaseUtil.getSubFiles(this, "/data/data/"+ this.getPackageName() +"/files/icons");
	    			}else{
	                   forword(0);//登录界面
	                }
                }else{
                	forword(0);//登录界面
                }
            } else { // 版本变更后第一次使用应用
                dbManage.saveString(Constants.versionsLoc, locVer);
                forword(0);
            }
        } else { // 第一次安装应用
            dbManage.saveString(Constants.versionsLoc, locVer);
            forword(0);
        }
    }

    /**
     * Called only from the failure callbacks, after activity_splash has been set, so both buttons
     * exist in the view. Start opens index 2 and login opens index 1.
     */
    private void initView() {
        Button startBtn = (Button) findViewById(R.id.layout_guide_startbtn);
        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forword(2);
            }
        });
        startBtn.setVisibility(View.VISIBLE);
        Button loginBtn = (Button) findViewById(R.id.layout_guide_loginbtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	forword(1);
            }
        });
        loginBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Each of the 100 characters is one SecureRandom.nextInt(10) digit from 0 to 9, so the result
     * is always 100 characters long.
     */
    private String getRandomPwd() {
        SecureRandom rd1 = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 100; i++) {
            sb.append(rd1.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Clears the tab first so no earlier user lingers. Only an exactly empty stored phone skips
     * the UserDB read.
     */
    private void getLogin() {
        ((ChatApplication) getApplication()).setUserTab(null);
        if (!"".equals(dbManage.getString(Constants.loginPhone))) {
            final UserDB db = new UserDB(this);
            UserTab tab = db.getUserTab();
            ((ChatApplication) getApplication()).setUserTab(tab);
        }
    }
    
    /**
	 * 登录
	 */
	private void requestLogin() {
		// The stored phone number also becomes Temporary.tableNAME. The request sends the stored
		// mobile and password as a UserInfo under "userInfo" in requestData.
		Temporary.tableNAME = ((ChatApplication)getApplication()).getUserTab().getPhoneNum();
		LoginData data = new LoginData();
		UserInfo userInfo = new UserInfo();
		userInfo.setMobile(((ChatApplication)getApplication()).getUserTab().getPhoneNum());
		userInfo.setPassword(((ChatApplication)getApplication()).getUserTab().getPswd());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userInfo", userInfo);
		data.requestData = map;
		
		LoginCmd cmd = new LoginCmd(data, true, this, this);
		// getInstanse returns a new manager, so this request keeps its own cmd and listener.
		DataManager.getInstanse().processData(cmd);
	}

    /**
     * DataManager calls this only when the response code is "0000", so reaching it means the login
     * succeeded.
     */
    @Override
    public void responseCallBack(BaseData data) {
    	if(data instanceof LoginData){
    		loginForword();
    	}
    }

    /**
     * On a login failure the screen stays open with the server message and the guide buttons,
     * instead of moving on.
     */
    @Override
    public void errorCallBack(BaseData data) {
    	if(data instanceof LoginData){
    		DialogUtil.showTextDialog(this, data.responseDes, false, false);
    		initView();
    	}
    }

    /**
     * DataManager sets responseDes to Constants.NETERROR before calling this, so the dialog shows
     * that text.
     */
    @Override
    public void netClose(BaseData data) {
    	if(data instanceof LoginData){
    		DialogUtil.showTextDialog(this, data.responseDes, false, false);
    		initView();
    	}
    }

    /**
     * DataManager calls this only for commands that read the local database first; it does nothing
     * here.
     */
    @Override
    public void dbCallBack(Object obj) {
    }
    
    /**
     * index is 0 from onCreate, 1 from the login button and 2 from the start button. finish keeps
     * back from returning to the splash screen.
     */
    private void forword(int index) {
        Intent intent = new Intent(this, FirstOpenActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
        finish();
    }
    
    /**
     * A non-empty common password sends the user to CommPwdActivity with compwdFlag "compwd"
     * first; otherwise MainActivity opens directly.
     */
    private void loginForword(){
        if(!TextUtils.isEmpty(((ChatApplication) getApplication()).getUserTab().getComPwd())) {//有公共密码的时候
        	Intent intent = new Intent(this, CommPwdActivity.class);
        	intent.putExtra("compwdFlag", "compwd");
        	startActivity(intent);
        } else {
        	Intent intent = new Intent(this, MainActivity.class);
        	startActivity(intent);
        }
        finish(); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back finishes and ends the process with System.exit(0), so for this key the super call
        // is never reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
             finish();
             System.exit(0);
        } 
        return super.onKeyDown(keyCode, event); 
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Paired with onPause so Umeng session statistics count this screen.
    	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
