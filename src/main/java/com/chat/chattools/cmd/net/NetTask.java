package com.chat.chattools.cmd.net;

import android.os.AsyncTask;

import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.utils.BaseUtil;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.JSONHelper;
import com.chat.chattools.utils.cipher.Base64;
import com.chat.chattools.utils.cipher.RC4Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提供具体的网络实现
 * 
 */
public class NetTask extends AsyncTask<BaseData, Integer, BaseData>{
	private static final String TAG = "NetTask";
	private NetCallback callback;
	private HttpClient httpClient;

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public void setListener(NetCallback callback) {
		this.callback = callback;
	}

	@Override
	protected BaseData doInBackground(BaseData... params){
		BaseData obj = null;
		try {
			BaseUtil.log(TAG, params[0].reqUrl);
			HttpPost post = new HttpPost(params[0].reqUrl);
			Map<String, Object> parmas = params[0].requestData;
			parmas.put("type", params[0].type);// 请求类型
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			if (parmas != null) {
				Set<String> keys = parmas.keySet();
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					if(parmas.get(key) instanceof String){
						pairs.add(new BasicNameValuePair(key,
								parmas.get(key).toString()));
					}else{
						String json=JSONHelper.toJSON(parmas.get(key));
						pairs.add(new BasicNameValuePair(key,
								RC4Utils.encry_RC4_string(Base64.encode(json.getBytes()),"lthjwlyxgs")));
					}
				}
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "utf-8");
			post.setEntity(entity);

			HttpResponse httpResponse = httpClient.execute(post);
			InputStream ins = httpResponse.getEntity().getContent();
			String result=BaseUtil.convertStreamToString(ins);
			// Logged as received: friends and messages stay encrypted in the log.
			BaseUtil.log("result", result);
			if("getFriends".equals(params[0].type)||
					"sendFriends".equals(params[0].type)||
					"getAllMsg".equals(params[0].type)||
					"getReplyMsg".equals(params[0].type)){
				result = new String(Base64.decode(RC4Utils.decry_RC4(result, "lthjwlyxgs")));
			}
			obj = JSONHelper.parseObject(result, params[0].getClass());	
			if(obj==null){
				result = "{\"responseDes\":\"" + Constants.NETERROR + "\"}";
				obj = JSONHelper.parseObject(result, params[0].getClass());	
			}
			obj.messageIdLoc=params[0].messageIdLoc;
		}catch (Exception e) {
			e.printStackTrace();
			String result = "{\"responseDes\":\"" + Constants.NETERROR + "\"}";
			obj = JSONHelper.parseObject(result, params[0].getClass());	
			obj.messageIdLoc=params[0].messageIdLoc;
		}
		return obj;
	}

	@Override
	protected void onPostExecute(BaseData result) {
		super.onPostExecute(result);
		if(result==null){
			callback.errorCallback(result);
		}else{
			BaseUtil.log(TAG, result.toString());
			callback.responseCallBack(result);
		}		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
