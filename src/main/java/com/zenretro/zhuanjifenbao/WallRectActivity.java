/*
 * Shows one offer wall, chosen by the "act" extra, and reports points earned on it to the server.
 * onCreate reads the extra. initWall then sets the header text and image and starts that network's
 * SDK and its earn callbacks. After that, the open_wall button shows the matching wall. Earn
 * callbacks call addJifenbao with a fixed ad_id for each network, and addJifenbao posts the amount
 * on a background thread. onDestroy closes the SDKs that were started, and every one of these
 * methods requires act to be non-null because each branch calls act.equals.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dm.android.DMOfferWall;
import cn.talrozo.Talrozo;
import cn.talrozo.TalrozoScoreOnListener;

import com.ZMAD.score.GetScoreWall;
import com.baidu.mobstat.StatService;
import com.dlnetwork.Dianle;
import com.dradalio.main.AppConnect;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;
import com.solretix.android.offers.AdManager;
import com.solretix.android.offers.AddScoreListener;

import java.util.HashMap;
import java.util.Map;

import net.miidiwall.SDK.AdWall;
import net.miidiwall.SDK.IAdWallEarnPointsNotifier;
import net.miidiwall.SDK.IAdWallGetPointsNotifier;
import net.youmi.android.offers.EarnPointsOrderInfo;
import net.youmi.android.offers.EarnPointsOrderList;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsEarnNotify;
import net.youmi.android.offers.PointsManager;

import org.adver.score.scorewall.ScoreWallSDK;
import org.adver.score.sdk.YjfSDK;
import org.adver.score.sdk.widget.UpdateScordNotifier;

public class WallRectActivity extends Activity {
	// Hosts a single offer wall SDK, chosen by the "act" extra
	private Context mContext;
	/**
	 * Key of the selected wall, read once from the launching Intent and compared in onCreate,
	 * initWall, the click listener and onDestroy, so the extra must be present.
	 */
	private String act;
	/**
	 * Last known Miidi point total; the earn listener reports only the difference from it, so it
	 * should hold the total fetched in initWall before the first earn event.
	 */
	private Integer miidipoint=0;
	/**
	 * Receives Youmi earn orders; registered in initWall and unregistered in onDestroy.
	 */
	private PointsEarnNotify pointsEarnNotify = new PointsEarnNotify() {

		@Override
		public void onPointEarn(Context context, EarnPointsOrderList list) {
			// One list can hold several orders, each posted separately with ad_id 4, so orders of
			// 10 and 5 give two posts rather than one of 15.
			for(int i=0;i<list.size();i++){
				EarnPointsOrderInfo pointsOrderInfo = list.get(i);
				addJifenbao(4,pointsOrderInfo.getPoints());
			}
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wall_rect);
		mContext=this;
		act=this.getIntent().getStringExtra("act");
		initWall();
		findViewById(R.id.open_wall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are independent ifs, but act matches at most one key, so only the wall
				// that initWall prepared is opened.
				if(act.equals("wall_yijifen")){
					ScoreWallSDK.getInstance(mContext).showScoreWall();
				}
				
				if(act.equals("wall_dianle")){
					// The user id is set just before the wall opens, from the cached uid, so the
					// wall is bound to the current user.
					Dianle.setCurrentUserID(mContext, DataHeplers.getUserCache(mContext).get("uid").toString());
					Dianle.showOffers(mContext);
				}
				
				if(act.equals("wall_youmi")){
					OffersManager.getInstance(mContext).showOffersWall();	
				}
				
				if(act.equals("wall_midi")){
					AdWall.showAppOffers(null);
				}
				
				if(act.equals("wall_yingao")){
				    AdManager.showAdOffers(mContext);
				}
				if(act.equals("wall_talrozo")){
				    // A new listener is passed on every tap; score, the amount just earned, is
				    // posted with ad_id 7 and errors are ignored.
				    Talrozo.showOffers(WallRectActivity.this, new TalrozoScoreOnListener() {
					  @Override
					  public void talrozoErrorListener(String error) {
					  }
				      @Override
				      public void talrozoScoreListener(int type, int all_score, int score, String ad_unit, String appid, String appname) {
				    	  addJifenbao(7, score);
					  }
				   });		
				}
				if(act.equals("wall_juzi")){
					AppConnect.getInstance(mContext, DataHeplers.getUserCache(mContext).get("uid").toString()).showOffers(mContext);
				}
				if(act.equals("wall_domob")){
					DMOfferWall.getInstance(mContext).showOfferWall(mContext);
				}
				if(act.equals("wall_wanpu")){
					cn.waps.AppConnect.getInstance(mContext).showOffers(mContext, DataHeplers.getUserCache(mContext).get("uid").toString());
				}
				if(act.equals("wall_zhimeng")){
					GetScoreWall gs=new GetScoreWall();
					gs.get(mContext);
				}
			}
		});
	}
	
	/**
	 * Runs before the click listener is attached in onCreate, so the SDK for act is set up before
	 * its wall can be opened.
	 */
	private void initWall(){
		if(act.equals("wall_yijifen")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(易积分)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.yijifen);
			YjfSDK.getInstance(
					this,
					new UpdateScordNotifier() {
	
						@Override
						public void updateScoreSuccess(int type, int current,
								int change, String unit) {
							// Only updates of type 3 are posted, using change rather than the
							// running total current; other types and all failures are dropped.
							if(type==3){
							    addJifenbao(3,change);
							}else{
								return;
							}
						}
	
						@Override
						public void updateScoreFailed(int errorCode, int offerId,
								String error) {
							return;
						}
					}).initInstance(
					"YOUR_YJF_APP_ID",
					"YOUR_YJF_APP_KEY",
					"YOUR_YJF_DEV_ID", "");	
		}
		
		if(act.equals("wall_dianle")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(点乐)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.dianle);
			Dianle.initGoogleContext(this, "YOUR_DIANLE_APP_ID");	
		}
		if(act.equals("wall_youmi")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(有米)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.youmi);
			net.youmi.android.AdManager.getInstance(this).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET",false);
			OffersManager.getInstance(this).onAppLaunch(); 
			// Earn orders reach pointsEarnNotify only while this registration holds.
			PointsManager.getInstance(this).registerPointsEarnNotify(pointsEarnNotify);
		}
		if(act.equals("wall_midi")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(米迪)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.midi);
			AdWall.init(this, "YOUR_MIIDI_APP_ID", "YOUR_MIIDI_APP_SECRET");
			// Seeds miidipoint asynchronously with the current total; if this fails or has not
			// answered yet, miidipoint stays 0 and the first earn event posts the whole total.
			AdWall.getPoints(new IAdWallGetPointsNotifier() {
				  @Override
				  public void onReceivePoints(String currencyName, Integer pointTotal) {
					miidipoint=pointTotal;
				  }
				  @Override
				  public void onFailReceivePoints() {
				  }
			 });
			AdWall.setEarnPointsListener(new IAdWallEarnPointsNotifier() {
				  @Override
				  public void onEarnPoints(String appName, String appPackageName, Integer pointTotal) {
					  // Turns the running total into an increment: with miidipoint 100 and a new
					  // total of 130, 30 is posted with ad_id 5 and miidipoint becomes 130; an
					  // unchanged total posts nothing but still updates the field.
					  Integer c=pointTotal-miidipoint;
					  if(c!=0)
						  addJifenbao(5,c);
					  miidipoint=pointTotal;
				  }
			 });
		}
		
		if(act.equals("wall_yingao")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(赢告)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.yingao);
			AdManager.setAPPID(this, "YOUR_SOLRETIX_APP_ID");
			AdManager.setAddScoreListener(this, new  AddScoreListener() { 
				@Override 
				public void addScoreSucceed(int totalScore, int increaseScore,String unit) {
					// increaseScore rather than totalScore is posted, so only newly earned points
					// are credited.
					addJifenbao(6,increaseScore);
				} 
				@Override 
				public void addScoreFaild(String message) {
				} 
			});
		}
		if(act.equals("wall_talrozo")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(椰果)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.yeguo);
			Talrozo.initTalrozo(this, "YOUR_TALROZO_APP_ID",DataHeplers.getUserCache(this).get("uid").toString());
		}	
		if(act.equals("wall_juzi")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(桔子)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.juzi);
			// Starts the Juzi connection bound to the cached uid; the click listener later gets
			// the instance with the same uid.
			AppConnect.getInstance(mContext, DataHeplers.getUserCache(mContext).get("uid").toString());
		}	
		if(act.equals("wall_domob")){	
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(多盟)");
			((ImageView) findViewById(R.id.wall_title_img)).setImageResource(R.drawable.duomeng);
			DMOfferWall.init(mContext, "YOUR_DOMOB_PUBLISHER_ID", DataHeplers.getUserCache(this).get("uid").toString());
		}
		if(act.equals("wall_wanpu")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(万普)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.wanpu);
			cn.waps.AppConnect.getInstance("YOUR_WAPS_APP_ID", "YOUR_WAPS_APP_ID", this);	
		}
		if(act.equals("wall_zhimeng")){
			((TextView)findViewById(R.id.wall_title_text)).setText("做任务赚集分宝(指盟)");
			((ImageView)findViewById(R.id.wall_title_img)).setImageResource(R.drawable.zhimeng);
			com.ZMAD.conne.AdManager am=new com.ZMAD.conne.AdManager(mContext,"YOUR_ZMAD_APP_ID", DataHeplers.getUserCache(this).get("uid").toString());
			am.init();
		}
	}
	
	private void task(CharSequence tickerText,
			CharSequence contentTitle,
			CharSequence contentText){
		int icon = R.drawable.ic_launcher;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
	
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

		final int HELLO_ID = 0;
		mNotificationManager.notify(HELLO_ID, notification);
	}
	
	@Override
	public void onDestroy() {
		// Each network that initWall started with a session or listener is closed here, before
		// super.onDestroy.
		if(act.equals("wall_yijifen")){
			// YjfSDK结束自身,实时退出
			YjfSDK.getInstance(this, null).recordAppClose();
		}
		if(act.equals("wall_youmi")){
			// Removes the notifier that initWall registered for the Youmi wall.
			PointsManager.getInstance(this).unRegisterPointsEarnNotify(pointsEarnNotify); 
			OffersManager.getInstance(this).onAppExit();
		}
		if(act.equals("wall_juzi")){
			AppConnect.getInstance(mContext).finalize();
		}
		if(act.equals("wall_wanpu")){
			cn.waps.AppConnect.getInstance(this).close();
		}
		super.onDestroy();
	}
	
	/**
	 * Posts an earned amount for the current user: ad_id names the wall (3 to 7 in the callbacks
	 * above) and jifenbao is the amount. The map is built on the calling thread, which may be an
	 * SDK callback thread, and the POST runs on a new thread. Any exception while building or
	 * sending is discarded, so nothing is retried or shown.
	 */
	public void addJifenbao(int ad_id,int jifenbao){
		try {
		// Final so the anonymous thread below can read it after this method returns.
		final Map<String,Object> paramMap=new HashMap<String, Object>();
		paramMap.put("uid",DataHeplers.getUserCache(this).get("uid").toString());
		paramMap.put("ad_id",String.valueOf(ad_id));
		// Screen size, device info, MAC address and CPU info concatenated directly into one
		// string.
		paramMap.put("client_txt",DataHeplers.getHeightAndWidth(this)+DataHeplers.getInfo(this)+ DataHeplers.getMacAddress(this)+DataHeplers.getCpuInfo());
		paramMap.put("token","YOUR_API_TOKEN");
		paramMap.put("currency",String.valueOf(jifenbao));
		paramMap.put("usource","1");
		Log.e("addJifenbao",String.valueOf(jifenbao));
		new Thread() {
			public void run() {
				try {
					HttpURLConnection.doPost(DataHeplers.WALL_API_URL, paramMap);
				}catch(Exception e){
				}
			}
		}.start();
		}catch(Exception e){

		}
	}
	
	public void onResume() {
		super.onResume();
		// Baidu statistics pairs this call with StatService.onPause to time the visit.
		StatService.onResume(this);
	}
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
