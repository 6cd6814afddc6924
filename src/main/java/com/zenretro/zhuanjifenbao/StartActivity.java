/*
 * Start screen that waits for a tap, then routes to the welcome pages when the stored isstart
 * config is empty and to the main screen otherwise. It finishes itself so Back does not return
 * here.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.dbhelper.ConfigsHelper;

/**
 * 启动页：第一次启动进入欢迎页，以后直接进入主界面
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_start);
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Only an empty string counts as a first launch, and the equals call expects
				// getConfig to return a non-null string; any other value goes straight to
				// MainActivity.
				if (new ConfigsHelper(StartActivity.this).getConfig("isstart").equals("")) {
					intent = new Intent(StartActivity.this, WelComeActivity.class);
				} else {
					intent = new Intent(StartActivity.this, MainActivity.class);
				}
				startActivity(intent);
				finish();
			}
		});
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
