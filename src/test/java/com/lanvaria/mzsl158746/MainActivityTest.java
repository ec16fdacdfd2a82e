/*
 * Checks that launching MainActivity loads the configured start page in the WebView and that the
 * plugin manager resolves each of the four feature names Share, Picture, PushPlugin and
 * UpdatePlugin to its plugin class.
 */
package com.lanvaria.mzsl158746;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.sharesdk.onekeyshare.Share;

import com.framework.mzsl.picture.Picture;
import com.framework.mzsl.push.PushPlugin;
import com.framework.mzsl.update.UpdatePlugin;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsThePageAndReachesEachPluginByFeatureName() throws Exception {
		CordovaPage page = new CordovaPage();
		String loaded = shadowOf((WebView) page.appView.getView()).getLastLoadedUrl();
		// Robolectric records the requested URL without fetching it, so only the address is
		// checked.
		assertEquals("https://localhost/index.html", loaded);

		PluginManager plugins = page.appView.getPluginManager();
		// getPlugin creates the plugin on first lookup, so a wrong class mapping for a feature
		// fails here.
		assertTrue(plugins.getPlugin("Share") instanceof Share);
		assertTrue(plugins.getPlugin("Picture") instanceof Picture);
		assertTrue(plugins.getPlugin("PushPlugin") instanceof PushPlugin);
		assertTrue(plugins.getPlugin("UpdatePlugin") instanceof UpdatePlugin);
		System.out.println("MainActivity loaded " + loaded + " with plug-ins Share, Picture, PushPlugin, UpdatePlugin");
	}
}
