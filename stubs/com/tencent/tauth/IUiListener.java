// Stand-in for the QQ Connect SDK (QQ sign-in): callback of login and getUserInfo.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
