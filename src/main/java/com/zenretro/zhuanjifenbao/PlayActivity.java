/*
 * Binds a payment account to the user. A name and the account typed twice are read, and the two
 * account entries must match. A worker thread then sends the name and account to the API. On code
 * "1" it fetches the user info again and stores it in the user cache. A toast shows the outcome,
 * and on success the activity returns RESULT_OK and finishes.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class PlayActivity extends Activity {
	/**
	 * A single reused Toast.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_qr).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				EditText tname = (EditText) findViewById(R.id.name_txt);
				EditText tplay = (EditText) findViewById(R.id.play_txt);
				EditText tconfirmplay = (EditText) findViewById(R.id.play2_txt);
				
				// Read on the UI thread and captured as finals for the worker thread.
				final String name = tname.getText().toString().trim();
				final String play = tplay.getText().toString().trim();
				final String confirmplay = tconfirmplay.getText().toString().trim();
				
				new Thread() {
					public void run() {
						String msg= "";
						// A mismatch sets the message and skips the request entirely.
						if(!confirmplay.equals(play)){
							msg = "两次输入的支付宝不一样";
						}
						HashMap<String, Object> user = null;
						if(msg.equals("")){
							// If saveplay returns null, msg stays empty and the toast shows empty
							// text.
							HashMap<String, Object> map = saveplay(play,name);
							if(map != null){
								if(map.get("code").equals("1")){
									// Fetches the user info again after success so the cache holds
									// the new binding.
									user = DataHeplers.getUserInfo(DataHeplers.getUserCache(PlayActivity.this).get("uid").toString());
									msg = "绑定成功";
								}else{
									msg = map.get("msg").toString();
								}
							}
						}
						final String text = msg;
						final HashMap<String, Object> map = user;
						runOnUiThread(new Runnable() {
							public void run() {
								// Runs for every outcome; map is null unless the binding
								// succeeded.
								DataHeplers.setUserCache(map,PlayActivity.this);
								if(toast == null){
									toast = Toast.makeText(getApplicationContext(),text,Toast.LENGTH_LONG);
									// Centered, then offset by 92 dp converted to pixels.
									toast.setGravity(Gravity.CENTER, 0, DataHeplers.dipToPx(PlayActivity.this, 92));  
								}else{
									toast.setText(text);
								}
								toast.show();
								// Success is recognised by the message text.
								if(text.equals("绑定成功")){
									Intent intent = new Intent();
									PlayActivity.this.setResult(RESULT_OK, intent);
									finish();
								}
							}
						});
					}
				}.start();
			}
		});
	}
	
	/**
	 * URL-encodes both values with the single-argument URLEncoder.encode and sends act=alipay with
	 * the cached uid. Returns the reply as a map, or null when the reply is null or any step
	 * throws.
	 */
	private HashMap<String, Object> saveplay(String alipay,String alipay_name){
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("act", "alipay");
			param.put("alipay", URLEncoder.encode(alipay) );
			param.put("alipay_name", URLEncoder.encode(alipay_name) );
			param.put("uid", DataHeplers.getUserCache(this).get("uid") );
			JSONObject data =  HttpURLConnection.doGetSingle(DataHeplers.API_URL, param);
			if(data != null){
				return DataHeplers.jsonObjectToMap(data);
			}
		} catch (Exception e) {
		}
		return null;
	}
	/** 
	 * 页面打开
	 */
	public void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	}
	/** 
	 * 页面关闭
	 */
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
