/*
 * A Cordova plugin that maps action names onto the XG push client. The actions bind or unbind an
 * account, unregister the device, add or remove a tag, read the device token, or install a
 * notification builder that turns the alarm sound or vibration on or off. Each call uses the host
 * activity as its context.
 */
package com.framework.mzsl.push;

import android.app.Notification;
import android.media.RingtoneManager;
import android.util.Log;

import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *推送功能
 *
 */
public class PushPlugin extends CordovaPlugin {


	@Override
	public boolean execute(String action, JSONArray args,
						   CallbackContext callbackContext) throws JSONException {
		// 账号
		if (action.equals("pushAccount")) {
			String account = args.getString(0);
			// The registration outcome arrives later through this callback and is only written to
			// the log under the tag TPush.
			XGPushManager.registerPush(cordova.getActivity(), account,
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.d("TPush", "注册成功，设备token为：" + data);
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息："
									+ msg);
						}
					});
			// The callback is first kept open with NO_RESULT and then answered with success at
			// once, so success is reported before registration has finished.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			callbackContext.success("success");
		}else if(action.equals("unRegisterPush")){
			// 以"*"作为账号注册，用于注销账号绑定
			XGPushManager.registerPush(cordova.getActivity(), "*");
			// As with the other account and tag actions, success is sent right after the call is
			// made, without waiting for its outcome.
			callbackContext.success("success");
		}else if(action.equals("noneRegisterPush")){
			// 注销
			XGPushManager.unregisterPush(cordova
					.getActivity());
			callbackContext.success("success");
		}
		else if(action.equals("setTag")){
			String tagName = args.getString(0);
			XGPushManager.setTag(cordova
					.getActivity(), tagName);
			callbackContext.success("success");
		}else if(action.equals("deleteTag")){
			String tagName = args.getString(0);
			XGPushManager.deleteTag(cordova
					.getActivity(), tagName);
			callbackContext.success("success");
		}else if(action.equals("getToken")){
			String token = XGPushConfig.getToken(cordova
					.getActivity());
			// The token that XGPushConfig currently holds is returned as the success message.
			callbackContext.success(token);
		}else if(action.equals("setSound")){
			XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
			builder.setSound(RingtoneManager.getActualDefaultRingtoneUri(cordova
					.getActivity(), RingtoneManager.TYPE_ALARM));
			// All four sound and vibration actions build a fresh builder with a single setting and
			// install it under the same builder id 2.
			XGPushManager.setPushNotificationBuilder(cordova.getActivity(), 2,builder);
		}
		else if(action.equals("noSound")){
			XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
			builder.setSound(null);
			XGPushManager.setPushNotificationBuilder(cordova.getActivity(), 2,builder);
		}else if(action.equals("setVibrate")){
			XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
			XGPushManager.setPushNotificationBuilder(cordova.getActivity(), 2,builder);
		}else if(action.equals("noVibrate")){
			XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
			builder.setVibrate(null);
			XGPushManager.setPushNotificationBuilder(cordova.getActivity(), 2,builder);
		}
		// Every action name returns true, including unknown ones, which do nothing.
		return true;
	}

}
