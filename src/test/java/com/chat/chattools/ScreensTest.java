/*
 * Robolectric tests that launch the app's activities, drive them as a user would (view clicks,
 * list-row taps, taps on the pattern grid) and assert that the text gathered from each window
 * holds the expected title. launch, next, idle, texts, waitFor and register come from AppTest. The
 * private helpers here wrap them so each check runs after idle(). The two flows through the main
 * screen each register a different mobile number first.
 */
package com.chat.chattools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.chat.chattools.activity.FirstOpenActivity;
import com.chat.chattools.activity.SendMsgActivity;
import com.chat.chattools.activity.SplashActivity;
import com.chat.chattools.pullrefresh.PullDownView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Each screen opens, reached the way the app reaches it, and shows its title. */
public class ScreensTest extends AppTest {

	/**
	 * Runs idle() before reading, then searches the joined text of the whole decor view; it is a
	 * substring match, so "验证" also passes for a longer title that contains it. The failure
	 * message names the activity and dumps the full text so a missing title can be traced.
	 */
	private static void has(Activity a, String text) {
		idle();
		String s = texts(a.getWindow().getDecorView());
		assertTrue(a.getClass().getSimpleName() + " lacks " + text + " in:\n" + s, s.contains(text));
	}

	/** Lets the sliding menu run its frames. */
	private static void frames(Activity a) {
		// idleFor moves the main looper's clock forward by 500 ms and runs every task due by then,
		// so posts the menu delays also run; the activity argument plays no part.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * performClick runs the view's listener at once; idle() then lets whatever that listener
	 * queued finish before the caller looks at the screen.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void tapRow(ListView list, int position) {
		// getChildAt counts from the first visible row, so position must be a row already laid out
		// and on screen; position is passed as the id too. No idle follows, so callers check the
		// result through has() or next().
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Enters a four-point pattern on the nine-grid pad. */
	private static void pattern(Activity a, int... points) {
		idle();
		// Each point is a grid position read through getChildAt, so all cells must be laid out,
		// which the idle() above allows for; the same taps in the same order make up one entry.
		GridView grid = (GridView) a.findViewById(R.id.view_compwd_view_gridview);
		for (int p : points) {
			grid.performItemClick(grid.getChildAt(p), p, p);
		}
		idle();
	}

	/** The screen a network reply makes the activity start. */
	private static Activity nextAfterReply(final Activity a) throws Exception {
		// The start happens only once the reply has come back, so this polls until the shadow has
		// recorded a started intent; calling next(a) earlier would find nothing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return next(a);
	}

	@Test
	public void firstOpenAtEachIndex() {
		// Index 0 has no title: it shows the guide pager and is checked by visibility instead.
		// Each index gets a fresh launch, e.g. i = 3 puts extra index 3 and expects "验证", as i = 5
		// does.
		String[] titles = { null, "登录", "注册", "验证", "忘记密码", "验证", "用户协议" };
		for (int i = 0; i < titles.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstOpenActivity.class);
			intent.putExtra("index", i);
			Activity first = launch(FirstOpenActivity.class, intent);
			if (i == 0) {
				idle();
				assertTrue(first.findViewById(R.id.layout_guide_viewpager).isShown());
			} else {
				has(first, titles[i]);
			}
		}
	}

	@Test
	public void mainMenuAndSubScreens() throws Exception {
		// ChatServer refuses a second registration of a known number, so each test uses its own
		// mobile.
		Activity main = register("13800000001", "abc123");
		has(main, "调戏");
		// a session row opens its messages (index 2)
		final ListView sessions = ((PullDownView) main.findViewById(R.id.session_MyListView)).getListView();
		// tapRow needs laid-out rows, and there are none until the session list has an adapter.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sessions.getAdapter() != null;
			}
		});
		tapRow(sessions, 0);
		has(next(main), "这是一条");
		// the title's right button: a new message (index 0)
		click(main, R.id.view_title_rLlayout);
		has(next(main), "发表调戏内容");
		// the left one slides the menu in
		click(main, R.id.view_title_lLlayout);
		frames(main);
		for (String row : new String[] { "我的好友", "一般设置", "分享给好友", "关于调戏" }) {
			has(main, row);
		}
		ListView menu = (ListView) main.findViewById(R.id.main_my_listview);
		tapRow(menu, 0);
		Activity friends = next(main);
		has(friends, "选择好友");
		click(friends, R.id.friendlist_nullview_text);
		has(friends, "权限许可");
		tapRow(menu, 1);
		has(next(main), "一般设置");
		tapRow(menu, 2);
		// Row 2 opens a share popup, not an activity, so the check reads the latest popup's
		// content view.
		View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(texts(share).contains("朋友圈"));
		tapRow(menu, 3);
		Activity about = next(main);
		has(about, "关于");
		click(about, R.id.about_userAgreement);
		has(about, "用户协议");
		// SendMsgActivity, as the friend list starts it
		has(launch(SendMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), SendMsgActivity.class)),
				"发表调戏内容");
	}

	@Test
	public void lockScreenInEachMode() throws Exception {
		Activity main = register("13800000002", "abc123");
		click(main, R.id.view_title_lLlayout);
		frames(main);
		tapRow((ListView) main.findViewById(R.id.main_my_listview), 1);
		Activity settings = next(main);
		click(settings, R.id.setinfo_main_checkbox_commPwd);
		// Peeked before next() so receiveResult below can answer this exact request.
		Intent set = shadowOf(settings).peekNextStartedActivity();
		Activity pwd = next(settings);
		has(pwd, "请设置解锁码");
		pattern(pwd, 0, 1, 2, 5);
		has(pwd, "请再次输入");
		pattern(pwd, 0, 1, 2, 5);
		// The second, matching entry confirms the pattern and closes the lock-code screen.
		assertTrue(pwd.isFinishing());
		// Hands settings the result of that start so it resumes as it would after the lock screen
		// closes.
		shadowOf(settings).receiveResult(set, Activity.RESULT_CANCELED, null);
		click(settings, R.id.setinfo_main_updateCompwd_layout);
		has(next(settings), "请输入原解锁码");
		// With a code now set, the same checkbox asks for the current code instead of a new one.
		click(settings, R.id.setinfo_main_checkbox_commPwd);
		has(next(settings), "请输入解锁码");
		// with a lock set the next start asks for it
		Activity lock = nextAfterReply(launch(SplashActivity.class, new Intent()));
		has(lock, "请输入解锁码");
		has(lock, "忘记解锁码？");
	}
}
