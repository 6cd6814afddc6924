// Stand-in for the QQ Connect SDK (QQ sign-in): the profile of the account signed in on the token.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		try {
			// Answers at once from the stored token; the real SDK requests the profile from QQ's
			// server.
			JSONObject info = token.userInfo();
			if (info == null)
				listener.onError(new UiError(100030, "not signed in", null));
			else
				listener.onComplete(info);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}
}
