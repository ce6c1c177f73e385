package com.chat.chattools.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.chat.chattools.R;

import java.util.ArrayList;

/**
 * 好友列表右边的竖排字母索引，手指按到或滑到哪个字母就回调哪个
 */
public class MyLetterListView extends View {

	private ArrayList<String> letters = new ArrayList<String>();
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;// 当前按着的字母
	private Paint paint = new Paint();

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setArrayOfString(ArrayList<String> letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose >= 0) {
			canvas.drawColor(Color.argb(0x40, 0, 0, 0));
		}
		int n = letters.size();
		if (n == 0) {
			return;
		}
		float itemHeight = getHeight() / (float) n;
		float maxSize = 14 * getResources().getDisplayMetrics().scaledDensity;
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(maxSize, itemHeight * 0.8f));
		for (int i = 0; i < n; i++) {
			paint.setColor(i == choose ? getResources().getColor(R.color.blueFontColor)
					: getResources().getColor(R.color.greyFontColor));
			// 每个字母在自己那一格里竖直居中
			float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = letters.size();
		if (n == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int c = (int) (event.getY() / getHeight() * n);
			c = Math.max(0, Math.min(n - 1, c));
			if (c != choose) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(c));
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
