/*
 * Shows promotion items from the app's API, starting with the keyword passed in the launching
 * intent, and lets the user search again, filter by type and sort by four columns. The header
 * controls only change the shared fields keyword, curpage, order and type, then call load. load
 * runs getData on a background thread and swaps its result into list on the UI thread before
 * notifying the adapter. getData turns those fields into GET parameters and parses each returned
 * string as one JSON row. The adapter binds each row, opens share or detail screens, and appends
 * the next page when the bottom more button is tapped.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;
import com.zenretro.zhuanjifenbao.helper.ImageCache;
import com.zenretro.zhuanjifenbao.helper.ViewCache;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单品推广搜索结果
 **/
public class TuiguangDanpingResultActivity extends Activity {
	
	/**
	 * Set to this activity in onCreate so the anonymous adapter can inflate rows and build
	 * intents.
	 */
	private Context mContext;
	/**
	 * Thumbnail source for getView, which gets either a ready bitmap or a later callback.
	 */
	private ImageCache imageCache;
	private ListView listView;
	private Toast toast;
	/**
	 * Rows shown by the adapter; load replaces the whole list and the more button appends to it,
	 * both only on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
	private String keyword="";
	/**
	 * Page number sent as the page parameter; every search, filter or sort change resets it to 1,
	 * and the more button increments it.
	 */
	private int curpage=1;
	/**
	 * Sort key sent as order. The header comments mark the plain key as ascending and the
	 * underscore form as descending, and an empty value leaves the parameter out. It starts as
	 * descending promotion count.
	 */
	private String order="_totalnum";
	/**
	 * Item filter sent as type: empty means all and sends nothing, while the two header tabs set 0
	 * or 1.
	 */
	private String type="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuiguang_danping_result);
		mContext = this;
		imageCache = new ImageCache(this);
		keyword=getIntent().getStringExtra("keyword");
		// The first load starts before the list view is wired up. That works because the adapter
		// field already exists and runOnUiThread from the worker thread posts the update to run
		// after onCreate returns.
		load();
		listView = (ListView) findViewById(R.id.listview);
		// Inflated without a parent because addHeaderView attaches it; the header lookups below go
		// through this view.
		final View topview = LayoutInflater.from(this).inflate(R.layout.activity_tuiguang_danping_result_header, null);
		EditText key=(EditText) topview.findViewById(R.id.search_key);
		key.setText(keyword);
		topview.findViewById(R.id.search_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//keyword
				EditText key=(EditText) findViewById(R.id.search_key);
				// An empty or whitespace-only entry only shows the toast, leaving the fields and
				// the current list unchanged.
				String tempkeyword=key.getText().toString().trim();
				if(tempkeyword.equals("")){
					// One Toast is kept and its text reset, so repeated taps update the same
					// message instead of queuing new ones.
					if (toast == null) {
						toast = Toast.makeText(getApplicationContext(), "搜索关键字不能为空",Toast.LENGTH_LONG);
					} else {
						toast.setText("搜索关键字不能为空");
					}
					toast.show();
				}else{
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			         // Hides the keyboard through the tapped view's window token before the new
			         // search starts.
			         imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
					// A new search clears both sort and filter, so neither order nor type is sent.
					// The header is then reset to the All tab with every column arrow pointing
					// down.
					keyword=tempkeyword;
					curpage=1;
					order="";
					type="";
					load();
					((TextView) topview.findViewById(R.id.all_danping)).setTextColor(getResources().getColor(R.color.selhs));
					((TextView) topview.findViewById(R.id.jishi_danping)).setTextColor(getResources().getColor(R.color.font_color));
					((TextView) topview.findViewById(R.id.tianmao_danping)).setTextColor(getResources().getColor(R.color.font_color));
					((TextView) topview.findViewById(R.id.danjia_tv)).setTextColor(getResources().getColor(R.color.font_color));
					((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(R.color.font_color));
					((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(R.color.font_color));
					((TextView) topview.findViewById(R.id.zcyj_tv)).setTextColor(getResources().getColor(R.color.font_color));
					topview.findViewById(R.id.danjia_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.zcyj_iv).setBackgroundResource(R.drawable.down);
				}
			}
		});
		

		// The three tabs share one pattern: highlight the tapped tab, set type, go back to page 1
		// and reload, keeping the current sort.
		topview.findViewById(R.id.all_danping).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) topview.findViewById(R.id.all_danping)).setTextColor(getResources().getColor(R.color.selhs));
				((TextView) topview.findViewById(R.id.jishi_danping)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.tianmao_danping)).setTextColor(getResources().getColor(R.color.font_color));
				type="";
				curpage=1;
				load();
			}
		});

		topview.findViewById(R.id.jishi_danping).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) topview.findViewById(R.id.all_danping)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.jishi_danping)).setTextColor(getResources().getColor(R.color.selhs));
				((TextView) topview.findViewById(R.id.tianmao_danping)).setTextColor(getResources().getColor(R.color.font_color));
				type="0";
				curpage=1;
				load();
			}
		});

		topview.findViewById(R.id.tianmao_danping).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) topview.findViewById(R.id.all_danping)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.jishi_danping)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.tianmao_danping)).setTextColor(getResources().getColor(R.color.selhs));
				type="1";
				curpage=1;
				load();
			}
		});

		//点击单价,bid正序,_bid倒序 
		topview.findViewById(R.id.danjia_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) topview.findViewById(R.id.danjia_tv)).setTextColor(getResources().getColor(R.color.selhs));
				((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.zcyj_tv)).setTextColor(getResources().getColor(R.color.font_color));
				// Each tap flips this column between descending and ascending. Starting from the
				// default _totalnum, the first tap gives _bid with all arrows down, the second
				// gives bid with this arrow up, and the third gives _bid again. Coming from any
				// other column always starts at descending.
				if(order.equals("_bid")){
					order="bid";
					curpage=1;
					load();
					// Only this arrow is turned up. The other arrows are already down, because
					// reaching ascending always passes through the descending branch, which resets
					// all four.
					topview.findViewById(R.id.danjia_iv).setBackgroundResource(R.drawable.up);
				}else{
					order="_bid";
					curpage=1;
					load();
					topview.findViewById(R.id.danjia_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.zcyj_iv).setBackgroundResource(R.drawable.down);
				}
			}
		});

		//点击佣金比例--commrate ,_commrate
		topview.findViewById(R.id.yjbl_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) topview.findViewById(R.id.danjia_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(R.color.selhs));
				((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.zcyj_tv)).setTextColor(getResources().getColor(R.color.font_color));
				// Same descending and ascending toggle as the price column, applied to commission
				// rate.
				if(order.equals("_commrate")){
					order="commrate";
					curpage=1;
					load();
					topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.up);
				}else{
					order="_commrate";
					curpage=1;
					load();
					topview.findViewById(R.id.danjia_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.zcyj_iv).setBackgroundResource(R.drawable.down);
				}
			}
		});

		//点击推广量---totalnum,_totalnum 
		topview.findViewById(R.id.tgl_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) topview.findViewById(R.id.danjia_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(R.color.selhs));
				((TextView) topview.findViewById(R.id.zcyj_tv)).setTextColor(getResources().getColor(R.color.font_color));
				// Same toggle for promotion count; because order starts as _totalnum, the first
				// tap here goes straight to ascending.
				if(order.equals("_totalnum")){
					order="totalnum";
					curpage=1;
					load();
					topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.up);
				}else{
					order="_totalnum";
					curpage=1;
					load();
					topview.findViewById(R.id.danjia_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.zcyj_iv).setBackgroundResource(R.drawable.down);
				}
			}
		});
		
		//支出佣金--totalfee,_totalfee
		topview.findViewById(R.id.zcyj_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) topview.findViewById(R.id.danjia_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) topview.findViewById(R.id.zcyj_tv)).setTextColor(getResources().getColor(R.color.selhs));
				// Same toggle for total commission paid.
				if(order.equals("_totalfee")){
					order="totalfee";
					curpage=1;
					load();
					topview.findViewById(R.id.zcyj_iv).setBackgroundResource(R.drawable.up);
				}else{
					order="_totalfee";
					curpage=1;
					load();
					topview.findViewById(R.id.danjia_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
					topview.findViewById(R.id.zcyj_iv).setBackgroundResource(R.drawable.down);
				}
			}
		});

		// Passing false makes the header unselectable. It is added before setAdapter, which older
		// Android versions require for header views.
		listView.addHeaderView(topview, null, false);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setFadingEdgeLength(0);
		listView.setSelector(R.color.bg_color_grey_light);
		// 点击事件
		findViewById(R.id.dianpu).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each bottom tab opens its screen with no transition animation and finishes this
				// one, so it is not left on the back stack.
				Intent intent = new Intent(TuiguangDanpingResultActivity.this,TuiguangDianpuActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		findViewById(R.id.huodong).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TuiguangDanpingResultActivity.this,TuiguangHuodongActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		findViewById(R.id.pindao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TuiguangDanpingResultActivity.this,TuiguangPindaoActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}
	
	// Fetches page curpage off the main thread, then replaces the list on it.
	private void load(){
		// Each call starts its own thread and reads the shared fields only when getData runs; when
		// several are pending, whichever finishes last sets the list.
		new Thread() {
			public void run() {
				final ArrayList<HashMap<String, Object>> templist=getData(keyword,curpage);
				runOnUiThread(new Runnable() {
					public void run() {
						// The list is replaced only here on the UI thread, so the adapter never
						// sees a half-filled list.
						list=templist;
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
	
	/**
	 * Returns an empty list rather than null on any failure, so callers can use its size directly.
	 * The q parameter is taken from the keyword field, and curpage comes from the argument.
	 */
	public ArrayList<HashMap<String, Object>> getData(String keywork,int curpage){
		ArrayList<HashMap<String, Object>> templist=new ArrayList<HashMap<String, Object>>();
		try {
			Map<String, Object> paramMap=new HashMap<String, Object>();
			paramMap.put("act", "items");
			// URLEncoder.encode without a charset uses the platform default encoding.
			paramMap.put("q", URLEncoder.encode(keyword));
			if(!type.equals("")){
				paramMap.put("type", type);
			}
			if(!order.equals("")){
				paramMap.put("order", order);
			}
			// Reads uid from the cached user data; if it is absent, the exception from toString is
			// caught below and an empty list comes back.
			paramMap.put("uid", DataHeplers.getUserCache(this).get("uid").toString());
			paramMap.put("page",String.valueOf(curpage));
			// Each array element is parsed as one JSON object for one row; a null result leaves
			// the list empty.
			String[] data=HttpURLConnection.doGet(DataHeplers.API_URL, paramMap);
			if(null!=data){
				for(int i=0;i<data.length;i++){
						HashMap<String, Object> map = new HashMap<String, Object>();
						try {
							map =DataHeplers.jsonObjectToMap(new JSONObject(data[i]));
							// A row that fails to parse is left out.
							templist.add(map);
						} catch (JSONException e) {
						}
				}
			}
		} catch (Exception e) {
		}
		// If an exception interrupts the loop, the rows parsed before it are still returned.
		return templist;
	}
	
	/**
	 * adapter
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		// Counts data rows only. The list view adds the header itself, so positions passed to
		// getView index straight into list.
		public int getCount() {
			return list.size();
		}

		// This screen's own code reads rows from list directly rather than through getItem.
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewCache viewCache;
			final View tconvertView;
			// Recycling pattern: a new row is inflated once with its ViewCache stored as the tag,
			// and reused rows get that cache back.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_tuiguang_danping_result_item, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			
			if (list.get(position) != null) {
				// Requests the 80x80 thumbnail by appending a size suffix to the trimmed picture
				// URL.
				String imgUrl =list.get(position).get("pic_url").toString()
						.trim()+"_80x80";
				//抓取图片内容
				String tag = "tag_" + list.get(position).get("item_id");
				final ImageView imageView = viewCache.getImageView(R.id.itempic);
				// Clears whatever a recycled row showed before the new image is known.
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(0);
				// The tag ties this image view to the item. The async callback finds the view by
				// that tag, so it does nothing if the row has since been rebound to another item.
				imageView.setTag(tag);
				final Bitmap bitmap = imageCache.getBitmap(imgUrl,tag, new ImageCache.ImageCallback() {
					public void imageLoaded(String imageUrl, String tag,Bitmap bitmap) {
						ImageView imageView = (ImageView) listView.findViewWithTag(tag);
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
				// A non-null return means the image was already cached; otherwise the loading
				// drawable shows until the callback sets the bitmap.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setBackgroundResource(R.drawable.loading);
				}
				
				//描述
				((TextView) convertView.findViewById(R.id.ddtitile)).setText(list.get(position).get("title").toString());
				//佣金比例
				((TextView) convertView.findViewById(R.id.ddyjbl)).setText("佣金比率："+list.get(position).get("rate")+"%");
				//店铺名称
				((TextView) convertView.findViewById(R.id.dddianm)).setText("掌柜："+list.get(position).get("shop_nick"));
				//单价
				((TextView) convertView.findViewById(R.id.ddtdj)).setText("单价：￥"+list.get(position).get("price"));
				//折扣
				((TextView) convertView.findViewById(R.id.ddh)).setText("折扣："+(list.get(position).get("zk_rate").equals("10")?"--":list.get(position).get("zk_rate")+"折"));
				//植入佣金
				 ((TextView) convertView.findViewById(R.id.ddyj)).setText("(约"+list.get(position).get("jifenbao")+"集分宝)");
				 //30天推广量
				 ((TextView) convertView.findViewById(R.id.ddsl)).setText("30天推广量："+list.get(position).get("day_30"));
				//30天支出佣金
				 int day30_yongjing=Integer.parseInt(list.get(position).get("day_30").toString())*Integer.parseInt(list.get(position).get("jifenbao").toString());
				 // Spend is day_30 times jifenbao, both parsed as integers, then divided by 100
				 // and shown with two decimals. For example, 12 and 35 give 420, shown as 4.20; a
				 // non-integer value throws from getView.
				 DecimalFormat df = new DecimalFormat("0.00");
				 ((TextView) convertView.findViewById(R.id.ddsj)).setText("30天支出佣金：￥"+df.format(day30_yongjing/100.0));
				 
				 
				//折叠与展开
				tconvertView=convertView;
				// Every bind collapses the detail section, and the listener below starts with
				// isopen false, so open state is not kept once a row is rebound.
				convertView.findViewById(R.id.dd1tz).setVisibility(View.GONE);
				convertView.findViewById(R.id.dd1_line).setVisibility(View.GONE);
				
				convertView.findViewById(R.id.showmore).setOnClickListener(new OnClickListener() {
					boolean isopen = false;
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
				 
				//item点击事件
				final String own_url=list.get(position).get("own_url").toString();
				// These values are captured as finals for the click handlers; the share button and
				// the title and image taps all send the same item fields.
				final String yjbl=list.get(position).get("rate").toString();
				final String title=list.get(position).get("title").toString();
				final String pic_url=list.get(position).get("pic_url").toString().trim();
				final String zk_rate=list.get(position).get("zk_rate").toString();
				final String price=list.get(position).get("price").toString();
				// The share button opens the share screen with url_type 1 and the item's own link
				// as url.
				convertView.findViewById(R.id.ljtg).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent tuiguangIntent = new Intent(mContext,TuiguangShareActivity.class);
						tuiguangIntent.putExtra("url_type", 1);
						tuiguangIntent.putExtra("url",own_url);
						tuiguangIntent.putExtra("yjbl", yjbl);
						tuiguangIntent.putExtra("title", title);
						tuiguangIntent.putExtra("pic_url", pic_url);
						tuiguangIntent.putExtra("zk_rate", zk_rate);
						tuiguangIntent.putExtra("price", price);
						startActivity(tuiguangIntent);
					}
				});
				
				//标题点击
				convertView.findViewById(R.id.ddtitile).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Title and picture taps open the same detail page in a web view, passing
						// own_url as click_url instead of url.
						Intent tuiguangIntent = new Intent(mContext,TaobaoWebviewActivity.class);
						tuiguangIntent.putExtra("act", "tbDetail");
						tuiguangIntent.putExtra("click_url",own_url);
						tuiguangIntent.putExtra("url_type", 1);
						tuiguangIntent.putExtra("yjbl", yjbl);
						tuiguangIntent.putExtra("title", title);
						tuiguangIntent.putExtra("pic_url", pic_url);
						tuiguangIntent.putExtra("zk_rate", zk_rate);
						tuiguangIntent.putExtra("price", price);
						startActivity(tuiguangIntent);
					}
				});
				
				//图片点击
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent tuiguangIntent = new Intent(mContext,TaobaoWebviewActivity.class);
						tuiguangIntent.putExtra("act", "tbDetail");
						tuiguangIntent.putExtra("click_url",own_url);
						tuiguangIntent.putExtra("url_type", 1);
						tuiguangIntent.putExtra("yjbl", yjbl);
						tuiguangIntent.putExtra("title", title);
						tuiguangIntent.putExtra("pic_url", pic_url);
						tuiguangIntent.putExtra("zk_rate", zk_rate);
						tuiguangIntent.putExtra("price", price);
						startActivity(tuiguangIntent);
					}
				});
				


				// Reset first because rows are recycled; only the first data row shows the top
				// divider.
				convertView.findViewById(R.id.first_line).setVisibility(View.GONE);
				if (position == 0) {
					convertView.findViewById(R.id.first_line).setVisibility(View.VISIBLE);
				}
				
				// Reset, then shown only on the last row and only when at least 40 rows are
				// loaded. For example, 40 rows show it on row 39, while 25 rows show it nowhere.
				convertView.findViewById(R.id.more).setVisibility(View.GONE);
				// 是否显示查看更多
				if (position == list.size() - 1&&list.size()>=40) {
					convertView.findViewById(R.id.more).setVisibility(View.VISIBLE);
				}
				
				convertView.findViewById(R.id.more).setOnClickListener(new OnClickListener() {
					public void onClick(final View v) {
						// The page advances before the request and stays advanced even when that
						// page comes back empty.
						curpage++;
						new Thread() {
							public void run() {
								final ArrayList<HashMap<String, Object>> templist=getData(keyword,curpage);
								runOnUiThread(new Runnable() {
									public void run() {
										// An empty page changes the button text to say the end was
										// reached; v is the button itself, and findViewById on a
										// view returns the view when its own id matches.
										if(templist.size()==0){
											((TextView) v.findViewById(R.id.more)).setText("已经到底了");
										}
										// Appends rather than replaces, so earlier pages stay in
										// the list.
										for(int i=0;i<templist.size();i++){
											list.add(templist.get(i));
										}
										adapter.notifyDataSetChanged();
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
	
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with the onPause call so Baidu Mobile Stats can record time spent on this screen.
	    StatService.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}
}
