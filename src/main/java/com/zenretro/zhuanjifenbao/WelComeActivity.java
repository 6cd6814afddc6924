/*
 * First-run guide that shows four swipeable intro pages with a dot indicator. When created, it
 * also asks the launcher to add a shortcut and stores "isstart" as "1" through ConfigsHelper.
 * MyOnPageChangeListener highlights the dot of the selected page. Tapping the fourth page opens
 * MainActivity and finishes this activity, so Back does not return to the guide.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.dbhelper.ConfigsHelper;
import com.zenretro.zhuanjifenbao.helper.MyPagerAdapter;

import java.util.ArrayList;

public class WelComeActivity extends Activity {
    private ViewPager mViewPager;
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is set; it removes the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_gallery_main);		
		addShortcut();
		// Marks the guide as run as soon as it opens, before the user pages through it.
		new ConfigsHelper(this).add("isstart","1");
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);

		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.welcome_gallery_one, null);
		View view2 = mLi.inflate(R.layout.welcome_gallery_two, null);
		View view3 = mLi.inflate(R.layout.welcome_gallery_three, null);
		View view4 = mLi.inflate(R.layout.welcome_gallery_four, null);

		// Tapping the last page is the only way forward inside the guide.
		view4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WelComeActivity.this,MainActivity.class);
				WelComeActivity.this.startActivity(intent);
				WelComeActivity.this.finish();
			}
		});
		
		// List order is page order, matching dot indices 0 to 3 in MyOnPageChangeListener.
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(views);
		mViewPager.setAdapter(mPagerAdapter);
	}
	
	private void addShortcut() {
		    // Broadcast to launchers that handle the install-shortcut action; the shortcut starts
		    // StartActivity rather than this guide, and it is requested on every creation of this
		    // activity.
		    Intent shortcut = new Intent(
		        "com.android.launcher.action.INSTALL_SHORTCUT");
		    //快捷方式名称
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		    // Asks the launcher not to add a second copy if the shortcut already exists.
		    shortcut.putExtra("duplicate", false);  
		    Intent intent1=new Intent(getApplicationContext(),StartActivity.class);
		    
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent1);
		    //快捷方式的图标
		    Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,
		        R.drawable.ic_launcher);
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		    sendBroadcast(shortcut);
	}
		
	/**
	 * Each case sets page_now on the dot for the selected index and page on the other three;
	 * indices outside 0 to 3 change nothing, and the first page's dot keeps its layout drawable
	 * until a selection occurs.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int page) {
			switch (page) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			case 1:
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			case 2:
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			case 3:
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	/**
	 * Baidu statistics pairs this call with StatService.onPause to time the visit.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
