/*
 * Shows the offer list in a full-screen WebView whose URL comes from Talrozo.showOffers through
 * the Talrozo_OFFER_URL extra. The page reloads on every resume, and queued tips appear as toasts.
 * The WebViewClient intercepts talrozo: URLs to close the page or launch an installed app. It also
 * turns download links into a TalrozoAdvs handed to TalrozoDownloadTask. Unless the
 * "sensor_listener" preference is true, an accelerometer listener is registered; its first message
 * with what == 3 is sent through sensor_xyz and the listener is then removed.
 */
package cn.talrozo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * 功能：广告列表wap网页容器
 */
public class TalrozoOffersActivity extends Activity {
	
	private Activity mActivity;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private String offersURL = null;
	
	// sensor listener
	private SensorManager sensorManager;
	/**
	 * Stays null when the preference skips sensor registration, hence the null checks before each
	 * unregister.
	 */
	private TalrozoSensorEventListener sensorListener;
	
	// 静态变量
	protected static final String Talrozo_OFFER_URL = "Talrozo_offer_url";
	
	//Tips
	public static ArrayList<String> showTips = null;
	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes ahead of
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mActivity = this;
		offersURL = getIntent().getStringExtra(Talrozo_OFFER_URL);

		//初始化界面
		RelativeLayout layout = new RelativeLayout(this);
		
		webView = new WebView(this);
		webView.setWebViewClient(new TalrozoWebViewClient());
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(true);
		// Clears the cache so each load fetches the page fresh.
		webView.clearCache(true);

		// ProgressBar
		progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(layoutParams);
		
		layout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
		// Added after the WebView so it draws on top; the client also calls bringToFront on each
		// page event.
		layout.addView(progressBar);
		
		// sensor
		if(!TalrozoSharedPreferenceUtil.getInstance(mActivity).getBoolean("sensor_listener")){
			sensorListener = new TalrozoSensorEventListener(mHandler);
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			final Sensor sensor_accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorListener, sensor_accelerometer, SensorManager.SENSOR_DELAY_UI);
		}

		
		setContentView(layout);
		TalrozoLog.v("offers", offersURL);
		webView.loadUrl(offersURL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新
		if (offersURL != null && webView != null) {
			webView.loadUrl(offersURL);
		}
		showTips();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also done in finish; this covers paths that destroy the activity without calling finish.
		if(sensorManager != null && sensorListener != null){
			sensorManager.unregisterListener(sensorListener);
		}
		if (webView != null) {
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.destroy();
		}
	}
	
	// 返回键 action
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first walks the WebView history; only with no history does the default back
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();// 返回上一页面
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * tips 数组
	 * @param value
	 */
	protected static void addShowTips (String value) {
		try {
			if (showTips == null) {
				showTips = new ArrayList<String>();
			}
			showTips.add(value);
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Shows every queued tip and then empties the list, so each tip appears once.
	 */
	private void showTips () {
		if (showTips != null && !showTips.isEmpty()) {
			try {
				for (int i = 0; i < showTips.size(); i++) {
					Toast.makeText(this, showTips.get(i), Toast.LENGTH_SHORT).show();
				}
				showTips.clear();
			} catch (Throwable t) {
			}
		}
	}
	
	@Override
	public void finish() {
		if(sensorManager != null && sensorListener != null){
			sensorManager.unregisterListener(sensorListener);
		}
		super.finish();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 3 is handled; String.valueOf turns a null obj into "null".
			if(msg.what == 3){
				sendSensor(String.valueOf(msg.obj));
			}
		}
	};
	
	/**
	 * 传送sensor数据
	 * @param xyz
	 */
	private void sendSensor(String xyz){
		// Unregisters first, so each activity sends at most the first reading that reaches here.
		if(sensorManager != null && sensorListener != null){
			sensorManager.unregisterListener(sensorListener);
		}
		try {
			TalrozoHttpRequest.sensor_xyz(mActivity, xyz);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * WebViewClient
	 */
	class TalrozoWebViewClient extends WebViewClient {
		private static final String TAG = "sun";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			TalrozoLog.v("onPageStarted", url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			progressBar.bringToFront();
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// 关闭 Page
			TalrozoLog.v("shouldOverrideUrlLoading", url);
			// Returning true keeps the WebView from loading the custom scheme.
			if (url.equals("talrozo:return")) {   
				finish();
				return true;
			}
			
			// 打开 App
			if (url.contains("talrozo:open")) {
				try {
					// Takes the third colon-separated part: "talrozo:open:com.example.app" gives
					// "com.example.app". With no third part the index exception is caught, and
					// true is still returned.
					String packageName = url.split(":")[2];
					if (!TalrozoUtil.openApp(TalrozoOffersActivity.this, packageName)) {
						Toast.makeText(mActivity, "该应用不存在", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			
			// Download links are recognized by this substring anywhere in the URL.
			if(url.contains("?a=download&")){
				Map<String, String> params = TalrozoUtil.paramURL(url);
				TalrozoAdvs advs = new TalrozoAdvs();
				advs.setAid(params.get("advid"));
				advs.setAppname(params.get("advname"));
				advs.setPackageName(params.get("package"));
				advs.setToken(params.get("token"));
				advs.setExpcount(params.get("expcount"));
				// The exp and advid query values must be numeric, since both go through
				// Integer.parseInt.
				advs.setExp(Integer.parseInt(params.get("exp")));
				// Takes the raw text between "&download=" and "&token=", so download must come
				// before token. For example, "…&download=X&token=T" gives "X".
				String downurl = url.substring(url.indexOf("&download=")+"&download=".length(), url.indexOf("&token="));
				
				TalrozoLog.v("offersActivity_downurl", downurl);
				TalrozoDownloadTask task = new TalrozoDownloadTask(TalrozoOffersActivity.this, Integer.parseInt(advs.getAid()), advs);
				task.execute(downurl);
				return true;
			}

			// Any other URL keeps the default loading behaviour.
			return super.shouldOverrideUrlLoading(view, url);
		}

	}
	
	
}
