/*
 * Builds one ordered parameter map per server endpoint and passes it to TalrozoHttpManage.
 * initApp, clientinfo and sensor_xyz go through post and return a long. adcomplete, totalscore,
 * awardscore and consumescore call synRequest and return the reply body as a String that Talrozo
 * parses as JSON. Every request reads Talrozo.appID and the stored uid, so Talrozo.initTalrozo
 * must have set appID before any call.
 */
package cn.talrozo;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * 
 * 功能：http 上传数据函数
 */
public class TalrozoHttpRequest {
	
	/**
	 * 异步上传数据
	 * @param context
	 * @param url
	 * @param params
	 * @return
	 */
	private static long post(Context context, String url, LinkedHashMap<String, Object> params) {
		long flag = -1;
		try {
			flag = TalrozoHttpManage.getInstance(context).asynRequest(context, url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 提交应用信息
	 * @param context
	 * @return
	 */
	public static long initApp(Context context, String channelId, String param) {
		// LinkedHashMap keeps the keys in the order they are put.
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appkey", Talrozo.appID);// 应用key
		params.put("uid", TalrozoUtil.getUid(context));// 用户ID
		params.put("uuid", TalrozoUtil.checkLocalAddress(""+ TalrozoPhoneInfoUtil.getInstance(context)));// 设备localaddress
		params.put("imei", TalrozoPhoneInfoUtil.getInstance(context).getDeviceId());// imei
		params.put("imsi", TalrozoPhoneInfoUtil.getInstance(context).getIMSI());// imsi
		params.put("immi", TalrozoUtil.getIMMI());
		params.put("devicename", TalrozoPhoneInfoUtil.getInstance(context).getModel());// 设备名称
		params.put("platform", 1);// 操作系统
		params.put("osversion", TalrozoPhoneInfoUtil.getInstance(context).getOSVersion());// 操作系统版本
		params.put("language", TalrozoPhoneInfoUtil.getInstance(context).getLanguage());// 语言
		params.put("sdkversion", Talrozo.libraryVersion);// SDK版本
		// Location fields are always sent empty.
		params.put("lat", "");// 纬度
		params.put("lng", "");// 经度
		params.put("address", "");
		params.put("nettype", TalrozoPhoneInfoUtil.getInstance(context).getNetType());// 网络类型
		params.put("resolution", Talrozo.resolution);// 像素
		
		params.put("channel", Talrozo.channelID);// 渠道
		// param comes from Talrozo's userID.
		params.put("param0", param);// 参数
		return post(context, "/Second_1/initapp", params);
	}
	
	/**
	 * 应用信息有变化时上传
	 * @return
	 */
	public static long clientinfo(Context context) {
		// Uploads app info only when its MD5 differs from the hash saved under "app_info". The new
		// hash is saved before the post, so a later call with the same info sends nothing, even
		// when this post returned -1.
		String appinfo = TalrozoUtil.getAppInfo(context);
		String localInfo = TalrozoSharedPreferenceUtil.getInstance(context).getString("app_info");
		if (appinfo != null && !"".equals(appinfo)) {
			String currentInfo = TalrozoCryptoUtil.md5(appinfo);
			if (!currentInfo.equals(localInfo)) {
				TalrozoSharedPreferenceUtil.getInstance(context).putString("app_info", 
						TalrozoCryptoUtil.md5(appinfo));
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("appkey", Talrozo.appID);
				params.put("uuid", TalrozoUtil.checkLocalAddress(""+ TalrozoPhoneInfoUtil.getInstance(context)));// 设备localaddress
				params.put("clientinfo", appinfo);
				return post(context, "/Second_1/clientinfo", params);
			}
		}
		// 0 means nothing was sent: the info was empty or unchanged.
		return 0;
	}
	
	/**
	 * 下载完成通知服务器
	 * @param context
	 * @param adid 广告 ID
	 * @param token 广告 token
	 * @param expcount
	 * @return 服务器返回的 JSON
	 */
	public static String adcomplete(Context context, String adid, String token, String expcount) throws Exception{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appkey", Talrozo.appID);
		params.put("uid", TalrozoUtil.getUid(context));
		params.put("adid", adid);
		params.put("token", token);
		params.put("expcount", expcount);
		// Exceptions from synRequest reach the caller, whose catch turns them into
		// talrozoErrorListener calls.
		return TalrozoHttpManage.getInstance(context).synRequest(context, "/Second_1/adcomplete", params, System.currentTimeMillis());
	}
	
	/**
	 * 获取总分
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String totalscore(Context context) throws Exception{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appkey", Talrozo.appID);
		params.put("uid", TalrozoUtil.getUid(context));
		// Needs only appkey and uid; the server's reply carries the total and unit.
		return TalrozoHttpManage.getInstance(context).synRequest(context, "/Second_1/totalscore", params, System.currentTimeMillis());
	}
	
	/**
	 * 奖励积分
	 * @param context
	 * @param award 奖励的分数
	 * @return
	 * @throws Exception
	 */
	public static String awardscore(Context context, int award) throws Exception{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appkey", Talrozo.appID);
		params.put("uid", TalrozoUtil.getUid(context));
		// The amount goes out as given; this method does no range check.
		params.put("award", award);
		return TalrozoHttpManage.getInstance(context).synRequest(context, "/Second_1/awardscore", params, System.currentTimeMillis());
	}
	
	/**
	 * 消费积分
	 * @param context
	 * @param consume 消费积分
	 * @return
	 * @throws Exception
	 */
	public static String consumescore(Context context, int consume) throws Exception{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appkey", Talrozo.appID);
		params.put("uid", TalrozoUtil.getUid(context));
		params.put("consume", consume);
		return TalrozoHttpManage.getInstance(context).synRequest(context, "/Second_1/consumescore", params, System.currentTimeMillis());
	}
	
	/**
	 * 发送sensor信息
	 * @param context
	 * @param xyz
	 * @return
	 * @throws Exception
	 */
	public static long sensor_xyz(Context context, String xyz) throws Exception{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appkey", Talrozo.appID);
		params.put("uid", TalrozoUtil.getUid(context));
		params.put("xyz", xyz);
		// Declares throws Exception, but post already catches failures and returns -1.
		return post(context, "/Second_1/sensor_xyz", params);
	}
	
}
