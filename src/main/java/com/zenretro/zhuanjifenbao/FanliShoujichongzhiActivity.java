/*
 * Lets the user enter an 11-character phone number and pick a face value, asks the API for a
 * recharge offer, then shows the offer's price and the number's city and cat_name. The text
 * watcher and the spinner listener both call getPhone and store the result in the shared map
 * field. They clear that field first, so a failed or skipped lookup leaves it null. The confirm
 * button reads the field: null shows the error toast, otherwise the offer's click_url is opened in
 * TaobaoWebviewActivity.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 	手机充值
 */
public class FanliShoujichongzhiActivity extends Activity {
	// 下拉框
	private Spinner spinner;
	// 下拉框选择器
	private ArrayAdapter adapter;
	/**
	 * Result of the last successful lookup; null after any edit or value change that has not yet
	 * produced a valid reply.
	 */
	private HashMap<String, Object> map;
	private EditText editText;
	/**
	 * Shows the price from the last lookup and also supplies the window token used to hide the
	 * keyboard.
	 */
	private TextView view;
	
	/**
	 * One Toast is reused so repeated errors replace its text instead of queueing new toasts.
	 */
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanli_shoujichongzhi);
		
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		spinner = (Spinner) findViewById(R.id.spinner_price);
		view = (TextView) findViewById(R.id.spinnerText);
		// 建立Adapter并且绑定数据源
		adapter = ArrayAdapter.createFromResource(this, R.array.plantes, R.layout.activity_fanli_shoujichongzhi_ddlseltext);
		// 绑定 Adapter到控件
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
        // Preselects index 5 of the value array; the second argument animates the change.
        spinner.setSelection(5,true);
		spinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		spinner.setVisibility(View.VISIBLE);
		
		
		editText = (EditText) findViewById(R.id.phone);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cleared on every edit, so a number that is not exactly 11 characters, or a
				// failed lookup, makes the confirm button refuse.
				map = null;
				// The lookup runs only at exactly 11 characters; typing a 12th character just
				// clears the map.
				if(s.length() == 11){
					// Strips the label text around the amount, so an item such as 面值50元 sends
					// price "50".
					String price = spinner.getSelectedItem().toString().replace("面值", "").replace("元", "");
					 map = getPhone(s.toString(),price);
					 if(map != null){
						view.setText("淘宝价：" + map.get("ext_price") + "元");
						// Nothing in this screen hides this view again, so it keeps the last
						// result's text after later failed lookups.
						findViewById(R.id.showadr).setVisibility(View.VISIBLE);
						 ((TextView)findViewById(R.id.showadr)).setText(map.get("city").toString() + map.get("cat_name").toString());
					 }
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findViewById(R.id.btn_confirm_cz).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Null covers both a wrongly formatted number and a lookup that failed or lacked
				// city or cat_name.
				if(map == null){
					if(toast == null){
						toast = Toast.makeText(getApplicationContext(),"手机号码格式不对！",Toast.LENGTH_LONG);
					}else{
						toast.setText("手机号码格式不对！");
					}
					toast.show();
				}else{
					Intent intent = new Intent(FanliShoujichongzhiActivity.this , TaobaoWebviewActivity.class);
					intent.putExtra("click_url", map.get("click_url").toString());
					startActivity(intent);
				}
			}
		});
	}
	

	// 使用XML形式操作
	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Runs when another value is picked. It clears the stored offer, hides the keyboard and
		 * repeats the lookup for the current number at the new price.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			map = null;
			String price = adapter.getItem(position).toString().replace("面值", "").replace("元", "");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(FanliShoujichongzhiActivity.this.view.getWindowToken(), 0);
			EditText ephone = (EditText) findViewById(R.id.phone);
			String phone = ephone.getText().toString().trim();
			// Numbers shorter than 11 characters stop here with the error toast; longer ones still
			// go on to the lookup.
			if (phone.equals("") || phone.length() < 11) {
				if(toast == null){
					toast = Toast.makeText(getApplicationContext(),"手机号码格式不对！",Toast.LENGTH_LONG);
				}else{
					toast.setText("手机号码格式不对！");
				}
				toast.show();
				return;
			}
			// A null result only leaves the map cleared; the previous price text stays on screen.
			map = getPhone(phone,price);
			if (map == null) {
				return;
			}
			
			FanliShoujichongzhiActivity.this.view.setText("淘宝价：" + map.get("ext_price") + "元");
			findViewById(R.id.showadr).setVisibility(View.VISIBLE);
			 ((TextView)findViewById(R.id.showadr)).setText(map.get("city").toString() + map.get("cat_name").toString());
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> getPhone(String phone,String price){
		HashMap<String, Object> map = null;
		try {
			HashMap<String, Object> paramap = new HashMap<String, Object>();
			paramap.put("act", "chongzhi");
			paramap.put("phone", phone);
			paramap.put("price", price);
			paramap.put("uid", DataHeplers.getUserCache(FanliShoujichongzhiActivity.this).get("uid").toString());
			JSONObject data =  HttpURLConnection.doGetSingle(DataHeplers.API_URL, paramap);
			//获取手机号格式
			map = DataHeplers.jsonObjectToMap(data);
			return map.containsKey("city") && map.containsKey("cat_name") ? map : null;
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Reports resume and pause to StatService; the two calls are kept paired across the lifecycle.
	 */
	public void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
