/*
 * Walks the first-run, register, login, auto-login, reset and agreement screens with Robolectric,
 * clicking and typing the way a person would, against the ChatServer that AppTest starts for each
 * test. Views are looked up through shown(), so a fragment that is hidden cannot satisfy a lookup.
 * Server replies arrive on real threads, so each step that depends on them polls with waitFor.
 * elsewhere() and post() reach the server directly in the app's encrypted form format, creating or
 * changing accounts the app never stored.
 */
package com.chat.chattools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.chattools.activity.FirstOpenActivity;
import com.chat.chattools.activity.MainActivity;
import com.chat.chattools.activity.MainSubActivity;
import com.chat.chattools.activity.SplashActivity;
import com.chat.chattools.sqlite.UserDB;
import com.chat.chattools.sqlite.data.UserTab;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.cipher.Base64;
import com.chat.chattools.utils.cipher.RC4Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** First run, register, login, auto-login, forgotten password, user agreement. */
public class AccountTest extends AppTest {
	/**
	 * PHONE is the number driven through the screens; OTHER is either registered only on the
	 * server or never registered, depending on the test.
	 */
	private static final String PHONE = "13800000001", OTHER = "13900000002";

	@Test
	public void firstRunGuide() throws Exception {
		// The guide is the splash's first start. It is kept in its controller so that recreate()
		// can rebuild it the way a configuration change would.
		ActivityController<? extends Activity> guide = nextController(launch(SplashActivity.class, new Intent()));
		Activity first = guide.get();
		assertEquals(0, ((ViewPager) first.findViewById(R.id.layout_guide_viewpager)).getCurrentItem());
		assertEquals(0, dot(first));
		swipeTo(first, 1);
		assertEquals(1, dot(first));
		swipeTo(first, 2);
		assertEquals(2, dot(first));
		// a turn of the phone: the guide comes back on its last page
		first = guide.recreate().get();
		assertEquals(2, ((ViewPager) first.findViewById(R.id.layout_guide_viewpager)).getCurrentItem());
		assertEquals(2, dot(first));
		// Start opens the register page; the title's left area returns to the guide, whose login
		// button then opens the login page.
		click(first, R.id.layout_guide_startbtn);
		assertNotNull(shown(first, R.id.register_edit_phone));
		click(first, R.id.view_title_lLlayout);
		click(first, R.id.layout_guide_loginbtn);
		assertNotNull(shown(first, R.id.login_edit_phone));

		// A later launch with no account still reaches FirstOpenActivity, but now opens on the
		// last page with its dot lit.
		Activity later = next(launch(SplashActivity.class, new Intent()));
		assertEquals(FirstOpenActivity.class, later.getClass());
		assertEquals(2, ((ViewPager) later.findViewById(R.id.layout_guide_viewpager)).getCurrentItem());
		assertEquals(2, dot(later));
	}

	/**
	 * Full sign-up. Once the code is confirmed, MainSubActivity opens with the setup title, and
	 * the user is already stored in UserDB with the plain password and a member id. The title's
	 * right area then moves on to MainActivity, where two server messages appear.
	 */
	@Test
	public void registerStoresUserAndOpensSetupThenMain() throws Exception {
		final Activity first = toRegister();
		type(first, R.id.register_edit_phone, PHONE);
		type(first, R.id.register_edit_pwd, "secret1");
		click(first, R.id.register_layout_registerBtn);
		waitFor(() -> shown(first, R.id.register_ver_edit_verify) != null);
		// lastCode gives the code the server issued to this number, so the real one is typed.
		type(first, R.id.register_ver_edit_verify, server.lastCode(PHONE));
		click(first, R.id.register_ver_layout_confirmBtn);
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		Activity setup = next(first);
		assertEquals(MainSubActivity.class, setup.getClass());
		assertEquals("完善设置", ((TextView) shown(setup, R.id.view_title_text_maintitle)).getText().toString());
		UserTab user = new UserDB(setup).getUserTab(PHONE);
		assertEquals("secret1", user.getPswd());
		assertNotNull(user.getMemberId());
		click(setup, R.id.view_title_rLlayout);
		Activity main = next(setup);
		assertEquals(MainActivity.class, main.getClass());
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("这是一条由系统消息")
				&& texts(main.getWindow().getDecorView()).contains("这是一条你注册成功后"));
	}

	/**
	 * Each wrong input must show its error with a shake and send nothing: a 7-digit phone, a
	 * 5-character password, a number the server already has, and a wrong code. The resend
	 * countdown is checked last.
	 */
	@Test
	public void registerMistakes() throws Exception {
		// OTHER exists only on the server, so the app learns from the register reply that it is
		// taken.
		elsewhere("register", OTHER, "secret1");
		final Activity first = toRegister();
		type(first, R.id.register_edit_phone, "1380000");
		type(first, R.id.register_edit_pwd, "secret1");
		click(first, R.id.register_layout_registerBtn);
		shakes(first, R.id.register_text_phoneError, "请输入11位手机号");
		type(first, R.id.register_edit_phone, PHONE);
		type(first, R.id.register_edit_pwd, "12345");
		click(first, R.id.register_layout_registerBtn);
		shakes(first, R.id.register_text_pwdError, "密码为6到12位");
		assertNotNull(shown(first, R.id.register_text_register));// no request, no spinner

		type(first, R.id.register_edit_phone, OTHER);
		type(first, R.id.register_edit_pwd, "secret1");
		click(first, R.id.register_layout_registerBtn);
		shakes(first, R.id.register_text_phonepwdError, "该手机号已注册");
		assertNull(server.lastCode(PHONE));// the requests run in turn: none went out for the mistakes

		type(first, R.id.register_edit_phone, PHONE);
		click(first, R.id.register_layout_registerBtn);
		waitFor(() -> shown(first, R.id.register_ver_edit_verify) != null);
		final String code = server.lastCode(PHONE);
		// Types a code that cannot match: 222222 if the server issued 111111, otherwise 111111.
		type(first, R.id.register_ver_edit_verify, code.equals("111111") ? "222222" : "111111");
		click(first, R.id.register_ver_layout_confirmBtn);
		shakes(first, R.id.register_ver_text_verifyError, "验证码错误");

		// "收不到验证码？": resend is enabled once the 60 s countdown is over
		click(first, R.id.register_ver_text_noVerify);
		final View resend = shown(first, R.id.view_pwbottom_btn1);
		assertFalse(resend.isEnabled());
		// Polls real time in 100 ms steps for up to 70 s, which is 10 s beyond the countdown,
		// running the main looper between sleeps.
		long end = System.currentTimeMillis() + 70000;
		while (!resend.isEnabled() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("重新获取验证码", ((TextView) resend).getText().toString());
		resend.performClick();
		// A new code on the server shows that the resend request went out.
		waitFor(() -> !code.equals(server.lastCode(PHONE)));
		click(first, R.id.register_ver_text_noVerify);
		View again = shown(first, R.id.view_pwbottom_btn1);
		assertFalse(again.isEnabled());
		// Reopened straight away, the button is disabled again and shows the countdown text.
		assertTrue(((TextView) again).getText().toString().endsWith("''后重新获取验证码"));
	}

	/**
	 * A wrong password shows the combined phone/password error, and the right one starts
	 * MainActivity. The forgot link is opened and closed first, to check that it returns to login.
	 */
	@Test
	public void login() throws Exception {
		elsewhere("register", PHONE, "secret1");
		final Activity first = next(launch(SplashActivity.class, new Intent()));
		swipeTo(first, 2);
		click(first, R.id.layout_guide_loginbtn);
		click(first, R.id.login_text_forgetPwd);
		assertNotNull(shown(first, R.id.forgetpwd_edit_phone));
		click(first, R.id.view_title_lLlayout);
		type(first, R.id.login_edit_phone, PHONE);
		type(first, R.id.login_edit_pwd, "secret2");
		click(first, R.id.login_layout_loginBtn);
		shakes(first, R.id.login_text_phonepwdError, "手机号或密码错误");
		type(first, R.id.login_edit_pwd, "secret1");
		click(first, R.id.login_layout_loginBtn);
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, next(first).getClass());
	}

	@Test
	public void autoLogin() throws Exception {
		register(PHONE, "secret1");
		final Activity splash = launch(SplashActivity.class, new Intent());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, next(splash).getClass());

		// setPwd changes the password on the server only, so the password stored on the device no
		// longer matches.
		elsewhere("setPwd", PHONE, "secret2");
		final Activity refused = launch(SplashActivity.class, new Intent());
		// The refused auto-login shows its message in a dialog, and the splash screen itself then
		// shows the guide's buttons.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("手机号或密码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_prompt)).getText().toString());
		assertNotNull(shown(refused, R.id.layout_guide_startbtn));
		click(refused, R.id.layout_guide_loginbtn);
		Activity first = next(refused);
		assertNotNull(shown(first, R.id.login_edit_phone));
	}

	/**
	 * An unknown number is refused. The registered number goes through the code page to
	 * MainActivity, and the reset password is the one the next start logs in with.
	 */
	@Test
	public void forgottenPassword() throws Exception {
		elsewhere("register", PHONE, "secret1");
		final Activity first = next(launch(SplashActivity.class, new Intent()));
		swipeTo(first, 2);
		click(first, R.id.layout_guide_loginbtn);
		click(first, R.id.login_text_forgetPwd);
		type(first, R.id.forgetpwd_edit_phone, OTHER);
		type(first, R.id.forgetpwd_edit_pwd, "secret2");
		click(first, R.id.forgetpwd_layout_registerBtn);
		shakes(first, R.id.forgetpwd_text_phonepwdError, "该手机号尚未注册");
		type(first, R.id.forgetpwd_edit_phone, PHONE);
		click(first, R.id.forgetpwd_layout_registerBtn);
		waitFor(() -> shown(first, R.id.register_ver_edit_verify) != null);
		type(first, R.id.register_ver_edit_verify, server.lastCode(PHONE));
		click(first, R.id.register_ver_layout_confirmBtn);
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, next(first).getClass());

		// after a restart the new password logs in; the old one no longer (tried from another phone)
		final Activity splash = launch(SplashActivity.class, new Intent());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, next(splash).getClass());
		// The old password, posted straight to login, gets "0001" instead of the "0000" that
		// elsewhere() requires.
		assertEquals("0001", post("login", userInfo(PHONE, "secret1", null)));
	}

	/**
	 * The treaty link shows the agreement over the register page; going back hides it and shows
	 * the register page again.
	 */
	@Test
	public void userAgreement() throws Exception {
		Activity first = toRegister();
		click(first, R.id.register_text_treaty);
		assertTrue(text(first, R.id.useragreement_text).startsWith("调戏用户协议"));
		click(first, R.id.view_title_lLlayout);
		assertNull(shown(first, R.id.useragreement_text));
		assertNotNull(shown(first, R.id.register_edit_phone));
	}

	/**
	 * Follows the splash to the guide and presses start on the last page, leaving the register
	 * page on screen.
	 */
	private static Activity toRegister() throws Exception {
		Activity first = next(launch(SplashActivity.class, new Intent()));
		swipeTo(first, 2);
		click(first, R.id.layout_guide_startbtn);
		return first;
	}

	/** Another phone registers or resets its password (NetTask's wire format): nothing is stored in this app. */
	private void elsewhere(String type, String mobile, String password) throws Exception {
		// The code request type is "regVerifyCode" for "register" and "pwdVerifyCode" for any
		// other type, such as "setPwd".
		post(("register".equals(type) ? "reg" : "pwd") + "VerifyCode", "mobile=" + mobile);
		assertEquals("0000", post(type, userInfo(mobile, password, server.lastCode(mobile))));
	}

	private static String userInfo(String mobile, String password, String code) throws Exception {
		// org.json's put with a null value removes the key, so a null code leaves verifyCode out
		// of the JSON.
		String info = new JSONObject().put("mobile", mobile).put("password", password).put("verifyCode", code).toString();
		// Encoded the way the app sends it: JSON, then UTF-8 bytes, then single-line Base64, then
		// RC4 with the app's key, written as lowercase hex.
		return "userInfo=" + RC4Utils.encry_RC4_string(Base64.encode(info.getBytes("UTF-8")), "lthjwlyxgs");
	}

	/** Returns the server's responseCode. */
	private static String post(String type, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.NET_URL_USER).openConnection();
		c.setDoOutput(true);
		// The form is not URL-encoded; the values used here are digits, type names and hex, which
		// need no encoding.
		c.getOutputStream().write(("type=" + type + "&" + form).getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("responseCode");
	}

	/** The error view shakes in with the message (the shake runs its course within one idle). */
	private static void shakes(final Activity a, final int id, final String message) throws Exception {
		waitFor(() -> message.equals(((TextView) a.findViewById(id)).getText().toString()));
		// A non-empty animation list on the error view is taken as the shake.
		assertFalse(shadowOf((View) a.findViewById(id)).getAnimations().isEmpty());
	}

	private static void click(Activity a, int id) {
		shown(a, id).performClick();
		// Idling after the click runs whatever the click posted, such as fragment changes.
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) shown(a, id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) shown(a, id)).getText().toString();
	}

	/** The shown view with that id: on the screen (hidden fragments keep theirs), else in a popup. */
	private static View shown(Activity a, int id) {
		View v = find(a.getWindow().getDecorView(), id);
		// Popup windows are not under the activity's decor view, so the window manager's views are
		// searched next, newest first, until a match turns up.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		for (int i = windows.size() - 1; v == null && i >= 0; i--) {
			v = find(windows.get(i), id);
		}
		return v;
	}

	private static View find(View v, int id) {
		// A view that is not shown hides its whole subtree, so a fragment kept in the hierarchy
		// but hidden never matches.
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The lit guide dot: 0, 1 or 2. */
	private static int dot(Activity first) {
		int[] ids = { R.id.layout_guide_page1, R.id.layout_guide_page2, R.id.layout_guide_page3 };
		int lit = -1;
		for (int i = 0; i < 3; i++) {
			ImageView dot = (ImageView) first.findViewById(ids[i]);
			// Each dot's drawable resource shows whether it is the selected one. The assertion
			// rejects two lit dots, and the result stays -1 when none is lit.
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.guide_page_select) {
				assertEquals(-1, lit);
				lit = i;
			}
		}
		return lit;
	}
}
