/*
 * A Cordova plugin with one action, "share": execute reads the link, title, text and image path
 * from argument positions 0 to 3, sends an error back through the callback when the link is null
 * or empty, and otherwise initialises ShareSDK on the host activity and opens the OnekeyShare
 * panel filled with those values.
 */
package cn.sharesdk.onekeyshare;

import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 分享功能
 * 
 */
public class Share extends CordovaPlugin {

	private static final String SHARE = "share";
	private Button btnFx;
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
						   CallbackContext callbackContext) throws JSONException {
		boolean isValidAction = true;
		if (action.equals(SHARE)) {
			// All four arguments are read before the link is checked, so a call with fewer than
			// four entries throws JSONException instead of reaching the error callback.
			String shareUrl = args.getString(0);
			String shareTitle = args.getString(1);
			String shareContent = args.getString(2);
			String shareImgPath = args.getString(3);
			if (shareUrl != null && !shareUrl.isEmpty()) {
				this.shareTo(shareUrl, shareTitle, shareContent, shareImgPath);
			} else {
				callbackContext.error("分享地址不能为空");
				isValidAction = false;
			}

		} else {
			isValidAction = false;
		}
		return isValidAction;

	}

	public void shareTo(String shareUrl, String shareTitle,
						String shareContent, String shareImgPath) {

		ShareSDK.initSDK(cordova.getActivity());
		shareShow(shareUrl, shareTitle, shareContent, shareImgPath);

	}

	public void shareShow(String shareUrl, String shareTitle,
						  String shareContent, String shareImgPath) {
		OnekeyShare oks = new OnekeyShare();
		oks.setUrl(shareUrl);
		oks.setSiteUrl(shareUrl);
		oks.setTitleUrl(shareUrl);
		oks.setTitle(shareTitle);
		oks.setText(shareContent);
		if (shareImgPath != null && shareImgPath != "") {
			oks.setImageUrl(shareImgPath);
		} else {
			oks.setImageUrl(shareImgPath);
		}
		oks.show(cordova.getActivity());
	}
}
