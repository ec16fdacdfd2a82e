/*
 * Keeps one shared monitor that follows the WiFi connection and, while WiFi is connected and the
 * monitor is enabled, runs WifiSyncManager's sync every wifiPollDelay. A receiver registered for
 * connectivity changes calls updateConnectionState, which starts a Poller when the state changes
 * from disconnected to connected. The Poller syncs and reposts itself until it finds WiFi down or
 * the monitor disabled. These paths share the scheduled flag, so a new Poller is posted only when
 * none is pending.
 */
package com.baidu.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/** 监听WiFi连接状态，在连接且启用时定时执行同步任务
 * **/
class NetworkMonitor implements Controllable {

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, and
	 * every Poller runs on that thread.
	 */
	final Handler handler = new Handler();
	private boolean connected = false;
	private ConnectivityReceiver receiver = null;
	private boolean registered = false;
	private boolean scheduled = false;
	private static NetworkMonitor instance = null;
	private boolean enabled = true;

	private NetworkMonitor(){

	}

	public static NetworkMonitor getInstance() {
		if (null == instance)
			instance = new NetworkMonitor();

		return instance;
	}

	/**
	 * 获取WiFi网络状态并设置是否连接
	 */
	private void updateConnectionState() {
		NetworkInfo.State state = NetworkInfo.State.UNKNOWN;

		// If the lookup throws, for example when there is no WiFi network info, state stays
		// UNKNOWN and is treated as not connected.
		try {
			ConnectivityManager cm = (ConnectivityManager)ServiceContextHolder.getServiceContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
		}
		if (NetworkInfo.State.CONNECTED == state) {
			if (!connected) {
				connected = true;
				if (!scheduled)
					handler.postDelayed(new Poller(), LocationConstants.wifiPollDelay);
				scheduled = true;
			}
		}else{
			connected = false;
		}

	}

	@Override
	public void pause() {
		// A Poller that is already posted is not removed; on its next run it sees enabled false,
		// clears scheduled and stops reposting.
		enabled = false;
	}

	public void start() {
		try {
			receiver = new ConnectivityReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

			ServiceContextHolder.getServiceContext().registerReceiver(receiver,
					filter);

			registered = true;

			updateConnectionState();
		} catch (Exception e) {
		}
		enabled = true;

	}

	/**
	 * 检查receiver是否注册，未注册时注册并检查是否连接
	 */
	public void ensureRegistered() {
		if (receiver == null) {
			receiver = new ConnectivityReceiver();
		}

		try {
			if (!registered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

				ServiceContextHolder.getServiceContext().registerReceiver(receiver , filter);
				updateConnectionState();
				registered = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void resume() {
		enabled = true;
		if (!scheduled && enabled) {

			handler.postDelayed(new Poller(), LocationConstants.wifiPollDelay);
			scheduled = true;
		}
	}

	/**
	 * Unregistering also disables polling and drops the receiver, so a later ensureRegistered
	 * builds and registers a new one.
	 */
	public void unregister() {
		try {
			ServiceContextHolder.getServiceContext().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		registered = false;
		enabled = false;
		receiver = null;
	}


	/**
	 * 网络状态变化时更新连接状态的接收器
	 *
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((context == null) || (handler == null)) {
				return;
			}

			updateConnectionState();
		}
	}

	/**
	 * WiFi连接且启用时定时执行同步任务
	 *
	 */
	private class Poller implements Runnable {

		@Override
		public void run() {
			if (connected && enabled) {

				WifiSyncManager.getInstance().sync();

				handler.postDelayed(this, LocationConstants.wifiPollDelay);
				scheduled = true;
			} else {
				scheduled = false;
			}
		}
	}


}
