package com.tencent.android.tpush;

import android.net.Uri;

/**
 * 替身：代替腾讯信鸽推送 SDK 的通知样式（任何仓库都不提供），只有 PushPlugin 调用的成员。
 * 由 XGPushManager.setPushNotificationBuilder 按编号保存在设备上。
 *
 */
public class XGBasicPushNotificationBuilder {

	Uri sound;
	int defaults;
	long[] vibrate;

	public void setSound(Uri sound) {
		this.sound = sound;
	}

	public void setDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setVibrate(long[] vibrate) {
		this.vibrate = vibrate;
	}
}
