/*
 * Asks the MqttService passed to the constructor to reconnect whenever a broadcast arrives while
 * the active network reports connected. With no active network, or a disconnected one, the
 * broadcast is ignored.
 */
package com.lorlara.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ReconNotificationReceiver extends BroadcastReceiver
{
	private MqttService service = null;
	public static final String ACTION_RECONN_MQTT_ALARM = "com.lorlara.sqwyldboss.reconnotification"; // 重连MQTT服务广播事件
	
	public ReconNotificationReceiver(MqttService service)
	{
		Log.d("tag------1111", "ReconMqttReceiver------初始化");
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info != null && info.isConnected())
		{
			// service is not null-checked here, so the constructor must have received a live
			// service.
			service.ReconnectMqttService();
		}
	}
}
