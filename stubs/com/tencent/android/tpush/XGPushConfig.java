package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 替身：代替腾讯信鸽推送 SDK 的配置（任何仓库都不提供），只有 PushPlugin 调用的成员。
 * 设备的注册信息保存在本应用的 SharedPreferences "XGPushConfig" 中，没有推送服务器。
 *
 */
public class XGPushConfig {

	static final String PREFS = "XGPushConfig";
	static final String TOKEN = "token";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 首次注册时生成并保存的设备 token，未注册过时为 null **/
	public static String getToken(Context context) {
		return prefs(context).getString(TOKEN, null);
	}
}
