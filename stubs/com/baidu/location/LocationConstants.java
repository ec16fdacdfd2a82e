package com.baidu.location;

/** 替身：代替百度定位 SDK 内部的常量（任何仓库都不提供），只有 NetworkMonitor 用到的成员
 * **/
class LocationConstants {

	/** WiFi连接时同步任务的间隔（毫秒） **/
	static final int wifiPollDelay = 60 * 1000;

}
