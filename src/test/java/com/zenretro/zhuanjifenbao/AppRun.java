/*
 * Drives one walk through the app as a JUnit test and prints each screen's visible text to
 * standard output, with no assertions of its own beyond what the Api helpers require.
 */
package com.zenretro.zhuanjifenbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: starts the stub server, launches the app through
 * the manifest's MAIN/LAUNCHER intent, taps through the start and welcome pages to the main screen
 * and prints what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		// Calling server() first sets api.base before launch builds any app activity.
		System.out.println("stub server: " + Api.server().baseUrl());
		Activity start = Api.launch();
		print(start);
		// Which screen follows the start button depends on stored state, hence the instanceof
		// check below.
		start.findViewById(R.id.start_btn).performClick();
		Activity screen = Api.next(start);
		print(screen);
		if (screen instanceof WelComeActivity) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.whatsnew_viewpager);
			// Starts at 1 because page 0 is already shown and printed; each page is set without
			// animation, and the looper is advanced a second so delayed posts run.
			for (int i = 1; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, false);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
				print(screen);
			}
			// Only laid-out pages are the pager's children; tapping any that has a click listener
			// is how the walk leaves the welcome pages.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).hasOnClickListeners())
					pager.getChildAt(i).performClick();
			}
			screen = Api.next(screen);
			// the main screen loads its feed on a background thread
			ListView feed = (ListView) screen.findViewById(R.id.alluserjifenbao);
			// Waits up to 500 × 20 ms, about 10 s, until the feed's adapter has rows; a missing
			// list skips the wait.
			for (int i = 0; i < 500 && feed != null && feed.getAdapter().getCount() == 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			print(screen);
		}
	}

	private static void print(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("== " + activity.getClass().getSimpleName() + " ==" + text);
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden view's whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			// Shows the page 1-based: current item 1 of 4 prints [page 2/4].
			text.append("\n  [page ").append(pager.getCurrentItem() + 1).append('/').append(pager.getAdapter().getCount()).append(']');
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Only the child whose left edge equals the pager's scroll offset is on screen, so
				// neighbouring pages the pager keeps alive are not printed.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX())
					collect(pager.getChildAt(i), text);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
		}
	}
}
