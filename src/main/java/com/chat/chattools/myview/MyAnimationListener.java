/*
 * Swaps view visibility when a view animation starts and ends, choosing what to do from the
 * integer mode given at construction. The four-argument constructor serves the modes that use
 * view1 and view2, and the ImageView constructor serves mode 1. In mode 3 the end callback also
 * plays a frame animation on view2, built from removeSessionAniRes. After the summed duration of
 * its frames, a Handler callback restores both views and calls OnStopListener. For that mode, the
 * resource id and the stop listener must both be set before the view animation ends.
 */
package com.chat.chattools.myview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.chat.chattools.R;
import com.chat.chattools.utils.ImageCache;

public class MyAnimationListener implements Animation.AnimationListener {

	/*flag:0  划入动画   1 播放图片动画  2缩小动画  3 删除聊天记录缩小动画*/
	private int flag;

	private View view1;
	private View view2;
	private View viewFocus;

	private Context context;

	private ImageView view;

	/**
	 * Drawable resource that mode 3 loads through ImageCache and plays frame by frame on view2.
	 */
	private int removeSessionAniRes;//删除会话图片

	/**
	 * Called from the delayed mode 3 callback once the frame animation is over, so it must be set
	 * before a mode 3 animation ends.
	 */
	private OnStopListener mOnStopListener;

	public int getRemoveSessionAniRes() {
		return removeSessionAniRes;
	}

	public void setRemoveSessionAniRes(int removeSessionAniRes) {
		this.removeSessionAniRes = removeSessionAniRes;
	}

	public OnStopListener getmOnStopListener() {
		return mOnStopListener;
	}

	public void setmOnStopListener(OnStopListener mOnStopListener) {
		this.mOnStopListener = mOnStopListener;
	}

	/**
	 * Used for modes 0, 2 and 3; viewFocus may be null, and only mode 0 reads it.
	 */
	public MyAnimationListener(int flag, View view1, View view2,
			View viewFocus, Context context) {
		this.flag = flag;
		this.view1 = view1;
		this.view2 = view2;
		this.viewFocus = viewFocus;
		this.context = context;
	}

	/**
	 * Used for mode 1; view1 and view2 stay null, so this instance suits only flag 1.
	 */
	public MyAnimationListener(int flag, ImageView view, Context context) {
		this.flag = flag;
		this.view = view;
		this.context = context;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		switch (flag) {
		case 0:
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			// view1 takes focus first, then viewFocus, when given, takes it over.
			view1.requestFocus();
			if (viewFocus != null) {
				viewFocus.requestFocus();
			}
			break;
		case 1:
			view.setVisibility(View.VISIBLE);
			// The ImageView's drawable must be an AnimationDrawable, or this cast throws
			// ClassCastException.
			final AnimationDrawable aniDrawable = (AnimationDrawable) view
					.getDrawable();
			aniDrawable.start();
			break;
		case 3:
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			// A fresh cache of capacity 10 is made on each end event, and the delayed callback
			// clears it.
			final ImageCache imageCache = new ImageCache(10);
			Drawable removeAni = imageCache.getImageFromMemCache("removeAni",
					removeSessionAniRes, context);
			view2.setBackgroundDrawable(removeAni);
			final AnimationDrawable animationDrawable = (AnimationDrawable) view2
					.getBackground();
			animationDrawable.start();
			// The delay is the sum of every frame's duration; for example, five frames of 100 ms
			// give a 500 ms wait.
			int duration = 0;
			for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
				duration += animationDrawable.getDuration(i);
			}
			// A Handler made here posts to the Looper of the thread that runs onAnimationEnd.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					animationDrawable.stop();
					imageCache.clearCaches();
					imageCache.removeImageFromCache("removeAni");
					view1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					// Resets view2 to the empty drawable so the finished frame animation does not
					// stay as its background.
					view2.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.empty));
					mOnStopListener.onStopListener();
				}
			}, duration);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Mode 0 shows view2 while the animation runs, and the end callback swaps back to view1;
		// mode 2 only reveals view1.
		switch (flag) {
		case 0:
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			break;
		case 2:
			view1.setVisibility(View.VISIBLE);
		}
	}

	public interface OnStopListener {
		public void onStopListener();
	}

}
