/*
 * Checks the Share plugin's share action, whose arguments are [url, title, text, imageUrl]. A full
 * call must open the system chooser around an ACTION_SEND intent with the title as subject and the
 * text followed by both links; an empty url must fail with an error callback and open nothing.
 */
package com.lanvaria.mzsl158746;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareOpensTheShareSheetWithTitleTextUrlAndImage() throws Exception {
		CordovaPage page = new CordovaPage();
		page.exec("Share", "share", "[\"https://m.example.com/a\",\"标题\",\"内容\",\"https://m.example.com/a.png\"]");

		Intent chooser = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Text, page link and image link joined by newlines, in the order OnekeyShare.show appends
		// them.
		assertEquals("内容\nhttps://m.example.com/a\nhttps://m.example.com/a.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emptyUrlSendsAnErrorAndSharesNothing() throws Exception {
		CordovaPage page = new CordovaPage();
		String sent = page.exec("Share", "share", "[\"\",\"标题\",\"内容\",\"\"]");

		assertEquals("F09 cb1 s分享地址不能为空", sent);
		assertNull(shadowOf(page.activity).getNextStartedActivity());
	}
}
