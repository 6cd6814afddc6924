// Stand-in for ShareSDK (social sharing): share hands the text and link to Android's ACTION_SEND
// chooser, then reports to the listener (onComplete, or onError when the chooser can't be started).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only title, text and url are read; imagePath, imageUrl, filePath, site and location are
	 * ignored, which ShareSDK itself would send on to the platform.
	 */
	public void share(ShareParams sp) {
		String text = sp.text == null ? "" : sp.text;
		if (sp.url != null && sp.url.length() > 0)
			text += " " + sp.url;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		if (sp.title != null)
			send.putExtra(Intent.EXTRA_SUBJECT, sp.title);
		try {
			context.startActivity(Intent.createChooser(send, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (RuntimeException e) {
			if (listener != null)
				listener.onError(this, ACTION_SHARE, e);
			return;
		}
		// onComplete fires as soon as the chooser opens, before anything is shared, and onCancel
		// is never called; ShareSDK reports completion only after the platform's answer.
		if (listener != null)
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
		public String title, titleUrl, text, imagePath, imageUrl, filePath, url, site, siteUrl;
		public float latitude, longitude;

		public void setTitle(String title) { this.title = title; }
		public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
		public void setText(String text) { this.text = text; }
		public void setImagePath(String imagePath) { this.imagePath = imagePath; }
		public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
		public void setFilePath(String filePath) { this.filePath = filePath; }
		public void setUrl(String url) { this.url = url; }
		public void setSite(String site) { this.site = site; }
		public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
		public void setLatitude(float latitude) { this.latitude = latitude; }
		public void setLongitude(float longitude) { this.longitude = longitude; }
	}
}
