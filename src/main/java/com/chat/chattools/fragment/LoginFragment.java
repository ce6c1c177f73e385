/*
 * Runs the login form: phone and password are length-limited, checked locally, then sent as a
 * LoginCmd through the DataManager singleton. The fragment registers itself as the
 * UIResponseListener, and each callback first restores the login button. A LoginData success saves
 * the phone number, opens MainActivity and finishes the host activity. A LoginData error shakes
 * the server's message into view, and a network failure shows it in a dialog. The forgot-password
 * link routes FirstOpenActivity to another fragment.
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

import com.chat.chattools.R;
import com.chat.chattools.activity.FirstOpenActivity;
import com.chat.chattools.activity.MainActivity;
import com.chat.chattools.cmd.DataManager;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.LoginData;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.cmd.model.LoginCmd;
import com.chat.chattools.myview.MyAnimationListener;
import com.chat.chattools.myview.MyInputMethodManager;
import com.chat.chattools.myview.MyTextWatcher;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DBManage;
import com.chat.chattools.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginFragment extends Fragment implements UIResponseListener, View.OnClickListener {
    private MyTitleRLayout titleRLayout;
    private LinearLayout editLayout;
    private EditText phone, pwd;
    private LinearLayout loginBtn;
    private TextView loginText, forgetPwd;
    private ProgressBar loginBar;
    private TextView phoneError, pwdError, phonepwdError;
    /**
     * Used only to store the phone number after a successful login.
     */
    private DBManage dbManage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_firstopen_login, container, false);
        dbManage = new DBManage(getActivity());
        initView(view);

        return view;
    }

    private void initView(View view) {
        titleRLayout = (MyTitleRLayout) view.findViewById(R.id.view_title_rlayout);

        titleRLayout.setMainTitleText("登录");

        editLayout = (LinearLayout) view.findViewById(R.id.login_layout_edit);
        phone = (EditText) view.findViewById(R.id.login_edit_phone);
        pwd = (EditText) view.findViewById(R.id.login_edit_pwd);
        loginBtn = (LinearLayout) view.findViewById(R.id.login_layout_loginBtn);
        loginText = (TextView) view.findViewById(R.id.login_text_login);
        loginBar = (ProgressBar) view.findViewById(R.id.login_progressBar_login);
        forgetPwd = (TextView) view.findViewById(R.id.login_text_forgetPwd);
        phoneError = (TextView) view.findViewById(R.id.login_text_phoneError);
        pwdError = (TextView) view.findViewById(R.id.login_text_pwdError);
        phonepwdError = (TextView) view.findViewById(R.id.login_text_phonepwdError);
        // Typing stops at 11 phone characters and 12 password characters; together with perfirm,
        // the phone must be exactly 11 and the password 6 to 12.
        phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });

        phone.addTextChangedListener(new MyTextWatcher(1));
        pwd.addTextChangedListener(new MyTextWatcher(0));
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        pwd.setFocusableInTouchMode(true);
        phone.setFocusableInTouchMode(true);
        loginBtn.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        ArrayList<View> views = new ArrayList<View>();
        views.add(phone);
        views.add(pwd);
        new MyInputMethodManager(getActivity(), views);
        // The phone field takes focus first, since it is validated first.
        phone.requestFocus();
    }

    private void requestLogin() {
        // The typed mobile and password travel in a UserInfo stored under the "userInfo" key of
        // requestData.
        LoginData data = new LoginData();
        UserInfo userInfo = new UserInfo();
        userInfo.setMobile(phone.getText().toString());
        userInfo.setPassword(pwd.getText().toString());
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userInfo", userInfo);
        data.requestData = map;
        // Passing this as the listener routes the result back to responseCallBack, errorCallBack
        // or netClose below.
        LoginCmd cmd = new LoginCmd(data, true, LoginFragment.this, getActivity());
        DataManager.getInstanse().processData(cmd);
    }

    @Override
    public void responseCallBack(BaseData data) {
        // Every callback first undoes isRefresh(true), so the spinner and the progress popup close
        // whatever the outcome.
        isRefresh(false);
        // Only a LoginData result navigates; any other result just leaves the form usable again.
        if (data != null && data instanceof LoginData) {
            // The number is read from the field at callback time and stored under
            // Constants.loginPhone before MainActivity starts.
            dbManage.saveString(Constants.loginPhone, phone.getText().toString());
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            // Finishing the host keeps back navigation from returning to this form.
            this.getActivity().finish();
        }
    }

    @Override
    public void errorCallBack(BaseData data) {
        isRefresh(false);
        if (data != null && data instanceof LoginData) {
            // The server's description goes into the combined phone/password error label, which
            // then shakes.
            phonepwdError.setText(data.responseDes);
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            shake.setAnimationListener(new MyAnimationListener(0, editLayout, phonepwdError, null, getActivity()));
            phonepwdError.startAnimation(shake);
        }
    }

    @Override
    public void netClose(BaseData data) {
        isRefresh(false);
        // A network failure shows the description in a text dialog instead of the inline error
        // label.
        DialogUtil.showTextDialog(getActivity(), data.responseDes, false, false);
    }

    @Override
    public void dbCallBack(Object o) {
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing identity with the views bound in initView.
        if (v == loginBtn) {
            if (perfirm()) {
                isRefresh(true);
                requestLogin();
            }
        } else if (v == forgetPwd) {
            // Forgot-password asks the host to show fragment index 4.
            FirstOpenActivity.instance.toNextFragment(4);
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one error label shakes
     * per tap. For example, a 7-digit phone fails the first check; 11 digits with a 5-character
     * password fails the second.
     */
    private boolean perfirm() {
        if (TextUtils.isEmpty(phone.getText().toString()) || phone.getText().length() != 11) {
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            shake.setAnimationListener(new MyAnimationListener(0, phone, phoneError, null, getActivity()));
            phoneError.startAnimation(shake);
            return false;
        }
        if (TextUtils.isEmpty(pwd.getText().toString()) || pwd.getText().length() < 6) {
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            shake.setAnimationListener(new MyAnimationListener(0, pwd, pwdError, null, getActivity()));
            pwdError.startAnimation(shake);
            return false;
        }
        return true;
    }

    /**
     * true clears focus, swaps the label for the spinner and opens the progress popup; false
     * reverses this, and every request path must end with it.
     */
    private void isRefresh(boolean bRefresh) {
        if (bRefresh) {
            phone.clearFocus();
            pwd.clearFocus();
            loginText.setVisibility(View.GONE);
            loginBar.setVisibility(View.VISIBLE);
            DialogUtil.showPWProgress(getActivity());
        } else {
            loginText.setVisibility(View.VISIBLE);
            loginBar.setVisibility(View.GONE);
            DialogUtil.closePW();
        }
    }
}
