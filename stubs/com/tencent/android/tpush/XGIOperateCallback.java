package com.tencent.android.tpush;

/**
 * 替身：代替腾讯信鸽推送 SDK 的操作回调接口（任何仓库都不提供）。
 *
 */
public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
