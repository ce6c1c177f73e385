/*
 * Runs one command per instance. If the command reads from the database, that result goes to the
 * listener first. A network request follows when a connection is available; otherwise the listener
 * gets netClose. Network results return through NetCallback: a "0000" code counts as success, is
 * saved through cmd when the command uses the database, and is then forwarded. Any other code is
 * sent to errorCallBack. processData must run before any callback or checkNetIsDo, since they read
 * the stored cmd and listener.
 */
package com.chat.chattools.cmd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.model.Cmd;
import com.chat.chattools.cmd.net.NetCallback;
import com.chat.chattools.cmd.net.NetManager;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DialogUtil;

public class DataManager implements NetCallback {
	private final String TAG = "DataManager";
	private boolean isFromDB;
	private UIResponseListener listener;
	private BaseData data;
	private Cmd cmd;
	
	private DataManager(){
		
	}
	
	/**
	 * Despite the name, each call returns a new instance, so per-request fields are never shared.
	 */
	public static DataManager getInstanse(){
		return new DataManager();
	}

	public void processData(Cmd cmd){
		
		isFromDB = cmd.isFromDB();
		listener = cmd.getListener();
		data = cmd.getData();
		this.cmd = cmd;
		
		// The database result is delivered without stopping the network path, so both callbacks
		// can fire.
		if(isFromDB){
			Object obj = cmd.find(data);
			listener.dbCallBack(obj);
		}
		
		if(checkNetIsDo()){
			NetManager.request(data, cmd.getActivity(), this);
		}else{
			data.responseDes = Constants.NETERROR;
			listener.netClose(data);
		}

	}
	
	@Override
	public void errorCallback(BaseData data) {
		DialogUtil.closeDialog();
		listener.errorCallBack(data);
	}

	@Override
	public void responseCallBack(BaseData data) {
		DialogUtil.closeDialog();
		BaseUtil.log(TAG, "data.respCode=" + data.responseCode);
		// Success needs the code to be exactly "0000"; a null or empty code goes to the error
		// path.
		if(null != data.responseCode && !"".equals(data.responseCode) && "0000".equals(data.responseCode)){
			if(isFromDB){
				cmd.save(data);
			}
			listener.responseCallBack(data);
		}else{
			errorCallback(data);
		}
	}
	
	/**
	 * Needs cmd set. Any exception reports no network.
	 */
	public boolean checkNetIsDo() {
        boolean isNet = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) cmd.getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWrokInfo = cm.getActiveNetworkInfo();
            // No active network counts as offline.
            if (netWrokInfo != null) {
                isNet = netWrokInfo.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNet;
    }
}
