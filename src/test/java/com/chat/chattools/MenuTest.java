/*
 * Covers MainActivity's side menu and the screens its rows open, along with the gesture lock pad,
 * version checks, sharing and the friend-list permission help. Every test starts from a user
 * signed up through the screens by start(). Timed behaviour such as menu slides, the 60 s lock
 * delay and self-closing dialogs is moved forward with wait(), which advances the main looper's
 * clock instead of sleeping. Server-bound work is awaited with quiet(), and dialog texts are
 * checked against ShadowDialog's shown list, which restart() clears. strangerSends gives the app
 * incoming messages by posting as a second account straight to the server.
 */
package com.chat.chattools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chat.chattools.activity.CommPwdActivity;
import com.chat.chattools.activity.FirstOpenActivity;
import com.chat.chattools.activity.MainActivity;
import com.chat.chattools.activity.MainSubActivity;
import com.chat.chattools.activity.SplashActivity;
import com.chat.chattools.fragment.slide.SlidingMenu;
import com.chat.chattools.sqlite.UserDB;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.cipher.Base64;
import com.chat.chattools.utils.cipher.RC4Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Side menu, settings, lock, about, version check, share, friend-limits help. */
public class MenuTest extends AppTest {
	/**
	 * PWD is the password of both the signed-up user and the stranger account.
	 */
	private static final String PHONE = "13800000001", PWD = "abc123";
	/**
	 * The stranger's server userId. JUnit makes a fresh instance for each test, so each test
	 * registers the stranger at most once.
	 */
	private String strangerId;

	@Test
	public void sideMenu() throws Exception {
		Activity main = start();
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.main_left_fragment).getParent().getParent();
		openMenu(main);
		// The open menu leaves 5/27 of its width showing, using integer division: a 540-wide menu
		// gives 540/27*5 = 100, so scrollX is -440.
		assertEquals(-menu.getWidth() + menu.getWidth() / 27 * 5, menu.getScrollX());
		long t = SystemClock.uptimeMillis(), x = menu.getWidth() - 5;// 点一下露出的内容条
		// A down and an up 50 ms apart at the same point near the right edge make a tap.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 200, 0));
		// 400 ms on the looper clock lets the closing slide finish; scrollX 0 means closed.
		wait(400);
		assertEquals(0, menu.getScrollX());
		// 我的好友：返回 400(发送成功) 时再向服务器要会话
		Intent friends = row(main, 0);
		// Row 0 starts its screen with extra index 1 and request code 500, through
		// startActivityForResult.
		assertEquals(1, friends.getIntExtra("index", -1));
		assertEquals(500, shadowOf(main).getNextStartedActivityForResult().requestCode);
		// Result code 400 makes MainActivity ask the server for sessions; its popup stays up until
		// that request finishes.
		shadowOf(main).receiveResult(friends, 400, null);
		assertTrue(popup().isShowing());
		quiet();
		assertFalse(popup().isShowing());
		// Rows 1 and 3 open screens with indexes 3 and 5.
		assertEquals(3, row(main, 1).getIntExtra("index", -1));
		assertEquals(5, row(main, 3).getIntExtra("index", -1));
		openMenu(main);
		// Quitting finishes MainActivity and starts the login page, which is recognised by its
		// forgotten-password text.
		main.findViewById(R.id.main_my_quitBtn).performClick();
		assertTrue(main.isFinishing());
		Activity login = next(main);
		assertTrue(on(login, "忘记密码"));
		// 下次启动不再自动登录
		Activity splash = launch(SplashActivity.class, new Intent());
		idle();
		// The splash now goes to FirstOpenActivity instead of logging in.
		assertEquals(FirstOpenActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * While the toggle is in its starting, checked state, a stranger's message is not delivered.
	 * One tap stores "1" in bReviceNoFri, and the next refresh brings the message.
	 */
	@Test
	public void settingsRefuseStrangers() throws Exception {
		Activity main = start();
		strangerSends(main, "在吗");
		refresh(main);
		assertFalse(shown("共收到"));// "0"：陌生人的消息留在服务器
		Activity set = launch(MainSubActivity.class, row(main, 1));
		ToggleButton strangers = (ToggleButton) set.findViewById(R.id.setinfo_main_checkbox_isGetFriendInfo);
		assertTrue(strangers.isChecked());
		strangers.performClick();
		// The value is already in UserDB before the settings screen is left, so it is written on
		// the tap itself.
		assertEquals("1", new UserDB(set).getUserTab().getbReviceNoFri());
		set.findViewById(R.id.view_title_lLlayout).performClick();
		assertTrue(set.isFinishing());
		refresh(main);
		assertTrue(shown("共收到1条新消息"));
	}

	/**
	 * Drives the lock toggle and the update row through CommPwdActivity, handing each pad's end to
	 * the settings screen by hand. It covers an abandoned set, a mismatched then a matching set,
	 * an update, and a refused then a successful removal, checking the stored comPwd each time.
	 */
	@Test
	public void lockSetUpdateRemove() throws Exception {
		Activity set = launch(MainSubActivity.class, row(start(), 1));
		ToggleButton lock = (ToggleButton) set.findViewById(R.id.setinfo_main_checkbox_commPwd);
		View update = set.findViewById(R.id.setinfo_main_updateCompwd_layout);
		// 设置没做完：开关退回去，也不会去"去掉"
		lock.performClick();
		Intent req = shadowOf(set).getNextStartedActivity();
		Activity pad = launch(CommPwdActivity.class, req);
		GridView grid = (GridView) pad.findViewById(R.id.view_compwd_view_gridview);
		// Each grid cell is at least as wide as its dot image.
		assertTrue(grid.getChildAt(0).getWidth() >= grid.getChildAt(0).findViewById(R.id.view_compwd_griditems_imageview).getWidth());
		assertEquals(12, grid.getChildCount());// 第四行的"删除"也在屏幕上
		enter(pad, "1234");
		assertEquals("请再次输入", prompt(pad).getText().toString());
		// Back leaves the pad mid-setup; the cancelled result turns the toggle back off and starts
		// nothing.
		back(pad);
		assertTrue(pad.isFinishing());
		shadowOf(set).receiveResult(req, Activity.RESULT_CANCELED, null);
		assertFalse(lock.isChecked());
		assertNull(shadowOf(set).getNextStartedActivity());
		// 设置：两次须一致
		pad = padFor(set, () -> lock.performClick(), "set");
		enter(pad, "1234");
		enter(pad, "1235");
		// Mismatched entries show the error, and the next two entries start the setting over.
		assertError(pad, "两次输入不同，请重新设置");
		enter(pad, "1234");
		enter(pad, "1234");
		done(set, pad);
		assertTrue(lock.isChecked());
		assertEquals(View.VISIBLE, update.getVisibility());
		// The pattern is stored as its dot digits, "1234".
		assertEquals("1234", new UserDB(set).getUserTab().getComPwd());
		// 修改：先旧的，再新的两次
		pad = padFor(set, () -> update.performClick(), "update");
		enter(pad, "4321");
		// Update first asks for the current pattern, and a wrong one is refused.
		assertError(pad, "输入错误，请重新输入");
		enter(pad, "1234");
		assertEquals("请设置新解锁码", prompt(pad).getText().toString());
		enter(pad, "5678");
		enter(pad, "5678");
		done(set, pad);
		assertTrue(shown("修改成功"));
		assertEquals("5678", new UserDB(set).getUserTab().getComPwd());
		// 去掉没做完：开关回到开
		pad = padFor(set, () -> lock.performClick(), "remove");
		enter(pad, "1234");
		assertError(pad, "输入错误，请重新输入");
		// A refused removal leaves the pad open, so done() finishes it; the toggle stays on and
		// nothing new starts.
		done(set, pad);
		assertTrue(lock.isChecked());
		assertNull(shadowOf(set).getNextStartedActivity());
		// 去掉
		pad = padFor(set, () -> lock.performClick(), "remove");
		enter(pad, "5678");
		done(set, pad);
		assertFalse(lock.isChecked());
		assertEquals(View.GONE, update.getVisibility());
		// Removal stores an empty comPwd and hides the update row.
		assertEquals("", new UserDB(set).getUserTab().getComPwd());
	}

	/**
	 * Once a lock is set, MainActivity must start the pad only after the screen has been off, or
	 * the app has been left by Home, for 60 s; shorter absences start nothing.
	 */
	@Test
	public void lockAfterScreenOffAndHomeKey() throws Exception {
		Activity main = start();
		setLock(main, "1234");
		// 熄屏后 60 秒内亮屏：不锁
		screen(Intent.ACTION_SCREEN_OFF);
		wait(30000);
		screen(Intent.ACTION_SCREEN_ON);
		wait(60000);
		assertNull(shadowOf(main).getNextStartedActivity());
		// 熄屏 60 秒：解锁界面
		screen(Intent.ACTION_SCREEN_OFF);
		wait(59000);
		// At 59 s nothing has started yet; the next second brings the pad.
		assertNull(shadowOf(main).peekNextStartedActivity());
		wait(1000);
		ActivityController<CommPwdActivity> lock = pad(main);
		Activity pad = lock.get();
		enter(pad, "9999");
		assertError(pad, "输入错误，请重新输入");
		enter(pad, "1234");
		assertTrue(pad.isFinishing());
		assertNull(shadowOf(pad).getNextStartedActivity());// MainActivity 还在
		lock.pause().stop().destroy();
		// Home 键：60 秒后是解锁界面，早回来不是
		ActivityController<MainSubActivity> set = Robolectric.buildActivity(MainSubActivity.class, row(main, 1)).setup();
		idle();
		// Home arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey", and then the settings
		// screen stops as it would.
		home();
		set.pause().stop();
		wait(30000);
		set.restart().resume();
		wait(60000);
		assertNull(shadowOf(main).getNextStartedActivity());
		home();
		set.pause().stop();
		wait(60000);
		// Entering the pattern on the pad, started after 60 s away, unlocks the app before the
		// settings screen resumes.
		enter(pad(main).get(), "1234");
		set.restart().resume();
	}

	/**
	 * With a lock set, the next start opens the pad first, and the right pattern leads on to
	 * MainActivity. The forgot link clears both comPwd and pswd and sends the user to log in
	 * again; after login the app offers to set a new lock with flag "set".
	 */
	@Test
	public void lockAtStartAndForgot() throws Exception {
		Activity main = start();
		setLock(main, "1234");
		Activity pad = restart(main);
		assertEquals(CommPwdActivity.class, pad.getClass());
		enter(pad, "1234");
		Activity again = next(pad);
		assertEquals(MainActivity.class, again.getClass());
		pad = restart(again);
		pad.findViewById(R.id.view_compwd_main_forgetComPwd).performClick();
		assertTrue(shown("忘记解锁密码，需要重新登录"));
		button("好的").performClick();
		assertEquals("", new UserDB(pad).getUserTab().getComPwd());
		assertEquals("", new UserDB(pad).getUserTab().getPswd());
		Activity login = next(pad);
		((EditText) login.findViewById(R.id.login_edit_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(PWD);
		login.findViewById(R.id.login_layout_loginBtn).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity main2 = next(login);
		assertTrue(shown("旧的软件锁已清除，需要重新设置吗"));
		button("去设置").performClick();
		assertEquals("set", shadowOf(main2).getNextStartedActivity().getStringExtra("compwdFlag"));
	}

	/**
	 * The about row shows the up-to-date state, its comment row starts a store-page intent, and
	 * the agreement shows inside it. After setVersion with "0001", a restart shows the new-version
	 * dialog; once that is dismissed, about offers the update, and its button starts an intent for
	 * the download address.
	 */
	@Test
	public void about() throws Exception {
		Activity main = start();
		Activity about = launch(MainSubActivity.class, row(main, 3));
		assertTrue(on(about, "已是最新版本"));
		about.findViewById(R.id.about_layout_comment).performClick();
		assertEquals("market://details?id=com.chat.chattools",
				shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.about_userAgreement).performClick();
		idle();
		assertTrue(on(about, "欢迎使用“调戏”"));
		about.finish();
		// 服务器有新版本
		server.setVersion("1.1", "http://dl.example/new.apk", "0001");
		main = restart(main);
		waitFor(() -> shown("发现新版本"));
		button("以后再说").performClick();
		about = launch(MainSubActivity.class, row(main, 3));
		assertTrue(on(about, "点击更新"));
		about.findViewById(R.id.about_layout_versions).performClick();
		button("去更新").performClick();
		assertEquals("http://dl.example/new.apk", shadowOf(about).getNextStartedActivity().getDataString());
	}

	/**
	 * Checks what each version-check responseCode from setVersion leads to after a restart. A new
	 * stranger message is sent each time, so the new-message dialog shows that the session request
	 * went ahead.
	 */
	@Test
	public void versionCheck() throws Exception {
		Activity main = start();
		Activity set = launch(MainSubActivity.class, row(main, 1));
		set.findViewById(R.id.setinfo_main_checkbox_isGetFriendInfo).performClick();// 收陌生人的消息，好看出会话已请求
		set.finish();
		// 0000：接着取消息
		strangerSends(main, "一");
		main = restartAndWait(main, "共收到1条新消息");
		// 0001：每个版本只提示一次
		server.setVersion("1.1", "http://dl.example/new.apk", "0001");
		strangerSends(main, "二");
		main = restartAndWait(main, "有新货，客官不来尝尝鲜吗？");
		button("我要尝鲜").performClick();
		assertEquals("http://dl.example/new.apk", shadowOf(main).getNextStartedActivity().getDataString());
		main = restartAndWait(main, "共收到1条新消息");
		// 0002：强制更新
		server.setVersion("1.2", "http://dl.example/v12.apk", "0002");
		main = restartAndWait(main, "本次为强制更新");
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		button("去更新").performClick();
		assertEquals("http://dl.example/v12.apk", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(shown("新版本下载安装中，完成后请重新启动软件"));
		// 空应答：可重试
		server.setVersion("1.2", "http://dl.example/v12.apk", "");
		strangerSends(main, "三");
		main = restartAndWait(main, "版本检测失败");
		server.setVersion("1.2", "http://dl.example/v12.apk", "0000");
		// Retry repeats the check, which now gets "0000" and goes on to fetch the message.
		button("重试").performClick();
		waitFor(() -> shown("共收到1条新消息"));
	}

	/**
	 * Opens the share popup four times and taps each target and cancel in turn; every tap closes
	 * the popup. The outcome is read from the logs under mWXShare and mQQShare. The mQQShare entry
	 * arrives later, so the test waits for it.
	 */
	@Test
	public void share() throws Exception {
		Activity main = start();
		int[] ids = { R.id.pwshare_layout_weixin, R.id.pwshare_layout_weixincyc, R.id.pwshare_layout_qq,
				R.id.pwshare_brn_cancel };
		for (int id : ids) {
			row(main, 2);
			PopupWindow pw = popup();
			assertTrue(pw.isShowing());
			pw.getContentView().findViewById(id).performClick();
			idle();
			assertFalse(pw.isShowing());
		}
		waitFor(() -> !ShadowLog.getLogsForTag("mQQShare").isEmpty());
		assertEquals(2, ShadowLog.getLogsForTag("mWXShare").size());
		assertTrue(ShadowLog.getLogsForTag("mWXShare").get(0).msg.contains("false"));// 没装微信
		assertTrue(ShadowLog.getLogsForTag("mQQShare").get(0).msg.startsWith("onError"));
		assertFalse(main.isFinishing());
	}

	/**
	 * The friend list's empty-view prompt, once shown, opens the permission help, whose steps text
	 * carries three coloured spans.
	 */
	@Test
	public void friendLimitsHelp() throws Exception {
		Activity list = launch(MainSubActivity.class, row(start(), 0));
		View prompt = list.findViewById(R.id.friendlist_nullview_text);
		wait(400);// 好友列表 100 ms 后才去要
		waitFor(() -> prompt.isShown());
		prompt.performClick();
		idle();
		assertTrue(on(list, "权限许可") && on(list, "调戏需要通讯录来识别您的朋友"));
		Spanned operate = (Spanned) ((TextView) list.findViewById(R.id.friendlimits_textview_noagree_operate)).getText();
		assertEquals("打开「设置」，进入「应用控制」中，找到「调戏」，并允许调戏所需的对应权限。", operate.toString());
		assertEquals(3, operate.getSpans(0, operate.length(), ForegroundColorSpan.class).length);
	}

	private static boolean on(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	private static void wait(int ms) {
		// Moves the main looper's clock forward by ms and runs whatever falls due, so 60 s waits
		// cost no real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void back(Activity activity) {
		// Sends a full press, down then up, as the hardware key would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void openMenu(Activity main) {
		main.findViewById(R.id.view_title_lLlayout).performClick();
		wait(400);
	}

	/** Opens the menu and taps its row; returns what the row started. */
	private static Intent row(Activity main, int position) {
		openMenu(main);
		ListView list = (ListView) main.findViewById(R.id.main_my_listview);
		// The position doubles as the row id; the returned intent is null when the row starts
		// nothing.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Waits until no network call or background task runs and the main looper has nothing due. */
	private static void quiet() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so its active count and queue
		// show whether any task on it is still running.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** A new user, once the start's version check and session request are answered. */
	private Activity start() throws Exception {
		Activity main = register(PHONE, PWD);
		// The version check and session request that MainActivity starts both finish before the
		// test goes on.
		quiet();
		return main;
	}

	/** Asks MainActivity for new sessions as a return from my friends does; waits for the answer. */
	private static void refresh(Activity main) throws Exception {
		// Row 0's intent is answered with 400, the code that makes MainActivity request sessions.
		shadowOf(main).receiveResult(row(main, 0), 400, null);
		quiet();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Whether a dialog showed the text since the last start (a text dialog closes itself after 2 s). */
	private static boolean shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Looks in every dialog shown since the last ShadowDialog.reset, at its title, content
			// and prompt views.
			for (int id : new int[] { R.id.dialog_text_title, R.id.dialog_text_content, R.id.dialog_text_prompt }) {
				TextView tv = (TextView) d.findViewById(id);
				if (tv != null && tv.getText().toString().contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View button(String text) {
		// Searches the latest dialog's touchable views; a missing label fails with the label as
		// the message.
		for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError(text);
	}

	/** Taps the pad's dots, numbered 1-9. */
	private static void enter(Activity pad, String points) {
		GridView grid = (GridView) pad.findViewById(R.id.view_compwd_view_gridview);
		for (char c : points.toCharArray()) {
			// Digit '1' is grid position 0 and '9' is position 8, so "1234" taps positions 0 to 3.
			int p = c - '1';
			grid.performItemClick(grid.getChildAt(p), p, p);
		}
		idle();
	}

	private static TextView prompt(Activity pad) {
		return (TextView) pad.findViewById(R.id.view_compwd_main_prompt);
	}

	private static void assertError(Activity pad, String text) {
		assertEquals(text, prompt(pad).getText().toString());
		assertEquals(pad.getResources().getColor(R.color.redFontColor), prompt(pad).getCurrentTextColor());
		assertFalse(shadowOf(prompt(pad)).getAnimations().isEmpty());// 抖动
	}

	/** The pad that {@code action} on the settings screen opens. */
	private static Activity padFor(Activity set, Runnable action, String flag) {
		action.run();
		// peek leaves the start in place, so done() can consume it later when it delivers the
		// result.
		Intent req = shadowOf(set).peekNextStartedActivity();
		assertEquals(flag, req.getStringExtra("compwdFlag"));
		return launch(CommPwdActivity.class, req);
	}

	/** The pad closes (or is left); the settings screen gets its result. */
	private static void done(Activity set, Activity pad) {
		if (!pad.isFinishing()) {
			pad.finish();
		}
		// RESULT_CANCELED is delivered whatever the pad did, using the intent that padFor left in
		// place, which this call consumes.
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		idle();
	}

	/** Sets the lock in the settings; both screens go through their whole life (receivers go too). */
	private static void setLock(Activity main, String points) {
		ActivityController<MainSubActivity> set = Robolectric.buildActivity(MainSubActivity.class, row(main, 1)).setup();
		set.get().findViewById(R.id.setinfo_main_checkbox_commPwd).performClick();
		ActivityController<CommPwdActivity> pad = pad(main);
		enter(pad.get(), points);
		enter(pad.get(), points);
		// The second matching entry finishes the pad.
		assertTrue(pad.get().isFinishing());
		pad.pause().stop().destroy();
		set.pause().stop().destroy();
	}

	/** The unlock pad the app started last. */
	private static ActivityController<CommPwdActivity> pad(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Consumes the start and fails unless it is CommPwdActivity.
		assertEquals(CommPwdActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CommPwdActivity.class, intent).setup();
	}

	private static void screen(String action) {
		// Sent through the application so that every receiver registered for the action gets it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		idle();
	}

	private static void home() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
	}

	/** The app's next start: the old screen goes, the splash logs in again; returns what it opens. */
	private static Activity restart(Activity old) throws Exception {
		// 3 s on the looper clock outlasts the 2 s a text dialog stays open.
		wait(3000);
		old.finish();
		// Clearing ShadowDialog's records makes shown() report only dialogs from this start.
		ShadowDialog.reset();
		Activity splash = launch(SplashActivity.class, new Intent());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity next = next(splash);
		quiet();
		return next;
	}

	private static Activity restartAndWait(Activity old, String text) throws Exception {
		Activity main = restart(old);
		waitFor(() -> shown(text));
		return main;
	}

	/** Another phone, not a friend: registers over HTTP once, then sends {@code text} to the user. */
	private void strangerSends(Activity main, String text) throws Exception {
		String mobile = "13900000009";
		if (strangerId == null) {
			// The stranger registers once per test, and its userId is kept in strangerId.
			post(Constants.NET_URL_USER, "regVerifyCode", "mobile", mobile);
			String info = enc("mobile", mobile, "password", PWD, "verifyCode", server.lastCode(mobile));
			strangerId = new JSONObject(post(Constants.NET_URL_USER, "register", "userInfo", info)).getString("userId");
		}
		// The recipient is the logged-in user's memberId, held by ChatApplication.
		String to = ((ChatApplication) main.getApplication()).getUserTab().getMemberId();
		post(Constants.NET_URL_MESSAGE, "sendMsg", "userId", strangerId, "sendMessage",
				enc("content", text, "friendId", to, "pid", "0", "isReadonly", "0"));
	}

	private static String enc(String... kv) throws Exception {
		JSONObject o = new JSONObject();
		// kv holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		// Uses the same encoding as the app's requests: JSON, then UTF-8, then single-line Base64,
		// then RC4 hex with the app's key.
		return RC4Utils.encry_RC4_string(Base64.encode(o.toString().getBytes("UTF-8")), "lthjwlyxgs");
	}

	private static String post(String url, String type, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder("type=" + type);
		for (int i = 0; i < kv.length; i += 2) {
			// Values are URL-encoded here, unlike in AccountTest.post, and the whole reply body is
			// returned.
			sb.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(sb.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
