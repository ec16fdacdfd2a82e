/*
 * Runs the UpdatePlugin update action against a loopback HTTP server. Arguments are [apkUrl,
 * force, versionCode, notes]; versions 2 and 3 count as newer, 1 does not. Tests cover the prompt,
 * the forced prompt that cannot be dismissed, the progress dialog during download, the saved file,
 * the failure toast, and that a cancelled download does not block a later one. The download runs
 * on another thread, so the helpers poll the main looper.
 */
package com.lanvaria.mzsl158746;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.framework.mzsl.update.UpdatePlugin;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 更新：安装包由本机回环地址上的 HTTP 服务提供；应用的 versionCode 为 1
 *
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePluginTest {

	private static String update(String url, boolean force, int version) {
		// For example update("u", false, 2) gives ["u",false,2,"修复若干问题"].
		return "[\"" + url + "\"," + force + "," + version + ",\"修复若干问题\"]";
	}

	/** 等待后台下载线程，直到主线程处理完下载结果 **/
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Idles every 20 ms for up to 10 s so results posted from the download thread run; on
		// timeout it returns quietly and the caller's assertions report the failure.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
	}

	/** 在提示框中点“现在更新”，返回随后显示的进度条（下载很快，它可能已经关闭） **/
	private static Dialog acceptUpdate() {
		// The positive button closes the prompt and starts the download; idling lets the plugin
		// show its progress dialog before it is fetched.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** 保存路径在类加载时由外部存储目录算出（Robolectric 每个测试的外部存储目录不同），从插件读出，并删掉上次留下的文件 **/
	private static File savedApk() throws Exception {
		Field path = UpdatePlugin.class.getDeclaredField("saveFileName");
		path.setAccessible(true);
		File saved = new File((String) path.get(null));
		// Deleting first makes the later byte comparison read this test's download and not a file
		// left earlier.
		saved.delete();
		return saved;
	}

	@Test
	public void newerVersionAsksThenDownloadsAndOpensNoInstallerForAnUnsignedFile() throws Exception {
		// Arbitrary bytes: the download must save them unchanged, and no installer may be started
		// for them.
		byte[] apk = "not an apk signed like the app".getBytes(StandardCharsets.UTF_8);
		HttpServer server = CordovaPage.serve("/mzsl.apk", apk);
		File saved = savedApk();
		try {
			CordovaPage page = new CordovaPage();
			page.exec("UpdatePlugin", "update", update(CordovaPage.url(server, "/mzsl.apk"), false, 2));

			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(notice.isShowing());
			// The expected title includes a trailing space.
			assertEquals("发现新版本 ", shadowOf(notice).getTitle().toString());
			assertEquals("修复若干问题", shadowOf(notice).getMessage().toString());
			assertEquals("待会更新", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			assertTrue(shadowOf(notice).isCancelable());

			Dialog progress = acceptUpdate();
			assertFalse(notice.isShowing());
			assertTrue(progress instanceof ProgressDialog);
			// The progress dialog closes when the main thread handles the finished download.
			waitFor(() -> !progress.isShowing());

			assertFalse(progress.isShowing());
			assertTrue(saved.getPath().endsWith("/updateAPK/mzsl.apk"));
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// No activity was started, so no install screen was opened for the file.
			assertNull(shadowOf(page.activity).getNextStartedActivity());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void forcedUpdateCannotBePutOff() throws Exception {
		CordovaPage page = new CordovaPage();
		// The URL is never fetched here; only the prompt is checked.
		page.exec("UpdatePlugin", "update", update("http://127.0.0.1:1/mzsl.apk", true, 3));

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		// Forced: the later button is hidden and back or outside taps cannot dismiss the dialog.
		assertEquals(android.view.View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(notice).isCancelable());
	}

	@Test
	public void versionThatIsNotNewerShowsNothing() throws Exception {
		CordovaPage page = new CordovaPage();
		// Version 1 is not newer than the app, so no dialog is created at all.
		page.exec("UpdatePlugin", "update", update("http://127.0.0.1:1/mzsl.apk", false, 1));

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedForcedDownloadShowsTheToastAndClosesTheProgress() throws Exception {
		HttpServer server = CordovaPage.serve("/mzsl.apk", new byte[0]);
		try {
			CordovaPage page = new CordovaPage();
			// The server answers /missing.apk with 404, so the download fails.
			page.exec("UpdatePlugin", "update", update(CordovaPage.url(server, "/missing.apk"), true, 2));
			Dialog progress = acceptUpdate();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

			// A failed download shows this toast and closes the progress dialog.
			assertEquals("网络断开，请稍候再试", ShadowToast.getTextOfLatestToast());
			assertFalse(progress.isShowing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void cancelledDownloadDoesNotStopTheNextOne() throws Exception {
		// 3000 zero bytes, compared byte for byte at the end.
		byte[] apk = new byte[3000];
		HttpServer server = CordovaPage.serve("/mzsl.apk", apk);
		File saved = savedApk();
		try {
			CordovaPage page = new CordovaPage();
			page.exec("UpdatePlugin", "update", update(CordovaPage.url(server, "/missing.apk"), false, 2));
			((AlertDialog) acceptUpdate()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

			// The second request, to a path that exists, must still download in full after the
			// first was cancelled.
			page.exec("UpdatePlugin", "update", update(CordovaPage.url(server, "/mzsl.apk"), false, 2));
			Dialog progress = acceptUpdate();
			waitFor(() -> !progress.isShowing());

			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		} finally {
			server.stop(0);
		}
	}
}
