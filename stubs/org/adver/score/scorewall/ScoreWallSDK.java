// Stand-in for the 易积分 (org.adver.score) score-wall SDK: showing the wall only toasts its name.
package org.adver.score.scorewall;

import android.content.Context;
import android.widget.Toast;

public class ScoreWallSDK {
	private static ScoreWallSDK instance;
	private Context context;

	public static ScoreWallSDK getInstance(Context context) {
		if (instance == null) {
			instance = new ScoreWallSDK();
		}
		instance.context = context;
		return instance;
	}

	public void showScoreWall() {
		Toast.makeText(context, "易积分积分墙", Toast.LENGTH_SHORT).show();
	}
}
