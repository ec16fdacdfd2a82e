/*
 * Drives NetworkMonitor under Robolectric with a paused main looper: it sets the Wi-Fi state on
 * the shadow ConnectivityManager, sends connectivity broadcasts and advances time one poll
 * interval at a time. The running count of log lines on the WifiSyncManager tag stands for the
 * number of syncs. The test checks one sync per interval while Wi-Fi is connected and the monitor
 * is not paused, none otherwise, and that destroying ServiceContextHolder removes the receiver
 * until ensureRegistered adds it back.
 */
package com.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

	/**
	 * Replaces the Wi-Fi NetworkInfo on the shadow so the monitor reads the given state on its
	 * next check.
	 */
	private static void setWifi(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// DetailedState is looked up by the State name, which works for CONNECTED and DISCONNECTED
		// because both enums define those names.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** 等待一个同步间隔，返回到目前为止同步的次数 **/
	private static int syncsAfterOnePoll() {
		// Advancing the looper by wifiPollDelay (60000 ms) runs whatever poll falls due in that
		// window; ShadowLog keeps all lines of the test, so the size is a running total.
		shadowOf(Looper.getMainLooper()).idleFor(LocationConstants.wifiPollDelay, TimeUnit.MILLISECONDS);
		return ShadowLog.getLogsForTag("WifiSyncManager").size();
	}

	private static void broadcastConnectivityChange(NetworkInfo.State wifi) {
		setWifi(wifi);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast to the registered receiver before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void syncsEveryPollWhileWifiIsConnectedAndEnabled() {
		setWifi(NetworkInfo.State.DISCONNECTED);
		// create() runs ServiceContextHolder.onCreate, which starts the monitor; Wi-Fi is
		// disconnected first, so the first interval must give 0 syncs.
		ServiceController<ServiceContextHolder> service = Robolectric.buildService(ServiceContextHolder.class).create();
		assertEquals(0, syncsAfterOnePoll());

		broadcastConnectivityChange(NetworkInfo.State.CONNECTED);
		assertEquals(1, syncsAfterOnePoll());
		assertEquals(2, syncsAfterOnePoll());
		// 一个间隔内断开又连上：仍然每个间隔同步一次
		broadcastConnectivityChange(NetworkInfo.State.DISCONNECTED);
		broadcastConnectivityChange(NetworkInfo.State.CONNECTED);
		// A disconnect and reconnect inside one interval moves the count from 2 to 3: no sync is
		// lost or doubled.
		assertEquals(3, syncsAfterOnePoll());

		NetworkMonitor.getInstance().pause();
		// While paused, two full intervals leave the count at 3; after resume the next interval
		// gives 4.
		assertEquals(3, syncsAfterOnePoll());
		assertEquals(3, syncsAfterOnePoll());
		NetworkMonitor.getInstance().resume();
		assertEquals(4, syncsAfterOnePoll());

		broadcastConnectivityChange(NetworkInfo.State.DISCONNECTED);
		// With Wi-Fi disconnected, a further interval leaves the count at 4.
		assertEquals(4, syncsAfterOnePoll());

		service.destroy();
		// destroy() runs onDestroy, which unregisters the monitor, so no receiver for
		// CONNECTIVITY_ACTION remains.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
		NetworkMonitor.getInstance().ensureRegistered();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
	}
}
