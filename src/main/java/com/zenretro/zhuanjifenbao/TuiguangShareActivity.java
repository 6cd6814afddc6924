/*
 * Shows a promotion link as text and as a QR code, and lets the user share or copy it. onCreate
 * reads the link and the url_type extra (1 item, 2 shop, 3 activity, 4 channel) and fills the
 * title, desc and imgurl fields plus the labels from the matching intent extras. The share button
 * calls doshare, which copies those fields into a OnekeyShare, adds the last known coarse location
 * when there is one, and downloads the image on a worker thread before showing the dialog on the
 * UI thread. The copy button puts the displayed link on the clipboard. onResume and onPause report
 * page statistics to StatService.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.onekeyshare.OnekeyShare;
import com.zenretro.zhuanjifenbao.onekeyshare.ShareContentCustomizeCallback;

public class TuiguangShareActivity extends Activity{
	private Toast toast;
	
	/**
	 * Defaults to 1, the item layout, when the intent carries no url_type extra.
	 */
	private int url_type=1;
	private String url="";
	private String title="";
	private String desc="";
	/**
	 * Tail appended after "分享该商品", "分享该店铺" or "分享该频道" to build the description label for types 1,
	 * 2 and 4.
	 */
	private String shareContent="的推广链接给好友或者朋友圈，有人购买并确认收货后，您将获得佣金奖励，佣金以集分宝的形式发放。";
	private String imgurl="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tuiguang_share);
		
		Intent intent=getIntent();
		url_type=intent.getIntExtra("url_type", 1);
		
		this.url=intent.getStringExtra("url");
		((TextView) findViewById(R.id.share_content)).setText(url);
		
		ImageView iv_ewm = (ImageView) findViewById(R.id.iv_ewm);
        // The QR code encodes the same url that is shown as text and later shared.
        Bitmap qrCodeBitmap = DataHeplers.createQRImage(this, url);
        iv_ewm.setImageBitmap(qrCodeBitmap);
		
		if(url_type==1){
			// The suffix is appended to the raw pic_url, so "…/a.jpg" becomes
			// "…/a.jpg_250x250.jpg".
			this.imgurl=intent.getStringExtra("pic_url")+"_250x250.jpg";
			this.title ="推荐一款无敌爆款\"" + intent.getStringExtra("title") + "\"";
			// Precondition: type 1 needs a zk_rate extra, because equals is called on it. A
			// zk_rate of "10" shows "折扣：--", while "8.5" shows "折扣：8.5折".
			this.desc = "单价：" + intent.getStringExtra("price") + " 折扣：" + (intent.getStringExtra("zk_rate").equals("10") ? "--" : (intent.getStringExtra("zk_rate") + "折"));
			
			((TextView) findViewById(R.id.tv_sjfb)).setText("单品推广");
			((TextView) findViewById(R.id.tv_sjfb_desc)).setText("分享该商品"+this.shareContent);
		}
		if(url_type==2){
			this.imgurl=intent.getStringExtra("pic_url")+"_250x250.jpg";
			this.title ="推荐店铺\"" + intent.getStringExtra("title") + "\"";
			this.desc ="推荐店铺\"" + intent.getStringExtra("title") + "\"";
			
			((TextView) findViewById(R.id.tv_sjfb)).setText("店铺推广");
			((TextView) findViewById(R.id.tv_sjfb_desc)).setText("分享该店铺"+this.shareContent);
		}
		
		// Type 3 sets no image, so imgurl stays "", and it leaves the tv_sjfb label as the layout
		// defines it.
		if(url_type==3){
			this.title =intent.getStringExtra("title");
			this.desc = intent.getStringExtra("title");
			
			((TextView) findViewById(R.id.tv_sjfb_desc)).setText("推广淘宝官方活动，转化率极高，全部商品都有佣金，赶紧分享给小伙伴们吧~");
		}
		if(url_type==4){
			this.imgurl=intent.getStringExtra("pic_url");
			this.title =intent.getStringExtra("title");
			this.desc = intent.getStringExtra("title");
			
			((TextView) findViewById(R.id.tv_sjfb)).setText("频道推广");
			((TextView) findViewById(R.id.tv_sjfb_desc)).setText("分享该频道"+this.shareContent);
		}
		
		findViewById(R.id.zf).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty platform name leaves the platform choice to the dialog and skips the
				// SinaWeibo branch in doshare.
				doshare("");

			}
		});
		
		findViewById(R.id.fz).setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The ClipboardManager is fetched on the first copy and kept in mClipboard for
				// later taps.
				if(mClipboard==null){
					mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				}
				
	            // Copies whatever share_content currently shows, which onCreate set to the url.
	            ClipData clip = ClipData.newPlainText("context", ((TextView) findViewById(R.id.share_content)).getText());
	            mClipboard.setPrimaryClip(clip);
	            
				// One Toast is reused, so repeated taps update a single message instead of
				// stacking new ones.
				if(toast==null){
					toast = Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_LONG);
				}else{
					toast.setText("复制成功");
				}
				
				toast.show();

			}
		});
	}
	
	private ClipboardManager mClipboard = null;
	
	private void doshare(String platform){
        final OnekeyShare oks = new OnekeyShare();
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        oks.setTitle(this.title);
        oks.setTitleUrl(this.url);
        // text是分享文本
        oks.setText(this.desc);
        oks.setImageUrl(this.imgurl);
        oks.setImagePath(DataHeplers.IMAGE);
        oks.setFilePath(DataHeplers.IMAGE);
        oks.setUrl(this.url);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(this.url);

        // 启动地理位置评论分享

        LocationManager  lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Passing true limits the result to enabled providers, so this returns null when none
		// qualify, and then no location is attached.
		String provider = lm.getBestProvider(criteria, true);

		if(provider!=null){
			Location location = lm.getLastKnownLocation(provider);
			
			if(location!=null){
		        // The cast narrows the double coordinates to float for OnekeyShare.
		        oks.setLatitude((float)location.getLatitude());// 纬度
		        oks.setLongitude((float)location.getLongitude());// 经度
			}
		}
        
        // Only the SinaWeibo platform name turns off SSO during authorization.
        if(platform.equals("SinaWeibo")){
        	oks.disableSSOWhenAuthorize();
        }
        


        oks.setSilent(false);
        // 指定分享平台，和slient一起使用可以直接分享指定平台
        if (platform != "") {
                oks.setPlatform(platform);
        }

        oks.setCallback(oks.getCallback());
        // The empty body leaves the share parameters exactly as configured above for every
        // platform.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                }
        });
        oks.setDialogMode();
	
        // The picture is downloaded to DataHeplers.IMAGE off the main thread before the dialog opens.
        new Thread() {
            public void run() {
                DataHeplers.initimage(TuiguangShareActivity.this, imgurl);
                // oks.show touches the UI, so it is posted back to the main thread once initimage
                // has returned.
                runOnUiThread(new Runnable() {
                    public void run() {
                        oks.show(TuiguangShareActivity.this);
                    }
                });
            }
        }.start();
		

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause report to StatService in pairs so the page's visible time is
		// tracked.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
