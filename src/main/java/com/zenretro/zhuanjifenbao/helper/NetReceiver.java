/*
 * Broadcast receiver that, for each broadcast it gets, reads the current Wi-Fi and mobile network
 * states. It pushes a single connected flag, true if either network is connected, to the
 * MainActivity held in MainActivity.mContext.
 */
package com.zenretro.zhuanjifenbao.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenretro.zhuanjifenbao.MainActivity;

public class NetReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wifiConnected = false;  
		boolean mobileConnected = false;  
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null when the device lacks that network type; the state stays
		// null and the flag stays false.
		NetworkInfo.State wifiState = wifi != null ? wifi.getState() : null;  
		// Only CONNECTED counts; CONNECTING, SUSPENDED and the other states leave the flag false.
		if(NetworkInfo.State.CONNECTED == wifiState){  
		    wifiConnected = true;  
		}  
		      
		//连接状态可能为（CONNECTING,CONNECTED,SUSPENDED,DISCONNECTING,DISCONNECTED,UNKNOWN）  
		NetworkInfo.State mobileState = mobile != null ? mobile.getState() : null;  
		if(NetworkInfo.State.CONNECTED == mobileState){  
		    mobileConnected = true;  
		}  
		  
		//wifi或移动网络任一已连接即视为联网  
		boolean isNet = wifiConnected | mobileConnected;
		((MainActivity) MainActivity.mContext).setNet(isNet);
	}
}
