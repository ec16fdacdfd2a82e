/*
 * Tests the Picture plugin's browsePic action end to end. A page call must start
 * ImagePagerActivity with the URL array, start index and titles; that activity must then show the
 * chosen page and title, load its image from a loopback server, update the title on page changes
 * and finish on back. A second test checks that an empty URL list fails with an error callback and
 * starts no activity.
 */
package com.lanvaria.mzsl158746;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.neusoft.imagebrowser.ImagePagerActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	@Test
	public void browsePicPagesThroughTheImagesWithTheirTitles() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 7×5 PNG served only at /b.png; the width 7 checked later proves the bitmap came from
		// this file and not from a placeholder.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = CordovaPage.serve("/b.png", png.toByteArray());
		try {
			String[] urls = { CordovaPage.url(server, "/a.png"), CordovaPage.url(server, "/b.png"), CordovaPage.url(server, "/c.png") };
			CordovaPage page = new CordovaPage();
			// Arguments are [urls, startIndex, titles]; index 1 picks the second URL, the only one
			// the server answers with an image.
			page.exec("Picture", "browsePic", "[[\"" + String.join("\",\"", urls) + "\"],1,[\"图1\",\"图2\",\"图3\"]]");

			Intent intent = shadowOf(page.activity).getNextStartedActivity();
			assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
			assertArrayEquals(urls, intent.getStringArrayExtra("com.neusoft.imagebrowser.IMAGES_URL"));
			assertEquals(1, intent.getIntExtra("com.neusoft.imagebrowser.IMAGE_POSITION", -1));
			assertArrayEquals(new String[] { "图1", "图2", "图3" }, intent.getStringArrayExtra("com.neusoft.imagebrowser.IMAGE_TITLE"));

			// Starting from the recorded intent gives the browser exactly the extras the plugin
			// sent.
			ImagePagerActivity browser = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
			ViewPager pager = browser.findViewById(R.id.pager);
			TextView title = browser.findViewById(R.id.text);
			assertEquals(1, pager.getCurrentItem());
			assertEquals("图2", title.getText().toString());

			// 当前页的图片从本机服务加载
			ImageView image = null;
			// The image loads on loader threads, so this polls for up to 10 s, idling the main
			// looper each round so the loader's display callbacks run.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
				for (int i = 0; i < pager.getChildCount(); i++) {
					View child = pager.getChildAt(i);
					// The visible page is the child whose left edge equals the pager's scroll
					// offset; neighbouring pages are built too and are skipped this way.
					if (child.getLeft() == pager.getScrollX()) {
						image = child.findViewById(R.id.image);
					}
				}
				if (image != null && image.getDrawable() instanceof BitmapDrawable) {
					break;
				}
			}
			Drawable loaded = image.getDrawable();
			assertTrue(String.valueOf(loaded), loaded instanceof BitmapDrawable);
			assertEquals(7, ((BitmapDrawable) loaded).getBitmap().getWidth());

			// setCurrentItem fires onPageSelected, which updates the title before the assertion.
			pager.setCurrentItem(2);
			assertEquals("图3", title.getText().toString());

			browser.findViewById(R.id.goback).performClick();
			assertTrue(browser.isFinishing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void emptyUrlListIsAnInvalidActionAndOpensNothing() throws Exception {
		CordovaPage page = new CordovaPage();
		String sent = page.exec("Picture", "browsePic", "[[],0,[]]");

		// In Cordova's encoding, F marks failure, 0 means the callback is not kept, 7 is the
		// INVALID_ACTION status and s prefixes a string payload.
		assertEquals("F07 cb1 sInvalid action", sent);
		assertNull(shadowOf(page.activity).getNextStartedActivity());
	}
}
