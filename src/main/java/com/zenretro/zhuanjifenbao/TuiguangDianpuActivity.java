/*
 * Shows a shop ranking screen with nine product categories. For each category code, bind adds a
 * header to the content layout. It then starts a background thread that fetches the ranked shops
 * through getData and adds their rows on the UI thread. Tapping a row, or searching with a
 * non-empty keyword, opens TuiguangDianpuResultActivity with that text as the keyword. The three
 * tab buttons switch to sibling activities.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiguangDianpuActivity extends Activity {
	/**
	 * A single Toast is kept for the activity, so repeated empty searches update and reshow it
	 * instead of creating a new one on every tap.
	 */
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuiguang_dianpu);
		//加载数据
		bind("nvzhuang",true);
		bind("nanzhuang",false);
		bind("tongzhuang",false);
		bind("nvxie",false);
		bind("nanxie",false);
		bind("bao",false);
		bind("meirong",false);
		bind("yundong",false);
		bind("3c",false);
	
		findViewById(R.id.danping).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TuiguangDianpuActivity.this, TuiguangDanpingActivity.class);
				TuiguangDianpuActivity.this.startActivity(intent);
				// Passing 0, 0 switches without an animation, and finish removes this screen, so
				// the tabs replace each other instead of stacking.
				TuiguangDianpuActivity.this.overridePendingTransition(0, 0);
				TuiguangDianpuActivity.this.finish();
			}
			
		});
		
		findViewById(R.id.huodong).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TuiguangDianpuActivity.this, TuiguangHuodongActivity.class);
				TuiguangDianpuActivity.this.startActivity(intent);
				TuiguangDianpuActivity.this.overridePendingTransition(0, 0);
				TuiguangDianpuActivity.this.finish();
			}
			
		});
		
		findViewById(R.id.pindao).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TuiguangDianpuActivity.this, TuiguangPindaoActivity.class);
				TuiguangDianpuActivity.this.startActivity(intent);
				TuiguangDianpuActivity.this.overridePendingTransition(0, 0);
				TuiguangDianpuActivity.this.finish();
			}
			
		});
		
		findViewById(R.id.search_iv).setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			EditText key = (EditText) findViewById(R.id.search_key);
			String keyword = key.getText().toString().trim();
			// The keyword was trimmed, so input of only spaces counts as empty here.
			if ("".equals(keyword)) {
				if (toast == null) {
					toast = Toast.makeText(getApplicationContext(), "搜索关键字不能为空", Toast.LENGTH_LONG);
				} else {
					toast.setText("搜索关键字不能为空");
				}
				toast.show();
			} else {
				Intent intent = new Intent(TuiguangDianpuActivity.this,TuiguangDianpuResultActivity.class);
				intent.putExtra("keyword",keyword); 
				// Unlike the tab buttons, search does not finish this activity, so Back returns
				// here.
				TuiguangDianpuActivity.this.startActivity(intent);
			}					
		}
	});
		
	}
	
	//加载数据
	private void bind(final String op,boolean isfirst){
			final LinearLayout layout = (LinearLayout) findViewById(R.id.content);
			if(isfirst){
				TextView textView = new TextView(this);
				textView.setText("店铺排行榜");
				textView.setTextColor(getResources().getColor(R.color.block_font_color));
				textView.setTextSize(16);
				LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(DataHeplers.dipToPx(this, 10),DataHeplers.dipToPx(this, 10),0,0);
				textView.setLayoutParams(layoutParams);
			    layout.addView(textView);
			}
		    // The header is inflated without a parent, and its title is set from op. An op that
		    // matches none of the codes keeps the layout's default title text.
		    final View topview = LayoutInflater.from(this).inflate(R.layout.activity_tuiguang_item_top, null);
		   	if(op.equals("nvzhuang"))	((TextView)topview.findViewById(R.id.toptitle)).setText("女装");
			if(op.equals("nanzhuang"))	((TextView)topview.findViewById(R.id.toptitle)).setText("男装");
			if(op.equals("tongzhuang"))	((TextView)topview.findViewById(R.id.toptitle)).setText("童装");
			if(op.equals("nvxie"))	((TextView)topview.findViewById(R.id.toptitle)).setText("女鞋");
			if(op.equals("nanxie"))	((TextView)topview.findViewById(R.id.toptitle)).setText("男鞋");
			if(op.equals("bao"))	((TextView)topview.findViewById(R.id.toptitle)).setText("箱包");
			if(op.equals("meirong"))	((TextView)topview.findViewById(R.id.toptitle)).setText("美容");
		    if(op.equals("yundong"))((TextView)topview.findViewById(R.id.toptitle)).setText("运动用品");
			if(op.equals("3c"))	((TextView)topview.findViewById(R.id.toptitle)).setText("3C数码");
			layout.addView(topview);

		// The request runs off the main thread, and the row building is posted back through
		// runOnUiThread because views may only be changed on the UI thread.
		new Thread() {
			public void run() {
				final ArrayList<HashMap<String, Object>> list=getData(op);
				runOnUiThread(new Runnable() {
					public void run() {
						    // getData returns null when the response is empty
						    if (list == null) {
						    	return;
						    }
							for (int i = 0; i < list.size(); i++) {
								View view = LayoutInflater.from(TuiguangDianpuActivity.this).inflate(R.layout.activity_tuiguang_item, null);
						    	   // The tag stores the row's index so the click handler can look
						    	   // up its title. For example, the row with tag 2 uses
						    	   // list.get(2).
						    	   view.setTag(i);
						    	   view.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(TuiguangDianpuActivity.this, TuiguangDianpuResultActivity.class);
										intent.putExtra("keyword",list.get(Integer.parseInt(v.getTag().toString())).get("title").toString()); 
										TuiguangDianpuActivity.this.startActivity(intent);
									}
						    	});
						    	 // The first two rows get their own badge and every later row gets
						    	 // ico_3. The badge text is the 1-based rank.
						    	 if(i==0){
						    		view.findViewById(R.id.no).setBackgroundResource(R.drawable.ico_1);
						    	 }else if(i==1){
						    		view.findViewById(R.id.no).setBackgroundResource(R.drawable.ico_2);
						    	 }else{
						    		view.findViewById(R.id.no).setBackgroundResource(R.drawable.ico_3); 
						    	 }
						    	 ((TextView)view.findViewById(R.id.no)).setText((i+1)+"");
						    	 // Titles longer than 15 characters are cut. A 20-character title
						    	 // shows its first 15 characters plus "...", while a 15-character
						    	 // title is shown whole.
						    	 String s=(list.get(i).get("title").toString().length()>15)?list.get(i).get("title").toString().substring(0,15)+"...":list.get(i).get("title").toString();
						    	 ((TextView)view.findViewById(R.id.title)).setText(s);
								  // Rows are inserted relative to their own header because the
								  // nine threads can finish in any order. If the header is at
								  // index 3, rows go to 4, 5, and so on, so appending at the end
								  // could mix categories.
								  layout.addView(view, layout.indexOfChild(topview) + 1 + i);
							}  
					}
				});
			}
		}.start();
	}
	
	
	//请求数据
	public ArrayList<HashMap<String, Object>> getData( String op ) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("act", "rank_top_shop");	
			paramMap.put("op", op);
			// Sends act and op as query parameters. Each element of the returned array is parsed
			// as one JSON object, one per ranked shop.
			String[] data = HttpURLConnection.doGet(DataHeplers.API_URL, paramMap);//开始请求	
			if (data == null || data.length == 0) {
				return null;
			} else {
				for (int i = 0; i < data.length; i++) {
					HashMap<String, Object> map=new HashMap<String, Object>();
					try {
						    // A string that fails to parse leaves an empty map in its slot, so the
						    // list size still equals the array length.
						    map = DataHeplers.jsonObjectToMap(new JSONObject(data[i]));
						
					} catch (JSONException e) {
					}
					list.add(map);
				}
			}
		} catch (Exception e) {
		}
		// Any other exception is swallowed and the list built so far is returned. If the request
		// itself throws, this is an empty list and bind adds no rows.
		return list;
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    // StatService.onResume here and StatService.onPause below are called as a pair for this
	    // activity's statistics.
	    StatService.onResume(this);
	}
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
