package com.chat.chattools.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.chattools.R;
import com.chat.chattools.activity.MainSubActivity;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DBManage;
import com.chat.chattools.utils.DialogUtil;

/**
 * 关于页
 * 
 * 
 */
public class AboutFragment extends Fragment implements View.OnClickListener {
	private MyTitleRLayout titleRLayout;
	private RelativeLayout phoneLayout, commentLayout, versionsLayout;// 客服热线，给个评论
	private TextView userAgreement;// 用户协议
	private TextView versions;// 版本检查

	private DBManage dbManage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_mainsub_about, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		titleRLayout = (MyTitleRLayout) view.findViewById(R.id.view_title_rlayout);
		titleRLayout.setMainTitleText("关于");
		titleRLayout.setLLLayoutVisibable(View.VISIBLE);
		titleRLayout.setLImageRes(R.drawable.title_close);
		titleRLayout.getLLLayout().setOnClickListener(this);

		phoneLayout = (RelativeLayout) view.findViewById(R.id.about_layout_phone);
		commentLayout = (RelativeLayout) view.findViewById(R.id.about_layout_comment);
		versionsLayout = (RelativeLayout) view.findViewById(R.id.about_layout_versions);
		userAgreement = (TextView) view.findViewById(R.id.about_userAgreement);
		versions=(TextView)view.findViewById(R.id.about_items_text_versions);

		phoneLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		userAgreement.setOnClickListener(this);

		dbManage = new DBManage(getActivity());
		String locVer = dbManage.getString(Constants.versionsLoc);
		String netVer = dbManage.getString(Constants.versionsNet);
		if (!TextUtils.isEmpty(locVer) && !TextUtils.isEmpty(netVer)
				&& !locVer.equals(netVer)) {
			versions.setText("点击更新");
			versionsLayout.setOnClickListener(this);
		} else {
			versions.setText("已是最新版本");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleRLayout.getLLLayout()) {
			getActivity().onBackPressed();
		} else if (v == phoneLayout) {
		} else if (v == commentLayout) {
			Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v == versionsLayout) {
			DialogUtil.showGrayDialog(getActivity(), "", "是否更新新版本？", "取消",
					"去更新", new cancelClick(), new questClick(), false, false,
					false);
		} else if (v == userAgreement) {
			MainSubActivity.instance.toNextFragment(6);
		}
	}

	/**
	 * 请求下载
	 */
	private void requestDownload() {
		Uri downloadUri = Uri.parse(dbManage.getString(Constants.versionsUrlNet));
		Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
		getActivity().startActivity(intent);
	}

	class cancelClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogUtil.closeDialog();
		}
	}

	class questClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogUtil.closeDialog();
			requestDownload();
		}
	}
}
