/*
 * Plain holder for a custom share entry: its label, bitmap and click handler.
 */
package com.zenretro.zhuanjifenbao.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**自定义logo类*/
public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
