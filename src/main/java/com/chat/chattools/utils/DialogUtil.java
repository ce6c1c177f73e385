package com.chat.chattools.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.chattools.R;
import com.chat.chattools.myview.MyPopupWindow;
import com.chat.chattools.share.MMHelper;
import com.chat.chattools.share.QQHelper;

public class DialogUtil {
	
	/**
	 * Holds only the most recently created dialog until closeDialog. Each show method overwrites it,
	 * so closeDialog acts on whichever dialog was shown last.
	 */
	public static Dialog dialog;
	/**
	 * Holds only the latest popup, and closePW dismisses that one.
	 */
	private static MyPopupWindow pw;

	/**
     * 灰色对话框<br>
     * @param context	上下文对象
     * @param title		对话框标题
     * @param content	对话框内容
     * @param btn1Str	对话框按钮1显示字符串
     * @param btn2Str	对话框按钮2显示字符串
     * @param btn1Click	对话框按钮1的点击事件监听对象
     * @param btn2Click	对话框按钮2的点击事件监听对象
     * @param isShowBox	是否显示“不再显示”的选择框
     * @param ishtmlformat	是否以HTML格式显示对话框内容
     * @param isCancelable	为true时对话框设为不可取消
     */
    public static void showGrayDialog(Context context, String title, String content ,String btn1Str, String btn2Str, OnClickListener btn1Click, OnClickListener btn2Click, boolean isShowBox, boolean ishtmlformat, boolean isCancelable) {
    	//设置灰色对话框的显示样式
    	dialog = new Dialog(context, R.style.white_dialog);
    	//将对话框加载出成一个View
    	View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_havebtn, null);
    	//实例化对话框标题
    	TextView titleTV = (TextView) view.findViewById(R.id.dialog_text_title);
    	//实例化对话框内容
    	TextView contentTV = (TextView) view.findViewById(R.id.dialog_text_content);
    	//实例化灰色对话框的按钮1
    	Button btn1 = (Button) view.findViewById(R.id.dialog_btn_btn1);
    	// A null or empty label hides the button, so its listener is never attached.
    	if (!TextUtils.isEmpty(btn1Str)) {
    		btn1.setText(btn1Str);
    		btn1.setOnClickListener(btn1Click);
    		btn1.setVisibility(View.VISIBLE);
		} else {
			btn1.setVisibility(View.GONE);
		}
    	//实例化灰色对话框的按钮2
    	Button btn2 = (Button) view.findViewById(R.id.dialog_btn_btn2);
    	if (!TextUtils.isEmpty(btn2Str)) {
    		btn2.setText(btn2Str);
    		btn2.setOnClickListener(btn2Click);
    		btn2.setVisibility(View.VISIBLE);
		} else {
			btn2.setVisibility(View.GONE);
		}
    	//是否显示“不再显示”的选择框
    	if (isShowBox) {
			// The cast requires context to be an Activity whenever isShowBox is true. Any other
			// Context throws ClassCastException here.
			final DBManage db = new DBManage((Activity) context);
    		LinearLayout checkBoxLayout = (LinearLayout) view.findViewById(R.id.dialog_checkbox_layout);
    		checkBoxLayout.setVisibility(View.VISIBLE);
			CheckBox box = (CheckBox) view.findViewById(R.id.dialog_checkbox);
    		box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Each toggle stores the box state under Constants.isShowCheckBox.
						db.saveBoolean(Constants.isShowCheckBox, true);
					} else {
						db.saveBoolean(Constants.isShowCheckBox, false);
					}
				}
			});
    		// This runs after the listener is attached, so it fires the listener only if the box
    		// starts out checked. In that case false is stored.
    		box.setChecked(false);
		}
    	//设置对话框标题
    	if (!TextUtils.isEmpty(title)) {
    		titleTV.setText(title);
		} else {
			titleTV.setVisibility(View.GONE);
		}
    	//是否以HTML格式设置对话框内容
    	if (ishtmlformat) {
			contentTV.setText(Html.fromHtml(content));
		} else {
			contentTV.setText(content);
		}
    	//设置对话框样式
    	dialog.setContentView(view);
    	//设置对话框能否被取消
    	if (isCancelable) {
    		dialog.setCancelable(false);
		}
    	//显示对话框
        dialog.show();
    }
    
    /**
     * 显示浮动提示窗口（弹出式对话框）<br>
     * @param context	上下文对象
     * @param string	提示窗口内容
     * @param ishtmlformat	是否以HTML格式显示提示窗口内容
     */
    public static void showToastDialog(Context context, String string, boolean ishtmlformat) {
    	View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_toast, null);
    	view.setBackgroundResource(R.drawable.dialog_white_bg);
    	TextView prompt = (TextView) view.findViewById(R.id.dialog_text_prompt);
    	if (ishtmlformat) {
    		prompt.setText(Html.fromHtml(string));
		} else {
			prompt.setText(string);
		}
    	Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
    
    /**
     * 显示白色阴影对话框<br>
     * @param context	上下文对象
     * @param string	提示窗口内容
     * @param ishtmlformat	是否以HTML格式显示提示窗口内容
     * @param isCancelable	为true时对话框设为不可取消，否则2秒后自动关闭
     */
    public static void showTextDialog(Context context, String string, boolean ishtmlformat, boolean isCancelable) {
    	//设置白色阴影对话框的显示样式
    	dialog = new Dialog(context, R.style.white_dialog);
    	//将对话框加载出成一个View
    	View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_toast, null);
    	//实例化对话框内容
    	TextView prompt = (TextView) view.findViewById(R.id.dialog_text_prompt);
    	
    	//是否以HTML格式设置对话框内容
    	if (ishtmlformat) {
    		prompt.setText(Html.fromHtml(string));
		} else {
			prompt.setText(string);
		}
    	//设置对话框样式
    	dialog.setContentView(view);
    	//不可取消，或延时自动关闭
        if (isCancelable) {
           dialog.setCancelable(false);
    	} else {
		   // The close fires 2000 ms later and closes this dialog, not a newer one shown in between.
		   Message msg = new Message();
		   // 100 is the only what-code the handler acts on.
		   msg.what = 100;
		   msg.obj = dialog;
		   handle.sendMessageDelayed(msg, 2000L);
		}
    	//显示对话框
        dialog.show();
    }

    
    /**
     * 加载底部PopupWindow<br>
     * @param context	上下文对象
     * @param click1	PopupWindow按钮1的点击事件监听对象
     * @param click2	PopupWindow按钮2的点击事件监听对象
     * @param click3	PopupWindow按钮3的点击事件监听对象
     * @param timeTask	定时器对象
     */
	public static void showPWBottom(Context context,
			OnClickListener click1, OnClickListener click2,
			OnClickListener click3, TimeTask timeTask) {
		// 实例化自定义PopupWindow对象
		pw = new MyPopupWindow(context, R.layout.view_pwbottom);
		//获取PopupWindow根View
		View view = pw.getmRootView();
		//设置按钮
		Button reGetVer = (Button) view.findViewById(R.id.view_pwbottom_btn1);
    	Button updatePhone = (Button) view.findViewById(R.id.view_pwbottom_btn2);
    	Button cancel = (Button) view.findViewById(R.id.view_pwbottom_btn3);
    	//添加点击事件监听器
    	reGetVer.setOnClickListener(click1);
    	updatePhone.setOnClickListener(click2);
    	cancel.setOnClickListener(click3);
		// 创建PopupWindow
		pw.createPWBottom();
		// 显示PopupWindow
		pw.showBottom();
		//将按钮放入定时器中使用
		timeTask.setReGetVer(reGetVer);
	}
	
	/**
	 * 加载分享PopupWindow
	 * @param activity	Activity上下文对象
	 * @param click1	微信按钮的点击事件监听对象
	 * @param click2	微信朋友圈按钮的点击事件监听对象
	 * @param click3	QQ按钮的点击事件监听对象
	 */
	public static void showPWShare(Activity activity, OnClickListener click1, OnClickListener click2, OnClickListener click3) {
		//初始化QQ和微信分享API
		MMHelper.getHelper().initWXAPI(activity);
		// Both share APIs are initialised before the popup appears, so the three listeners can
		// rely on them.
		QQHelper.getHelper().initQQApi(activity);
		//实例化PopupWindow
		pw = new MyPopupWindow(activity, R.layout.view_pwshare);
		//获取Rootview
		View view = pw.getmRootView();
		//创建按钮
		LinearLayout weixin = (LinearLayout) view.findViewById(R.id.pwshare_layout_weixin);
    	LinearLayout weixincyc = (LinearLayout) view.findViewById(R.id.pwshare_layout_weixincyc);
    	LinearLayout qq = (LinearLayout) view.findViewById(R.id.pwshare_layout_qq);
    	Button cancel = (Button) view.findViewById(R.id.pwshare_brn_cancel);
    	// 给按钮添加点击事件监听器
    	weixin.setOnClickListener(click1);
    	weixincyc.setOnClickListener(click2);
    	qq.setOnClickListener(click3);
    	// Cancel closes through closePW, which dismisses the popup in the static field.
    	cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePW();
			}
		});
		// 创建PopupWindow
		pw.createPWBottom();
		// 显示PopupWindow
		pw.showBottom();
	}
	
	/**
     * 加载PopupWindow的进度条<br>
     * @param context	上下文对象
     */
    public static void showProGressPW(Context context) {
    	// A null context shows nothing and leaves the previous popup in the field.
    	if (context != null) {
    		// 实例化自定义PopupWindow对象
    		pw = new MyPopupWindow(context, R.layout.view_dialog_progress);
    		// 创建PopupWindow
    		pw.createPWBottom();
    		// 显示PopupWindow
    		pw.show();
		}
	}
	
	/**
	 * 加载进度PopupWindow
	 * @param activity	Activity上下文对象
	 */
	public static void showPWProgress(Activity activity) {
		//实例化PopupWindow
		pw = new MyPopupWindow(activity, R.layout.view_pw_progress);
		// 创建PopupWindow
		pw.createPWProgress();
		// 显示PopupWindow
		pw.showBottom();
	}
	
	/**
     * 关闭对话框<br>
     */
    public static void closeDialog() {
    	// Any exception from dismiss or cancel is swallowed silently, so callers get no signal if
    	// closing fails.
    	try {
    		if (dialog != null && dialog.isShowing()) {
    			dialog.dismiss();
				dialog.cancel();
			}
		} catch (Exception e) {
		}
    	dialog = null;
    }
    
    /**
     * 关闭PopupWindow<br>
     */
    public static void closePW() {
    	try {
    		// Dismisses only while the popup is showing. Exceptions are printed and not rethrown.
    		if (pw != null && pw.getmPopupWindow().isShowing()) {
    			pw.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    // 收到延时消息后关闭对话框
    private static Handler handle = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Only messages posted by showTextDialog with what == 100 close the dialog they carry.
			if (msg.what == 100) {
				if (msg.obj == dialog) {
					closeDialog();
				} else {
					try {
						((Dialog) msg.obj).dismiss();
					} catch (Exception e) {
					}
				}
			}
			// Returning false lets Handler.handleMessage run as well.
			return false;
		}
	});
}
