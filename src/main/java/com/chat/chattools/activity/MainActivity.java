/*
 * Drives the main session-list screen: a left sliding menu, a pull-down list of locally stored
 * chat sessions, a server version check and message fetch, row removal with a fade animation, and
 * a lock screen after the display stays off. Start-up runs initView, which either asks about a
 * cleared software lock or checks the version, and each of those paths ends in requestSessionList.
 * The server reply to that request triggers fillData(200), which reloads rows from SessionDB.
 * DataTask reads rows off the UI thread and hands them to myList and the adapter in onPostExecute.
 * setEnable toggles a shared delete mode that blocks item clicks, the title buttons and the
 * back-to-exit count until it is cleared.
 */
package com.chat.chattools.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.R;
import com.chat.chattools.cmd.DataManager;
import com.chat.chattools.cmd.UIResponseListener;
import com.chat.chattools.cmd.jdata.BaseData;
import com.chat.chattools.cmd.jdata.CheckVerData;
import com.chat.chattools.cmd.jdata.GetAllMsgData;
import com.chat.chattools.cmd.jdata.bean.MessageList;
import com.chat.chattools.cmd.jdata.bean.UserInfo;
import com.chat.chattools.cmd.model.CheckVerCmd;
import com.chat.chattools.cmd.model.GetAllMsgCmd;
import com.chat.chattools.fragment.MyFragment;
import com.chat.chattools.fragment.slide.BaseSlidingFragmentActivity;
import com.chat.chattools.fragment.slide.SlidingMenu;
import com.chat.chattools.myview.MyAnimationListener;
import com.chat.chattools.myview.MySessionListView;
import com.chat.chattools.myview.MySessionListView.OnBReadFastAniListener;
import com.chat.chattools.myview.MyTitleRLayout;
import com.chat.chattools.pullrefresh.PullDownView;
import com.chat.chattools.sqlite.MessageDB;
import com.chat.chattools.sqlite.SessionDB;
import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DBManage;
import com.chat.chattools.utils.DialogUtil;
import com.chat.chattools.utils.ScreenObserver;
import com.chat.chattools.utils.ScreenObserver.ScreenStateListener;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class MainActivity extends BaseSlidingFragmentActivity implements
		UIResponseListener, OnClickListener {

	/**
	 * Tag for every Log call in this class, which only the screen on and off handlers make.
	 */
	private String TAG = "ScreenObserver";

	/**
	 * Static pointer to the live activity, set in onCreate and used as the context for dialogs,
	 * animations and the row adapter.
	 */
	public static MainActivity instance = null;

	private SessionDB sDB;

	/**
	 * Rows currently shown. DataTask and AnimationStopListener replace it wholesale rather than
	 * appending to it, and the click handlers index it by list position.
	 */
	private ArrayList<SessionTab> myList = new ArrayList<SessionTab>();

	/**
	 * Screen width in pixels, set by initDisplay and passed to the row adapter.
	 */
	private int displayWidth = 0;

	private DBManage dbManage;

	/**
	 * Set by a pull-down refresh so that requestSessionList shows the pull-style progress and
	 * closes any open remove button; requestSessionList clears it again.
	 */
	private boolean isPullDownRefresh = false;

	/**
	 * Page number passed to SessionDB.getAllItems. It starts at 1 and is only ever raised, by
	 * onMore.
	 */
	private int currentPage = 1;
	private final int pageCount = 5;

	private View longClickPosition;// 用来在中断动画时关闭删除TextView

	/**
	 * isEnableScreen is true while a row's remove button or removal animation holds the screen
	 * (setEnable(false)). In that state the back key closes the button instead of counting toward
	 * exit. isLongClickItemsStop always holds the opposite value and gates item clicks and long
	 * clicks.
	 */
	private boolean isEnableScreen = false;
	private boolean isLongClickItemsStop = true;

	/**
	 * Request codes for startActivityForResult. 100 and 200 also serve as Message.what values in
	 * handler. SECCESSRESULTCODE is the result code that makes onActivityResult also fetch from
	 * the server.
	 */
	private final int COMPWDREQUESTCODE = 300;
	private final int MESSAGEREQUESTCODE = 200;
	private final int SENDMSGREQUESTCODE = 100;
	private final int FRIENDLISTCODE = 500;
	private final int SECCESSRESULTCODE = 400;

	/**
	 * Lets the very first requestSessionList run without a progress popup.
	 */
	private boolean isFirstTime = true;

	// SlidingMenu添加
	protected SlidingMenu mSlidingMenu;
	private MyTitleRLayout titleRLayout;// 自定义顶部栏目

	private PullDownView mPullDownView;
	private ListView list;

	private ScreenObserver mScreenObserver;

	private MySessionListView adapter;

	/**
	 * Counts session opens. onClickItems opens a chat only while this is 0, and only
	 * onActivityResult for MESSAGEREQUESTCODE resets it, so a double tap cannot start the chat
	 * twice.
	 */
	int oncickCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		dbManage = new DBManage(MainActivity.this);
		initDisplay();
		initView();
		// Feeds the lock timer: screen off arms a delayed message and screen on cancels it.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver
				.requestScreenStateUpdate(new ScreenStateListener() {

					@Override
					public void onScreenOn() {
						doSomethingOnScreenOn();
					}

					@Override
					public void onScreenOff() {
						doSomethingOnScreenOff();
					}
				});
		// finish clears this flag again.
		Temporary.isMainActivity = true;
	}

	private void initView() {
		sDB = new SessionDB(this);

		initSlidingMenu();

		titleRLayout = (MyTitleRLayout) findViewById(R.id.view_title_rlayout);
		titleRLayout
				.setMainTitleText("调戏");
		titleRLayout.setLLLayoutVisibable(View.VISIBLE);
		titleRLayout.setLImageRes(R.drawable.title_more);
		titleRLayout.getLLLayout().setOnClickListener(this);

		titleRLayout.setRLLayoutVisibable(View.VISIBLE);
		titleRLayout.setRImageRes(R.drawable.title_addsession);
		titleRLayout.getRLLayout().setOnClickListener(this);

		mPullDownView = (PullDownView) findViewById(R.id.session_MyListView);
		mPullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
					@Override
					public void onRefresh() {
						isPullDownRefresh = true;
						// A pull-down goes to the server, not only to the local table; the reply
						// then reloads the list.
						requestSessionList();
					}

					@Override
					public void onMore() {
						// The raised page is read from SessionDB in DataTask, and the result
						// replaces the shown list.
						currentPage++;
						fillData(100);
					}
				});
		// Auto fetch-more stays off until initListView or a page load has put rows into the list.
		mPullDownView.enableAutoFetchMore(false, 1);
		list = mPullDownView.getListView();

		// The cleared-lock dialog and the version check are alternatives. Each ends, through its
		// listeners or callbacks, in requestSessionList, so the server fetch waits for one of
		// them.
		if (Temporary.comPwdIsforget) {
			Temporary.comPwdIsforget = false;
			DialogUtil
					.showGrayDialog(
							instance,
							"",
							"旧的软件锁已清除，需要重新设置吗",
							"取消",
							"去设置",
							cancelListener, setInfoCompwd, false, false, false);
		} else {
			requestCheckVer();
		}

		// Shows the stored sessions at once, without waiting for the network requests above.
		fillData(200);
	}

	/**
	 * 侧滑菜单
	 */
	private void initSlidingMenu() {
		// screen width
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The integer maths below truncates. A 1080-pixel width gives a shadow of 1080/80 = 13 px
		// and a behind offset of 1080/27*5 = 40*5 = 200 px. A 1000-pixel width gives 1000/27*5 =
		// 37*5 = 185 px.
		int mScreenWidth = dm.widthPixels;

		// 设置左边滑动菜单的视图界面
		this.setBehindContentView(R.layout.fragment_main_my_layout);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment mFrag = new MyFragment();

		mFragementTransaction.replace(R.id.main_left_fragment, mFrag);
		mFragementTransaction.commit();

		// 实例化滑动菜单对象
		mSlidingMenu = this.getSlidingMenu();

		// 设置为左、右、左右
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置滑动阴影的宽度
		mSlidingMenu.setShadowWidth(mScreenWidth / 80);
		// 设置滑动菜单视图的宽度
		mSlidingMenu.setBehindOffset(mScreenWidth / 27 * 5);
		// 设置渐入渐出效果的值
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置触摸滑动屏幕的模式
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 设置滑动菜单阴影的图像资源
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu.setFadeEnabled(true);
		// 设置滑动时菜单的动画，这里采用的是缩放
		mSlidingMenu.setBehindScrollScale(0.333f);
	}

	private void initDisplay() {
		WindowManager wm = this.getWindowManager();
		displayWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public void onClick(View v) {
		// The left title button opens the sliding menu. The right one starts MainSubActivity,
		// whose result comes back under SENDMSGREQUESTCODE.
		if (v == titleRLayout.getLLLayout()) {
			mSlidingMenu.showMenu(true);
		} else if (v == titleRLayout.getRLLayout()) {
			Intent intent = new Intent(MainActivity.this, MainSubActivity.class);
			startActivityForResult(intent, SENDMSGREQUESTCODE);
		}
	}

	// 用外部应用打开新版本的下载地址
	private void requestDownload(String url) {
		// Hands the URL to whichever app handles ACTION_VIEW rather than downloading inside this
		// app.
		Uri downloadUri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
		startActivity(intent);
	}

	private void requestCheckVer() {
		// Only the OS type is sent. The answer returns as CheckVerData through responseCallBack,
		// errorCallBack or netClose.
		CheckVerData data = new CheckVerData();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("osType", "android");
		data.requestData = map;

		data.reqUrl = Constants.NET_URL_CHECKVER;

		CheckVerCmd cmd = new CheckVerCmd(data, false, this, this);
		DataManager.getInstanse().processData(cmd);
	}

	private void requestSessionList() {
		// The progress popup depends on the caller. A pull refresh also leaves delete mode, any
		// later call uses the other popup, and the first call shows none.
		if (isPullDownRefresh) {
			setEnable(true);
			DialogUtil.showPWProgress(instance);
			isPullDownRefresh = false;
		} else if (!isFirstTime) {
			DialogUtil.showProGressPW(instance);
		} else {
			isFirstTime = false;
		}

		GetAllMsgData data = new GetAllMsgData();

		// The request carries the member id and the receive-from-non-friends setting of the
		// logged-in user held by ChatApplication.
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(((ChatApplication) getApplication()).getUserTab()
				.getMemberId());
		userInfo.setIsRecStrange(((ChatApplication) getApplication())
				.getUserTab().getbReviceNoFri());

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userInfo", userInfo);

		data.requestData = map;

		GetAllMsgCmd cmd = new GetAllMsgCmd(data, true, this, this);
		DataManager.getInstanse().processData(cmd);
	}

	@Override
	public void responseCallBack(BaseData data) {
		DialogUtil.closePW();
		// The pull indicator is finished in either case: notifyDidRefresh once the list has an
		// adapter, notifyDidLoad before the first load.
		if (list.getAdapter() != null) {
			mPullDownView.notifyDidRefresh();
		} else {
			mPullDownView.notifyDidLoad();
		}
		if (data instanceof GetAllMsgData) {
			GetAllMsgData msgData = (GetAllMsgData) data;
			MessageList[] messages = msgData.messageList;
			// With no new messages, the local list is left as it is and no dialog appears.
			if (messages == null || messages.length < 1) {
			return;
			}

			fillData(200);
			// The count shown comes from Temporary.newMessageNum, not from messages.length.
			DialogUtil.showTextDialog(
					this,
					"共收到<font color='"
							+ getResources().getColor(R.color.blueFontColor)
							+ "'>" + Temporary.newMessageNum + "</font>条新消息",
					true, false);
		}

		// A plain success of the version check stores the server version and goes on to the
		// message fetch.
		if (data instanceof CheckVerData) {
			CheckVerData cvd = (CheckVerData) data;
			dbManage.saveString(Constants.versionsNet, cvd.version);
			requestSessionList();
		}
	}

	@Override
	public void errorCallBack(BaseData data) {
		DialogUtil.closePW();
		if (data instanceof GetAllMsgData) {
			if (list.getAdapter() != null) {
				mPullDownView.notifyDidRefresh();
			} else {
				mPullDownView.notifyDidLoad();
			}
		} else if (data instanceof CheckVerData) {
			// Upgrade notices arrive here as response codes: 0002 forces an update and 0001 offers
			// one. Any other non-empty code shows its description, then reaches the session fetch
			// only if the stored version already equals cvd.version.
			CheckVerData cvd = (CheckVerData) data;
			// An empty code shows a failure dialog whose only button retries requestCheckVer, and
			// the session fetch is not started.
			if (cvd.responseCode == null || "".equals(cvd.responseCode)) {
				DialogUtil.showGrayDialog(this, "版本检测失败",
						cvd.responseDes, "", "重试", null, refreshVersionListener,
						false, false, false);
				return;
			} else if (!cvd.responseCode.equals("0001")
					&& !cvd.responseCode.equals("0002"))
				DialogUtil.showTextDialog(instance, cvd.responseDes, false,
						false);
			// 0001 普通升级 0002 强制升级
			if (cvd.responseCode.equals("0002")) {
				// On a forced update the version and URL are saved and the dialog's only button
				// opens the download; the session list is not fetched.
				dbManage.saveString(Constants.versionsNet, cvd.version);
				dbManage.saveString(Constants.versionsUrlNet, cvd.url);
				DialogUtil.showGrayDialog(this, "发现新版本",
						"本次为强制更新，请点击下方“去更新”，否则无法正常使用哦！", "", "去更新", null,
						new downloadVersionListener(cvd.url, true), false, false, true);

			} else {
				// Example: stored version A and a 0001 reply for B saves B and offers the
				// download, and declining fetches sessions through cancelListener. The next 0001
				// reply for B matches and goes straight to requestSessionList, so each version is
				// offered once.
				if (dbManage.getString(Constants.versionsNet).equals(
						cvd.version)) {
					requestSessionList();
				} else if (cvd.responseCode.equals("0001")) {
					dbManage.saveString(Constants.versionsNet, cvd.version);
					dbManage.saveString(Constants.versionsUrlNet, cvd.url);
					DialogUtil.showGrayDialog(this, "发现新版本",
							"有新货，客官不来尝尝鲜吗？", "以后再说", "我要尝鲜", cancelListener,
							new downloadVersionListener(cvd.url, false), false,
							false, false);
				}
			}
		}
	}

	@Override
	public void netClose(BaseData data) {
		DialogUtil.closePW();
		// A connection failure of the version check only closes the progress popup. Other requests
		// also finish the pull indicator and show the description.
		if (!(data instanceof CheckVerData)) {
			if (list.getAdapter() != null) {
				mPullDownView.notifyDidRefresh();
			} else {
				mPullDownView.notifyDidLoad();
			}
			DialogUtil.showTextDialog(this, data.responseDes, false, false);
		}
	}

	@Override
	public void dbCallBack(Object obj) {

	}

	/**
	 * With onlyNotify, the existing adapter gets the new list. Otherwise a new adapter is built
	 * and its fast-read callback and the click listeners are wired. onlyNotify needs an existing
	 * adapter, and DataTask sets it only when one exists.
	 */
	private void initListView(boolean onlyNotify) {
		if (onlyNotify) {
			adapter.setMyList(myList);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new MySessionListView(instance, myList, displayWidth, sDB);
			adapter.setOnBReadFastAniListener(new OnBReadFastAniListener() {
				@Override
				public void OnBReadFastAni(int position, String sessionId,
						ImageView image, View itemView) {
					bReadFastAni(sessionId, image, itemView);
				}
			});
			list.setAdapter(adapter);
			list.setOnItemClickListener(new onClickItems());
			list.setOnItemLongClickListener(new onLongClickItems());
		}
		mPullDownView.enableAutoFetchMore(true, 1);
		DialogUtil.closePW();
	}

	class onClickItems implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A chat opens only when getMHeaderIncremental is under 10, no delete mode is active
			// and no open is pending. The session's newNum counter is zeroed and the session is
			// stored in ChatApplication before MainSubActivity starts.
			if (mPullDownView.getMHeaderIncremental() < 10
					&& isLongClickItemsStop && oncickCount == 0) {
				sDB.update(myList.get(position).getSessionId(), "newNum",
						new String[] { "0" });
				((ChatApplication) getApplication()).setSessionTab(myList
						.get(position));
				Intent intent = new Intent(MainActivity.this, MainSubActivity.class);
				intent.putExtra("index", 2);
				startActivityForResult(intent,
						MESSAGEREQUESTCODE);
				oncickCount++;
			}
		}

	}

	class onLongClickItems implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The long click uses the same pull and delete-mode guard. It records the row so
			// setEnable(true) can hide its button later, enters delete mode, and arms the button
			// with a drawable chosen by whether bFromMe is "1". Returning true consumes the long
			// press even when the guard blocks it.
			if (mPullDownView.getMHeaderIncremental() < 10 && isLongClickItemsStop) {
				longClickPosition = view;
				setEnable(false);
				LinearLayout view1 = (LinearLayout) view
						.findViewById(R.id.session_items_mainlayout);
				ImageView view2 = (ImageView) view
						.findViewById(R.id.session_items_image);
				TextView tv = (TextView) view
						.findViewById(R.id.session_items_removeItems);
				int removeSessionAniRes;
				if ("1".equals(myList.get(position).getbFromMe())) {
					removeSessionAniRes = R.drawable.session_remove_fromme_ani;
				} else {
					removeSessionAniRes = R.drawable.session_remove_frompeer_ani;
				}
				tv.setVisibility(View.VISIBLE);
				tv.setOnClickListener(new onRemoveSession(myList.get(position)
						.getSessionId(), removeSessionAniRes, view1, view2, tv));
				tv.setEnabled(true);
			}
			return true;
		}
	}

	/**
	 * Remove-button handler bound to one session. view1 is the row layout that fades, view2 the
	 * row image handed to MyAnimationListener, and view3 the button itself.
	 */
	class onRemoveSession implements OnClickListener {
		private String sessionId;
		private int removeSessionAniRes;
		private View view1, view2, view3;

		public onRemoveSession(String sessionId, int removeSessionAniRes,
				View view1, View view2, View view3) {
			this.sessionId = sessionId;
			this.removeSessionAniRes = removeSessionAniRes;
			this.view1 = view1;
			this.view2 = view2;
			this.view3 = view3;
		}

		@Override
		public void onClick(View v) {
			// The database delete happens at once, but the list is re-read only when the animation
			// ends.
			view3.setVisibility(View.GONE);
			removeSession(sessionId);
			// Fades the row from full to 10% opacity over one second. MyAnimationListener gets the
			// chosen drawable and calls AnimationStopListener at the end.
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0.1f);
			alphaAnimation1.setDuration(1000);

			MyAnimationListener myAnimationListener = new MyAnimationListener(
					3, view1, view2, null,
					instance);
			myAnimationListener
					.setmOnStopListener(new AnimationStopListener());
			myAnimationListener.setRemoveSessionAniRes(removeSessionAniRes);
			alphaAnimation1.setAnimationListener(myAnimationListener);
			view1.setAnimation(alphaAnimation1);
			alphaAnimation1.start();
		}

	}

	/**
	 * Runs after a removal animation. It re-reads the current page from SessionDB so the deleted
	 * row disappears, then leaves delete mode.
	 */
	private class AnimationStopListener implements MyAnimationListener.OnStopListener {

		@Override
		public void onStopListener() {
			myList = sDB.getAllItems(currentPage, pageCount);
			adapter.setMyList(myList);
			adapter.notifyDataSetChanged();
			setEnable(true);
		}
	}

	/**
	 * Removal path that the adapter triggers for a fast read. It does the same database delete,
	 * fade and reload as onRemoveSession, but always uses the from-peer drawable and first makes
	 * the passed image visible.
	 */
	public void bReadFastAni(String sessionId, ImageView view1, View itemView) {
		removeSession(sessionId);
		view1.setVisibility(View.VISIBLE);
		setEnable(false);
		ImageView view2 = (ImageView) itemView
				.findViewById(R.id.session_items_image);
		LinearLayout view = (LinearLayout) itemView
				.findViewById(R.id.session_items_mainlayout);
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0.1f);
		alphaAnimation1.setDuration(1000);
		MyAnimationListener myAnimationListener = new MyAnimationListener(
				3, view, view2, null,
				instance);
		myAnimationListener.setmOnStopListener(new AnimationStopListener());
		myAnimationListener.setRemoveSessionAniRes(R.drawable.session_remove_frompeer_ani);
		alphaAnimation1.setAnimationListener(myAnimationListener);
		view.setAnimation(alphaAnimation1);
		alphaAnimation1.start();
	}

	/**
	 * Deletes the session row, then every message whose sessionId column matches.
	 */
	private void removeSession(String sessionId) {
		MessageDB mDB = new MessageDB(this);
		sDB.remove(sessionId);
		mDB.remove("sessionId", sessionId);
	}

	/**
	 * With true, it hides the remove button on the last long-clicked row and re-enables the title
	 * buttons and the list. With false, it blocks them.
	 */
	private void setEnable(boolean flag) {
		if (flag && longClickPosition != null) {
			longClickPosition.findViewById(R.id.session_items_removeItems)
					.setVisibility(View.GONE);
		}
		isEnableScreen = !flag;
		isLongClickItemsStop = flag;
		titleRLayout.getRLLayout().setEnabled(flag);
		titleRLayout.getLLLayout().setEnabled(flag);
		list.setEnabled(flag);
	}

	/**
	 * Button of the cleared-lock dialog. It opens CommPwdActivity in "set" mode, and its return
	 * under COMPWDREQUESTCODE starts the session fetch.
	 */
	private OnClickListener setInfoCompwd = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtil.closeDialog();
			Intent intent = new Intent(MainActivity.this, CommPwdActivity.class);
			intent.putExtra("compwdFlag", "set");
			startActivityForResult(intent, COMPWDREQUESTCODE);
		}
	};

	private OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtil.closeDialog();
			// The dialog stood before the session request: it goes on now.
			requestSessionList();
		}
	};

	/**
	 * Retry button of the failed version-check dialog.
	 */
	private OnClickListener refreshVersionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtil.closeDialog();
			requestCheckVer();
		}
	};

	/**
	 * Download button. On a forced update it also leaves a notice that installation is under way
	 * and the app must be restarted.
	 */
	private class downloadVersionListener implements OnClickListener {
		private String url;
		private boolean isMustDownload;

		public downloadVersionListener(String url, boolean isMustDownload) {
			this.url = url;
			this.isMustDownload = isMustDownload;
		}

		@Override
		public void onClick(View v) {
			DialogUtil.closeDialog();
			requestDownload(url);
			if (isMustDownload) {
				DialogUtil.showTextDialog(instance, "新版本下载安装中，完成后请重新启动软件",
						false, true);
			}

		}
	}

	/**
	 * Code 100 loads the page after currentPage++. Code 200 re-reads the current page and rebuilds
	 * or refreshes the list. The code travels as an Object and is parsed back from its string form
	 * in doInBackground.
	 */
	private void fillData(Object obj) {
		DataTask dataTask = new DataTask();
		dataTask.execute(obj);
	}

	class DataTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * Set only for a 200 load whose first row has the same last date as the adapter's first
		 * row; initListView then keeps the adapter.
		 */
		boolean onlyNotify = false;
		// The rows read in the background; they become myList, which taps index, only here on the
		// UI thread, together with the adapter.
		ArrayList<SessionTab> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 0 means SessionDB returned no rows, and the shown list is left unchanged.
			if (result != 0) {
				myList = loaded;
				if (result == 100) {
					adapter.setMyList(myList);
					adapter.notifyDataSetChanged();
					mPullDownView.enableAutoFetchMore(true, 1);
				} else if (result == 200) {
					initListView(onlyNotify);
				}
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int what = Integer.parseInt(params[0].toString());
			int resultCode = 1;
			if (what == 100) {
				if (list.getAdapter() != null) {
					mPullDownView.notifyDidMore();
				}
				ArrayList<SessionTab> result = sDB.getAllItems(currentPage,
						pageCount);
				if (result != null && result.size() > 0) {
					loaded = result;
					resultCode = 100;
				} else {
					resultCode = 0;
				}
			} else if (what == 200) {
				ArrayList<SessionTab> result = sDB.getAllItems(currentPage,
						pageCount);
				if (result != null && result.size() > 0) {
					// Example: if the adapter's first row and the new first row share lastDate,
					// the list is only refreshed; otherwise a new adapter replaces the old one.
					if (adapter != null && adapter.getItem(0) != null) {
						SessionTab tab = (SessionTab) adapter.getItem(0);
						if (tab != null
								&& tab.getLastDate().equals(
										result.get(0).getLastDate())) {
							onlyNotify = true;
						}
					}
					loaded = result;
					resultCode = 200;
				} else {
					resultCode = 0;
				}
			}
			return resultCode;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Setting a password leads on to the server fetch. Returning from a chat allows another
		// open and reloads. Returning from compose or the friend list reloads and, on result 400,
		// also fetches from the server.
		if (requestCode == COMPWDREQUESTCODE) {
			requestSessionList();
		} else if (requestCode == MESSAGEREQUESTCODE) {
			oncickCount = 0;
			fillData(200);
		} else if (requestCode == SENDMSGREQUESTCODE) {
			fillData(200);
			if (resultCode == SECCESSRESULTCODE) {
				requestSessionList();
			}
		} else if (requestCode == FRIENDLISTCODE) {
			fillData(200);
			if (resultCode == SECCESSRESULTCODE) {
				requestSessionList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Message 100 fires 60 s after the screen goes off and shows the lock. Message 200 fires one
	 * second after the first back press and resets count.
	 */
	public Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SENDMSGREQUESTCODE) {
				// No lock is shown when one is already showing or the user has no software-lock
				// password.
				if (Temporary.isShowComPwd || TextUtils.isEmpty(((ChatApplication) getApplication()).getUserTab().getComPwd())) {
					return false;
				}
				Temporary.isShowComPwd = true;
				Intent intent = new Intent(MainActivity.this, CommPwdActivity.class);
				intent.putExtra("compwdFlag", "compwd");
				startActivity(intent);
			} else if(msg.what == MESSAGEREQUESTCODE) {
				count = 0;
			}
			return false;
		}
	});

	private void doSomethingOnScreenOn() {
		Log.i(TAG, "Screen is on");
		// Turning the screen on within the minute cancels the pending lock, so short screen-offs
		// do not ask for the password.
		handler.removeMessages(SENDMSGREQUESTCODE);
	}

	private void doSomethingOnScreenOff() {

		Log.i(TAG, "Screen is off");

		handler.sendEmptyMessageDelayed(SENDMSGREQUESTCODE, 60 * 1000); // 如果按下设备电源键屏幕熄灭，再点亮屏幕(没有解屏),请输入手势密码

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the screen listener so it does not outlive the activity.
		mScreenObserver.stopScreenStateUpdate();
	}

	// 连按两次返回键退出程序
	int count = 0;

	/**
	 * In delete mode, the back key only closes the remove button. Otherwise, a first press at 0 ms
	 * sets count to 1, shows the toast and posts a reset for 1000 ms. A second press at 600 ms
	 * makes count 2 and exits the process, while one at 1200 ms finds count reset to 0 and starts
	 * over.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEnableScreen) {
				setEnable(true);
			} else {
				count++;
				if (count == 1) {
					Toast.makeText(this, "再按一次返回键退出调戏",
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessageDelayed(MESSAGEREQUESTCODE, 1000);
				} else if(count == 2) {
					finish();
					System.exit(0);
				}
			}
		}
		return false;
	}

	@Override
	public void finish() {
		// Clears the flag set in onCreate before the normal finish.
		Temporary.isMainActivity = false;
		super.finish();
	}
}
