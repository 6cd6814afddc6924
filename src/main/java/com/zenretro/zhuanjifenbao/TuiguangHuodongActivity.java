/*
 * Shows a list of promotion events fetched from the app's API, with tab buttons that switch to
 * sibling promotion screens. onCreate starts a background thread that calls getData, which does a
 * blocking GET with act=huodongs, the cached uid and a page number and turns each returned JSON
 * string into a map. The thread hands that list to the main thread, which replaces the list field
 * and tells the adapter to redraw. The adapter builds each row from fixed map keys, turning
 * start_time and end_time from Unix seconds into yyyy-MM-dd text, and wires buttons to share or
 * open the event URL.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;
import com.zenretro.zhuanjifenbao.helper.ViewCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiguangHuodongActivity extends Activity {
	
	private Context mContext;
	/**
	 * Starts empty, so the list shows no rows until the fetch finishes; it is replaced as a whole
	 * on the main thread, never changed in place.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ListView listView;
	/**
	 * Sent to the server as the "page" parameter.
	 */
	private int curpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuiguang_huodong);
		// Used by the adapter to inflate rows and build intents.
		mContext = TuiguangHuodongActivity.this;
		// Loads page 1 on a background thread and shows it on the main thread when it arrives.
		// curpage is never changed here, so only that page is ever shown.
		new Thread() {
			public void run() {
				// getData blocks on the network, so it runs here; the result goes back through
				// runOnUiThread because views may only be touched on the main thread.
				final ArrayList<HashMap<String, Object>> templist = getData(curpage);
				runOnUiThread(new Runnable() {
					public void run() {
						list = templist;
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
		// Setting the adapter after starting the thread still works: the posted runnable waits in
		// the main thread's queue until onCreate has returned.
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setFadingEdgeLength(0);
		listView.setSelector(R.color.bg_color_grey_light);
		
		// Each tab opens its screen with no animation and finishes this one, so Back does not
		// return here.
		findViewById(R.id.dianpu).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TuiguangHuodongActivity.this, TuiguangDianpuActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		findViewById(R.id.danping).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TuiguangHuodongActivity.this, TuiguangDanpingActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		findViewById(R.id.pindao).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TuiguangHuodongActivity.this, TuiguangPindaoActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}
	
	/**
	 * getItem and getItemId are placeholders; rows read list directly by position.
	 */
	private BaseAdapter adapter = new BaseAdapter(){
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return 0;
		}
		public int getCount() {
			return list.size();
		}
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
			// A row view is inflated only when there is none to recycle, and its ViewCache rides
			// in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(	R.layout.activity_tuiguang_huodong_item, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			if (list.get(position) != null) {
				// Both lines are reset to GONE first because a recycled view may still show them;
				// with a single item both show.
				convertView.findViewById(R.id.first_line).setVisibility(View.GONE);
				if (position == 0) {
					convertView.findViewById(R.id.first_line).setVisibility(View.VISIBLE);
				}
				convertView.findViewById(R.id.end_line).setVisibility(View.GONE);
				if (position == list.size() - 1) {
					convertView.findViewById(R.id.end_line).setVisibility(View.VISIBLE);
				}
				((TextView) convertView.findViewById(R.id.ddtitile)).setText(list.get(position).get("huodong_name").toString());
				((TextView) convertView.findViewById(R.id.dddesc)).setText(list.get(position).get("remark").toString());
				((TextView) convertView.findViewById(R.id.ddyjbl)).setText("佣金比率："+list.get(position).get("bili") + "%");
				((TextView) convertView.findViewById(R.id.dj)).setText("发起方等级："+list.get(position).get("tb_level"));
				
				((TextView) convertView.findViewById(R.id.zt)).setText("活动状态："+list.get(position).get("status"));
				((TextView) convertView.findViewById(R.id.lm)).setText("行业类目："+list.get(position).get("category"));
				// start_time must be an integer string of seconds; multiplying by 1000L makes the
				// product a long, so "86400" becomes 86,400,000 ms without int overflow. A
				// non-integer throws NumberFormatException from getView.
				Date datatime1 = new Date(Integer.parseInt(list.get(position).get("start_time").toString())*1000L);
        		// Formats in the device's default time zone, so the shown day can differ between
        		// zones.
        		@SuppressLint("SimpleDateFormat") SimpleDateFormat format1  = new SimpleDateFormat("yyyy-MM-dd");  
        		String date1 = format1.format(datatime1);
        		Date datatime2 = new Date(Integer.parseInt(list.get(position).get("end_time").toString())*1000L);
        		@SuppressLint("SimpleDateFormat") SimpleDateFormat format2  = new SimpleDateFormat("yyyy-MM-dd");  
        		String date2 = format2.format(datatime2);
				((TextView) convertView.findViewById(R.id.sj)).setText("活动时间：起："+date1+" 止："+date2);
				
				((TextView) convertView.findViewById(R.id.djl)).setText("活动点击率："+list.get(position).get("dianji") + "%");
				((TextView) convertView.findViewById(R.id.tgsl)).setText("30天推广笔数："+list.get(position).get("day_30"));
				
				
				// Final copy so the listener below can refer to this row view.
				final View tconvertView = convertView;
				// A recycled row starts collapsed, as the new listener's flag says.
				tconvertView.findViewById(R.id.dd1tz).setVisibility(View.GONE);
				tconvertView.findViewById(R.id.dd1_line).setVisibility(View.GONE);
				// A new listener replaces the old one on each bind, so the open flag does not
				// carry over from the row this view showed before.
				tconvertView.findViewById(R.id.showmore).setOnClickListener(new OnClickListener() {
					private boolean isopen = false; //是否展开
					@Override
					public void onClick(View v) {
						if (!isopen) {
							isopen = true;
							tconvertView.findViewById(R.id.dd1tz).setVisibility(View.VISIBLE);
							tconvertView.findViewById(R.id.dd1_line).setVisibility(View.VISIBLE);
						} else {
							isopen = false;
							tconvertView.findViewById(R.id.dd1tz).setVisibility(View.GONE);
							tconvertView.findViewById(R.id.dd1_line).setVisibility(View.GONE);
						}
					}
				});
				
				// Read at bind time and captured, so a recycled view's buttons always act on the
				// row it currently shows.
				final String own_url = list.get(position).get("own_url").toString();
				final String title = list.get(position).get("huodong_name").toString();
				convertView.findViewById(R.id.ljtg).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(mContext, TuiguangShareActivity.class);
						// Event links pass url_type 3; the channel screen passes 4.
						intent.putExtra("url_type", 3);
						intent.putExtra("title", title);
						intent.putExtra("url", own_url);
						startActivity(intent);
					}
				});
				
				convertView.findViewById(R.id.ddtitile).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Tapping the title opens the same URL in the in-app web view instead of
						// the share screen.
						Intent intent = new Intent(mContext, TaobaoWebviewActivity.class);
						intent.putExtra("act", "tbDetail");
						intent.putExtra("click_url", own_url);
						intent.putExtra("url_type", 3);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	};
	
	/**
	 * Never returns null. Any failure, including a missing uid or a network error, gives an empty
	 * or partial list. An element that fails JSON parsing is left out; the rest keep server order.
	 * Blocks until the request completes.
	 */
	public ArrayList<HashMap<String, Object>> getData(int curpage) {
		ArrayList<HashMap<String, Object>> templist = new ArrayList<HashMap<String, Object>>();
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("act", "huodongs");
			paramMap.put("uid", DataHeplers.getUserCache(this).get("uid").toString());
			paramMap.put("page", String.valueOf(curpage));
			// Each array element is parsed as one JSON object; a null result gives the empty list.
			String[] data = HttpURLConnection.doGet(DataHeplers.API_URL, paramMap);
			if (data != null) {
				for (int i = 0; i < data.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					try {
						JSONObject dataJsonObj = new JSONObject(data[i]);
						// The fresh map above is discarded and replaced by the converted one.
						map = DataHeplers.jsonObjectToMap(dataJsonObj);
						templist.add(map);
					} catch (JSONException e) {
					}
				}
				return templist;
			}
		} catch (Exception e) {
		}
		return templist;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the Baidu statistics service can record this page's
		// visible time.
		StatService.onResume(this);
	}
 
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
