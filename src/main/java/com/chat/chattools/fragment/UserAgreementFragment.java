/*
 * Shows the user agreement under a title bar whose left close button goes back. The text is loaded
 * in full from the asset UserAgreement.txt and decoded as GB2312 into one TextView.
 */
package com.chat.chattools.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.chattools.R;
import com.chat.chattools.myview.MyTitleRLayout;

import java.io.IOException;
import java.io.InputStream;

public class UserAgreementFragment extends Fragment implements OnClickListener {

	private MyTitleRLayout titleRLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_firstopen_useragreement, container, false);
		initView(view);
		return view;
	}

	private void initView(View view){
		titleRLayout = (MyTitleRLayout)view.findViewById(R.id.view_title_rlayout);
		titleRLayout.setMainTitleText("用户协议");
		titleRLayout.setLLLayoutVisibable(View.VISIBLE);
		titleRLayout.setLImageRes(R.drawable.title_close);
		titleRLayout.getLLLayout().setOnClickListener(this);
		
		TextView useragreementText = (TextView)view.findViewById(R.id.useragreement_text);
		InputStream is = null;
		try{
			is = getActivity().getAssets().open("UserAgreement.txt");
			 // The buffer is sized from available() and filled by a single read before decoding
			 // with the GB2312 charset.
			 int size = is.available();  
		     byte[] buffer = new byte[size];  
		     is.read(buffer);  
		   
			 is.close();  
			 String text = new String(buffer,"GB2312");
			 useragreementText.setText(text);
		}catch (IOException e) {  
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}  
            e.printStackTrace();  
		}
	}
	@Override
	public void onClick(View v) {
		// Only the left close area is registered with this listener, and it acts like the back
		// key.
		if(v == titleRLayout.getLLLayout()){
			
			getActivity().onBackPressed();
		}
	}
}
