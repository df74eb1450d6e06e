/*
 * Reacts to a broadcast by checking connectivity, and does nothing unless the active network
 * reports connected. When it is connected, it either reconnects the MqttRelyService client it was
 * given, or starts MqttRelyService with an init intent. The service reference comes only from the
 * constructor, so the receiver must be built in code around a live service. When that reference or
 * its client is null, the receiver falls back to startService with fixed connection extras.
 */
package com.lorlara.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ReconLogReceiver extends BroadcastReceiver
{
	private MqttRelyService logservice = null;
	
	public static final String ACTION_RECONN_MQTT_ALARM = "com.lorlara.sqwy.reconnectionmqtt"; // 重连MQTT服务广播事件
	
	public ReconLogReceiver(MqttRelyService logservice)
	{
		Log.d("tag------1111", "ReconMqttReceiver------初始化");
		this.logservice = logservice;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info != null && info.isConnected())
		{
			Log.d("tag------1111", "tag------4444");
			if(logservice!=null && logservice.getMqttClient()!=null)
			{
				if(!logservice.isConnected())
				{
					logservice.Connect();
				}
			}
			else
			{
				Log.d("tag------1111", "logservice is"+(logservice==null));
				String routingKey = "hb.qhd.hgq.qhxq.10.1.12log";
				// Splitting on commas lets the routing key hold several topics. This key has no
				// comma, so keys has one entry and only keys[0] is sent as Topic.
				String keys[] = routingKey.split(",");
				String userid = "demo2";
				int qoss[] = new int[keys.length];
				for(int i = 0; i < keys.length; i++)
				{
					qoss[i] = 1;
				}
				
				Log.d("tag------1111", "tag------1111");
				Intent MQTTRelyIntent = new Intent(context, MqttRelyService.class);
				MQTTRelyIntent.putExtra("action", "init");
				MQTTRelyIntent.putExtra("Host", "192.168.3.50:1883");
				MQTTRelyIntent.putExtra("Topic", keys[0]);
				MQTTRelyIntent.putExtra("ClientID", userid);
				MQTTRelyIntent.putExtra("mqttUser", "guest");
				MQTTRelyIntent.putExtra("mqttPwd", "guest");
				context.startService(MQTTRelyIntent);
			}
		}
	}
}
