/*
 * Cordova plugin with a single action, call, which cleans the number passed from the web layer and
 * places a direct phone call from the UI thread. Any other action returns false. Exceptions raised
 * while reading the arguments or starting the call are sent back as errors carrying the exception
 * message.
 */
package com.lorlara.plugins;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CallPhonePlugin extends CordovaPlugin
{

  private static final int PHONE_CALL = 0;
  private static final int PHONE_ABORT = 1;
  private CallbackContext callbackContext;
  
  private String phonenumber;

  public CallPhonePlugin()
  {
  }
  

  @Override
  public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException
  {
      boolean result = false;
      try
      {
    	  this.callbackContext = callbackContext;
    	  if ("call".equals(action))
    	  {
    		  phonenumber = args.getString(0);
    		  call(args.getString(0),callbackContext);
    		  result = true;
    	  }
      }
      catch (Exception e)
      {
          callbackContext.error(e.getMessage());
      }
      return result;
  }

	private void call(String phonenumber,CallbackContext callbackContext) throws JSONException
	{
		final CordovaInterface cordova = this.cordova;
		// Removes ASCII and full-width parentheses and two dash forms, but keeps spaces and any
		// other characters. For example, "(010)555-0100" becomes "0105550100".
		final String phonenum =phonenumber.replaceAll("-","").replaceAll("—","").replaceAll("\\(","").replaceAll("\\)","").replaceAll("（", "").replaceAll("）", "");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Intent callIntent = new Intent();
					// ACTION_CALL dials without asking the user and requires the CALL_PHONE
					// permission. A denied permission throws, and the catch below reports the
					// error.
					callIntent.setAction(Intent.ACTION_CALL);  
		            callIntent.setData(Uri.parse("tel:" + phonenum));
		            cordova.getActivity().startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}
}
