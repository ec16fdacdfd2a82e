package com.baidu.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** 替身：代替百度定位 SDK 的定位服务（任何仓库都不提供），保存服务的 Context，
 * 创建时启动WiFi网络监听，销毁时注销
 * **/
public class ServiceContextHolder extends Service {

	private static Context serviceContext = null;

	public static Context getServiceContext() {
		return serviceContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		serviceContext = this;
		NetworkMonitor.getInstance().start();
	}

	@Override
	public void onDestroy() {
		NetworkMonitor.getInstance().unregister();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
