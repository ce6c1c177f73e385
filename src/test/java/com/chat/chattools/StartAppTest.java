/*
 * Checks the app's first start: SplashActivity leads straight to FirstOpenActivity, whose guide
 * pager has exactly three pages. Then the main looper is drained and the window's text is printed
 * so a person running the test can see the screen.
 */
package com.chat.chattools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.chat.chattools.activity.FirstOpenActivity;
import com.chat.chattools.activity.SplashActivity;

import org.junit.Test;

/** The app's start: a fresh install opens the guide pager. The README's start command runs this alone. */
public class StartAppTest extends AppTest {

	@Test
	public void freshInstallOpensTheGuidePager() throws Exception {
		Activity splash = launch(SplashActivity.class, new Intent());
		Activity first = next(splash);
		assertEquals(FirstOpenActivity.class, first.getClass());
		ViewPager pager = (ViewPager) first.findViewById(R.id.layout_guide_viewpager);
		assertNotNull(pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Runs pending main-looper tasks so the printed text shows the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("---- screen ----\n" + texts(first.getWindow().getDecorView()) + "----------------");
	}
}
