/*
 * Turns one parsed MQTT JSON message into app actions, chosen by its type field. The constructor
 * reads type once, and executeCommand then tests it against several keywords in turn, so one
 * message can run more than one branch. Results reach MainActivity through broadcasts on
 * ServiceHandlerReceiver.TAG. Flags that other processes read go into the MQTTWYLDServices
 * preferences.
 */
package com.lorlara.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorlara.database.DBController;
import com.lorlara.sqwyldboss.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class mqttComHandle {

	private JSONObject data = null;
	private Service service = null;
	private String type = "";
	public mqttComHandle(JSONObject data,Service service)
	{
		this.service = service;
		try {
			this.data = data;
			// If type is missing, the exception is only printed and type stays empty, so
			// executeCommand then matches no branch.
			type = data.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void executeCommand()
	{
		// These are substring tests, so a type such as "notify_confirm" runs both this branch and
		// the notify branch.
		if(type.indexOf("confirm")!=-1)
		{
			Intent stopIntent = new Intent(MainActivity.ServiceHandlerReceiver.TAG);  
			try {
				stopIntent.putExtra("type", "confirm");
				stopIntent.putExtra("id", data.getString("id"));
				stopIntent.putExtra("res", data.getString("res"));
				service.sendBroadcast(stopIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(type.indexOf("notify")!=-1)
		{
			try {
				// A WORKSTATUS of "1" is committed as workStatus before MainActivity is told. Any
				// other value leaves the stored status unchanged.
				if(data.has("WORKSTATUS") && data.getString("WORKSTATUS").equals("1"))
				{
					SharedPreferences pset = service.getSharedPreferences("MQTTWYLDServices", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = pset.edit();
					editor .putString("workStatus","1");
				 	editor .commit();
					Intent stopIntent = new Intent(MainActivity.ServiceHandlerReceiver.TAG);
					stopIntent.putExtra("type", "workstatus");
					stopIntent.putExtra("status", "1");
					service.sendBroadcast(stopIntent);
				}
				String clientID = service.getSharedPreferences("MQTTWYLDServices", Context.MODE_MULTI_PROCESS).getString("ClientID", "");
				// A trailing "wyld" on the stored client ID is stripped before saving, e.g.
				// "demo2wyld" becomes "demo2". The regex anchor leaves the text unchanged when
				// "wyld" appears elsewhere.
				new DBController(service).insert(clientID.replaceFirst("wyld$", ""), type, data.getString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This sits outside the try, so the notification is still shown when reading status or
			// content failed.
			MQTTServicesUtils.AndroidNotification(service,this.data);
		}

		if(type.equals("close"))
		{
			Intent MQTTIntent = new Intent(service, MqttService.class);
			MQTTIntent.putExtra("action", "close");
			service.startService(MQTTIntent);
			Intent stopin = new Intent(MainActivity.ServiceHandlerReceiver.TAG);  
			stopin.putExtra("type", "mqttclose");
			service.sendBroadcast(stopin);
		}
		
		if(type.indexOf("closeApp")!=-1)
		{
			Intent MQTTIntent = new Intent(service, MqttService.class);
			MQTTIntent.putExtra("action", "close");
			service.startService(MQTTIntent);
			
			SharedPreferences pset = service.getSharedPreferences("MQTTWYLDServices", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pset.edit();
			// An MQTT closeApp message writes "1" here, while AppInfoPlugin.closeApp writes "2" to
			// the same key.
			editor .putString("closeApp","1");
		 	editor .commit();
			Intent stopIntent = new Intent(MainActivity.ServiceHandlerReceiver.TAG);
			stopIntent.putExtra("type", "closeapp");
			service.sendBroadcast(stopIntent);
		}
		
	}
}
