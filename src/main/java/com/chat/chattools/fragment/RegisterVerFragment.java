/*
 * Runs the second registration step: it reads the phone and password stored in the application by
 * the first step, takes a 6-digit code, and sends a register request through DataManager. A
 * countdown timer starts when the view is built and is handed to a bottom popup that offers to
 * resend the code, change the phone number, or cancel. On success it stores the login phone and a
 * flag to show the settings page next, then opens MainSubActivity and finishes the host. Hiding
 * the fragment clears the code and stops the countdown.
 */
package com.chat.chattools.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.activity.MainSubActivity;
import com.chat.chattools.cmd.DataManager;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.RegVerifyCodeData;
import com.chat.chattools.cmd.jdata.RegisterData;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.cmd.model.RegVerifyCodeCmd;
import com.chat.chattools.cmd.model.RegisterCmd;
import com.chat.chattools.myview.MyAnimationListener;
import com.chat.chattools.myview.MyInputMethodManager;
import com.chat.chattools.myview.MyTextWatcher;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.sqlite.data.UserTab;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DBManage;
import com.chat.chattools.utils.DialogUtil;
import com.chat.chattools.utils.TimeTask;
import com.chat.chattools.utils.cipher.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterVerFragment extends Fragment implements UIResponseListener, View.OnClickListener {
    private MyTitleRLayout titleRLayout;

    private TextView verifyError;
    private EditText verifyEdit;
    private TextView noVerifyText;

    private LinearLayout confirm;
    private TextView confirmText;
    private ProgressBar confirmBar;

    private MyInputMethodManager inputMethodManager;
    private DBManage dbManage;
    private TimeTask timeTask; //倒计时器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_firstopen_register_ver, container, false);
        initView(view);

        // Created after initView; it is only used in responseCallBack, which cannot run before a
        // request has been sent.
        dbManage = new DBManage(getActivity());  //本地存储的数据库
        return view;
    }

    private void initView(View view) {
        // The countdown starts as soon as the view is built, because the previous step sent a code
        // just before switching here.
        timeTask = new TimeTask();
        timeTask.startTime();

        titleRLayout = (MyTitleRLayout) view.findViewById(R.id.view_title_rlayout);
        titleRLayout.setMainTitleText("验证");
        titleRLayout.setLLLayoutVisibable(View.VISIBLE);
        titleRLayout.setLImageRes(R.drawable.title_close);
        titleRLayout.getLLLayout().setOnClickListener(this);

        verifyError = (TextView) view.findViewById(R.id.register_ver_text_verifyError);
        verifyEdit = (EditText) view.findViewById(R.id.register_ver_edit_verify);
        noVerifyText = (TextView) view.findViewById(R.id.register_ver_text_noVerify);
        confirm = (LinearLayout) view.findViewById(R.id.register_ver_layout_confirmBtn);
        confirmText = (TextView) view.findViewById(R.id.register_ver_text_confirm);
        confirmBar = (ProgressBar) view.findViewById(R.id.register_ver_progressBar);

        purviewLimit();
        noVerifyText.setOnClickListener(this);
        confirm.setOnClickListener(this);

        List<View> views = new ArrayList<>();
        views.add(verifyEdit);
        inputMethodManager = new MyInputMethodManager(getActivity(), views);
        verifyEdit.requestFocus();
    }

    private void purviewLimit() {
        // Codes are capped at 6 characters and entered with a number keyboard; perfirm then
        // requires exactly 6.
        verifyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        verifyEdit.addTextChangedListener(new MyTextWatcher(1));
        verifyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    //获取验证码请求
    private void regVerifyCodeRequest() {
        RegVerifyCodeData data = new RegVerifyCodeData();

        HashMap<String, Object> map = new HashMap<>();
        // Reads the phone from the UserTab that RegisterFragment stored; if that step has not run,
        // getUserTab returns null and this fails.
        map.put("mobile", ((ChatApplication)getActivity().getApplication()).getUserTab().getPhoneNum());
        map.put("sign", MD5Util.getMD5String(((ChatApplication)getActivity().getApplication()).getUserTab().getPhoneNum() + "#" + "YOUR_SIGN_KEY"));
        data.requestData = map;


        // A resend is not wrapped in isRefresh(true), and its success branch in responseCallBack
        // does nothing, so a good resend changes nothing on screen.
        RegVerifyCodeCmd cmd = new RegVerifyCodeCmd(data, true, RegisterVerFragment.this, getActivity());
        DataManager.getInstanse().processData(cmd);
    }



    //注册请求
    private void registerRequest() {
        // Unlike the code request, no sign is added; the request data holds only the UserInfo
        // under the "userInfo" key.
        RegisterData data = new RegisterData();

        UserInfo userInfo = new UserInfo();
        // Phone and password come from the first step's UserTab, and only the code comes from this
        // screen.
        userInfo.setMobile(((ChatApplication)getActivity().getApplication()).getUserTab().getPhoneNum());
        userInfo.setPassword(((ChatApplication)getActivity().getApplication()).getUserTab().getPswd());
        userInfo.setVerifyCode(verifyEdit.getText().toString());

        HashMap<String, Object> map = new HashMap<>();
        map.put("userInfo", userInfo);
        data.requestData = map;

        RegisterCmd cmd = new RegisterCmd(data, true, this, getActivity());
        DataManager.getInstanse().processData(cmd);
    }



    @Override
    public void responseCallBack(BaseData data) {
        // A null reply is ignored, so the spinner stays on screen in that case.
        if (data != null) {
            if (data instanceof RegisterData) {
                isRefresh(false);
                //存储数据库，下次进入先完善设置
                UserTab userTab = ((ChatApplication)getActivity().getApplication()).getUserTab();
                // Saves the registered phone and a flag, read elsewhere, that asks for the
                // settings page to be shown next.
                dbManage.saveString(Constants.loginPhone, userTab.getPhoneNum());
                dbManage.saveBoolean(Constants.isShowSetInfo, true);

                // The "index" extra of 3 is the same one MyFragment uses for its settings row.
                Intent intent = new Intent(getActivity(), MainSubActivity.class);
                intent.putExtra("index", 3);
                startActivity(intent);
                // Finishing the host activity removes the registration screens from the back
                // stack.
                getActivity().finish();
            } else if (data instanceof RegVerifyCodeData) {

            }
        }
    }

    @Override
    public void errorCallBack(BaseData data) {
        if (data != null) {
            // A failed resend shows a dialog and leaves the code field alone, because no spinner
            // was shown for it.
            if (data instanceof RegVerifyCodeData) {
                DialogUtil.showTextDialog(getActivity(), data.responseDes, false, false);
            } else if (data instanceof RegisterData) {
                isRefresh(false);
                // A failed register shows the server text above the code field and shakes it.
                verifyError.setText(data.responseDes);

                //震动
                final Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                shake.setAnimationListener(new MyAnimationListener(0, verifyEdit, verifyError, null, getActivity()));
                verifyError.startAnimation(shake);
            }
        }
    }

    @Override
    public void netClose(BaseData data) {
        isRefresh(false);
        DialogUtil.showTextDialog(getActivity(), data.responseDes, false, false);
    }

    @Override
    public void dbCallBack(Object o) {

    }

    @Override
    public void onClick(View view) {
        if (view == titleRLayout.getLLLayout()) {
            getActivity().onBackPressed();
        } else if (view == noVerifyText) {
            // The bottom popup gets the running timeTask along with the three button handlers.
            DialogUtil.showPWBottom(getActivity(), reGetVerClick, updatePhoneClick, cancelClick, timeTask);
        } else if (view == confirm) {
            // Local check first; the register request goes out only with a 6-character code.
            if (perfirm()) {
                isRefresh(true);
                registerRequest();
            }
        }
    }

    private boolean perfirm() {
        boolean ckyPWCkeck = false;
        // The code must be exactly 6 characters; the filter already stops anything longer.
        if (TextUtils.isEmpty(verifyEdit.getText().toString()) || verifyEdit.getText().length() != 6) {
            final Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            shake.setAnimationListener(new MyAnimationListener(0, verifyEdit, verifyError, null, getActivity()));
            verifyError.startAnimation(shake);
        } else {
            ckyPWCkeck = true;
        }

        return ckyPWCkeck;
    }

    /**
     * Same pattern as the first step: the button label and spinner swap places and the progress
     * popup opens or closes.
     */
    private void isRefresh(boolean refresh) {
        if (refresh) {
            verifyEdit.clearFocus();
            confirmText.setVisibility(View.GONE);
            confirmBar.setVisibility(View.VISIBLE);
            DialogUtil.showPWProgress(getActivity());
        } else {
            confirmText.setVisibility(View.VISIBLE);
            confirmBar.setVisibility(View.GONE);
            DialogUtil.closePW();
        }
    }

    private View.OnClickListener reGetVerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each popup handler closes the popup before doing its own work.
            DialogUtil.closePW();

            //重新获取验证码
            regVerifyCodeRequest();
            // Restarts the countdown together with the new request, so the popup shows a fresh
            // wait time.
            timeTask.startTime();
        }
    };

    private View.OnClickListener updatePhoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogUtil.closePW();

            // Goes back to the first step so the phone number can be changed; the UserTab there is
            // replaced on the next submit.
            getActivity().onBackPressed();
        }
    };

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogUtil.closePW();
        }
    };

    //隐藏时清空输入并停止倒计时
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only when the fragment is hidden, for example by a fragment switch, so a stale code
        // is not shown and the timer does not keep running.
        if (hidden) {
            // Clears the field's text both through its editable and with setText.
            verifyEdit.getText().clear(); //清除EditText的getText
            verifyEdit.setText("");
            timeTask.stopTime();
        }
        super.onHiddenChanged(hidden);
    }
}
