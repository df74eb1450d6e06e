/*
 * Answers the gpsposition action with the string GpsUse reports, creating one GpsUse from the
 * application context on first use and reusing it for later calls.
 */
package com.lorlara.plugins;

import com.calrolio.www.gps.GpsUse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GpsPlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
	private  GpsUse gpsObject;

	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext)
			throws JSONException
	{
		try
        {
			this.callbackContext=callbackContext;
			if(gpsObject==null)
				gpsObject=new  GpsUse(cordova.getActivity().getApplicationContext());
			if (action.equals("gpsposition"))
			{
				callbackContext.success(goGps(callbackContext));
			}


			return true;
		} catch (Exception e)
		{
			callbackContext.error(e.getMessage());
			return true;
		}
		
		
	} 


	public String goGps(final CallbackContext callbackContext)
	{  
		String strReturn="";
        try
        {
			// If this throws, the message goes to error and the method still returns the empty
			// string, which execute then passes to success.
			strReturn = gpsObject.getReturnGps();
		} catch (Exception e)
		{
			callbackContext.error(e.getMessage());
		}         
		return strReturn;
	}

}
