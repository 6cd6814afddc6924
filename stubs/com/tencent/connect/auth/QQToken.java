// Stand-in for the QQ Connect SDK (QQ sign-in): the session of one app id, shared by Tencent and QQAuth.
// createInstance of either starts a new, not yet valid session; a completed login makes it valid.
package com.tencent.connect.auth;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QQToken {
	private static final HashMap<String, QQToken> SESSIONS = new HashMap<String, QQToken>();
	private String openId, accessToken, nickname, figureurl;

	public static synchronized QQToken newSession(String appId) {
		QQToken token = new QQToken();
		SESSIONS.put(appId, token);
		return token;
	}

	public static synchronized QQToken session(String appId) {
		QQToken token = SESSIONS.get(appId);
		return token != null ? token : newSession(appId);
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isSessionValid() {
		// Only the token's presence counts here; the real QQToken also requires the token not to
		// have expired.
		return accessToken != null;
	}

	// signs this session in with the given account; answers {openid, access_token}
	public JSONObject signIn(String openid, String nickname, String figureurl) throws JSONException {
		this.openId = openid;
		this.nickname = nickname;
		this.figureurl = figureurl;
		accessToken = UUID.randomUUID().toString().replace("-", "");
		return new JSONObject().put("openid", openid).put("access_token", accessToken);
	}

	// {nickname, figureurl_qq_1} of the signed-in account, null before a login
	public JSONObject userInfo() throws JSONException {
		if (!isSessionValid())
			return null;
		return new JSONObject().put("nickname", nickname).put("figureurl_qq_1", figureurl);
	}
}
