package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 替身：代替腾讯信鸽推送 SDK 的注册与标签管理（任何仓库都不提供，推送服务器也无法获得），
 * 只有 PushPlugin 调用的成员。设备的注册信息（token、绑定账号、标签、通知样式）保存在设备上，
 * 回调的结果都来自这些信息。
 *
 */
public class XGPushManager {

	static final String ACCOUNT = "account";
	static final String REGISTERED = "registered";
	static final String TAGS = "tags";

	/** 注册设备并绑定账号，成功后回调设备 token **/
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		SharedPreferences prefs = XGPushConfig.prefs(context);
		String token = prefs.getString(XGPushConfig.TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		prefs.edit().putString(XGPushConfig.TOKEN, token).putString(ACCOUNT, account)
				.putBoolean(REGISTERED, true).commit();
		// Here the callback runs before registerPush returns and onFail is never called, unlike
		// the real SDK, which reports registration asynchronously after contacting its service.
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	/** 注销设备，不再接收推送 **/
	public static void unregisterPush(Context context) {
		XGPushConfig.prefs(context).edit().putBoolean(REGISTERED, false).commit();
	}

	public static void setTag(Context context, String tagName) {
		Set<String> tags = tags(context);
		tags.add(tagName);
		XGPushConfig.prefs(context).edit().putStringSet(TAGS, tags).commit();
	}

	public static void deleteTag(Context context, String tagName) {
		Set<String> tags = tags(context);
		tags.remove(tagName);
		XGPushConfig.prefs(context).edit().putStringSet(TAGS, tags).commit();
	}

	private static Set<String> tags(Context context) {
		return new HashSet<String>(XGPushConfig.prefs(context).getStringSet(TAGS, new HashSet<String>()));
	}

	/** 按编号保存通知样式的声音、默认效果和振动 **/
	public static void setPushNotificationBuilder(Context context, int notificationBuilderId,
			XGBasicPushNotificationBuilder builder) {
		String key = "builder." + notificationBuilderId + ".";
		XGPushConfig.prefs(context).edit()
				.putString(key + "sound", builder.sound == null ? null : builder.sound.toString())
				.putInt(key + "defaults", builder.defaults)
				.putString(key + "vibrate", builder.vibrate == null ? null : Arrays.toString(builder.vibrate))
				.commit();
	}
}
