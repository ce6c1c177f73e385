/*
 * Makes the soft keyboard follow focus on a fixed list of views. Touching a view focuses it and
 * toggles the keyboard; gaining focus forces the keyboard to show, and losing focus hides it. Both
 * listener types share one InputMethodManager, fetched lazily from the activity on the first
 * event, so the getter returns null until then.
 */
package com.chat.chattools.myview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class MyInputMethodManager {

	private Activity activity;
	private InputMethodManager inputMethodManager;

	private List<View> views;

	/**
	 * The touch and focus listeners set here replace any listeners the views already had.
	 */
	public MyInputMethodManager(Activity activity, List<View> views) {
		this.activity = activity;
		this.views = views;
		for (View view : this.views) {
			view.setOnTouchListener(new onTouchListener());
			view.setOnFocusChangeListener(new focusListener());
		}
	}

	public InputMethodManager getInputMethodManager() {
		return inputMethodManager;
	}

	private class onTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Focusing the view here can also fire focusListener, which forces the keyboard to
				// show.
				v.requestFocus();
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) activity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
				}

				if (!inputMethodManager.isActive()) {
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					if (inputMethodManager != null) {
						inputMethodManager.toggleSoftInput(0,
								InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				}
				// Returns true, consuming the touch, only when the manager reports inactive after
				// the toggle; otherwise the view handles the touch as usual.
				flag = inputMethodManager.isActive() ? false : true;
			}
			return flag;
		}
	}

	private class focusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
			}
			if (!hasFocus) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			} else {
				inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			}
		}
	}

}
