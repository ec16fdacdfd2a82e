package com.baidu.location;

import android.util.Log;

/** 替身：代替百度定位 SDK 上传采集数据的模块（任何仓库都不提供，也没有服务器），
 * 只记录每次同步的次数和时间
 * **/
class WifiSyncManager {

	private static WifiSyncManager instance = null;
	private int count = 0;

	private WifiSyncManager() {

	}

	public static WifiSyncManager getInstance() {
		if (null == instance)
			instance = new WifiSyncManager();

		return instance;
	}

	public void sync() {
		count++;
		Log.i("WifiSyncManager", "sync " + count + " at " + System.currentTimeMillis());
	}

}
