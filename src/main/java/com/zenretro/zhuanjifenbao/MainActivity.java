/*
 * The home screen of a points app: it shows the signed-in user's point balance, a short feed of
 * recent point events from all users, and entry points that ask for a login first. Login state is
 * the map from DataHeplers.getUserCache, which is empty when nobody is signed in. Network calls to
 * DataHeplers.API_URL run on plain worker threads and post their results back with runOnUiThread.
 * userHandler redraws the balance (1), the red-packet item (2) and the feed (3), and a timer posts
 * 1 and 3 every minute. The withdrawal dialog picks an amount through txHandler, and tixian sends
 * that amount. Login runs showlogin, then onClickLogin, then updateUserInfo, then login, and ends
 * by writing the user cache.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;
import com.zenretro.zhuanjifenbao.helper.ImageCache;
import com.zenretro.zhuanjifenbao.helper.NetReceiver;
import com.zenretro.zhuanjifenbao.helper.UpdateManager;
import com.zenretro.zhuanjifenbao.helper.ViewCache;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppressions cover the Handler fields, which are anonymous inner classes, and the
 * SimpleDateFormat that the feed adapter builds without a locale.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	// A single Toast is shared by every message, so a new message replaces the text on screen
	// instead of stacking. It is created lazily by whichever path shows a message first, and only
	// some paths set the centred gravity when they create it.
	private Toast toast;
	// The withdrawal amount picked in the dialog. Only txHandler sets it, to 10, 100, 1000 or
	// 10000, and tixian sends it. Opening the dialog always posts message 1, so the value is at
	// least 10 before the confirm button can be pressed.
	private int txjfb=0;
	// Set when check-in is tapped while signed out, so that a successful login then runs checkin.
	// It is only ever set to true, so for the rest of this activity every later login also checks
	// in.
	private boolean ischeked=false;
	// The window of the withdrawal dialog dlg. txHandler and onActivityResult look up their views
	// through it, so they rely on show_tx having opened that dialog first.
	private Window window;
	// alertDialog is the login dialog, closed after a successful login. dlg is the withdrawal
	// dialog, closed after a successful withdrawal.
	private AlertDialog alertDialog,dlg;
	// Set to this activity in onCreate and passed to every DataHeplers cache read and write.
	public static Context mContext;
	// Registered for connectivity changes in onCreate and unregistered in onDestroy.
	private BroadcastReceiver mNetworkStateReceiver=new NetReceiver();	
	// Supplies feed avatars: it returns a cached bitmap, or null and later reports the bitmap to
	// an ImageCaller.
	private ImageCache imageCache;
	private Tencent mTencent;
	private UserInfo mInfo;
	// Used to check whether a QQ session is still valid and to read the token and openId that
	// login sends as its key.
	public static QQAuth mQQAuth;
	// Backing list for the feed, holding at most five maps. Each map carries the keys username,
	// type, jifenbao, note, add_time, figureurl_qq and uid. getNewsUpdate rebuilds it on the UI
	// thread.
	private ArrayList<HashMap<String,Object>> alluserjifenbaolist = new ArrayList<HashMap<String,Object>>();
	private ListView alluserjifenbaoListView;
	// Drives timerTask. It is cancelled in onDestroy and when the user confirms exit.
	public Timer mTimer=new Timer();
	@SuppressLint("SimpleDateFormat")
	private BaseAdapter alluserjifenbaoadapter=new BaseAdapter() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			// Rows are recycled: a new row stores a ViewCache in its tag, and a reused row reads
			// that cache back.
			if (convertView==null) {
				convertView=LayoutInflater.from(MainActivity.this).inflate(R.layout.activity_main_item, null);
				viewCache=new ViewCache(convertView);
				convertView.setTag(viewCache);
			}else {
				viewCache=(ViewCache) convertView.getTag();
			}
			if (alluserjifenbaolist.get(position)!=null) {
				((TextView) convertView.findViewById(R.id.tv_yh)).setText(alluserjifenbaolist.get(position).get("username").toString());
				// A type of "1" shows the "gained" label; any other value shows the "withdrawn"
				// label.
				if (alluserjifenbaolist.get(position).get("type").toString().equals("1")) {
					((TextView) convertView.findViewById(R.id.tv_yh1)).setText("获得");
				}else {
					((TextView) convertView.findViewById(R.id.tv_yh1)).setText("提现");
				}
				((TextView) convertView.findViewById(R.id.tv_yh2)).setText(alluserjifenbaolist.get(position).get("jifenbao").toString());
				((TextView) convertView.findViewById(R.id.tv_yh_desc)).setText(alluserjifenbaolist.get(position).get("note").toString());
				// add_time is in seconds. The 1000L factor makes the product a long, so 1400000000
				// s becomes 1400000000000 ms without int overflow. parseInt limits the stored
				// seconds to the int range.
				Date datatime=new Date(Integer.parseInt(alluserjifenbaolist.get(position).get("add_time").toString())*1000L);
				// The date shows as month-day hour:minute in the device's default time zone.
				SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm");
				String date=format.format(datatime);
				((TextView) convertView.findViewById(R.id.tv_yh_right)).setText(date);
				String url=alluserjifenbaolist.get(position).get("figureurl_qq").toString();
				// The tag combines a fixed prefix with the uid. The image callback later finds the
				// row by this tag.
				String tag="alluserjifenbao_tag"+alluserjifenbaolist.get(position).get("uid");
				Log.e("url", url+"|"+tag);
				ImageView imageView=viewCache.getImageView(R.id.iv_yh);
				// The image and background are cleared before retagging, so a recycled row does
				// not show the previous user's avatar while the new one loads.
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(0);
				imageView.setTag(tag);
				// A cached bitmap is shown at once. On null, a loading background shows until
				// ImageCaller receives the bitmap.
				Bitmap bitmap=imageCache.getBitmap(url, tag, new ImageCaller());
				if (bitmap!=null) 
					imageView.setImageBitmap(bitmap);
				else 
					imageView.setBackgroundResource(R.drawable.loading);
			}
			return convertView;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext=this;
		// Gives the header the initial focus so that no other view takes it when the screen opens.
		findViewById(R.id.header).setFocusable(true);
		findViewById(R.id.header).setFocusableInTouchMode(true);
		findViewById(R.id.header).requestFocus();
		
		// isUpdate runs on a worker thread, and the notice dialog is shown back on the UI thread,
		// because dialogs must be created there.
		final UpdateManager manager = new UpdateManager(this);
		new Thread() {
			public void run() {
				if (manager.isUpdate()) {
					runOnUiThread(new Runnable() {
						public void run() {
							manager.showNoticeDialog(true);
						}
					});
				}
			}
		}.start();
		
		// Must exist before the list adapter is attached below, because getView calls imageCache
		// directly.
		imageCache=new ImageCache(this);
		ShareSDK.initSDK(this);
		
		// The first tick comes 60 s after this call and the timer repeats every 60 s.
		timerTask();

		// Both QQ objects are built with the same app id. mQQAuth is static so other code can
		// reach the session.
		mQQAuth=QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, mFilter);	
		
		// Shows the cached balance at once. When a user is cached, a fresh record is then fetched
		// by uid, stored, and both the balance and the red-packet item are redrawn.
		userHandler.sendEmptyMessage(1);
		if (DataHeplers.getUserCache(mContext).size()>0) {
			final String uid=DataHeplers.getUserCache(mContext).get("uid").toString();
			new Thread() {
				public void run() {
					final HashMap<String, Object> user=DataHeplers.getUserInfo(uid);
					runOnUiThread(new Runnable() {
						public void run() {
							DataHeplers.setUserCache(user,mContext);
							userHandler.sendEmptyMessage(1);
							userHandler.sendEmptyMessage(2);
						}
					});
				}
			}.start();
		}
		
		// Tapping a balance label only matters when signed out, where it opens the login dialog.
		findViewById(R.id.tv_jfb2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if (DataHeplers.getUserCache(mContext).size()==0) {
					showlogin();
				}
			}
		});
		
		findViewById(R.id.tv_qus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help dialog is sized after show(), at 90% of the display width. For example,
				// 720 px becomes 648 px.
				final AlertDialog msgDialog=new AlertDialog.Builder(mContext).create();
				msgDialog.show();
				Window window=msgDialog.getWindow();
				WindowManager.LayoutParams p = window.getAttributes();
				p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
				window.setAttributes(p);
				window.setContentView(R.layout.dialog_msg);
				window.findViewById(R.id.yesok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msgDialog.dismiss();	
					}
				});
			}
		});
		
		findViewById(R.id.tv_tx2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if (DataHeplers.getUserCache(mContext).size()==0) {
					showlogin();
				}
			}
		});
				
		findViewById(R.id.iv_hb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Claims the red packet with act=hongbao, reloads the user so the balance and the
				// is_hongbao flag update, and shows the server's msg. Any exception ends the
				// thread with nothing shown.
				if (DataHeplers.getUserCache(mContext).size()>0) {
					final Map<String, Object> paramMap=new HashMap<String, Object>();
					paramMap.put("act", "hongbao");
					paramMap.put("uid", DataHeplers.getUserCache(mContext).get("uid").toString());
					new Thread() {
						public void run() {
							try {
								final HashMap<String, Object> result=DataHeplers.jsonObjectToMap(HttpURLConnection.doGetSingle(DataHeplers.API_URL, paramMap));
								final HashMap<String, Object> user=DataHeplers.getUserInfo(paramMap.get("uid").toString());
								final String msg=result.get("msg").toString();
								runOnUiThread(new Runnable() {
									public void run() {
										DataHeplers.setUserCache(user,mContext);
										userHandler.sendEmptyMessage(1);
										userHandler.sendEmptyMessage(2);
										if (toast==null) {
											toast=Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, DataHeplers.dipToPx(mContext, 92));
										}else {
											toast.setText(msg);
										}
										toast.show();
									}
								});
							} catch (Exception e) {}
						}
					}.start();
					
				}else {
					showlogin();
				}
				
			}
		});
		
		findViewById(R.id.helper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When signed out, the flag makes the login callback run the check-in once login
				// succeeds.
				if (DataHeplers.getUserCache(mContext).size()==0) {
					ischeked=true;
					showlogin();
				}else {
					checkin();
				}
			}
		});
		
		findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataHeplers.getUserCache(mContext).size()==0) {
					showlogin();
				}else {
					Intent intent=new Intent(MainActivity.this, WallActivity.class);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.item5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataHeplers.getUserCache(mContext).size()==0) {
					showlogin();
				}else {
					Intent intent=new Intent(MainActivity.this, ShareActivity.class);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataHeplers.getUserCache(mContext).size()==0) {
					showlogin();
				}else {
					Intent intent=new Intent(MainActivity.this, FanliActivity.class);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.item3_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataHeplers.getUserCache(mContext).size()==0) {
					showlogin();
				}else {
					Intent intent=new Intent(MainActivity.this, TuiguangDanpingActivity.class);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.userpage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataHeplers.getUserCache(mContext).size()==0) {
					showlogin();
				}else {
					Intent intent=new Intent(MainActivity.this, UserActivity.class);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this, AlluserjfenbaoActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.show_tx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataHeplers.getUserCache(mContext).size()==0) {
					showlogin();
				}else {
					// Builds the withdrawal dialog. The window field is assigned here before
					// txHandler and the tier listeners use it.
					dlg = new AlertDialog.Builder(MainActivity.this).create();
					dlg.show();
					window=dlg.getWindow();
					WindowManager.LayoutParams p = window.getAttributes();
					p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
					window.setAttributes(p);
					window.setContentView(R.layout.dialog_tixian);
					
					// Preselects the 10-point tier, which also decides whether the confirm button
					// or the not-enough-points notice shows.
					txHandler.sendEmptyMessage(1);
					
					TextView tx_play=(TextView) window.findViewById(R.id.tx_play_text);
					// An empty "alipay" value shows a prompt that opens PlayActivity for a result;
					// onActivityResult then redraws this label. The key must be present in the
					// cache, because equals is called on its value.
					if (DataHeplers.getUserCache(mContext).get("alipay").equals("")) {
						tx_play.setText("立即填写支付宝>>");
						window.findViewById(R.id.tx_ts).setVisibility(View.VISIBLE);
						tx_play.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MainActivity.this,PlayActivity.class);
								startActivityForResult(intent,0);
							}
						});
					}else {
						tx_play.setText(DataHeplers.getUserCache(mContext).get("alipay").toString());
						window.findViewById(R.id.tx_ts).setVisibility(View.GONE);
					}
					
					window.findViewById(R.id.tx1).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							txHandler.sendEmptyMessage(1);
						}
					});
					
					window.findViewById(R.id.tx2).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							txHandler.sendEmptyMessage(2);
						}
					});
					
					window.findViewById(R.id.tx3).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							txHandler.sendEmptyMessage(3);
						}
					});
					
					window.findViewById(R.id.tx4).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							txHandler.sendEmptyMessage(4);
						}
					});
					
					TextView ok=(TextView) window.findViewById(R.id.btn_tx);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tixian();	
						}
					});
				}
			}
		});
		
		// The feed loads now and again on every timer tick. The worker posts its UI update back to
		// the main thread, and that update runs only after onCreate returns, so
		// alluserjifenbaoListView is assigned by then.
		getNewsUpdate();
		alluserjifenbaoListView=(ListView) findViewById(R.id.alluserjifenbao);
		alluserjifenbaoListView.setAdapter(alluserjifenbaoadapter);
		// No fade edge, white selector and no divider, so the rows read as one plain block.
		alluserjifenbaoListView.setFadingEdgeLength(0);
		alluserjifenbaoListView.setSelector(R.color.white);
		alluserjifenbaoListView.setDivider(null);
	}
	
	// Created on the UI thread, so it runs messages there, and the timer thread can post to it
	// safely.
	private Handler userHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (DataHeplers.getUserCache(mContext).size()>0) {
					((TextView) findViewById(R.id.tv_jfb2)).setText(String.valueOf(DataHeplers.getUserCache(mContext).get("jifenbao"))+"个");
					((TextView) findViewById(R.id.tv_tx2)).setText(String.valueOf(DataHeplers.getUserCache(mContext).get("jifenbao"))+"个");
				}else{
					((TextView) findViewById(R.id.tv_jfb2)).setText("未登录");
					((TextView) findViewById(R.id.tv_tx2)).setText("未登录");
				}
				break;
			case 2:
				// The red-packet item shows only while is_hongbao is "0". The key must exist in
				// the cache.
				if (DataHeplers.getUserCache(mContext).get("is_hongbao").equals("0")) {
					findViewById(R.id.hb_item).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.hb_item).setVisibility(View.GONE);
				}
				break;
			case 3:
				getNewsUpdate();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	// Fetches the feed off the UI thread and keeps at most five entries. The list height is set to
	// 70 dp times the row count, so five rows at density 2 give 700 px. When the fetch returns
	// null, the list empties and its height becomes 0.
	private void getNewsUpdate(){
		new Thread() {
			public void run() {
				final String[] data=getalluserjifenbaoData();
				runOnUiThread(new Runnable() {
					public void run() {
						alluserjifenbaolist.clear();
						int count=0;
						if (data!=null) {
							if (data.length>5)
								count=5;
							else
								count=data.length;
						}
						for (int i = 0; i < count; i++) {
							HashMap<String, Object> map=new HashMap<String, Object>();
							try {
								// An entry that fails to parse stays an empty map and is still
								// added.
								map=DataHeplers.jsonObjectToMap(new JSONObject(data[i]));
							} catch (JSONException e) {}
							alluserjifenbaolist.add(map);
						}
						alluserjifenbaoListView.getLayoutParams().height=DataHeplers.dipToPx(mContext, 70)*alluserjifenbaolist.size();
						alluserjifenbaoadapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
	
	// Each message picks one tier: 1→10, 2→100, 3→1000, 4→10000. It stores that tier in txjfb and
	// compares it with the cached balance. With a balance of 250, tiers 10 and 100 show the
	// confirm button, while 1000 and 10000 show the not-enough-points notice. It then paints the
	// chosen tab and its border green and the others white or grey. It works through the window
	// field, so the dialog must be open.
	private Handler txHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				txjfb=10;
				if (Integer.parseInt(DataHeplers.getUserCache(mContext).get("jifenbao").toString())>=txjfb) {
					window.findViewById(R.id.no_jifenbao).setVisibility(View.GONE);
					window.findViewById(R.id.btn_tx).setVisibility(View.VISIBLE);
				}else {
					window.findViewById(R.id.no_jifenbao).setVisibility(View.VISIBLE);
					window.findViewById(R.id.btn_tx).setVisibility(View.GONE);
				}
				
				window.findViewById(R.id.tx1).setBackgroundColor(getResources().getColor(R.color.green));
				window.findViewById(R.id.tx2).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx3).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx4).setBackgroundColor(getResources().getColor(R.color.white));
				((TextView) window.findViewById(R.id.tx1)).setTextColor(getResources().getColor(R.color.white));
				((TextView) window.findViewById(R.id.tx2)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx3)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx4)).setTextColor(getResources().getColor(R.color.font_color));
				window.findViewById(R.id.tx1_border).setBackgroundColor(getResources().getColor(R.color.green));
				window.findViewById(R.id.tx2_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx3_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx4_border).setBackgroundColor(getResources().getColor(R.color.grey));
				break;
			case 2:
				txjfb=100;
				if (Integer.parseInt(DataHeplers.getUserCache(mContext).get("jifenbao").toString())>=txjfb) {
					window.findViewById(R.id.no_jifenbao).setVisibility(View.GONE);
					window.findViewById(R.id.btn_tx).setVisibility(View.VISIBLE);
				}else {
					window.findViewById(R.id.no_jifenbao).setVisibility(View.VISIBLE);
					window.findViewById(R.id.btn_tx).setVisibility(View.GONE);
				}
				
				window.findViewById(R.id.tx1).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx2).setBackgroundColor(getResources().getColor(R.color.green));
				window.findViewById(R.id.tx3).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx4).setBackgroundColor(getResources().getColor(R.color.white));
				((TextView) window.findViewById(R.id.tx1)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx2)).setTextColor(getResources().getColor(R.color.white));
				((TextView) window.findViewById(R.id.tx3)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx4)).setTextColor(getResources().getColor(R.color.font_color));
				window.findViewById(R.id.tx1_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx2_border).setBackgroundColor(getResources().getColor(R.color.green));
				window.findViewById(R.id.tx3_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx4_border).setBackgroundColor(getResources().getColor(R.color.grey));
				break;
			case 3:
				txjfb=1000;
				if (Integer.parseInt(DataHeplers.getUserCache(mContext).get("jifenbao").toString())>=txjfb) {
					window.findViewById(R.id.no_jifenbao).setVisibility(View.GONE);
					window.findViewById(R.id.btn_tx).setVisibility(View.VISIBLE);
				}else {
					window.findViewById(R.id.no_jifenbao).setVisibility(View.VISIBLE);
					window.findViewById(R.id.btn_tx).setVisibility(View.GONE);
				}
				
				window.findViewById(R.id.tx1).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx2).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx3).setBackgroundColor(getResources().getColor(R.color.green));
				window.findViewById(R.id.tx4).setBackgroundColor(getResources().getColor(R.color.white));
				((TextView) window.findViewById(R.id.tx1)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx2)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx3)).setTextColor(getResources().getColor(R.color.white));
				((TextView) window.findViewById(R.id.tx4)).setTextColor(getResources().getColor(R.color.font_color));
				window.findViewById(R.id.tx1_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx2_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx3_border).setBackgroundColor(getResources().getColor(R.color.green));
				window.findViewById(R.id.tx4_border).setBackgroundColor(getResources().getColor(R.color.grey));
				break;
			case 4:
				txjfb=10000;
				if (Integer.parseInt(DataHeplers.getUserCache(mContext).get("jifenbao").toString())>=txjfb) {
					window.findViewById(R.id.no_jifenbao).setVisibility(View.GONE);
					window.findViewById(R.id.btn_tx).setVisibility(View.VISIBLE);
				}else {
					window.findViewById(R.id.no_jifenbao).setVisibility(View.VISIBLE);
					window.findViewById(R.id.btn_tx).setVisibility(View.GONE);
				}
				
				window.findViewById(R.id.tx1).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx2).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx3).setBackgroundColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx4).setBackgroundColor(getResources().getColor(R.color.green));
				((TextView) window.findViewById(R.id.tx1)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx2)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx3)).setTextColor(getResources().getColor(R.color.font_color));
				((TextView) window.findViewById(R.id.tx4)).setTextColor(getResources().getColor(R.color.white));
				window.findViewById(R.id.tx1_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx2_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx3_border).setBackgroundColor(getResources().getColor(R.color.grey));
				window.findViewById(R.id.tx4_border).setBackgroundColor(getResources().getColor(R.color.green));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
    // On RESULT_OK from any request, it re-reads "alipay" from the cache and redraws the
    // withdrawal dialog's label and hint. It relies on window, which is set only while that dialog
    // exists.
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			TextView tx_play=(TextView) window.findViewById(R.id.tx_play_text);
			if (DataHeplers.getUserCache(mContext).get("alipay").equals("")) {
				tx_play.setText("立即填写支付宝>>");
				window.findViewById(R.id.tx_ts).setVisibility(View.VISIBLE);
			}else {
				tx_play.setText(DataHeplers.getUserCache(mContext).get("alipay").toString());
				window.findViewById(R.id.tx_ts).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
    
    // Shows the no-network banner when false and hides it when true.
    public void setNet(boolean havnet){
		if (!havnet) {
			findViewById(R.id.netwake).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.netwake).setVisibility(View.GONE);
		}
	}
    
    // TimerTask runs on the timer's own thread, so it only posts to userHandler and never touches
    // views directly.
    public void timerTask(){
		mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	userHandler.sendEmptyMessage(1);
            	userHandler.sendEmptyMessage(3);
            }
        }, 60000, 60000);
	}
	
	// Finds the row by the tag set in getView. If that row has since been recycled for another
	// uid, no view matches and the bitmap is dropped.
	private class ImageCaller implements ImageCache.ImageCallback{
		@Override
		public void imageLoaded(String imageUrl, String viewTag, Bitmap image) {
			ImageView imageView=(ImageView) alluserjifenbaoListView.findViewWithTag(viewTag);
			if (imageView!=null) 
				imageView.setImageBitmap(image);
		}
	}
	
	// Requests act=index_jifenbao and returns the array of JSON strings. Any exception returns
	// null, which getNewsUpdate treats as an empty feed. It blocks, so it must run off the UI
	// thread.
	public String[] getalluserjifenbaoData(){
		String[] ss=null;
		try {
			Map<String, Object> paramMap=new HashMap<String, Object>();
			paramMap.put("act", "index_jifenbao");		  
			ss=HttpURLConnection.doGet(DataHeplers.API_URL, paramMap);	
		} catch (Exception e) {}
		return ss;
	}
	
	// Builds a new login dialog on every call and keeps it in alertDialog, so the login callback
	// can dismiss the one currently showing.
	private void showlogin(){
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window=alertDialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
		window.setAttributes(p);
		window.setContentView(R.layout.dialog_login);
		TextView ok=(TextView) window.findViewById(R.id.btn_channel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();	
			}
		});
		window.findViewById(R.id.qq_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin();		
			}
		});
	}
	
	// Without a valid session, it runs the QQ login with scope "all" and fetches the profile on
	// completion. Otherwise it fetches the profile directly.
	private void onClickLogin() {
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}
			};
			mTencent.login(this, "all", listener);
		} else {
			updateUserInfo();
		}
	}
	
	// Reads nickname and figureurl_qq_1 from the QQ profile, then calls login on a worker thread.
	// A null result (a failed request) shows nothing. A result containing "code" is treated as an
	// error and its msg is shown. Any other result is the user record: it is cached, the balance
	// and red-packet item are redrawn, and the dialog closes.
	private void updateUserInfo() {
		IUiListener listener = new IUiListener() {
			@Override
			public void onError(UiError e) {}
			@Override
			public void onComplete(final Object response) {
				try {
					final String name=((JSONObject) response).getString("nickname");
					final String figureurl_qq=((JSONObject) response).getString("figureurl_qq_1");
					new Thread() {
						public void run() {
							final HashMap<String, Object> usermap=login(name,figureurl_qq,mQQAuth.getQQToken().getOpenId());
							runOnUiThread(new Runnable() {
								public void run() {
									String msg="登录成功";
									if (usermap!=null) {
										Log.e("figureurl_qq", figureurl_qq);
										if (usermap.containsKey("code")) {
											msg=usermap.get("msg").toString();
										}else{
											DataHeplers.setUserCache(usermap, mContext);
											userHandler.sendEmptyMessage(1);
											userHandler.sendEmptyMessage(2);
											alertDialog.dismiss();
										}

										if (toast==null) {
											toast=Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, DataHeplers.dipToPx(mContext, 92));
										}else {
											toast.setText(msg);
										}
										toast.show();
										
										if (ischeked) 
											checkin();
									}
								}
							});
						}
					}.start();
				} catch (JSONException e) {e.printStackTrace();}
            }
			@Override
			public void onCancel() {
				if (toast==null) {
					toast=Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, DataHeplers.dipToPx(mContext, 92));
				}else {
					toast.setText("取消授权");
				}
				toast.show();
			}
		};
		mInfo = new UserInfo(this, mQQAuth.getQQToken());
		mInfo.getUserInfo(listener);
	}
	
	// Registers or signs in with the server. The name and avatar URL are URL-encoded with the
	// one-argument encoder, which uses the platform default charset. It also sends the device id,
	// the invite code from the asset puserid.txt and the QQ openId as key. Any exception returns
	// null.
	private HashMap<String, Object> login(String username,String figureurl,String key){
		HashMap<String, Object> map=null;
		try {
			Map<String, Object> paramMap=new HashMap<String, Object>();
			paramMap.put("act", "login");		  
			paramMap.put("username", URLEncoder.encode(username));
			paramMap.put("figureurl_qq", URLEncoder.encode(figureurl));
			paramMap.put("device", ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			paramMap.put("invite", readTextFile(getAssets().open("puserid.txt")));
			paramMap.put("key", key);
			JSONObject obj=HttpURLConnection.doGetSingle(DataHeplers.API_URL, paramMap);
			map = DataHeplers.jsonObjectToMap(obj);
		} catch (Exception e) {}
		return map;
	}
	
	// Copies the whole stream in 1024-byte chunks and decodes it with the default charset. On
	// IOException it returns whatever was read before the failure.
	private String readTextFile(InputStream inputStream) { 
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024]; 
		int len; 
		try {
			while ((len = inputStream.read(buf)) != -1) { 
			outputStream.write(buf, 0, len); 
			} 
			outputStream.close(); 
			inputStream.close(); 
		} catch (IOException e) {}
		return outputStream.toString(); 
	}
	
	
	// Sends act=sign. Success means the response's code equals the string "1", so a numeric 1
	// would not match. Only on success is the user reloaded and the balance redrawn; the server's
	// msg is shown either way. Exceptions end the thread silently.
	private void checkin(){
		if (DataHeplers.getUserCache(mContext).size()>0) {
			final String uid=String.valueOf(DataHeplers.getUserCache(mContext).get("uid"));
			final Map<String, Object> paramMap=new HashMap<String, Object>();
			paramMap.put("act", "sign");
			paramMap.put("uid", uid);
			new Thread() {
				public void run() {
					try {
						JSONObject sign=HttpURLConnection.doGetSingle(DataHeplers.API_URL, paramMap);
						final String msg=sign.get("msg").toString();
						final boolean signed=sign.get("code").equals("1");
						final HashMap<String, Object> user=signed ? DataHeplers.getUserInfo(uid) : null;
						runOnUiThread(new Runnable() {
							public void run() {
								if (signed) {
									DataHeplers.setUserCache(user,mContext);
									userHandler.sendEmptyMessage(1);
								}
								if (toast==null) {
									toast=Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
								}else {
									toast.setText(msg);
								}
								toast.show();
							}
						});
					} catch (Exception e) {}
				}
			}.start();
		}
	}
	
	// Sends act=tixian with the chosen txjfb. Success requires code equal to the string "1"; it
	// reloads the user, closes dlg, opens TixianActivity and shows a fixed success text. On
	// failure the server's msg is shown.
	private void tixian(){
		if (DataHeplers.getUserCache(mContext).size()>0) {
			final String uid=String.valueOf(DataHeplers.getUserCache(mContext).get("uid"));
			final Map<String, Object> paramMap=new HashMap<String, Object>();
			paramMap.put("act", "tixian");
			paramMap.put("uid", uid);
			paramMap.put("jifenbao", String.valueOf(txjfb));
			new Thread() {
				public void run() {
					try {
						JSONObject result=HttpURLConnection.doGetSingle(DataHeplers.API_URL, paramMap);
						final boolean done=result.get("code").equals("1");
						final String msg=done ? "提现成功，5分钟内可到账！" : result.get("msg").toString();
						final HashMap<String, Object> user=done ? DataHeplers.getUserInfo(uid) : null;
						runOnUiThread(new Runnable() {
							public void run() {
								if (done) {
									DataHeplers.setUserCache(user,mContext);
									userHandler.sendEmptyMessage(1);
									dlg.dismiss();
									Intent intent=new Intent(MainActivity.this, TixianActivity.class);
									startActivity(intent);	
								}
								if (toast==null) {
									toast=Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
								}else {
									toast.setText(msg);
								}
								toast.show();
							}
						});
					} catch (Exception e) {}
				}
			}.start();
		}
	}
	
	// 回调监听接口
	private class BaseUiListener implements IUiListener {
		/**
		 * Casts the QQ response to JSONObject and hands it to doComplete, which callers override.
		 * Errors are ignored, and cancel shows the authorization-cancelled toast.
		 */
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {}

		@Override
		public void onError(UiError e) {}

		@Override
		public void onCancel() {
			if (toast==null) {
				toast=Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, DataHeplers.dipToPx(mContext, 92));
			}else {
				toast.setText("取消授权");
			}
			toast.show();
		}
	}
	
	// The first Back press (repeat count 0) opens the exit confirmation. Every Back event returns
	// true, so the default finish never runs; other keys go to super.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	// Confirming exit cancels the timer and calls System.exit(0), which ends the process, so
	// onDestroy's cleanup does not run on this path. The dialog is 80% of the display width.
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mTimer.cancel();
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dlg = builder.create();
		dlg.show();
		Window window=dlg.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		window.setAttributes(p);
	}
	
	// Releases what onCreate set up: the timer, the ShareSDK instance and the connectivity
	// receiver.
	@Override
	public void onDestroy() {
		mTimer.cancel();
		ShareSDK.stopSDK(this);
		unregisterReceiver(mNetworkStateReceiver);
		super.onDestroy();
	}
	
	// StatService.onResume is paired with onPause below so the statistics library can record each
	// visible session.
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(MainActivity.this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(MainActivity.this);
	}
}
