package cn.sharesdk.framework;

import android.content.Context;

/**
 * 替身：代替 MobTech ShareSDK（任何仓库都不提供），只有 Share 调用的成员。
 * 初始化时保存应用的 Context。
 *
 */
public class ShareSDK {

	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}
}
