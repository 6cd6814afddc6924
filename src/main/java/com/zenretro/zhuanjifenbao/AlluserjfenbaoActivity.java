/*
 * Shows a paged list of point records fetched from DataHeplers.API_URL with act=index_jifenbao.
 * onCreate loads page 1 on a background thread and hands the JSON strings to the UI thread. There
 * each string becomes a map in alluserjifenbaolist, and the adapter is notified. The adapter draws
 * rows from those maps. On the last row, once ten or more rows exist, it shows a "more" button
 * that fetches the next page the same way. Avatars come from ImageCache, and callbacks find their
 * row by view tag.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;
import com.zenretro.zhuanjifenbao.helper.ImageCache;
import com.zenretro.zhuanjifenbao.helper.ViewCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlluserjfenbaoActivity extends Activity {

	/**
	 * Last page requested. The "more" button increments it before fetching and rolls it back when
	 * that page comes back empty.
	 */
	private int curpage = 1;
	private ListView alluserjifenbaoListView;
	private ArrayList<HashMap<String, Object>> alluserjifenbaolist =new ArrayList<HashMap<String, Object>>();
	private ImageCache imageCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alluserjifenbao);
		imageCache = new ImageCache(this);

		// Starts before the ListView is looked up below. The result comes back through
		// runOnUiThread from a background thread, so it is queued behind onCreate, and
		// alluserjifenbaoListView is set by the time it runs.
		new Thread() {
			public void run() {
				final String[] data = getalluserjifenbaoData(curpage);
				runOnUiThread(new Runnable() {
					public void run() {
						// A null result from a failed request counts as zero rows.
						for (int i = 0, l = data != null ? data.length : 0; i < l; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							try {
								JSONObject obj = new JSONObject(data[i]);
								// If parsing fails, the empty map is still added, so the row count
								// matches the data length.
								map = DataHeplers.jsonObjectToMap(obj);
							} catch (JSONException e) {

							}
							alluserjifenbaolist.add(map);
						}
						// Gives the list 70dp per row of the first page. If dipToPx returns 140
						// for 70, ten rows give 1400 pixels. Later pages do not change this
						// height.
						alluserjifenbaoListView.getLayoutParams().height = DataHeplers.dipToPx(AlluserjfenbaoActivity.this, 70) * (data != null ? data.length : 0);
						alluserjifenbaoadapter.notifyDataSetChanged();
					}
				});
			}
		}.start();

		alluserjifenbaoListView = (ListView) this.findViewById(R.id.alluserjifenbao);
		alluserjifenbaoListView.setAdapter(alluserjifenbaoadapter);
		alluserjifenbaoListView.setFadingEdgeLength(0);
		alluserjifenbaoListView.setSelector(R.color.white);
		alluserjifenbaoListView.setDivider(null);
	}

	
	/**
	 * Reads rows straight from alluserjifenbaolist, so that list must change only on the UI
	 * thread, followed by notifyDataSetChanged.
	 */
	private BaseAdapter alluserjifenbaoadapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return alluserjifenbaolist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
        @Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewCache viewCache;
			if (convertView == null) {
				convertView = LayoutInflater.from(AlluserjfenbaoActivity.this).inflate(R.layout.activity_alluserjifenbao_item, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				// A recycled row keeps its ViewCache in the tag, so no second inflate is needed.
				viewCache = (ViewCache) convertView.getTag();
			}
			if (alluserjifenbaolist.get(position) != null) {

				((TextView) convertView.findViewById(R.id.tv_yh)).setText(alluserjifenbaolist.get(position).get("username").toString());
				// Type "1" shows the gain label; any other value shows the withdrawal label.
				if(alluserjifenbaolist.get(position).get("type").toString().equals("1"))
				{
					((TextView) convertView.findViewById(R.id.tv_yh1)).setText("获得");
				}
				else
				{
					((TextView) convertView.findViewById(R.id.tv_yh1)).setText("提现");
				}
				((TextView) convertView.findViewById(R.id.tv_yh2)).setText(alluserjifenbaolist.get(position).get("jifenbao").toString());
			
				((TextView) convertView.findViewById(R.id.tv_yh_desc)).setText(alluserjifenbaolist.get(position).get("note").toString());

                // add_time holds seconds since the epoch. Multiplying by the long 1000L gives
                // milliseconds without int overflow: 1400000000 becomes 1400000000000.
                Date datatime = new Date(Integer.parseInt(alluserjifenbaolist.get(position).get("add_time").toString())*1000L);
				String datatimes = new SimpleDateFormat("MM-dd HH:mm").format(datatime);
				((TextView) convertView.findViewById(R.id.tv_yh_right)).setText(datatimes);

				String url = alluserjifenbaolist.get(position).get("figureurl_qq").toString();
				// The tag ties an async avatar result to this row's uid. If the view is rebound to
				// another row, findViewWithTag no longer finds it and the bitmap is not shown.
				String tag = "alluserjifenbao_tag" + alluserjifenbaolist.get(position).get("uid");

				ImageView iv_yh = viewCache.getImageView(R.id.iv_yh);
				// Clears the recycled row's previous image before the lookup.
				iv_yh.setImageBitmap(null);
				iv_yh.setBackgroundResource(0);
				iv_yh.setTag(tag);
				Bitmap bitmap = imageCache.getBitmap(url, tag, new ImageCache.ImageCallback() {
					public void imageLoaded(String imageUrl, String tag, Bitmap bitmap) {
						ImageView imageView = (ImageView) alluserjifenbaoListView.findViewWithTag(tag);
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
				// A cached bitmap shows at once. Otherwise the loading background stays until the
				// callback sets the image.
				if (bitmap != null)
					iv_yh.setImageBitmap(bitmap);
				else
					iv_yh.setBackgroundResource(R.drawable.loading);

				convertView.findViewById(R.id.showmore).setVisibility(View.GONE);
				
				// The "more" button appears only on the final row and only once ten or more rows
				// exist, so a short first page never offers paging.
				if (position == alluserjifenbaolist.size() - 1 && alluserjifenbaolist.size() >= 10) {
					convertView.findViewById(R.id.showmore).setVisibility(View.VISIBLE);
				}

				convertView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// curpage is incremented on the UI thread before the fetch. page keeps
						// that number for the thread even if curpage changes later.
						final int page = ++curpage;
						new Thread() {
							public void run() {
								final String[] data = getalluserjifenbaoData(page);
								runOnUiThread(new Runnable() {
									public void run() {
										// An empty or failed page marks the button as the end and
										// undoes the increment, so a later tap asks for the same
										// page again.
										if (data == null || data.length == 0) {
											((TextView) view.findViewById(R.id.more)).setText("已经到底了");
											((TextView) view.findViewById(R.id.more)).setTextColor(getResources().getColor(R.color.grey));
											view.findViewById(R.id.more).setBackgroundResource(R.drawable.radius_border_bg_cc);
											curpage--;
										}
										for (int i = 0; data != null && i < data.length; i++) {
											HashMap<String, Object> map = new HashMap<String, Object>();
											try {
												JSONObject obj = new JSONObject(data[i]);
												map = DataHeplers.jsonObjectToMap(obj);
											} catch (JSONException e) {
											}
											alluserjifenbaolist.add(map);
										}
										alluserjifenbaoadapter.notifyDataSetChanged();
									}
								});
							}
						}.start();
					}
				});
			}
			return convertView;
		}
	};
	
	
	/**
	 * Returns whatever the project's helper HttpURLConnection.doGet gives for the page, or null if
	 * it throws.
	 */
	public String[] getalluserjifenbaoData(int curpage) {
		String[] data = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("act", "index_jifenbao");
			params.put("page", String.valueOf(curpage));
			data = HttpURLConnection.doGet(DataHeplers.API_URL, params);
		} catch (Exception e) {
		}
		return data;
	}
	
	public void onResume() {
		super.onResume();
		// Reports the screen to Baidu mobile statistics; onPause makes the matching call.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
