/*
 * Opens a path handed from JavaScript in another app through an ACTION_VIEW intent, either as a
 * local image file (openpicture) or as a parsed URI (openintenet). execute stores the path in a
 * field and posts a runnable to the UI thread. The runnable reads that field when it runs and
 * reports success or the exception message through the callback.
 */
package com.lorlara.plugins;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OpenPicturePlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
	private String path;

	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext)
			throws JSONException
	{
		try
		{
			this.callbackContext=callbackContext;
			if ("openpicture".equals(action))
			{
				path=args.getString(0);
				openPicture( callbackContext);
				return true;
			}
			else
			if ("openintenet".equals(action))
			{
				path=args.getString(0);
				openInternet( callbackContext);
				return true;
			}
			else
			{
				// Returning false tells Cordova that the action name is not handled by this
				// plugin.
				return false;
			}
		} catch (Exception e)
		{
			callbackContext.error(e.getMessage());
			return false;
		}
	}
	private void openInternet(final CallbackContext callbackContext) throws JSONException
	{
		final CordovaInterface cordova=this.cordova;
		Runnable runnable = new Runnable(){
			public void run() {
				try
				{
					Log.d("tag----------OpenPict",path);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Unlike openPicture, the string is parsed as a URI as given, so its scheme
					// decides which apps can open it, and no MIME type is set.
					Uri uri = Uri.parse(path );
					intent.setData(uri);
					Log.d("tag-----",intent.getData().getPath());
					cordova.getActivity().startActivity(intent);
					callbackContext.success();
				} catch (Exception e)
				{
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}
		};
		cordova.getActivity().runOnUiThread(runnable);
	}
	private void openPicture(CallbackContext callbackContext) throws JSONException
	{
		final CordovaInterface cordova=this.cordova;
		Runnable runnable = new Runnable(){
			public void run() {
				try
				{
					File file = new File(path);
					Intent intent = new Intent();//创建Intent对象
					intent.setAction(Intent.ACTION_VIEW);//设置Intent action属性
					intent.setDataAndType(Uri.fromFile(file), "image/*");//设置Intent data和type属性
					Log.d("tag-----",intent.getData().getPath());
					cordova.getActivity().startActivity(intent);
					callbackContext.success();
				} catch (Exception e)
				{
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}
		};
		cordova.getActivity().runOnUiThread(runnable);
	}
}
