// Stand-in for the 指盟 (com.ZMAD) offer-wall SDK: showing the wall only toasts its name and user.
package com.ZMAD.score;

import android.content.Context;
import android.widget.Toast;

import com.ZMAD.conne.AdManager;

public class GetScoreWall {
	public void get(Context context) {
		Toast.makeText(context, "指盟积分墙 用户" + AdManager.userId, Toast.LENGTH_SHORT).show();
	}
}
