package com.solretix.android.offers;

/**大屏接口
*/
public interface AdBigScreenListener {
	
	/**请求成功*/
	public void onReceiveAdBigScreen();
	
	/**请求失败*/
	public void onFailedToReceiveAdBigScreen(String error);
}
