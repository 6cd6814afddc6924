/*
 * Shows a list of promotion channels from the app's API, each with a picture, and tab buttons that
 * switch to sibling promotion screens. onCreate starts a background thread that calls getData, a
 * blocking GET with act=pindao, the cached uid and a page number, and the main thread then swaps
 * in the list and refreshes the adapter. The adapter binds each row's text and requests its
 * picture from ImageCache. It tags the ImageView so a late-arriving bitmap is applied only to the
 * view that still shows that row. Every row button opens either the share screen or the in-app web
 * view with url_type 4 and the picture URL.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;
import com.zenretro.zhuanjifenbao.helper.ImageCache;
import com.zenretro.zhuanjifenbao.helper.ImageCache.ImageCallback;
import com.zenretro.zhuanjifenbao.helper.ViewCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiguangPindaoActivity extends Activity {
	
	private Context mContext;
	/**
	 * Starts empty and is replaced as a whole on the main thread once the fetch completes.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ListView listView;
	/**
	 * Created in onCreate before any row can bind, since rows only appear after the fetch returns.
	 */
	private ImageCache imageCache;
	private int curpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuiguang_pindao);
		mContext = TuiguangPindaoActivity.this;
		imageCache = new ImageCache(this);
		// Fetches page 1 on a background thread and shows it on the main thread when it arrives.
		// curpage stays 1.
		new Thread() {
			public void run() {
				final ArrayList<HashMap<String, Object>> templist = getData(curpage);
				runOnUiThread(new Runnable() {
					public void run() {
						list = templist;
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
		// The adapter is attached before the posted list update runs, because that runnable waits
		// until onCreate returns.
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setFadingEdgeLength(0);
		listView.setSelector(R.color.bg_color_grey_light);
		
		// Each tab opens its screen with no animation and finishes this one, so Back does not
		// return here.
		findViewById(R.id.dianpu).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TuiguangPindaoActivity.this, TuiguangDianpuActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		findViewById(R.id.huodong).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TuiguangPindaoActivity.this, TuiguangHuodongActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		findViewById(R.id.danping).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TuiguangPindaoActivity.this, TuiguangDanpingActivity.class);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;					
			// Inflated only when there is no view to recycle; the ViewCache in the tag supplies
			// the ImageView.
			if (convertView == null) {						
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_tuiguang_pindao_item, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			if (list.get(position) != null) {
				// Reset before showing so a recycled view does not keep the top or bottom line of
				// another position.
				convertView.findViewById(R.id.first_line).setVisibility(View.GONE);
				if (position == 0) {
					convertView.findViewById(R.id.first_line).setVisibility(View.VISIBLE);
				}
				convertView.findViewById(R.id.end_line).setVisibility(View.GONE);
				if (position == list.size() - 1) {
					convertView.findViewById(R.id.end_line).setVisibility(View.VISIBLE);
				}
				
				// Trimmed so stray spaces do not reach the image request or the pic_url extra.
				final String url = list.get(position).get("pic").toString().trim();
				// The callback looks the view up by this tag, so for a row named "A" it finds the
				// first ImageView in the list tagged "tag_A".
				final String tag = "tag_"+list.get(position).get("name");
				ImageView imageView = viewCache.getImageView(R.id.itempic);
				// Clears the previous row's picture and placeholder before retagging, so a
				// recycled view does not flash the old image.
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(0);
				imageView.setTag(tag);
				// The callback finds the view by tag at delivery time instead of holding
				// imageView; if the view was rebound to another row its tag changed, nothing
				// matches and the bitmap is dropped.
				Bitmap bitmap = imageCache.getBitmap(url, tag, new ImageCallback() {
					public void imageLoaded(String imageUrl, String tag, Bitmap imageBitmap) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(tag);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						}
					}
				});
				// A non-null return is shown at once; otherwise the loading placeholder stays
				// until the callback sets a bitmap over it.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setBackgroundResource(R.drawable.loading);
				}
				
				((TextView) convertView.findViewById(R.id.ddtitile)).setText(list.get(position).get("name").toString());
				((TextView) convertView.findViewById(R.id.dddianm)).setText(list.get(position).get("desc").toString());
				((TextView) convertView.findViewById(R.id.ddtsl)).setText("高佣金，高转化");
				// Captured at bind time so the buttons of a recycled view act on the row it
				// currently shows.
				final String own_url = list.get(position).get("own_url").toString();
				final String title = list.get(position).get("name").toString();
				convertView.findViewById(R.id.ljtg).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(mContext, TuiguangShareActivity.class);
						// Channel links pass url_type 4 and, unlike events, the picture URL.
						intent.putExtra("url_type", 4);
						intent.putExtra("url", own_url);
						intent.putExtra("pic_url", url);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
				
				convertView.findViewById(R.id.ddtitile).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(mContext, TaobaoWebviewActivity.class);
						intent.putExtra("act", "tbDetail");
						intent.putExtra("click_url", own_url);
						intent.putExtra("url_type", 4);
						intent.putExtra("title", title);
						intent.putExtra("pic_url", url);
						startActivity(intent);
					}
				});
				
				// The picture opens the same web view as the title.
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(mContext, TaobaoWebviewActivity.class);
						intent.putExtra("act", "tbDetail");
						intent.putExtra("click_url", own_url);
						intent.putExtra("url_type", 4);
						intent.putExtra("title", title);
						intent.putExtra("pic_url", url);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	};
	
	/**
	 * Never returns null. Any failure gives an empty or partial list, and an unparsable element
	 * is left out.
	 */
	public ArrayList<HashMap<String, Object>> getData(int curpage) {
		// Returned on every path, possibly empty.
		ArrayList<HashMap<String, Object>> tempdata = new ArrayList<HashMap<String, Object>>();
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("act", "pindao");
			// A missing uid throws here; the outer catch then returns the empty list.
			paramMap.put("uid", DataHeplers.getUserCache(this).get("uid").toString());
			paramMap.put("page", String.valueOf(curpage));
			// Each returned string is parsed as one JSON object; a null result gives the empty
			// list.
			String[] data = HttpURLConnection.doGet(DataHeplers.API_URL, paramMap);
			if (data != null) {
				for (int i = 0; i < data.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					try {
						JSONObject dataJsonObj = new JSONObject(data[i]);
						map = DataHeplers.jsonObjectToMap(dataJsonObj);
						tempdata.add(map);
					} catch (JSONException e) {
					}
				}
				return tempdata;
			}
		} catch (Exception e) {}
		return tempdata;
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
