/*
 * Boots Cordova in onCreate, then loads launchUrl, which super.onCreate sets from the config, so
 * the order matters.
 */
package com.lanvaria.mzsl158746;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * 应用入口，加载 config.xml 中配置的页面
 *
 */
public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
	}
}
