package com.chat.chattools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.chattools.activity.SplashActivity;
import com.chat.chattools.cmd.jdata.bean.FriendList;
import com.chat.chattools.fragment.FirendListFragment;
import com.chat.chattools.fragment.SendMsgFragment;
import com.chat.chattools.pullrefresh.PullDownView;
import com.chat.chattools.sqlite.FriendDB;
import com.chat.chattools.sqlite.MessageDB;
import com.chat.chattools.sqlite.data.MessageTab;
import com.chat.chattools.sqlite.data.SessionTab;
import com.chat.chattools.utils.Constants;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

/** Friends, compose and send, receive, the session list and the chat, two users taking turns on the one install. */
public class MessagingTest extends AppTest {
	static final String A = "13800000001", B = "13800000002", C = "13800000003", PWD = "abc123";

	/** The phone's address book: name, number, name, number... */
	public static class Contacts extends ContentProvider {
		/**
		 * Pairs of name then number, set by contacts() before the provider is built; an odd
		 * trailing name is never read.
		 */
		static String[] book;

		public boolean onCreate() {
			return true;
		}

		/**
		 * The row id is the index of the number, so ids are 1, 3, 5... A query without a selection
		 * lists every contact as (id, name, 1), in whatever columns the caller asked for. A query
		 * whose selection ends with " id" returns just that contact's number. For example, with
		 * the book ("王五", B, "李四", "+86 138-0000-0003"), a selection ending in " 3" yields the
		 * single row "+86 138-0000-0003".
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 1; i < book.length; i += 2) {
				if (where == null) {
					c.addRow(new Object[] { i, book[i - 1], 1 });
				} else if (where.endsWith(" " + i)) {
					c.addRow(new Object[] { book[i] });
				}
			}
			return c;
		}

		public String getType(Uri uri) { return null; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String where, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** No request of this test may answer into the next one. */
	@After
	public void drain() throws Exception {
		quiet();
	}

	static void contacts(String... book) {
		// The book must be set before create, because query reads it on every call.
		Contacts.book = book;
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	static void later(long ms) {
		// Runs the main looper's queued and delayed tasks as if ms milliseconds of virtual time
		// had passed.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The view of the shown fragment of that class. */
	static View frag(Activity a, Class<?> type) {
		// Returns the first visible fragment of the class, so a hidden fragment of the same class
		// on the back stack is skipped.
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The view of the one fragment shown. */
	static View shown(Activity a) {
		View shown = null;
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				// At most one fragment may be visible; a second visible one fails here, and if
				// none is visible the result is null.
				assertEquals(null, shown);
				shown = f.getView();
			}
		}
		return shown;
	}

	static void click(Object root, int id) {
		// An id of 0 means the root is the view to click. The enabled check makes a disabled
		// button fail the test instead of ignoring the click.
		View v = id == 0 ? (View) root : view(root, id);
		assertTrue(v.isEnabled());
		v.performClick();
		idle();
	}

	/** The text of the TextView (or EditText) below root. */
	static String text(Object root, int id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	/** Types into the EditText below root. */
	static void type(Object root, int id, String text) {
		((EditText) view(root, id)).setText(text);
	}

	static View view(Object root, int id) {
		return (root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root).findViewById(id);
	}

	/** Waits until no request or other task is under way (for a while) and their answers are handled. */
	static void quiet() throws Exception {
		// The cast assumes AsyncTask's default pool is a ThreadPoolExecutor, which is what exposes
		// getActiveCount.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] still = { 0 };
		waitFor(() -> {
			idle();
			// Counts polls in a row with no active task and resets to 0 whenever one is running.
			// The wait ends only on the fourth quiet poll, so a request started by the answer to
			// an earlier one is still waited for.
			still[0] = pool.getActiveCount() > 0 ? 0 : still[0] + 1;
			return still[0] > 3;
		});
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static View dialogView() {
		return dialog().getWindow().getDecorView();
	}

	static void waitDialog(String text) throws Exception {
		// Polls until the latest dialog is showing and contains the text, because the dialogs
		// under test open only once a server answer comes back.
		waitFor(() -> dialog() != null && dialog().isShowing() && texts(dialogView()).contains(text));
	}

	static void back(Activity a) {
		// Sends BACK straight to the activity's onKeyDown, so its own back handling (closing a
		// menu or asking about a draft) runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** A screen that {@code main} started closed: its result goes back. */
	static void back(Activity main, Activity sub) throws Exception {
		// Finishing is asynchronous, and the result code is only final once the screen has called
		// finish.
		waitFor(() -> sub.isFinishing());
		// Hands the sub screen's start intent and result code to main's onActivityResult with no
		// data, which is how main learns to refresh.
		shadowOf(main).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), null);
		idle();
	}

	/** Logs out from the side menu: the login screen. */
	static Activity quit(Activity main) throws Exception {
		click(main, R.id.view_title_lLlayout);
		click(main, R.id.main_my_quitBtn);
		return next(main);
	}

	/** Logs out and in as another user. */
	static Activity switchTo(Activity main, String phone) throws Exception {
		Activity login = quit(main);
		type(login, R.id.login_edit_phone, phone);
		type(login, R.id.login_edit_pwd, PWD);
		click(login, R.id.login_layout_loginBtn);
		// Login is answered by the server, so the next screen starts later; next would fail if
		// called before it has started.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}

	/** The app started again: the splash logs the user in. */
	static Activity restart() throws Exception {
		Activity splash = launch(SplashActivity.class, new Intent());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	/** A row of the side menu: 0 my friends, 1 settings. */
	static Activity menu(Activity main, int row) throws Exception {
		click(main, R.id.view_title_lLlayout);
		ListView items = (ListView) main.findViewById(R.id.main_my_listview);
		// Uses the row number as both position and id. The row's child view must exist, so the
		// menu must already be open and laid out.
		items.performItemClick(items.getChildAt(row), row, row);
		return next(main);
	}

	/** The compose screen from the title's "+". */
	static Activity compose(Activity main) throws Exception {
		click(main, R.id.view_title_rLlayout);
		return next(main);
	}

	static ExpandableListView friendList(View list) {
		return (ExpandableListView) list.findViewById(R.id.friendlist_MyListView);
	}

	/** Compose's friend list, uploading the contacts when it is empty, and a tap on the friend. */
	static void pick(Activity sub, String name) throws Exception {
		click(sub, R.id.sendmsg_selectFirend);
		// Gives the fragment switch time to finish before looking for the visible list.
		later(100);
		View list = frag(sub, FirendListFragment.class);
		ExpandableListView lv = friendList(list);
		// The list either fills from the local friends table or shows its empty view; either of
		// these ends the wait.
		waitFor(() -> lv.getCount() > 0 || list.findViewById(R.id.friendlist_nullview).isShown());
		if (lv.getCount() == 0) {
			upload(list);
		}
		tap(lv, name);
	}

	static void tap(ExpandableListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Matches by prefix because friend rows carry a suffix after the name. Group letter
			// rows never match a name, and every child must be a TextView for the cast.
			if (((TextView) lv.getChildAt(i)).getText().toString().startsWith(name)) {
				// Reports the child index as the position and 0 as the id, which is the only form
				// of click these lists get in the tests.
				lv.performItemClick(lv.getChildAt(i), i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not in " + texts(lv));
	}

	/** "更新" on the friend list (confirming its dialog): the contacts go up, the friends come back. */
	static void upload(View list) throws Exception {
		// The confirm dialog is skipped once its do-not-ask box was checked, so a new dialog is
		// detected by comparing it with the one shown before.
		Dialog before = dialog();
		click(list, R.id.view_title_rLlayout);
		if (dialog() != before) {
			click(dialogView(), R.id.dialog_btn_btn2);
		}
		// The upload replaces the friend list, so the wait is for the list to be shown again with
		// at least one friend.
		waitFor(() -> friendList(list).isShown() && friendList(list).getCount() > 0);
	}

	/** Composes and sends; MainActivity gets the result. */
	static void send(Activity main, String friend, String text, boolean readonly) throws Exception {
		Activity sub = compose(main);
		pick(sub, friend);
		type(sub, R.id.sendmsg_message, text);
		if (readonly) {
			click(sub, R.id.sendmsg_bReadFast);
		}
		// The send button is the title's right-hand item on the compose fragment, not the one on
		// the friend list.
		click(frag(sub, SendMsgFragment.class), R.id.view_title_rLlayout);
		back(main, sub);
		// Success makes the session list ask the server for new messages, and that request must
		// finish before rows are read.
		quiet();// 会话列表向服务器取新消息
	}

	static ListView sessionList(Activity main) {
		return ((PullDownView) main.findViewById(R.id.session_MyListView)).getListView();
	}

	static String sessions(Activity main) {
		return texts(sessionList(main));
	}

	/** The shown session row that holds the text, once the list shows it. */
	static View row(Activity main, String text) throws Exception {
		ListView list = sessionList(main);
		// The array lets the lambda hand back the row that matched. If the text never appears,
		// waitFor gives up and the returned view is not used.
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				row[0] = list.getChildAt(i);
				if (texts(row[0]).contains(text)) {
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	static SessionTab session(Activity main, String text) throws Exception {
		ListView list = sessionList(main);
		// Maps the row's view to its adapter position in order to read the SessionTab behind it.
		return (SessionTab) list.getItemAtPosition(list.getPositionForView(row(main, text)));
	}

	/** Taps the session: the chat. */
	static Activity open(Activity main, String text) throws Exception {
		ListView list = sessionList(main);
		View row = row(main, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
		return next(main);
	}

	static ListView chatList(Activity chat) {
		return (ListView) chat.findViewById(R.id.message_MyListView);
	}

	static MessageTab last(Activity chat) {
		ListView list = chatList(chat);
		// Items are MessageTab objects, and the newest message is at the end.
		return (MessageTab) list.getItemAtPosition(list.getCount() - 1);
	}

	/** The chat's messages, without the date rows. */
	static String rows(Activity chat) {
		ListView list = chatList(chat);
		StringBuilder sb = new StringBuilder();
		// Starts at position 1, as datedByMinute does, so position 0 is never read. Each message
		// is followed by a space; for example, "你好 一 " for two messages.
		for (int i = 1; i < list.getCount(); i++) {
			MessageTab m = (MessageTab) list.getItemAtPosition(i);
			sb.append(m.getShowDate() == null ? m.getMessage() + " " : "");
		}
		return sb.toString();
	}

	/** One date row a minute, each over the messages of its minute. */
	static void datedByMinute(Activity chat) {
		ListView list = chatList(chat);
		String minute = null;
		for (int i = 1; i < list.getCount(); i++) {
			MessageTab m = (MessageTab) list.getItemAtPosition(i);
			if (m.getShowDate() != null) {
				// On the first date row minute is null and minute + "" is "null", so that row
				// always passes. Every later date row must begin a different minute from the one
				// before.
				assertFalse(m.getShowDate().startsWith(minute + ""));
				// The first 16 characters of "yyyy-MM-dd HH:mm:ss" are the date and the minute.
				minute = m.getShowDate().substring(0, 16);
			} else {
				assertEquals(minute, m.getLastDate().substring(0, 16));
			}
		}
	}

	/** Types in the chat and sends, until the server answered. */
	static void reply(Activity chat, String text) throws Exception {
		type(chat, R.id.message_edittext_message, text);
		chat.findViewById(R.id.message_btn_sendMsg).performClick();
		// "2" is the pending state shown before the server answers. Any other value, whether "1"
		// sent or "0" failed, ends the wait.
		waitFor(() -> !"2".equals(last(chat).getbSendSuccess()));
	}

	/** Leaves the chat by its title's back; the chat pauses as it closes. */
	static void leave(Activity main, Activity chat) throws Exception {
		click(chat, R.id.view_title_lLlayout);
		// The title's back finishes the chat without pausing it under Robolectric, and the chat
		// saves its state as it pauses, so the pause is called by hand.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(chat);
		back(main, chat);
	}

	/** A finger drag from y0 to y1. */
	static void drag(View v, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		// Moves in steps of 10 px and stops after sending the event at y1. The distance must
		// therefore be a multiple of 10. For 100 to 500 this gives DOWN at 100, MOVE at 110 to 490
		// and UP at 500: 41 events, 10 ms of looper time apart.
		for (int y = y0, step = y1 > y0 ? 10 : -10; y - step != y1; y += step) {
			int action = y == y0 ? MotionEvent.ACTION_DOWN : y == y1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 50, y, 0));
			later(10);
		}
	}

	/** The row's animation plays out (the list is enabled again after it) and the row is gone. */
	static void gone(ListView list, String text) throws Exception {
		waitFor(() -> {
			// Virtual time has to move forward for the removal animation to finish and the list to
			// be enabled again.
			later(100);
			return list.isEnabled() && !texts(list).contains(text);
		});
	}

	/** A finger held on the view. */
	static void press(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, row.getTop() + 10, 0));
		// A second of looper time between DOWN and UP at the same point is what makes it a long
		// press instead of a tap.
		later(1000);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, row.getTop() + 10, 0));
		idle();
	}

	@Test
	public void friendsComeFromTheContactsThatUseTheApp() throws Exception {
		// Only B and C register. The number of C is written with a country code and dashes, so it
		// has to match after normalising. The third contact never registers and must not become a
		// friend.
		contacts("王五", B, "李四", "+86 138-0000-0003", "张三", "13900000009");
		quit(register(B, PWD));
		quit(register(C, PWD));
		Activity main = register(A, PWD);
		click(main, R.id.view_title_rLlayout);
		// Recreating the compose screen before using it checks that it works after the screen is
		// rebuilt.
		Activity sub = nextController(main).recreate().get();// 写信的屏转了一下
		click(sub, R.id.sendmsg_selectFirend);
		later(100);
		View list = frag(sub, FirendListFragment.class);
		assertEquals(list, shown(sub));
		waitFor(() -> list.findViewById(R.id.friendlist_nullview).isShown());
		click(list, R.id.friendlist_nullview_text);
		// The empty view's link opens a permission explanation, and back must close it without
		// leaving the screen.
		assertTrue(texts(sub.getWindow().getDecorView()).contains("权限许可"));
		back(sub);
		assertFalse(texts(sub.getWindow().getDecorView()).contains("权限许可"));
		click(list, R.id.view_title_rLlayout);
		assertEquals("更新后，手机通讯录将覆盖云端好友列表\n不再提示\n好的\n", texts(dialogView()));
		((CheckBox) dialogView().findViewById(R.id.dialog_checkbox)).setChecked(true);
		click(dialogView(), R.id.dialog_btn_btn2);
		ExpandableListView lv = friendList(list);
		waitFor(() -> lv.isShown() && lv.getCount() > 0);
		assertEquals("L\n李四（尾号0003）\nW\n王五（尾号0002）\n", texts(lv));
		// Neither the friend's name nor the friend's number may appear in any log line.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {// 好友的名字和号码不进日志
			assertFalse(item.msg, item.msg.contains("李四") || item.msg.contains(C));
		}
		// 不再提示：再次更新不问
		Dialog asked = dialog();
		click(list, R.id.view_title_rLlayout);
		assertEquals(asked, dialog());
		quiet();
		// 字母条跳到组
		View bar = list.findViewById(R.id.friendlist_navigation);
		// Touches three quarters of the way down the letter bar. The test expects this to select
		// group 1, the W group in the list above.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3 / 4, 0));
		idle();
		assertEquals(1, ExpandableListView.getPackedPositionGroup(lv.getSelectedPosition()));
		tap(lv, "王五");
		assertEquals("王五", text(sub, R.id.sendmsg_selectFirend));
	}

	@Test
	public void composeAndSend() throws Exception {
		contacts("王五", B);
		quit(register(B, PWD));
		Activity main = register(A, PWD);
		// 本地好友表里有一位服务器不认识的好友
		FriendList ghost = new FriendList();
		ghost.id = "999";
		ghost.name = "赵六";
		new FriendDB(main).save(new FriendList[] { ghost });
		Activity sub = compose(main);
		View send = frag(sub, SendMsgFragment.class).findViewById(R.id.view_title_rLlayout);
		pick(sub, "赵六");
		// A message of only whitespace must keep the send button disabled.
		type(sub, R.id.sendmsg_message, " \n ");
		assertFalse(send.isEnabled());
		type(sub, R.id.sendmsg_message, "你好");
		click(sub, R.id.sendmsg_bReadFast);
		click(send, 0);
		waitDialog("似乎未找到这位好友");
		click(dialogView(), R.id.dialog_btn_btn2);// 去更新：好友列表重新上传通讯录
		View list = frag(sub, FirendListFragment.class);
		waitFor(() -> texts(list).contains("王五"));
		// Updating replaces the local friends with the ones the server knows, so the made-up
		// friend is gone.
		assertFalse(texts(list).contains("赵六"));
		tap(friendList(list), "王五");
		click(send, 0);
		back(main, sub);
		quiet();
		assertEquals("王五", text(row(main, "你好"), R.id.session_items_lname));
		// "1" is the read-once flag, set because the box was clicked before sending.
		assertEquals("1", session(main, "你好").getbReadFast());
		// 好友列表点好友：SendMsgActivity
		Activity friends = menu(main, 0);
		View flist = frag(friends, FirendListFragment.class);
		waitFor(() -> friendList(flist).getCount() > 0);
		tap(friendList(flist), "王五");
		Activity sendMsg = next(friends);
		assertEquals("王五", text(sendMsg, R.id.sendmsg_selectFirend));
		type(sendMsg, R.id.sendmsg_message, "再见");
		click(sendMsg, R.id.view_title_rLlayout);
		back(friends, sendMsg);
		back(friends);
		// The friends screen reports a successful send to main with result code 400, which makes
		// main fetch new messages.
		assertEquals(400, shadowOf(friends).getResultCode());// 发送成功：会话列表向服务器取新消息
		back(main, friends);
		quiet();
		row(main, "再见");
		// 有内容时返回要问，放弃并保存的草稿下次写信时还在
		Activity draft = compose(main);
		type(draft, R.id.sendmsg_message, "草稿");
		back(draft);
		assertEquals("您要放弃此次调戏吗？\n放弃并保存\n放弃\n", texts(dialogView()));
		// The first button gives up and keeps the draft, so the next compose screen starts with it
		// and no session is created.
		click(dialogView(), R.id.dialog_btn_btn1);
		back(main, draft);
		draft = compose(main);
		assertEquals("草稿", text(draft, R.id.sendmsg_message));
		assertFalse(sessions(main).contains("草稿"));
	}

	@Test
	public void receive() throws Exception {
		contacts("甲", A);
		quit(register(A, PWD));
		Activity main = register(B, PWD);
		send(main, "甲", "在吗", false);
		Activity chat = open(main, "在吗");
		reply(chat, "出来玩");
		leave(main, chat);
		// 甲只接收好友的消息（注册时的设置），乙不是他的好友：消息留在服务器
		main = switchTo(main, A);
		row(main, "系统");
		// Real time, not looper time: the startup requests run on pool threads and their answers
		// are queued only after that.
		Thread.sleep(300);// 启动时的版本检查和取消息
		idle();
		assertFalse(sessions(main).contains("在吗"));
		Activity set = menu(main, 1);
		click(set, R.id.setinfo_main_checkbox_isGetFriendInfo);
		click(set, R.id.view_title_lLlayout);
		// Turning the setting off lets the restart fetch both of B's messages.
		main = restart();
		waitDialog("共收到2条新消息");
		View row = row(main, "在吗");
		// A sender who is not a friend is shown under this placeholder name.
		assertEquals("神秘人", text(row, R.id.session_items_rname));
		assertTrue(row.findViewById(R.id.session_items_rimage_newmessage).isShown());
	}

	@Test
	public void sessionList() throws Exception {
		contacts("甲", A, "乙", B);
		quit(register(A, PWD));
		Activity b = register(B, PWD);
		for (String text : new String[] { "一", "二", "三", "四" }) {
			send(b, "甲", text, false);
		}
		send(b, "甲", "阅后即焚", true);
		Activity main = switchTo(b, A);
		// 上传通讯录后乙成了好友，下拉刷新取到他的消息
		Activity friends = menu(main, 0);
		// Uploading makes B a friend of A, so a pull to refresh fetches B's five messages.
		upload(frag(friends, FirendListFragment.class));
		back(friends);
		back(main, friends);
		drag(main.findViewById(R.id.session_MyListView), 100, 500);
		waitDialog("共收到5条新消息");
		ListView list = sessionList(main);
		// Five sessions make a page, and the extra row is the load-more item.
		waitFor(() -> list.getCount() == 5 + 1);// 每页五个会话，加上"更多"
		// 阅后即焚：读过后播放消失动画，会话和消息都删掉
		SessionTab readonly = session(main, "阅后即焚");
		Activity chat = open(main, "阅后即焚");
		// A read-once message opens with the reply bar hidden.
		assertFalse(chat.findViewById(R.id.message_layout_sendmsg).isShown());
		leave(main, chat);
		gone(list, "阅后即焚");
		// Both the session and its messages are removed from the local database once the animation
		// ends.
		assertEquals(0, new MessageDB(main).getCount(readonly.getSessionId()));
		// 滑到底部加载下一页
		assertEquals(5 + 1, list.getCount());
		// Dragging up from near the bottom scrolls to the end, which loads the next page.
		drag(list, 400, 50);
		waitFor(() -> list.getCount() == 6 + 1);
		// 长按删除
		View row = row(main, "二");
		SessionTab two = session(main, "二");
		press(list, row);
		assertTrue(row.findViewById(R.id.session_items_removeItems).isShown());
		click(row, R.id.session_items_removeItems);
		gone(list, "二");
		assertEquals(5 + 1, list.getCount());
		// Deleting with a long press also removes the session's messages from the local store.
		assertEquals(0, new MessageDB(main).getCount(two.getSessionId()));
	}

	@Test
	public void chat() throws Exception {
		contacts("甲", A, "乙", B);
		quit(register(A, PWD));
		Activity main = register(B, PWD);
		Activity friends = menu(main, 0);
		upload(frag(friends, FirendListFragment.class));// 乙的好友里有甲
		main = switchTo(main, A);
		send(main, "乙", "你好", false);
		Activity chat = open(main, "你好");
		// 刷新：没有新回复，转圈也收起
		click(chat, R.id.view_title_rLlayout);
		quiet();
		// After a refresh with no new replies, the refresh icon is back in place of the spinner.
		assertTrue(chat.findViewById(R.id.view_title_rImage).isShown());
		// 回复先是发送中，服务器应答后是已发送，带服务器的时间
		type(chat, R.id.message_edittext_message, "一");
		chat.findViewById(R.id.message_btn_sendMsg).performClick();
		ListView list = chatList(chat);
		assertEquals("2", last(chat).getbSendSuccess());
		// Builds the newest row straight from the adapter, because the pending state may already
		// have been replaced when the list is laid out again.
		View pending = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, pending.findViewById(R.id.message_child_left_progressBar).getVisibility());
		waitFor(() -> "1".equals(last(chat).getbSendSuccess()));
		// The sent time is the one the server returned, in seconds, which datedByMinute later cuts
		// down to minutes.
		assertTrue(last(chat).getLastDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		for (int i = 2; i < 10; i++) {
			reply(chat, "消息" + i);
		}
		// 服务器连不上：重试图标，点它再发
		String url = Constants.NET_URL_MESSAGE;
		// Points sends at an address the test expects to refuse the connection, and restores it
		// right after, so that the retry reaches the server.
		Constants.NET_URL_MESSAGE = "http://127.0.0.1:1/";
		reply(chat, "十");
		Constants.NET_URL_MESSAGE = url;
		assertEquals("0", last(chat).getbSendSuccess());
		View failed = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_child_left_error);
		assertTrue(failed.isShown());
		click(failed, 0);
		waitFor(() -> "1".equals(last(chat).getbSendSuccess()));
		reply(chat, "十一");
		leave(main, chat);
		// 乙收到十二条，按顺序，每分钟一个日期行；往下拉到顶加载更早的一页
		main = switchTo(main, B);
		waitDialog("共收到12条新消息");
		Activity chat2 = open(main, "你好");
		String all = "你好 一 消息2 消息3 消息4 消息5 消息6 消息7 消息8 消息9 十 十一 ";
		// The chat first shows only the newest ten of the twelve messages, from 消息2 to 十一. The
		// pulls then load the older ones, and three pulls are more than enough for the last two.
		assertEquals(all.substring(all.indexOf("消息2")), rows(chat2));
		for (int i = 0; i < 3; i++) {
			drag(chat2.findViewById(R.id.chatting_pull_down_view), 100, 400);
			later(600);
		}
		assertEquals(all, rows(chat2));
		datedByMinute(chat2);
		// 乙的回复在甲取新消息时到了原来的会话里
		reply(chat2, "好的");
		leave(main, chat2);
		main = switchTo(main, A);
		waitDialog("共收到1条新消息");
		// B's reply goes into A's existing session and marks it as having a new message, instead
		// of starting a new session.
		assertTrue(row(main, "你好").findViewById(R.id.session_items_limage_newmessage).isShown());
		Activity chat3 = open(main, "你好");
		assertTrue(rows(chat3).endsWith("十一 好的 "));
		datedByMinute(chat3);
	}

	@Test
	public void getAllMsgGroupsNewSessionsAndReplies() throws Exception {
		contacts("甲", A);
		Activity a = register(A, PWD);
		Activity set = menu(a, 1);
		// With this setting off, A also gets messages from B, who is not A's friend.
		click(set, R.id.setinfo_main_checkbox_isGetFriendInfo);// 也接收陌生人的消息
		click(set, R.id.view_title_lLlayout);
		quit(a);
		Activity b = register(B, PWD);
		send(b, "甲", "春", false);
		send(b, "甲", "夏", false);
		Activity a2 = switchTo(b, A);
		waitDialog("共收到2条新消息");
		View row = row(a2, "夏");
		press(sessionList(a2), row);
		// A deletes the second session locally before B replies in it.
		click(row, R.id.session_items_removeItems);
		gone(sessionList(a2), "夏");
		// 乙在两个会话里回复，又开了一个新会话并接着说
		Activity b2 = switchTo(a2, B);
		for (String[] say : new String[][] { { "春", "春风" }, { "夏", "夏雨" } }) {
			Activity chat = open(b2, say[0]);
			reply(chat, say[1]);
			leave(b2, chat);
		}
		send(b2, "甲", "秋", false);
		Activity chat = open(b2, "秋");
		reply(chat, "秋月");
		leave(b2, chat);
		Activity main = switchTo(b2, A);
		waitDialog("共收到4条新消息");
		// A session that is new to A is counted together with its replies: the session and one
		// reply make 2.
		assertEquals(2, session(main, "秋").getNewNum());// 新会话和它的回复算在一起
		assertEquals(1, session(main, "春").getNewNum());// 回复进了本地的会话
		// The deleted session comes back when a reply arrives, and its row now shows the reply.
		assertEquals(1, session(main, "夏雨").getNewNum());// 本地删掉的会话随回复回来
		assertEquals("秋 秋月 ", rows(open(main, "秋")));
	}
}
