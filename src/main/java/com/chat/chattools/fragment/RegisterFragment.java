/*
 * Runs the first registration step: the user enters a phone number and a password, both are
 * checked locally, and a verification-code request is sent through DataManager. Results come back
 * through the UIResponseListener callbacks. On success the phone and password are stored as a
 * UserTab in the application, and FirstOpenActivity moves on to the verification step, which reads
 * them back. On failure a message is shown with a shake animation. isRefresh switches the button
 * between its label and a spinner for the whole time a request is in flight.
 */
package com.chat.chattools.fragment;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.activity.FirstOpenActivity;
import com.chat.chattools.cmd.DataManager;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.RegVerifyCodeData;
import com.chat.chattools.cmd.model.RegVerifyCodeCmd;
import com.chat.chattools.myview.MyAnimationListener;
import com.chat.chattools.myview.MyInputMethodManager;
import com.chat.chattools.myview.MyTextWatcher;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.sqlite.data.UserTab;
import com.chat.chattools.utils.DialogUtil;
import com.chat.chattools.utils.cipher.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterFragment extends Fragment implements UIResponseListener, View.OnClickListener {
    private MyTitleRLayout titleRLayout;
    private TextView phoneError;
    private TextView pwdError;//pwd格式错误

    private RelativeLayout pwdlayout;
    private TextView phonepwdError;
    private LinearLayout phonepwd;
    private EditText phone;
    private EditText pwd;
    private CheckBox pwdEye;

    private LinearLayout register;
    private TextView registerText;
    private ProgressBar registerBar;

    private TextView treaty;//用户协议

    private MyInputMethodManager inputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_firstopen_register, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        titleRLayout = (MyTitleRLayout) view.findViewById(R.id.view_title_rlayout);
        titleRLayout.setMainTitleText("注册");
        titleRLayout.setLLLayoutVisibable(View.VISIBLE);
        titleRLayout.setLImageRes(R.drawable.title_close);
        titleRLayout.getLLLayout().setOnClickListener(this);

        phoneError = (TextView) view.findViewById(R.id.register_text_phoneError);
        pwdError = (TextView) view.findViewById(R.id.register_text_pwdError);
        pwdlayout = (RelativeLayout) view.findViewById(R.id.register_layout_pwd);

        phonepwdError = (TextView) view.findViewById(R.id.register_text_phonepwdError);
        phonepwd = (LinearLayout) view.findViewById(R.id.register_layout_phonepwd);

        phone = (EditText) view.findViewById(R.id.register_edit_phone);
        pwd = (EditText) view.findViewById(R.id.register_edit_pwd);
        pwdEye = (CheckBox) view.findViewById(R.id.register_edit_pwd_eye);
        pwdEye.setOnCheckedChangeListener(pwdOnChecked);
        // setChecked only calls the listener when the state changes, so if the box already starts
        // unchecked this leaves the password field's input type as the layout sets it.
        pwdEye.setChecked(false);
        purviewLimit();

        register = (LinearLayout) view.findViewById(R.id.register_layout_registerBtn);
        registerText = (TextView) view.findViewById(R.id.register_text_register);
        registerBar = (ProgressBar) view.findViewById(R.id.register_progressBar);

        register.setOnClickListener(this);

        treaty = (TextView) view.findViewById(R.id.register_text_treaty);
        treaty.setOnClickListener(this);

        // The two fields are passed to MyInputMethodManager together with the activity.
        List<View> views = new ArrayList<>();
        views.add(phone);
        views.add(pwd);
        inputMethodManager = new MyInputMethodManager(getActivity(), views);
        phone.requestFocus();
    }

    private void purviewLimit() {
        // The filters cap input at 11 characters for the phone and 12 for the password, so perfirm
        // only ever sees values within these lengths.
        phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        phone.addTextChangedListener(new MyTextWatcher(1));
        pwd.addTextChangedListener(new MyTextWatcher(0));
        // Phone input type brings up the dial-pad keyboard, but it does not stop non-digit
        // characters such as '+' or '-'.
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    //获取验证码请求
    private void regVerifyCodeRequest() {
        RegVerifyCodeData data = new RegVerifyCodeData();

        HashMap<String, Object> map = new HashMap<>();
        // The phone is read straight from the field; perfirm has already checked that it is
        // exactly 11 characters.
        map.put("mobile", phone.getText().toString());
        // The signature is the MD5 of the phone number, a '#', and a fixed key string. For phone
        // 13800000000 the hashed input is "13800000000#" followed by the key.
        map.put("sign", MD5Util.getMD5String(phone.getText().toString() + "#" + "YOUR_SIGN_KEY"));
        data.requestData = map;


        // Passing this fragment as the listener routes the reply to responseCallBack,
        // errorCallBack or netClose.
        RegVerifyCodeCmd cmd = new RegVerifyCodeCmd(data, true, RegisterFragment.this, getActivity());
        DataManager.getInstanse().processData(cmd);
    }

    @Override
    public void responseCallBack(BaseData data) {
        // Every callback path resets the button and closes the progress popup first, so the form
        // is usable again whatever the outcome.
        isRefresh(false);

        if (data != null) {
            if (data instanceof RegVerifyCodeData) {
                // A new UserTab replaces any earlier one, so going back and submitting again
                // overwrites the stored phone and password.
                UserTab userTab = new UserTab();
                userTab.setPhoneNum(phone.getText().toString());
                // The password is kept in plain form because the verification step puts it into
                // the register request.
                userTab.setPswd(pwd.getText().toString());

                ((ChatApplication)getActivity().getApplication()).setUserTab(userTab);
                // Fragment number 3 is the verification step, which reads the UserTab set just
                // above, so the setUserTab call must come before this switch.
                FirstOpenActivity.instance.toNextFragment(3);
            }
        }
    }

    @Override
    public void errorCallBack(BaseData data) {
        isRefresh(false);
        if (data != null) {
            if (data instanceof RegVerifyCodeData) {
                // Shows the server's error text in the shared phone/password error label.
                phonepwdError.setText(data.responseDes);

                final Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                // The listener receives the whole phone/password block, the error label and a null
                // field; its behaviour is defined in MyAnimationListener.
                shake.setAnimationListener(new MyAnimationListener(0, phonepwd, phonepwdError, null, getActivity()));
                phonepwdError.startAnimation(shake);
            }
        }
    }

    @Override
    public void netClose(BaseData data) {
        isRefresh(false);
        // data is dereferenced without a null check, so the command layer must always pass a data
        // object here.
        DialogUtil.showTextDialog(getActivity(), data.responseDes, false, false);
    }

    @Override
    public void dbCallBack(Object o) {

    }

    @Override
    public void onClick(View view) {
        // The left title button (a close icon) acts like the system Back key.
        if (view == titleRLayout.getLLLayout()) {
            getActivity().onBackPressed();
        } else if (view == register) {
            // The request goes out only when local checks pass; the spinner is shown before the
            // call so it is already visible when the reply arrives.
            if (perfirm()) {
                isRefresh(true);
                regVerifyCodeRequest();
            }
        } else if (view == treaty) {
            // Fragment number 6 is the page opened from the terms link.
            FirstOpenActivity.instance.toNextFragment(6);
        }
    }

    private boolean perfirm() {
        boolean ckyPWCkeck = false;
        // Only one error shows at a time: a phone that is empty or not 11 characters long stops
        // the check before the password is looked at.
        if (TextUtils.isEmpty(phone.getText().toString()) || phone.getText().length() != 11) {
            final Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            shake.setAnimationListener(new MyAnimationListener(0, phone, phoneError, null, getActivity()));
            phoneError.startAnimation(shake);
        } else if (TextUtils.isEmpty(pwd.getText().toString()) || pwd.getText().length() < 6) {
            // A password that is empty or under 6 characters fails; with the 12-character filter
            // the accepted length is 6 to 12.
            final Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            shake.setAnimationListener(new MyAnimationListener(0, pwdlayout, pwdError, pwd, getActivity()));
            pwdError.startAnimation(shake);
        } else {
            ckyPWCkeck = true;
        }

        return ckyPWCkeck;
    }

    private void isRefresh(boolean refresh) {
        // Clearing focus before showing the popup takes the cursor off both fields while the
        // request runs.
        if (refresh) {
            phone.clearFocus();
            pwd.clearFocus();
            registerText.setVisibility(View.GONE);
            registerBar.setVisibility(View.VISIBLE);
            DialogUtil.showPWProgress(getActivity());
        } else {
            registerText.setVisibility(View.VISIBLE);
            registerBar.setVisibility(View.GONE);
            // closePW closes whatever popup DialogUtil has open, here the progress popup opened by
            // the true branch.
            DialogUtil.closePW();
        }
    }


    /**
     * Swaps the password field between hidden and shown text as the eye checkbox changes.
     */
    private CheckBox.OnCheckedChangeListener pwdOnChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
                pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Puts the cursor back at the end of the text after the input type change.
            pwd.setSelection(pwd.getText().length());
        }
    };
}
