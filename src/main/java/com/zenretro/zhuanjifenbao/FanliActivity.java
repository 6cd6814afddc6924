/*
 * Entry screen for rebate shopping: each of four tapped areas opens another screen. The title
 * opens the search screen, one area opens phone top-up, and two open the web view activity with a
 * fixed "click_url" extra.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;

public class FanliActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanli);

		findViewById(R.id.llTitle).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(FanliActivity.this, FanliSearchActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.shoujichongzhi).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(FanliActivity.this, FanliShoujichongzhiActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.tiantiantejia).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(FanliActivity.this, TaobaoWebviewActivity.class);
				intent.putExtra("click_url", "http://ai.m.taobao.com/bu.html?id=1&pid=YOUR_TAOBAO_PID");
				startActivity(intent);
			}
		});

		findViewById(R.id.taobao).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(FanliActivity.this, TaobaoWebviewActivity.class);
				intent.putExtra("click_url", "http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID");
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume()
	{

		super.onResume();
		// Reports this screen's visible period to the analytics library, paired with onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{

		super.onPause();
		StatService.onPause(this);
	}
}
