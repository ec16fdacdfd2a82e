/*
 * Runs the PushPlugin actions through the Cordova bridge and checks their effect by reading the
 * stored preferences directly. Registration binds an account and produces a token that getToken
 * later returns; unregistering rebinds the account without changing the token. Tag actions edit a
 * string set, the sound and vibrate actions rewrite notification builder 2, and a missing account
 * argument ends in a JSON error without storing an account.
 */
package com.lanvaria.mzsl158746;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 推送：信鸽替身把设备的注册信息保存在 SharedPreferences "XGPushConfig" 中，这里直接读它
 *
 */
@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {

	/**
	 * Same file name and mode that XGPushConfig writes, so reads see the values the plugin
	 * committed.
	 */
	private static SharedPreferences xg(CordovaPage page) {
		return page.activity.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE);
	}

	@Test
	public void pushAccountRegistersAndUnregisterActionsChangeTheBinding() throws Exception {
		CordovaPage page = new CordovaPage();
		assertEquals("S01 cb1 ssuccess", page.exec("PushPlugin", "pushAccount", "[\"user1\"]"));
		assertEquals("user1", xg(page).getString("account", null));
		assertTrue(xg(page).getBoolean("registered", false));

		String reported = null;
		// Takes the token from the plugin's TPush log line, keeping the last match; with no match
		// reported stays null and the next line fails the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TPush")) {
			if (item.msg.startsWith("注册成功，设备token为：")) {
				reported = item.msg.substring("注册成功，设备token为：".length());
			}
		}
		assertFalse(reported.isEmpty());
		// getToken must return the same token the registration logged, with S01 meaning success
		// and status OK.
		assertEquals("S01 cb1 s" + reported, page.exec("PushPlugin", "getToken", "[]"));

		page.exec("PushPlugin", "unRegisterPush", "[]");
		// After unRegisterPush the account is "*" while the token is unchanged, because
		// registerPush reuses a stored token instead of creating a new one.
		assertEquals("*", xg(page).getString("account", null));
		assertEquals("S01 cb1 s" + reported, page.exec("PushPlugin", "getToken", "[]"));

		page.exec("PushPlugin", "noneRegisterPush", "[]");
		// The default true makes a missing key fail too, so only an explicit false passes.
		assertFalse(xg(page).getBoolean("registered", true));
	}

	@Test
	public void setTagAndDeleteTagChangeTheTagSet() throws Exception {
		CordovaPage page = new CordovaPage();
		page.exec("PushPlugin", "setTag", "[\"vip\"]");
		page.exec("PushPlugin", "setTag", "[\"beijing\"]");
		assertEquals("S01 cb1 ssuccess", page.exec("PushPlugin", "deleteTag", "[\"vip\"]"));
		// Two setTag calls and one deleteTag leave exactly {beijing}; deleteTag also answers
		// success.
		assertEquals(Collections.singleton("beijing"), xg(page).getStringSet("tags", null));
	}

	@Test
	public void soundAndVibrateActionsSetNotificationBuilderTwo() throws Exception {
		CordovaPage page = new CordovaPage();
		String alarm = "content://media/internal/audio/media/7";
		// A known URI in the system alarm setting lets the stored sound be compared with it.
		Settings.System.putString(page.activity.getContentResolver(), Settings.System.ALARM_ALERT, alarm);

		page.exec("PushPlugin", "setSound", "[]");
		assertEquals(alarm, xg(page).getString("builder.2.sound", null));
		page.exec("PushPlugin", "noSound", "[]");
		assertFalse(xg(page).contains("builder.2.sound"));

		page.exec("PushPlugin", "setVibrate", "[]");
		// Notification.DEFAULT_VIBRATE (2) must be stored in defaults; noVibrate then stores 0.
		assertEquals(Notification.DEFAULT_VIBRATE, xg(page).getInt("builder.2.defaults", -1));
		page.exec("PushPlugin", "noVibrate", "[]");
		assertEquals(0, xg(page).getInt("builder.2.defaults", -1));
		// Storing a null string removes a SharedPreferences key, so a null sound or vibrate
		// pattern leaves no entry and contains is false.
		assertFalse(xg(page).contains("builder.2.vibrate"));
	}

	@Test
	public void pushAccountWithoutAccountSendsJsonError() throws Exception {
		CordovaPage page = new CordovaPage();
		String sent = page.exec("PushPlugin", "pushAccount", "[]");
		// F08 is failure with Cordova's JSON_EXCEPTION status, caused by the missing first
		// argument; the message text is not fixed, so only the prefix is checked.
		assertTrue(sent, sent.startsWith("F08 cb1 s"));
		assertNull(xg(page).getString("account", null));
	}
}
