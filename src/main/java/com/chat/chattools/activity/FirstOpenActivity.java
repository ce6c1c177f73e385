/*
 * Hosts the screens shown before login in one container: guide, login, register, register
 * verification, forgot password, its verification and the user agreement, at list positions 0 to
 * 6. The "index" extra picks the first screen, which is added with its position as its tag, and
 * toNextFragment later switches screens by position. onCreate also starts DataTask, which unzips
 * icons into the app's files directory off the main thread.
 */
package com.chat.chattools.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.chat.chattools.R;
import com.chat.chattools.fragment.ForgetPwdFragment;
import com.chat.chattools.fragment.ForgetPwdVerFragment;
import com.chat.chattools.fragment.GuidePager;
import com.chat.chattools.fragment.LoginFragment;
import com.chat.chattools.fragment.RegisterFragment;
import com.chat.chattools.fragment.RegisterVerFragment;
import com.chat.chattools.fragment.UserAgreementFragment;
import com.chat.chattools.utils.BaseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

/**
 * 
 * 描述：首次打开界面
 */
public class FirstOpenActivity extends FragmentActivity {

	/**
	 * Set in onCreate, cleared in onDestroy.
	 */
	public static FirstOpenActivity instance;
	
	private int index;
	
	private ArrayList<Fragment> list;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_fragment);
        
        instance = this;
        
        Intent intent = getIntent();
        // Defaults to 0, the guide pager; CommPwdActivity passes 1 to open login.
        index = intent.getIntExtra("index", 0);
        
        fillList();
        fillData(null);
        
        if (findViewById(R.id.fragment_container) != null) {
            // After a recreate, the fragment manager restores its own fragments, so adding one
            // here again would stack a duplicate.
            if (savedInstanceState == null) {
                list.get(index).setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, list.get(index),index+"").commit();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points at this object, so a newer instance created
        // before this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void fillList(){
    	list = new ArrayList<Fragment>();
		GuidePager guidePager = new GuidePager();
		LoginFragment login = new LoginFragment();
		RegisterFragment register = new RegisterFragment();
		RegisterVerFragment registerVer = new RegisterVerFragment();
		ForgetPwdFragment forgetPwd = new ForgetPwdFragment();
		ForgetPwdVerFragment forgetPwdVer = new ForgetPwdVerFragment();
		UserAgreementFragment UserAgreement = new UserAgreementFragment();
		list.add(guidePager);
    	list.add(login);
    	list.add(register);
    	list.add(registerVer);
    	list.add(forgetPwd);
    	list.add(forgetPwdVer);
    	list.add(UserAgreement);
    	BaseUtil.restoreFragments(this, list);
	}
    
    public void toNextFragment(int index){
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	// Everything currently in the manager is hidden first, so only the target is visible after
    	// the commit.
    	List<Fragment> fs = getSupportFragmentManager().getFragments();
    	for(Fragment f:fs){
    		if(f != null){
    			transaction.hide(f);
    		}
    	}
    	if(!list.get(index).isAdded()){
    		transaction.add(R.id.fragment_container,list.get(index),index+"");
    		transaction.addToBackStack(null);
    		transaction.commitAllowingStateLoss();
    	}else{
    		// Starting at fs.size() means no pops happen before the target is found. Example: with
    		// fs = [login, register, registerVer] and login as the target, the match is at 0, so i
    		// = 1 and i = 2 each pop one back-stack entry, returning to login.
    		int position = fs.size();
    		for(int i = 0;i<fs.size();i++){
    			if(fs.get(i) == list.get(index)){
    				transaction.show(list.get(index));
    				// Committed before the pops below, which run it first.
    				transaction.commitAllowingStateLoss();
    				position = i;
    			}
    			if(i > position){
    				super.onBackPressed();
    			}
    		}
    	}
    }
    
    private void fillData(Object obj){
		DataTask dataTask = new DataTask();
		// onCreate passes null, and doInBackground ignores its params.
		dataTask.execute(obj);
	}
	
	class DataTask extends AsyncTask<Object, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				//获取解压缩的文件夹的路径
				String path = "/data/data/"+getPackageName()+"/files/icons";
				BaseUtil.upZipFile(FirstOpenActivity.this, path);
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}
}
