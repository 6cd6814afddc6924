/*
 * Lists the offer walls and hides the ones the server reports as unused. onCreate first calls
 * showJifenqiangList, which makes a blocking GET to API_URL with act=jifenqiangs and parses each
 * returned string as JSON. When a record's jfq_name matches a known wall and its is_use is "0",
 * that wall's row and separator line are set to GONE. It then wires every row to start
 * WallRectActivity with an act extra naming the wall. onDestroy refreshes the stored user cache
 * from getUserInfo for the cached uid.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WallActivity extends Activity {
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_wall);
		mContext=this;
		// Runs before any listener is set, so rows for disabled walls are already hidden when the
		// layout first appears.
		showJifenqiangList();
		
		findViewById(R.id.wall_yijifen).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The rows differ only in the act string passed, such as "wall_yijifen" or
				// "wall_dianle".
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_yijifen");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.wall_dianle).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_dianle");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.wall_youmi).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_youmi");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.wall_midi).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_midi");
				startActivity(intent);
			}
		});
		findViewById(R.id.wall_yingao).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_yingao");
				startActivity(intent);
			}
		});
		findViewById(R.id.wall_talrozo).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_talrozo");
				startActivity(intent);
			}
		});
		findViewById(R.id.wall_juzi).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_juzi");
				startActivity(intent);
			}
		});
		findViewById(R.id.wall_domob).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_domob");
				startActivity(intent);
			}
		});
		findViewById(R.id.wall_wanpu).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_wanpu");
				startActivity(intent);
			}
		});
		findViewById(R.id.wall_zhimeng).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WallRectActivity.class);
				intent.putExtra("act", "wall_zhimeng");
				startActivity(intent);
			}
		});
		
	}
	
	
	/*******
	 * 获取集分墙的数据
	 *******/
	public void showJifenqiangList(){
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("act", "jifenqiangs"); //获取集分墙的act
			// Each element of the returned array is one wall record in JSON text.
			String data[] = HttpURLConnection.doGet(DataHeplers.API_URL, paramMap); //请求集分墙的数据

			for (int i = 0; i < data.length; i++) {
				JSONObject obj = new JSONObject(data[i]);
				// Names are matched exactly. A record with is_use "1", or with a name not listed
				// below, leaves every row visible.
				if(obj.get("jfq_name").equals("易积分") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_yijifen).setVisibility(View.GONE);
					findViewById(R.id.line_yijifen).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("点乐") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_dianle).setVisibility(View.GONE);
					findViewById(R.id.line_dianle).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("赢告") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_yingao).setVisibility(View.GONE);
					findViewById(R.id.line_yingao).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("米迪") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_midi).setVisibility(View.GONE);
					findViewById(R.id.line_midi).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("有米") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_youmi).setVisibility(View.GONE);
					findViewById(R.id.line_youmi).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("椰果") && (obj.getString("is_use").equals("0"))){
					// The name 椰果 maps to the wall_talrozo and line_talrozo views.
					findViewById(R.id.wall_talrozo).setVisibility(View.GONE);
					findViewById(R.id.line_talrozo).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("桔子") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_juzi).setVisibility(View.GONE);
					findViewById(R.id.line_juzi).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("多盟") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_domob).setVisibility(View.GONE);
					findViewById(R.id.line_domob).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("万普") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_wanpu).setVisibility(View.GONE);
					findViewById(R.id.line_wanpu).setVisibility(View.GONE);
				}
				if(obj.get("jfq_name").equals("指盟") && (obj.getString("is_use").equals("0"))){
					findViewById(R.id.wall_zhimeng).setVisibility(View.GONE);
					findViewById(R.id.line_zhimeng).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {
		// Overwrites the cached user with a fresh getUserInfo result for the same uid before the
		// activity goes away. Later getUserCache reads then see the updated data, or null if the
		// lookup returned null.
		DataHeplers.setUserCache(DataHeplers.getUserInfo(DataHeplers.getUserCache(mContext).get("uid").toString()), mContext);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so StatService can measure how long this page is shown.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
