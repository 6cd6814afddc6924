/*
 * Displays the signed-in user's profile and links to the account detail screens. onCreate wires
 * the row click listeners and then sends message 1 to mHandler. The handler runs on the thread
 * that created it, here the main thread. It looks the user up by the uid in DataHeplers' user
 * cache and fills the avatar, name, ID, invite and task counts, registration date, jifenbao
 * balance and the two alipay fields. The name and alipay rows open PlayActivity for a result only
 * while the cached value is empty. A RESULT_OK return sends message 1 again to redraw the screen
 * with fresh data.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.ImageCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class UserActivity extends Activity {
		private ImageCache imageCache ;
		private Context mContext;
		@SuppressLint("HandlerLeak")
		private Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 1 is the only one handled; it means "load the user and refill the
				// views".
				if(msg.what == 1){
					//查询用户信息
					HashMap<String, Object> user= DataHeplers.getUserInfo(DataHeplers.getUserCache(mContext).get("uid").toString());
					if(user!=null){
						final ImageView iv=(ImageView)findViewById(R.id.photo);
						String imageUrl = user.get("figureurl_qq").toString();
						// The cache key is built from the uid, so uid 42 gives "user_42".
						final String imageKey = "user_"+user.get("uid").toString();
						
						// A bitmap returned directly is applied below, and one delivered later
						// through imageLoaded is applied in the callback. Both paths skip null.
						Bitmap cacheImage = imageCache.getBitmap(imageUrl, imageKey, new ImageCache.ImageCallback() {
							@Override
							public void imageLoaded(String url, String imageKey,Bitmap mImage) {
								if(iv!=null && mImage!=null){
									iv.setImageBitmap(mImage);
								}
							}
						});
						if(iv!=null && cacheImage!=null){
							iv.setImageBitmap(cacheImage);
						}
						
						
						TextView username=(TextView)findViewById(R.id.username);
						username.setText(user.get("username").toString());
						
						TextView tv_userid=(TextView)findViewById(R.id.userid);
						tv_userid.setText("(ID:"+user.get("uid").toString()+")");

						//邀请赚
						TextView yaoqing_count=(TextView)findViewById(R.id.yq_txt);
						// A missing count is shown as 0, so a null yaoqing_count displays "0人".
						yaoqing_count.setText(""+(user.get("yaoqing_count")==null?0:user.get("yaoqing_count"))+"人");
						//任务赚
						TextView renwu_count=(TextView)findViewById(R.id.rw_txt);
						renwu_count.setText(""+(user.get("renwu_count")==null?0:user.get("renwu_count"))+"个");
						//注册时间
						TextView registertime=(TextView)findViewById(R.id.registertime);
						// registertime is in seconds and must fit an int. Multiplying by 1000L
						// makes the product a long, so "1400000000" becomes 1400000000000
						// milliseconds without int overflow.
						Date datatime = new Date(Integer.parseInt(user.get("registertime").toString())*1000L);
						// Formats in the device's default time zone.
						String date=new SimpleDateFormat("yyyy-MM-dd").format(datatime);
						registertime.setText("注册时间："+date);
						//集分宝信息
						TextView xj_txt=(TextView)findViewById(R.id.xj_txt);
						xj_txt.setText(user.get("jifenbao").toString()+"个");
						//支付帐号名称
						if(user.get("alipay_name").equals("")==false){
							TextView name_txt=(TextView)findViewById(R.id.name_txt);
							name_txt.setText(user.get("alipay_name").toString());
							name_txt.setTextColor(getResources().getColor(R.color.font_color));
						}
						//支付宝帐号
						if(user.get("alipay").equals("")==false){
							TextView name_txt=(TextView)findViewById(R.id.play_txt);
							name_txt.setText(user.get("alipay").toString());
							name_txt.setTextColor(getResources().getColor(R.color.font_color));
						}
					}
				}
			}
		};
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_user);
			// imageCache and mContext are read by mHandler, so both are assigned before the
			// message is sent below.
			imageCache = new ImageCache(this);
			mContext=this;
			
			
			findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
			//提现明细
			findViewById(R.id.txmx).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserActivity.this,TixianActivity.class); 
					startActivity(intent); 
				}
			});
			
			//返利订单明细
			findViewById(R.id.ddmx).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserActivity.this,DingdanActivity.class); 
					// DingdanActivity is opened with act "fanli" here and "tuiguang" in the next
					// row.
					intent.putExtra("act", "fanli");
					startActivity(intent); 
				}
			});
			
			//推广订单明细
			findViewById(R.id.tgddmx).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserActivity.this,DingdanActivity.class); 
					intent.putExtra("act", "tuiguang");
					startActivity(intent); 
				}
			});
			//集分宝明细
			findViewById(R.id.jfbmx).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserActivity.this,JifenbaoActivity.class); 
					startActivity(intent); 
				}
			});
			
			//跳转到邀请赚
			findViewById(R.id.yaoqing_line).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserActivity.this,YaoqingActivity.class); 
					startActivity(intent); 
				}
			});
			//跳转到任务赚
			findViewById(R.id.renwu_line).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserActivity.this,RenwuActivity.class); 
					startActivity(intent); 
				}
			});
			//跳转到完善信息
			findViewById(R.id.name_line).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// This checks the cached user map, not the data the handler just fetched. Once
					// alipay_name is set there, the tap does nothing.
					if(!DataHeplers.getUserCache(mContext).get("alipay_name").equals("")){
						return;
					}
					showDlg();
				}
			});
			findViewById(R.id.play_line).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!DataHeplers.getUserCache(mContext).get("alipay").equals("")){
						return;
					}
					showDlg();
					
				}
			});
			// The first fill of the screen goes through the same handler path that is used after
			// editing.
			mHandler.sendEmptyMessage(1);
		}
		
		private void showDlg() {

			Intent intent = new Intent(this,PlayActivity.class);
			// Request code 0 is ignored in onActivityResult, where only the result code is
			// checked.
			startActivityForResult(intent, 0);

		}
		
		@Override  
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		    super.onActivityResult(requestCode, resultCode, data);  
		    switch (resultCode){
		    // Only RESULT_OK triggers a reload; a cancelled edit leaves the screen as it is.
		    case RESULT_OK:
		    	mHandler.sendEmptyMessage(1);
		    }

		}
		
		@Override
		public void onResume() {
			super.onResume();
			StatService.onResume(this);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			StatService.onPause(this);
		}
}
