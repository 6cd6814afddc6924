/*
 * Shows the user's reward records as a paged list. onCreate sizes three header columns, fetches
 * page 1 on a background thread, then parses each returned JSON string into a map and appends it
 * to renwulist on the UI thread. renwuadapter draws each map as date, reward and description
 * columns of equal width. On the last row of a list with at least 10 entries it shows a control
 * that fetches the next page the same way. renwulist and renwu_curpage are shared by these paths
 * and are changed only on the UI thread, while getrenwuData runs on worker threads.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class RenwuActivity extends Activity {

	/**
	 * One map per record returned by the server; a string that fails to parse is still added as an
	 * empty map, so the count matches the number of strings received.
	 */
	private ArrayList<HashMap<String, Object>> renwulist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Last page requested, starting at 1; the show-more handler raises it before fetching and
	 * lowers it again when that page is empty.
	 */
	private int renwu_curpage = 1;
	private int mw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renwu);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Each column gets a third of the screen width less 20 pixels, using integer division: a
		// 1080-pixel display gives (1080 - 20) / 3 = 353. Rows reuse mw so their columns line up
		// with this header.
		mw = (display.getWidth() - 20) / 3;
		findViewById(R.id.num1).getLayoutParams().width = mw;
		findViewById(R.id.num2).getLayoutParams().width = mw;
		findViewById(R.id.num3).getLayoutParams().width = mw;

		findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RenwuActivity.this.finish();
			}
		});
		// 查询数据
		new Thread() {
			public void run() {
				// Null when the request throws, which the loop below treats as zero records.
				final String renwudata[] = getrenwuData(renwu_curpage);
				runOnUiThread(new Runnable() {
					public void run() {
						int length = renwudata != null ? renwudata.length : 0;
						for (int i = 0; i < length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							try {
								// On JSONException the empty map created above is kept and added.
								map = DataHeplers.jsonObjectToMap(new JSONObject(renwudata[i]));
							} catch (JSONException e) {
							}
							renwulist.add(map);
						}
						// Needed after the appends so the ListView re-queries getCount and draws
						// the new rows.
						renwuadapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
		// The worker thread's results are posted through runOnUiThread to the main thread, which
		// is busy running onCreate, so the adapter is already attached when the rows are added.
		ListView renwu = (ListView) findViewById(R.id.renwu);
		renwu.setAdapter(renwuadapter);
		renwu.setFadingEdgeLength(0);
		renwu.setSelector(R.color.bg_color_grey_light);
		renwu.setDivider(null);
	}

	@SuppressLint("SimpleDateFormat")
	private BaseAdapter renwuadapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return renwulist.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup viewgroup) {
			if (view == null)
				view = LayoutInflater.from(RenwuActivity.this).inflate(
						R.layout.activity_renwu_item, null);
			if (renwulist.get(pos) != null) {
				view.findViewById(R.id.date).getLayoutParams().width = mw;
				view.findViewById(R.id.jifenbao).getLayoutParams().width = mw;
				view.findViewById(R.id.desc).getLayoutParams().width = mw;
				// time_stamp holds seconds; multiplying by 1000L converts to milliseconds in long
				// arithmetic, e.g. 1400000000 becomes 1400000000000.
				Date date = new Date(Integer.parseInt(renwulist.get(pos)
						.get("time_stamp").toString()) * 1000L);
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				String datetime = sdf.format(date);
				((TextView) view.findViewById(R.id.date)).setText(datetime);
				String adname = renwulist.get(pos).get("ad_name").toString();
				// Drops everything from the first "(" onward, e.g. "Task(extra)" shows as "Task";
				// a name without "(" is unchanged.
				if (adname.indexOf("(") > -1) {
					adname = adname.substring(0, adname.indexOf("("));
				}
				((TextView) view.findViewById(R.id.desc)).setText(adname);
				((TextView) view.findViewById(R.id.jifenbao))
						.setText("+"
								+ renwulist.get(pos).get("currency").toString());
				// The control is reset on every call because row views are recycled.
				view.findViewById(R.id.showmore).setVisibility(View.GONE);
				// With exactly 10 records only the row at index 9 shows the control; with 9
				// records no row does.
				if (pos == renwulist.size() - 1 && renwulist.size() >= 10) {
					view.findViewById(R.id.showmore).setVisibility(View.VISIBLE);
				}
				view.findViewById(R.id.showmore).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(final View v) {
								// The page number advances before the fetch and goes back when
								// that page comes back empty or fails.
								final int page = ++renwu_curpage;
								new Thread() {
									public void run() {
										final String[] renwudata1 = getrenwuData(page);
										runOnUiThread(new Runnable() {
											public void run() {
												// An empty or failed page sets the end-of-list text
												// and restores the page counter, so the next tap
												// asks for the same page again.
												if(null==renwudata1||renwudata1.length==0){
													((TextView) v.findViewById(R.id.showmoretext)).setText("已经到底了");
													renwu_curpage--;
												}
												int length1 = renwudata1 != null ? renwudata1.length : 0;
												for (int i = 0; i < length1; i++) {
													HashMap<String, Object> map = new HashMap<String, Object>();
													try {
														map = DataHeplers
																.jsonObjectToMap(new JSONObject(
																		renwudata1[i]));
													} catch (JSONException e) {
													}
													renwulist.add(map);
												}
												renwuadapter.notifyDataSetChanged();
											}
										});
									}
								}.start();
							}
						});
			}
			return view;
		}
	};

	/**
	 * Sends act, op, the cached uid and the page number through the helper's doGet and returns its
	 * response strings. Any exception, including a missing uid in the user cache, is swallowed and
	 * null is returned.
	 */
	public String[] getrenwuData(int page) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("act", "user");
			params.put("op", "renwu");
			params.put("uid", DataHeplers.getUserCache(this).get("uid")
					.toString());
			params.put("page", String.valueOf(page));
			return HttpURLConnection.doGet(DataHeplers.API_URL,
					params);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the statistics library can track when this
		// screen is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
