/*
 * Maps the unlocking action to mode 1 and connectingwifi to mode 2. It passes every argument as a
 * string array to a new WifiUse built from the application context and returns that object's
 * result string through success.
 */
package com.lorlara.plugins;

import android.content.Context;

import com.lorvarex.www.wifi.WifiUse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WifiPlugin  extends CordovaPlugin
{
	private CallbackContext callbackContext;	
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext)
			throws JSONException 
    {
        try
        {
			this.callbackContext=callbackContext;
			if (action.equals("unlocking"))
			{
				callbackContext.success(goWifi(args, callbackContext, 1));
			}
			else
			if (action.equals("connectingwifi"))
			{
				callbackContext.success(goWifi(args, callbackContext, 2));
			}				
			return true;
		} catch (Exception e)
		{				
			callbackContext.error(e.getMessage());											
			return true;
		}
		
	} 

	public String goWifi(JSONArray args,final CallbackContext callbackContext,final int mode)
	{
		String retString="";
		Context context=cordova.getActivity().getApplicationContext();
		WifiUse wifiObject=new WifiUse(context);
		try
		{
			// All arguments are copied in order, e.g. ["net1","net2"] becomes {net1, net2}; an
			// empty array gives an empty String[].
			String []wifiName= new String[args.length()];
			for(int i=0;i<args.length();i++)
			{
				wifiName[i]=args.getString(i);
			}	
			retString=wifiObject.conWifiToWork(wifiName,mode);
		} catch (Exception e)
		{
			// On failure error is sent, and the empty string is still returned to execute.
			callbackContext.error(e.getMessage());	
		}	             		
		return retString;

	}
}
