/*
 * Holds a list row's base view and looks up its ImageView only on the first call.
 */
package com.zenretro.zhuanjifenbao.helper;

import android.view.View;
import android.widget.ImageView;

public class ViewCache {
	private View baseView;
	private ImageView imageView;
	
	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView(int sourceid) {
		// Later calls return the cached view whatever id they pass.
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(sourceid);
		}
		return imageView;
	}
}
