// Stand-in for the 赢告 (com.solretix.android.offers) SDK's offer-wall screen: a plain titled screen.
package com.solretix.android.offers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OffersActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("赢告积分墙");
		setContentView(text);
	}
}
