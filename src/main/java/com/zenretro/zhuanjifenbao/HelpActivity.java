/*
 * Shows the help screen. The back control closes the screen, and the chat button hands a chat URI
 * to whichever app handles ACTION_VIEW for it. Resume and pause are both reported to StatService.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;

/**
 * 帮助页
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.qq_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
				// The URI is opened through the system, so the chat itself happens in whichever
				// installed app claims the mqqwpa scheme.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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
