package com.chat.chattools.fragment.slide;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 的内容放在 SlidingMenu 的上层，
 * setBehindContentView 的内容是下层菜单，SlidingMenu 本身成为界面的内容。
 */
public class BaseSlidingFragmentActivity extends FragmentActivity implements
		SlidingActivityBase {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBar = false;
	/**
	 * Makes sure the SlidingMenu is put into the window only once, whichever of setContentView or
	 * setBehindContentView is called first.
	 */
	private boolean mAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SlidingMenu is created here, so any setContentView or setBehindContentView call must
		// come after super.onCreate in a subclass.
		mSlidingMenu = new SlidingMenu(this);
	}

	/**
	 * 把 SlidingMenu 放进窗口，只做一次。标题栏一起滑时，它包住整个 decor 的内容，
	 * 否则它就是界面的内容。
	 */
	private void attachSlidingMenu() {
		if (mAttached) {
			return;
		}
		mAttached = true;
		// With the title bar sliding too, the decor's first child (the title bar plus content
		// area) is moved inside the SlidingMenu, and the SlidingMenu takes its place at index 0.
		if (mSlidingActionBar) {
			ViewGroup decor = (ViewGroup) getWindow().getDecorView();
			// Taken before removeView because removing it from decor is what lets it become the
			// SlidingMenu's content.
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			mSlidingMenu.setContent(decorChild);
			decor.addView(mSlidingMenu, 0);
		} else {
			// Without the title bar sliding, the SlidingMenu itself becomes the activity's content
			// view at full size.
			super.setContentView(mSlidingMenu, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int id) {
		// Inflating with a null parent drops the XML root's layout params, so the two-argument
		// overload below gives it full width and height.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, LayoutParams params) {
		// When the title bar slides, the view goes into the normal window content, and that whole
		// area is then wrapped by attachSlidingMenu.
		if (mSlidingActionBar) {
			super.setContentView(v, params);
		} else {
			// Otherwise the view becomes the SlidingMenu's top layer directly.
			v.setLayoutParams(params);
			mSlidingMenu.setContent(v);
		}
		// On a second call attachSlidingMenu returns at once, so only the content is replaced.
		attachSlidingMenu();
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, LayoutParams layoutParams) {
		// The menu view always goes into the SlidingMenu's lower layer, whichever mode is set.
		v.setLayoutParams(layoutParams);
		mSlidingMenu.setMenu(v);
		attachSlidingMenu();
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	/** 要在 setContentView 之前调用才有效 */
	@Override
	public void setSlidingActionBarEnabled(boolean enableSA) {
		mSlidingActionBar = enableSA;
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent(true);
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu(true);
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}
}
