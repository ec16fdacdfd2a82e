/*
 * A Cordova plugin whose "browsePic" action opens an image pager. execute copies the image URL
 * array (argument 0), the start position (argument 1) and the title array (argument 2) into Java
 * values, and browsePic passes them as extras to ImagePagerActivity. An empty image array makes
 * execute return false without opening anything.
 */
package com.framework.mzsl.picture;

import android.content.Intent;

import com.neusoft.imagebrowser.ImagePagerActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片预览
 * 
 */
public class Picture extends CordovaPlugin {

	private static final String BROWSER_INTENT="com.neusoft.imagebrowser.browser";
	private static final String BROWSER = "browsePic";
	private static final String IMAGES_URL = "com.neusoft.imagebrowser.IMAGES_URL";
	private static final String IMAGE_POSITION = "com.neusoft.imagebrowser.IMAGE_POSITION";
	private static final String IMAGE_TITLE = "com.neusoft.imagebrowser.IMAGE_TITLE";

	@Override
	public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
		boolean isValidAction = true;

		if(action.equals(BROWSER)){

			JSONArray arr = args.getJSONArray(0);
			int len = arr.length();
			if(len >=1){
				String[] image = new String[len];
				for(int i = 0; i<len;i++){
					image[i]=arr.getString(i);
				}
				// The position and the title count are passed on unchecked; nothing here ties them
				// to the number of images.
				int position = args.getInt(1);
				JSONArray title = args.getJSONArray(2);
				String[] titlename = new String[title.length()];
				for (int j = 0; j < titlename.length; j++) {
					titlename[j] = title.getString(j);
				}
				this.browsePic(image,position,titlename);
			}else{
				isValidAction=false;
			}
		}else{
			isValidAction=false;
		}
		return isValidAction;

	}

	public void  browsePic(String[] image,int position,String[] titlename){
		Intent intent = new Intent(cordova.getActivity(),ImagePagerActivity.class);
		intent.putExtra(IMAGES_URL, image);
		intent.putExtra(IMAGE_POSITION, position);
		intent.putExtra(IMAGE_TITLE, titlename);
		// The intent names the activity class, so that class is the target; the action and default
		// category are carried along with it.
		intent.setAction(BROWSER_INTENT)
				.addCategory(Intent.CATEGORY_DEFAULT);
		
		cordova.getActivity().startActivity(intent);
	}
}
