/*
 * Lists the users whom the current user has invited. A background thread fetches page 1 of the
 * op=yaoqing API, and on the UI thread each returned JSON string is turned into a map and appended
 * to yaoqinglist. The anonymous BaseAdapter reads yaoqinglist directly. Each row shows add_time as
 * a date and iusername, with both columns sized to mw.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YaoqingActivity extends Activity {
	/**
	 * Changed only on the UI thread through runOnUiThread, so the adapter never sees a half-filled
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> yaoqinglist=new ArrayList<HashMap<String, Object>>();
	/**
	 * Column width: half the screen width after 20 px of margin, e.g. a 720 px screen gives
	 * (720-20)/2 = 350.
	 */
	private int mw=0;
	/**
	 * Stays 1; no later page is requested.
	 */
	private int yaoqing_curpage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoqing);
		WindowManager winManager= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mw=(winManager.getDefaultDisplay().getWidth()-20)/2;
		findViewById(R.id.num1).getLayoutParams().width = mw;
		findViewById(R.id.num2).getLayoutParams().width = mw;
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				YaoqingActivity.this.finish();
			}
		});
		
		// The request runs off the UI thread; the posted runnable runs after onCreate returns, by
		// which time the adapter is attached to the ListView.
		new Thread() {
			public void run() {
				final String[] data=getyaoqingData(yaoqing_curpage);
				runOnUiThread(new Runnable() {
					public void run() {
						for(int i=0;i<(data!=null?data.length:0);i++){
							HashMap<String, Object> map=new HashMap<String, Object>();
							try{
								// If parsing fails, the empty map created above is added instead,
								// so positions still follow the order of data.
								map=DataHeplers.jsonObjectToMap(new JSONObject(data[i]));
							}catch (JSONException e) {

							}
							yaoqinglist.add(map);
						}
						yaoqingadapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
        ListView yaoqingListView = (ListView) findViewById(R.id.yaoqing);  
        yaoqingListView.setAdapter(yaoqingadapter);
        yaoqingListView.setFadingEdgeLength(0);
        yaoqingListView.setSelector(R.color.bg_color_grey_light);
        yaoqingListView.setDivider(null);
	}
	
	/**
	 * Built as a field initializer, so it exists before onCreate starts the thread that notifies
	 * it.
	 */
	@SuppressLint("SimpleDateFormat")
	private BaseAdapter yaoqingadapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView=LayoutInflater.from(YaoqingActivity.this).inflate(R.layout.activity_yaoqing_item, null);
			}
			if(!(yaoqinglist.get(position)==null)){
				convertView.findViewById(R.id.date).getLayoutParams().width = mw;
				convertView.findViewById(R.id.desc).getLayoutParams().width = mw;
				// add_time is in seconds; multiplying by 1000L makes the product a long, so
				// 1400000000 becomes 1400000000000 ms without int overflow.
				Date datatime = new Date(Integer.parseInt(yaoqinglist.get(position).get("add_time").toString())*1000L);
				// Formatted in the default locale and time zone.
				String date = new SimpleDateFormat("MM-dd HH:mm").format(datatime);
				((TextView) convertView.findViewById(R.id.date)).setText(date);
				((TextView) convertView.findViewById(R.id.desc)).setText(yaoqinglist.get(position).get("iusername").toString());
				convertView.findViewById(R.id.showmore).setVisibility(View.GONE);
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int arg0) {
			// Rows carry no id or item object; data is read only through getView.
			return 0;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public int getCount() {
			return yaoqinglist.size();
		}
	};
	
	/**
	 * Returns the array from doGet for one page, each element parsed later as a JSON object, or
	 * null on any exception; the caller treats null as zero rows.
	 */
	public String[] getyaoqingData(int curpage) {
		String[] ss=null;
		try{
		Map<String,Object> paramMap=new HashMap<String, Object>();
		paramMap.put("act","user");
		paramMap.put("op","yaoqing");
	 	paramMap.put("uid",DataHeplers.getUserCache(this).get("uid").toString());
	 	paramMap.put("page",String.valueOf(curpage));
	 	ss=HttpURLConnection.doGet(DataHeplers.API_URL, paramMap);
	 	
		}catch(Exception e){
			
		}
	 	return ss;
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
