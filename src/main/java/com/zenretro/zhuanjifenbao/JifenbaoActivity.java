/*
 * Shows the user's jifenbao record list page by page; each row has a time, a signed amount and a
 * shortened note. onCreate starts a worker thread that fetches page 1, then appends the parsed
 * rows on the UI thread. The adapter draws jifenbaolist and puts a show-more control on the last
 * row, which loads the next page the same way. jifenbao_curpage is shared by both paths: it is
 * raised before each extra request and lowered again when a page comes back empty. All changes to
 * the list happen on the UI thread and are followed by notifyDataSetChanged.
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

public class JifenbaoActivity extends Activity {

	/**
	 * One map per JSON record, in the order received; a record that fails to parse is still added
	 * as an empty map.
	 */
	private ArrayList<HashMap<String,Object>> jifenbaolist = new ArrayList<HashMap<String,Object>>();
	/**
	 * Width of each of the three columns, shared by the header cells and every row.
	 */
	private int mw;
	/**
	 * Last page requested, starting at 1.
	 */
	private int jifenbao_curpage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifenbao);

		WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen width minus 20 px, split into three, e.g. 1080 gives 1060 / 3 = 353 px.
		mw =  ( winManager.getDefaultDisplay().getWidth() - 20 ) / 3;
		findViewById(R.id.num1).getLayoutParams().width = mw;
		findViewById(R.id.num2).getLayoutParams().width = mw;
		findViewById(R.id.num3).getLayoutParams().width = mw;
		
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new Thread() {
			public void run() {
				// The request runs on this worker thread; the list is only touched inside the
				// runnable posted below.
				final String[] data = getjifenbaoData(jifenbao_curpage);
				runOnUiThread(new Runnable() {
					public void run() {
						// A null result (request failed) adds no rows.
						for(int i=0;i<(data != null ? data.length : 0);i++){
							HashMap<String,Object> data_hash = new HashMap<String,Object>();
							try {
								data_hash = DataHeplers.jsonObjectToMap(new JSONObject( data[i] ) );
							} catch (JSONException e) {
							}
							jifenbaolist.add(data_hash);
						}
						jifenbaoadapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
		
		ListView jifenbaoListView = (ListView)findViewById(R.id.jifenbao);
		// The adapter is attached after the thread starts; the first page shows up through
		// notifyDataSetChanged.
		jifenbaoListView.setAdapter(jifenbaoadapter);
		//去除底部影子；
		jifenbaoListView.setFadingEdgeLength(0);
		jifenbaoListView.setSelector(R.color.bg_color_grey_light);
		//去除listview下划线
		jifenbaoListView.setDivider(null);
	}
	
	@SuppressLint("SimpleDateFormat")  
	private BaseAdapter jifenbaoadapter = new BaseAdapter() {
		
		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			if(convertView == null ){
				// Inflated only when no recycled view is given; reused views have every field
				// below set again.
				convertView = (LayoutInflater.from(JifenbaoActivity.this).inflate(R.layout.activity_jifenbao_item, null) );
			}
		
			if(jifenbaolist.get(position) != null){
				convertView.findViewById(R.id.date).getLayoutParams().width = mw;
				convertView.findViewById(R.id.jifenbao).getLayoutParams().width = mw;
				convertView.findViewById(R.id.desc).getLayoutParams().width = mw ;
				// add_time holds seconds; multiplying by 1000L gives long milliseconds without int
				// overflow, e.g. 1000 becomes 1,000,000 ms.
				Date datatime = new Date(Integer.parseInt( jifenbaolist.get(position).get("add_time").toString()  ) * 1000L);
				String date = new SimpleDateFormat("MM-dd HH:mm").format(datatime);
				((TextView) convertView.findViewById(R.id.date)).setText(date);
				
				String note = jifenbaolist.get(position).get("note").toString();
				// Cuts at the first "(", so "abc(x)" shows "abc"; a note without "(" is shown
				// whole.
				if(note.indexOf("(") > -1){
					note = note.substring(0,  note.indexOf("(") );
				}
				((TextView) convertView.findViewById(R.id.desc)).setText(note);
				
				// Type "1" is shown with a plus sign; any other type is shown with a minus sign.
				if( jifenbaolist.get(position).get("type").toString().equals("1") ){
					((TextView) convertView.findViewById(R.id.jifenbao)).setText( "+" + jifenbaolist.get(position).get("jifenbao").toString()   );
				}else{
					((TextView) convertView.findViewById(R.id.jifenbao)).setText( "-" + jifenbaolist.get(position).get("jifenbao").toString()   );
				}
				
				// Hidden first because a recycled view may still be showing the control from an
				// earlier last row.
				convertView.findViewById(R.id.showmore).setVisibility(View.GONE);
				// Only the last row, and only once there are at least 10 rows, so a first page of
				// fewer than 10 offers no more.
				if(position  == jifenbaolist.size() - 1 && jifenbaolist.size() >= 10 ){
					convertView.findViewById(R.id.showmore).setVisibility(View.VISIBLE);
				}
				
				//显示更多
				convertView.findViewById(R.id.showmore).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(final View v) {
						// The page number is claimed before the request, so two quick taps ask for
						// two successive pages.
						final int page = ++jifenbao_curpage;
						new Thread() {
							public void run() {
								final String[] data = getjifenbaoData(page);
								runOnUiThread(new Runnable() {
									public void run() {
										// On an empty or failed page the row shows the end text
										// and the counter is lowered, so a later tap asks for the
										// same page again.
										if(data == null || data.length == 0 ){
											((TextView) v.findViewById(R.id.showmoretext)).setText("已经到底了");
											jifenbao_curpage--;
										}
										for(int i=0;i<(data != null ? data.length : 0);i++){
											HashMap<String,Object> data_hash = new HashMap<String,Object>();
											try {
												data_hash = DataHeplers.jsonObjectToMap(new JSONObject( data[i] ) );
											} catch (JSONException e) {
											}
											jifenbaolist.add(data_hash);
										}
										jifenbaoadapter.notifyDataSetChanged();
									}
								});
							}
						}.start();
					}
				});
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int arg0) {
			// Item id and item are not used; rows are read straight from jifenbaolist by position.
			return 0;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public int getCount() {
			return jifenbaolist.size();
		}
	};

	
	/**
	 * Asks for one page with act=user, op=jifenbao, the cached uid and the page number. Returns
	 * the raw record strings from doGet, or null if any step throws.
	 */
	public String[] getjifenbaoData(int curpage){
		try {
			Map<String , Object> map = new HashMap<String,Object>();
			map.put("act", "user");
			map.put("op", "jifenbao");
			map.put("uid",	DataHeplers.getUserCache(JifenbaoActivity.this).get("uid").toString());
			map.put("page", String.valueOf(curpage));
			return HttpURLConnection.doGet(DataHeplers.API_URL, map);
		} catch (Exception e) {
			return null;
		}
	}
	
	/** 
	 * 页面打开
	 */
	public void onResume() {
	    // Reports resume and pause to StatService for this screen.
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
