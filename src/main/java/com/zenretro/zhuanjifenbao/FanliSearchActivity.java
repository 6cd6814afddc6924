/*
 * Searches by keyword and opens the web view activity with the link the API returns. An empty
 * keyword shows a warning toast. If the user cache is empty, nothing is sent. Otherwise a GET with
 * act=s8, the URL-encoded keyword and the cached uid is sent. The web view opens only when the
 * response has a non-empty "url".
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class FanliSearchActivity extends Activity
{

	/**
	 * One toast is kept and its text reset, so repeated taps on an empty search show a single
	 * toast instead of queueing many.
	 */
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanli_search);

		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				EditText search_key = (EditText) findViewById(R.id.search_key);
				String keyword = search_key.getText().toString().trim();
				if (keyword.equals(""))
				{
					if (toast == null)
					{
						toast = Toast.makeText(getApplicationContext(), "搜索关键字不能为空", Toast.LENGTH_LONG);
					}
					else
					{
						toast.setText("搜索关键字不能为空");
					}

					toast.show();
				}
				else
				{
					// An empty user cache means there is no uid to send, so the tap does nothing.
					if (DataHeplers.getUserCache(FanliSearchActivity.this).size() > 0)
					{
						HashMap<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("act", "s8");
						paramMap.put("q", URLEncoder.encode(keyword));
						paramMap.put("uid", DataHeplers.getUserCache(FanliSearchActivity.this).get("uid"));
						try
						{
							JSONObject result = HttpURLConnection.doGetSingle(DataHeplers.API_URL, paramMap);
							// Errors from the request or the JSON end in the catch below, and the
							// screen stays as it is.
							if (result.has("url") && !result.getString("url").equals(""))
							{
								Intent intent = new Intent(FanliSearchActivity.this, TaobaoWebviewActivity.class);
								intent.putExtra("click_url", result.getString("url"));
								startActivity(intent);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume()
	{

		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{

		super.onPause();
		StatService.onPause(this);
	}

}
