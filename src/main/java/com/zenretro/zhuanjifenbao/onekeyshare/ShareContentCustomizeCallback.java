package com.zenretro.zhuanjifenbao.onekeyshare;

import cn.sharesdk.framework.Platform;

/**平台设置回调
 * 
 * */
public interface ShareContentCustomizeCallback {

	/** 平台设置回调 */
	public void onShare(Platform platform, Platform.ShareParams params);

}
