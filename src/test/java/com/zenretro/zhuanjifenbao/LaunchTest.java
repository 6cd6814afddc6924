/*
 * Follows a first launch from the start screen through the welcome pager to the main screen, then
 * launches again in the same test to check that the stored flag now skips the welcome pages. Along
 * the way it checks the home-screen shortcut broadcast, the isstart config value and the page
 * indicator drawables.
 */
package com.zenretro.zhuanjifenbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretro.zhuanjifenbao.dbhelper.ConfigsHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@BeforeClass
	public static void startServer() {
		Api.server();
	}

	/**
	 * Answers the resource id the ImageView's drawable was created from, so indicator states
	 * compare as drawable ids.
	 */
	private static int drawableOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartGoesThroughWelcomePagesThenLaterStartsGoStraightToMain() {
		Activity start = Api.launch();
		assertEquals(StartActivity.class, start.getClass());
		start.findViewById(R.id.start_btn).performClick();
		Activity welcome = Api.next(start);
		assertEquals(WelComeActivity.class, welcome.getClass());

		// The shortcut request is the first broadcast the app has sent, hence index 0.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("赚集分宝", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// This stored value is what sends the later launch straight to MainActivity.
		assertEquals("1", new ConfigsHelper(welcome).getConfig("isstart"));

		ViewPager pager = (ViewPager) welcome.findViewById(R.id.whatsnew_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// After a page is selected, only that page's dot uses page_now and the previously current
		// one reverts to page.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.page_now, drawableOf(welcome, R.id.page2));
		assertEquals(R.drawable.page, drawableOf(welcome, R.id.page0));
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.page_now, drawableOf(welcome, R.id.page3));
		assertEquals(R.drawable.page, drawableOf(welcome, R.id.page2));

		// The last laid-out child that has a click listener is taken as the final page's button.
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners())
				last = pager.getChildAt(i);
		}
		last.performClick();
		Activity main = Api.next(welcome);
		assertEquals(MainActivity.class, main.getClass());
		// With no cached user, the balance field shows the signed-out text.
		assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_jfb2)).getText().toString());

		// The flag stored by the first launch is still present, because both launches run in the
		// same test.
		Activity again = Api.launch();
		again.findViewById(R.id.start_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
