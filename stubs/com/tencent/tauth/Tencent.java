// Stand-in for the QQ Connect SDK (QQ sign-in). It never signs in on its own: the account comes only
// from setAccount (a test or a run); login then completes for it, or cancels while there is none.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;

public class Tencent {
	private static volatile String[] account;
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	// the QQ account that the next login signs in with; openid null = no account (login cancels)
	public static void setAccount(String openid, String nickname, String figureurl) {
		account = openid == null ? null : new String[] { openid, nickname, figureurl };
	}

	public static Tencent createInstance(String appId, Context context) {
		QQToken.newSession(appId);
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		// Completes at once with the setAccount account; the real Tencent.login opens QQ or a web
		// page for the user to sign in.
		String[] a = account;
		if (a == null) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(QQToken.session(appId).signIn(a[0], a[1], a[2]));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}
}
