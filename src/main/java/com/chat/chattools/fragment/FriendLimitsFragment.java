/*
 * Shows the permission notice: fixed text explaining why contacts access is needed, and an
 * instruction on where in the system settings to allow it, with the setting names highlighted. The
 * close button in the title only navigates back.
 */
package com.chat.chattools.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chattools.R;
import com.chat.chattools.myview.MyTitleRLayout;

public class FriendLimitsFragment extends Fragment implements View.OnClickListener {
    private MyTitleRLayout titleRLayout;
    private LinearLayout noAgreeLayout; // 未同意权限

    /**
     * Text placed in the notice's explanation view during initView.
     */
    private final String prompt = "调戏需要通讯录来识别您的朋友，并保证您能正常收发消息。\n但可能是因为操作系统或者安全软件阻止了访问，需要您手动打开相关权限。";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_firstopen_friendlimits, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        titleRLayout = (MyTitleRLayout) view.findViewById(R.id.view_title_rlayout);
        titleRLayout.setMainTitleText("权限许可");
        titleRLayout.setLLLayoutVisibable(View.VISIBLE);
        titleRLayout.setLImageRes(R.drawable.title_close);
        titleRLayout.getLLLayout().setOnClickListener(this);


        //未同意权限
        noAgreeLayout = (LinearLayout) view.findViewById(R.id.friendlimits_layout_noagree);

        TextView promptText = (TextView) view.findViewById(R.id.friendlimits_textview_noagree);
        promptText.setText(prompt);


        // The notice layout is always made visible here. No permission state is checked in this
        // fragment.
        noAgreeLayout.setVisibility(View.VISIBLE);
        TextView operateText = (TextView) view.findViewById(R.id.friendlimits_textview_noagree_operate);

        // Each setting name is wrapped in a font tag whose color attribute is built from the
        // blueFontColor resource value. Html.fromHtml turns this markup into styled text.
        String colorFont = "<font color='" + getResources().getColor(R.color.blueFontColor) + "'>";
        String operate = "打开" + colorFont + "「设置」</font>，进入" + colorFont + "「应用控制」</font>中，找到" + colorFont + "「调戏」</font>，并允许调戏所需的对应权限。";
        operateText.setText(Html.fromHtml(operate));

    }


    @Override
    public void onClick(View view) {
        // The title's left area is the only view registered with this listener.
        if (view == titleRLayout.getLLLayout()) {
            getActivity().onBackPressed();
        }
    }
}
