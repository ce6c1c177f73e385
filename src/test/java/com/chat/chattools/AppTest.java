/*
 * Base for the UI tests. Before each test it starts a ChatServer and points the four Constants
 * endpoint URLs at it, and it stops the server afterwards. The helpers launch activities through
 * Robolectric controllers, follow the intent an activity started last, run the main looper, and
 * poll for results that network threads deliver later. register() chains these into a complete
 * sign-up.
 */
package com.chat.chattools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.chattools.activity.MainSubActivity;
import com.chat.chattools.activity.SplashActivity;
import com.chat.chattools.utils.Constants;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import chatserver.ChatServer;

/**
 * Starts the chat server stand-in for each test and points the app at it; helpers to follow the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ChatServer server;

	@Before
	public void startServer() throws Exception {
		// Built with 0; the URL uses whatever port getPort() reports after start().
		server = new ChatServer(0);
		server.start();
		String url = "http://127.0.0.1:" + server.getPort() + "/TXServiceWebApp/tx/";
		Constants.NET_URL_CHECKVER = url + "forwardCheckVer.jhtml";
		Constants.NET_URL_USER = url + "forwardUser.jhtml";
		Constants.NET_URL_FRIENDSLIST = url + "forwardFriendsList.jhtml";
		Constants.NET_URL_MESSAGE = url + "forwardMessage.jhtml";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts an activity as the host would, through create, start and resume. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that {@code from} asked for last. */
	protected static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the shadow's queue, unlike
		// peekNextStartedActivity, so each start can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		// Passing the intent on gives the new activity the extras its caller set.
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Starts the activity that {@code from} asked for last, kept in its controller (to recreate it as a turn would). */
	protected static ActivityController<? extends Activity> nextController(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Unlike next(), this has no null check, so an activity that started nothing ends in a
		// NullPointerException.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** Runs the main looper until the condition holds (network calls run on real threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Waits up to 10 s, checking every 10 ms. The condition is tested first, so one that
		// already holds returns at once; idle() between checks runs the callbacks that network
		// threads posted to the main looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			idle();
		}
	}

	/**
	 * A new user as a person would do it: splash, guide, register, the server's code, the setup step's title
	 * button. Returns the MainActivity that opens.
	 */
	protected Activity register(String phone, String password) throws Exception {
		final Activity first = next(launch(SplashActivity.class, new Intent()));
		swipeTo(first, 2);
		first.findViewById(R.id.layout_guide_startbtn).performClick();
		idle();
		((EditText) first.findViewById(R.id.register_edit_phone)).setText(phone);
		((EditText) first.findViewById(R.id.register_edit_pwd)).setText(password);
		first.findViewById(R.id.register_layout_registerBtn).performClick();
		final String mobile = phone;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold before typing: the server has issued a code for this number, and
				// the verify page is present.
				return server.lastCode(mobile) != null && first.findViewById(R.id.register_ver_edit_verify) != null;
			}
		});
		((EditText) first.findViewById(R.id.register_ver_edit_verify)).setText(server.lastCode(phone));
		first.findViewById(R.id.register_ver_layout_confirmBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(first).peekNextStartedActivity() != null;
			}
		});
		ActivityController<MainSubActivity> setInfo = Robolectric.buildActivity(MainSubActivity.class,
				shadowOf(first).getNextStartedActivity()).setup();
		setInfo.get().findViewById(R.id.view_title_rLlayout).performClick();
		setInfo.pause().stop().destroy();// 走完生命周期：它的 Home 键接收者随之注销
		// The setup screen's right title button started MainActivity; next() follows that start.
		return next(setInfo.get());
	}

	/** Swipes the guide pager page by page, as a person would. */
	protected static void swipeTo(Activity first, int page) {
		ViewPager pager = (ViewPager) first.findViewById(R.id.layout_guide_viewpager);
		// Steps one page at a time with an idle between, so page-change handlers run for every
		// page; a pager already at or past the page is left alone.
		while (pager.getCurrentItem() < page) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			idle();
		}
	}

	protected static void idle() {
		// Runs the tasks that are due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown views below root, one a line. */
	protected static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view drops its whole subtree. Empty texts are left out, and the order is
		// depth-first in child order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
