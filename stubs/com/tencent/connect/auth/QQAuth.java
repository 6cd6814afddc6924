// Stand-in for the QQ Connect SDK (QQ sign-in): QQAuth reads the session of its app id (see QQToken).
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final String appId;

	private QQAuth(String appId) {
		this.appId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		QQToken.newSession(appId);
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return QQToken.session(appId);
	}

	public boolean isSessionValid() {
		return getQQToken().isSessionValid();
	}
}
