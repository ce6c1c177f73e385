/*
 * Shows an inflated layout in a PopupWindow above a full-screen backdrop PopupWindow that covers
 * the activity. Call createPWBottom or createPWProgress first, since they build both windows, then
 * a show method. showNoClick needs the backdrop to exist and the context to be an Activity.
 * Dismissing the content window also dismisses the backdrop through its dismiss listener. Each
 * window is built only once, so later create calls keep the first size and focus setting.
 */
package com.chat.chattools.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chat.chattools.R;
import com.chat.chattools.utils.BaseUtil;

public class MyPopupWindow {
	
	private Context context;
	
	private View mRootView;
	
	private PopupWindow mPopupWindow;
	
	private WindowManager mwn;
	
	/**
	 * Screen size is read once at construction and used to size the backdrop window.
	 */
	private int screenHeight;
	
	private int screenWidth;
	
	/*全屏背景遮罩窗口*/
	private PopupWindow bPopupWindow;
	
	public PopupWindow getmPopupWindow() {
		return mPopupWindow;
	}

	public void setmPopupWindow(PopupWindow mPopupWindow) {
		this.mPopupWindow = mPopupWindow;
	}

	public MyPopupWindow(Context context, int resource){
		this.context = context;
		// Inflated with no parent, so the root view's XML layout parameters are not applied by the
		// inflater.
		this.mRootView = View.inflate(context, resource, null);
		mwn = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = mwn.getDefaultDisplay();
		/*获取屏幕的宽高*/
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}
	
	public View getmRootView() {
		return mRootView;
	}
	
	/**
	 * Full width, content height and focusable; the backdrop uses the translucent color.
	 */
	public void createPWBottom(){
		createPopupWindow(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		if (bPopupWindow == null) {
			TextView tView = new TextView(context);
			tView.setBackgroundResource(R.color.translucenceColor);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			tView.setLayoutParams(lp);
			// The backdrop is not focusable, so key and focus events go to the content window.
			bPopupWindow = new PopupWindow(tView,screenWidth,screenHeight, false);
		}
	}
	
	public void createPWProgress(){
		// Same structure as createPWBottom, but the backdrop is fully transparent and the content
		// size comes from dip2px with 0.
		createPopupWindow(BaseUtil.dip2px(context, 0), BaseUtil.dip2px(context, 0), true);
		if (bPopupWindow == null) {
			TextView tView = new TextView(context);
			tView.setBackgroundColor(context.getResources().getColor(R.color.transparentColor));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			tView.setLayoutParams(lp);
			bPopupWindow = new PopupWindow(tView,screenWidth,screenHeight,false);
		}
	}
	
	public void createPopupWindow(int width, int height, boolean isFocus){
		createViewFromResource(width ,height, isFocus);
	}
	
	private void createViewFromResource(int width, int height, boolean isFocus){
		// Built only on the first call; later width, height and focus arguments are ignored.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mRootView,width,height,isFocus);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Dismissing the backdrop is wrapped so an exception from it is printed, not
					// thrown out of the dismiss callback.
					try{
						if (bPopupWindow != null) {
							bPopupWindow.dismiss();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	/**
	 * Takes effect only after createPWBottom or createPWProgress has built the backdrop; otherwise
	 * it does nothing.
	 */
	public void setBPopupWindowDismissListener(PopupWindow.OnDismissListener onDismissListener){
		if(bPopupWindow != null){
			bPopupWindow.setOnDismissListener(onDismissListener);
		}
	}
	
	public void show(){
		showNoClick(Gravity.CENTER, 0, 0);
	}
	
	public void showBottom(){
		showNoClick(Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * x and y are offsets from the top-left corner of the decor view.
	 */
	public void show(int x, int y){
		show(Gravity.LEFT|Gravity.TOP, x, y);
	}
	
	public void showNoClick(int gravity, int x, int y){
		Activity aActivity = (Activity) context;
		View rView = aActivity.getWindow().getDecorView();
		// The backdrop is shown first, at offset zero, so the content window shown after it sits
		// on top.
		bPopupWindow.showAtLocation(rView, gravity, 0, 0);
		/*忽略脸颊误触*/
		bPopupWindow.setIgnoreCheekPress();
		/*背景窗口不可触摸*/
		bPopupWindow.setTouchable(false);
		mPopupWindow.showAtLocation(rView, gravity, x, y);
		/*窗口外不可触摸*/
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setIgnoreCheekPress();
	}
	
	public void show(int gravity, int x, int y){
		// Only this path sets a background drawable before showing; show() and showBottom() call
		// showNoClick directly without one.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		showNoClick(gravity, x, y);
	}
}
