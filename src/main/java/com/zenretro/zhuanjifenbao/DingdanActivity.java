/*
 * Shows the signed-in user's orders in a list, switching between two order kinds by the "act"
 * intent extra, and loads them ten at a time from the API. onCreate fetches page 1 through
 * getDingdanData, turns each JSON string into a map in dingdanlist, and binds the list to the
 * adapter. The adapter's "load more" row on the last item fetches the next page into the same list
 * and refreshes. Switching tabs restarts this activity with the other "act" value, so all list and
 * page state starts over.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

public class DingdanActivity extends Activity
{

	/**
	 * Selects the order kind; replaced by the intent extra in onCreate before any fetch, and read
	 * by getDingdanData to choose the "op" parameter.
	 */
	private String act = "fanli";
	/**
	 * One-based page number of the last page fetched; onCreate loads page 1 and each "load more"
	 * tap raises it by one before fetching.
	 */
	private int mCurIndex = 1;

	/**
	 * One map per order, read by key (prodimg, orderid, createtime, status, fanli and others) in
	 * getView; pages are appended in fetch order.
	 */
	private ArrayList<HashMap<String, Object>> dingdanlist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Binds each order row, reusing recycled row views through a ViewCache stored in the view's
	 * tag.
	 */
	@SuppressLint("SimpleDateFormat")
	private BaseAdapter dingdanadapter = new BaseAdapter()
	{

		@Override
		public int getCount()
		{

			return dingdanlist.size();
		}

		@Override
		public Object getItem(int arg0)
		{

			return null;
		}

		@Override
		public long getItemId(int arg0)
		{

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewCache viewCache;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(DingdanActivity.this).inflate(R.layout.activity_dingdan_item, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			}
			else
			{
				viewCache = (ViewCache) convertView.getTag();
			}
			// Every visibility below is reset before being set, because a recycled view keeps
			// whatever the previous row left.
			if (dingdanlist.get(position) != null)
			{

				// 首行线
				convertView.findViewById(R.id.firest_line).setVisibility(View.GONE);
				convertView.findViewById(R.id.firest_marger).setVisibility(View.GONE);
				if (position == 0)
				{
					convertView.findViewById(R.id.firest_line).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.firest_marger).setVisibility(View.VISIBLE);
				}

				convertView.findViewById(R.id.end_marger).setVisibility(View.GONE);
				// Short lists get a bottom margin on their last row instead of a "load more"
				// button: with 7 orders, position 6 shows the margin; with 10, position 9 shows
				// the button.
				if (position == dingdanlist.size() - 1 && dingdanlist.size() < 10)
				{
					convertView.findViewById(R.id.end_marger).setVisibility(View.VISIBLE);
				}

				// The server image name plus "_100x100" requests the thumbnail size.
				String imgurl = (dingdanlist.get(position).get("prodimg").toString()).trim() + "_100x100";
				// The tag joins order id and product id, so each row's image view can be found
				// again after an asynchronous load.
				String tag = "order_tag" + dingdanlist.get(position).get("orderid") + dingdanlist.get(position).get("productid");

				ImageView imageView = viewCache.getImageView(R.id.ddtp);
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(0);
				imageView.setTag(tag);

				// Returns a bitmap at once when cached; otherwise the callback fires later, once
				// the image has loaded.
				Bitmap cacheImage = imageCache.getBitmap(imgurl, tag, new ImageCache.ImageCallback()
				{

					@Override
					public void imageLoaded(String imageUrl, String tag, Bitmap bitmap)
					{

						// The view is looked up by tag rather than captured, because by then this
						// row may have been recycled for another order and must not get this
						// image.
						ImageView imageViewByTag = (ImageView) dingdanListView.findViewWithTag(tag);
						if (imageViewByTag != null)
						{
							imageViewByTag.setImageBitmap(bitmap);
						}
					}
				});
				if (cacheImage != null)
				{
					imageView.setImageBitmap(cacheImage);
				}
				else
				{
					imageView.setBackgroundResource(R.drawable.loading);
				}

				// createtime is in seconds; multiplying by 1000L as a long gives milliseconds,
				// e.g. "1400000000" becomes 1400000000000.
				Date date = new Date(Integer.parseInt(dingdanlist.get(position).get("createtime").toString()) * 1000L);
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

				((TextView) convertView.findViewById(R.id.ddaddtime)).setText(sdf.format(date));
				((TextView) convertView.findViewById(R.id.ddtitile)).setText(dingdanlist.get(position).get("prodtitle").toString());
				((TextView) convertView.findViewById(R.id.ddjfb)).setText("+" + dingdanlist.get(position).get("jifenbao").toString() + "集分宝");

				//订单状态
				if (dingdanlist.get(position).get("status").equals("0"))
				{

					((TextView) convertView.findViewById(R.id.ddzt)).setText("订单状态：初始状态");
				}
				if (dingdanlist.get(position).get("status").equals("1"))
				{

					((TextView) convertView.findViewById(R.id.ddzt)).setText("订单状态：订单创建");
				}
				if (dingdanlist.get(position).get("status").equals("2"))
				{

					((TextView) convertView.findViewById(R.id.ddzt)).setText("订单状态：订单付款");
				}
				if (dingdanlist.get(position).get("status").equals("3"))
				{

					((TextView) convertView.findViewById(R.id.ddzt)).setText("订单状态：订单成功");
				}
				if (dingdanlist.get(position).get("status").equals("4"))
				{

					((TextView) convertView.findViewById(R.id.ddzt)).setText("订单状态：订单失效");
				}
				if (dingdanlist.get(position).get("status").equals("5"))
				{

					((TextView) convertView.findViewById(R.id.ddzt)).setText("订单状态：订单结算");
				}

				if (dingdanlist.get(position).get("fanli").equals("0"))
				{

					((TextView) convertView.findViewById(R.id.ddyy)).setText("未确认");
				}
				if (dingdanlist.get(position).get("fanli").equals("1"))
				{

					((TextView) convertView.findViewById(R.id.ddyy)).setText("待返利");
				}
				if (dingdanlist.get(position).get("fanli").equals("2"))
				{

					((TextView) convertView.findViewById(R.id.ddyy)).setText("已返利");
				}
				if (dingdanlist.get(position).get("fanli").equals("3"))
				{

					((TextView) convertView.findViewById(R.id.ddyy)).setText("返利失败");
				}
				if (dingdanlist.get(position).get("fanli").equals("4"))
				{

					((TextView) convertView.findViewById(R.id.ddyy)).setText("已确认(15天后返还)");
				}

				((TextView) convertView.findViewById(R.id.ddh)).setText("订单号：" + dingdanlist.get(position).get("orderid").toString());
				((TextView) convertView.findViewById(R.id.ddje)).setText("订单金额：￥" + dingdanlist.get(position).get("chengjiao").toString());
				((TextView) convertView.findViewById(R.id.ddsl)).setText("数量：" + dingdanlist.get(position).get("count").toString());

				convertView.findViewById(R.id.dd1tz).setVisibility(View.GONE);
				convertView.findViewById(R.id.dd1_line).setVisibility(View.GONE);
				convertView.findViewById(R.id.dingdan_item_1).setOnClickListener(new View.OnClickListener()
				{

					// A new listener is made on each bind, so the open state starts closed
					// whenever the row is rebound.
					boolean isopen = false;

					@Override
					public void onClick(View arg0)
					{

						if (!isopen)
						{
							isopen = true;
							arg0.findViewById(R.id.dd1tz).setVisibility(View.VISIBLE);
							arg0.findViewById(R.id.dd1_line).setVisibility(View.VISIBLE);
						}
						else
						{
							isopen = false;
							arg0.findViewById(R.id.dd1tz).setVisibility(View.GONE);
							arg0.findViewById(R.id.dd1_line).setVisibility(View.GONE);
						}
					}
				});

				convertView.findViewById(R.id.loadmore).setVisibility(View.GONE);
				if (position == dingdanlist.size() - 1 && dingdanlist.size() >= 10)
				{
					convertView.findViewById(R.id.loadmore).setVisibility(View.VISIBLE);
				}

				convertView.findViewById(R.id.loadmore).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{

						// The page counter rises even when the next page is empty, so a further
						// tap asks for the page after it.
						mCurIndex++;
						String[] data = getDingdanData(mCurIndex);

						if (data == null || data.length == 0)
						{
							((TextView) arg0.findViewById(R.id.showmoretext)).setText("已经到底了");
						}

						// null (a failed request) is treated like an empty page.
						int len = data != null ? data.length : 0;
						for (int i = 0; i < len; i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							try
							{
								JSONObject josnapp = new JSONObject(data[i]);
								map = DataHeplers.jsonObjectToMap(josnapp);
							}
							catch (JSONException ex)
							{

							}
							// An entry that fails to parse is still added, as an empty map.
							dingdanlist.add(map);
						}
						// Makes the list ask for its rows again, so the new orders show and "load
						// more" moves to the new last row.
						dingdanadapter.notifyDataSetChanged();
					}

				});

			}
			return convertView;
		}

	};
	/**
	 * Created in onCreate before the adapter is attached, since getView uses it.
	 */
	private ImageCache imageCache;
	/**
	 * Assigned before setAdapter, because the image callback in getView looks rows up through it.
	 */
	private ListView dingdanListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan);

		act = getIntent().getStringExtra("act");

		if (act.equals("fanli"))
		{

			findViewById(R.id.tab_btn_fl).setBackgroundResource(R.drawable.tab_black_left);
			findViewById(R.id.tab_btn_tg).setBackgroundResource(R.drawable.tab_white_right);
			((TextView) findViewById(R.id.tab_btn_fl)).setTextColor(getResources().getColor(R.color.white));
			((TextView) findViewById(R.id.tab_btn_tg)).setTextColor(getResources().getColor(R.color.text_color_black));
			findViewById(R.id.tab_btn_tg).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{

					// The other tab is shown by restarting this activity with the other "act";
					// finishing this one and turning off the transition makes it look like a tab
					// switch.
					Intent intent = new Intent(DingdanActivity.this, DingdanActivity.class);
					intent.putExtra("act", "tuiguang");
					startActivity(intent);
					DingdanActivity.this.finish();
					overridePendingTransition(0, 0);
				}
			});
		}
		else
		{

			findViewById(R.id.tab_btn_tg).setBackgroundResource(R.drawable.tab_black_right);
			findViewById(R.id.tab_btn_fl).setBackgroundResource(R.drawable.tab_white_left);
			((TextView) findViewById(R.id.tab_btn_tg)).setTextColor(getResources().getColor(R.color.white));
			((TextView) findViewById(R.id.tab_btn_fl)).setTextColor(getResources().getColor(R.color.text_color_black));
			findViewById(R.id.tab_btn_fl).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{

					Intent intent = new Intent(DingdanActivity.this, DingdanActivity.class);
					intent.putExtra("act", "fanli");
					startActivity(intent);
					DingdanActivity.this.finish();
					overridePendingTransition(0, 0);
				}
			});
		}

		imageCache = new ImageCache(this);

		//返回
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				DingdanActivity.this.finish();
			}
		});

		// Page 1 is fetched here, before the list is bound, so the first layout already has the
		// data.
		String[] data = getDingdanData(mCurIndex);
		int len = data != null ? data.length : 0;
		for (int i = 0; i < len; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			try
			{
				JSONObject josnapp = new JSONObject(data[i]);
				map = DataHeplers.jsonObjectToMap(josnapp);
			}
			catch (JSONException ex)
			{

			}
			dingdanlist.add(map);

		}
		dingdanListView = (ListView) findViewById(R.id.dingdan);
		dingdanListView.setAdapter(dingdanadapter);
		dingdanListView.setDivider(null);
		dingdanListView.setFadingEdgeLength(0);
		dingdanListView.setSelector(R.color.bg_color_grey_light);
	}

	/**
	 * Builds a GET with act=user, op by order kind, the cached uid and the page number, and
	 * returns the server's array of JSON strings. Any exception, including a missing uid in the
	 * user cache, makes it return null.
	 */
	public String[] getDingdanData(int curpage)
	{

		String[] dingdanJsonArray = null;
		try
		{
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("act", "user");

			if (act.equals("fanli"))
			{
				paramMap.put("op", "fanli_dingdan");
			}
			else
			{
				paramMap.put("op", "dingdan");
			}
			paramMap.put("uid", DataHeplers.getUserCache(this).get("uid").toString());
			paramMap.put("page", String.valueOf(curpage));
			dingdanJsonArray = HttpURLConnection.doGet(DataHeplers.API_URL, paramMap);
		}
		catch (Exception e)
		{
		}
		return dingdanJsonArray;
	}

	@Override
	public void onResume()
	{

		super.onResume();
		// Passes the visible period of this screen to the analytics library; it pairs with the
		// call in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{

		super.onPause();
		StatService.onPause(this);
	}
}
