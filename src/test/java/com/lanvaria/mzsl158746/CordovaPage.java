/*
 * Test helper that starts MainActivity and reads two private Cordova fields by reflection: the
 * activity's web view and that view's native-to-JS message queue. exec calls PluginManager.exec
 * with the fixed callback id cb1 and pops the encoded reply from the queue. serve and url start a
 * loopback HTTP server on a free port so download tests need no network.
 */
package com.lanvaria.mzsl158746;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;

/**
 * 启动 MainActivity，像页面的 cordova.exec 一样经 Cordova 的 PluginManager 调用插件，并读出发回页面的结果
 *
 */
class CordovaPage {

	final MainActivity activity;
	final CordovaWebView appView;
	private final NativeToJsMessageQueue queue;

	CordovaPage() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// appView is a protected field of CordovaActivity, so it is read by reflection; if a
		// Cordova release renames it, construction fails with NoSuchFieldException.
		Field view = CordovaActivity.class.getDeclaredField("appView");
		view.setAccessible(true);
		appView = (CordovaWebView) view.get(activity);
		Field messages = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
		messages.setAccessible(true);
		queue = (NativeToJsMessageQueue) messages.get(appView);
		queue.setBridgeMode(0);
	}

	/** cordova.exec(ok, err, feature, action, args)，返回页面收到的消息（去掉长度前缀，如 "S01 cb1 ssuccess"），没有消息时为空串 **/
	String exec(String feature, String action, String args) {
		appView.getPluginManager().exec(feature, action, "cb1", args);
		// popAndEncode returns null when the plugin queued no result, which exec turns into an
		// empty string.
		String sent = queue.popAndEncode(false);
		// Cuts everything up to the first space, the length prefix: "16 S01 cb1 ssuccess" becomes
		// "S01 cb1 ssuccess".
		return sent == null ? "" : sent.substring(sent.indexOf(' ') + 1);
	}

	/** 本机回环地址上的 HTTP 服务，path 返回 body，其它路径 404 **/
	static HttpServer serve(String path, final byte[] body) throws Exception {
		// Port 0 lets the system pick a free port; url reads the actual port back.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(path, exchange -> {
			// HTTP server contexts match by path prefix, so a request such as /b.png.bak also
			// reaches this handler; the exact comparison answers it with 404.
			boolean found = exchange.getRequestURI().getPath().equals(path);
			// A length of -1 means the 404 has no body; a 200 declares exactly body.length bytes.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
