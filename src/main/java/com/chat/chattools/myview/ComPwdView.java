package com.chat.chattools.myview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chattools.R;

/**
 * 九宫格解锁码：点 3x3 的圆点输入，上面的指示点显示已输入几位，"删除"去掉最后一位；
 * 输满四位后把这四位(圆点序号 1-9 连成的字符串)用 what=100 发给 Handler。
 */
public class ComPwdView extends LinearLayout implements AdapterView.OnItemClickListener {

	private static final int PWD_LENGTH = 4;
	private static final int REMOVE_POSITION = 11;// 第四行最右边是"删除"

	private Handler handler;
	private LinearLayout indicators;
	private StringBuilder password = new StringBuilder();

	public ComPwdView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));// 父布局 addView 时不带参数
		LayoutInflater.from(context).inflate(R.layout.view_compwd_view, this, true);
		indicators = (LinearLayout) findViewById(R.id.view_compwd_view_llayout);
		GridView gridView = (GridView) findViewById(R.id.view_compwd_view_gridview);
		gridView.setAdapter(new GridAdapter(context));
		gridView.setOnItemClickListener(this);
		showIndicators();
	}

	/** 清空已输入的解锁码 */
	public void cleanAllPassword() {
		password.setLength(0);
		showIndicators();
	}

	private void showIndicators() {
		for (int i = 0; i < indicators.getChildCount(); i++) {
			((ImageView) indicators.getChildAt(i))
					.setImageResource(i < password.length() ? R.drawable.compwd_indicator_focused
							: R.drawable.compwd_indicator_unfocused);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 输满四位后等待处理结果，不再接受输入
		if (password.length() >= PWD_LENGTH) {
			return;
		}
		if (position == REMOVE_POSITION) {
			if (password.length() > 0) {
				password.deleteCharAt(password.length() - 1);
			}
		} else {
			password.append(position + 1);
		}
		showIndicators();
		if (password.length() == PWD_LENGTH) {
			handler.sendMessage(handler.obtainMessage(100, password.toString()));
		}
	}

	/**
	 * 前九格是圆点，第四行只有最右边的"删除"，其余两格空着
	 */
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return REMOVE_POSITION + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < 9 || position == REMOVE_POSITION;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < 9 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 9) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.view_compwd_griditems, parent, false);
				}
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.view_compwd_text, parent, false);
				}
				((TextView) convertView.findViewById(R.id.view_compwd_text_removeText))
						.setText(position == REMOVE_POSITION ? "删除" : "");
			}
			return convertView;
		}
	}
}
