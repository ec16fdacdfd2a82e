/*
 * show hands title and text to the Android chooser via ACTION_SEND, whereas ShareSDK's OnekeyShare
 * opens its own platform panel.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * 替身：代替 MobTech ShareSDK 的一键分享（任何仓库都不提供），只有 Share 调用的成员。
 * show 通过 Android 自带的分享面板分享：ACTION_SEND 的选择器，带上标题、内容、链接和图片地址。
 *
 */
public class OnekeyShare {

	private String url;
	// 网站地址和标题链接只用于QQ空间、QQ等平台，系统分享面板没有对应项
	private String siteUrl;
	private String titleUrl;
	private String title;
	private String text;
	private String imageUrl;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void show(Context context) {
		StringBuilder content = new StringBuilder(text == null ? "" : text);
		for (String link : new String[] { url, imageUrl }) {
			if (link != null && !link.isEmpty()) {
				content.append('\n').append(link);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, content.toString());
		context.startActivity(Intent.createChooser(send, title));
	}
}
