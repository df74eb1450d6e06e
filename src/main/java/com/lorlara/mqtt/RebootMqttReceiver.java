/*
 * Starts MqttService with an intent that carries no extras whenever a broadcast reaches this
 * receiver, without checking the intent's action; ACTION_REBOOT_MQTT_ALARM holds the action string
 * for that broadcast.
 */
package com.lorlara.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RebootMqttReceiver extends BroadcastReceiver
{
	public static final String ACTION_REBOOT_MQTT_ALARM = "com.lorlara.sqwy.rebootmqtt"; // 重启MQTT服务广播事件
	
	public RebootMqttReceiver()
	{
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("tag------1111", "tag------1111RebootMqttReceiver");
		Intent MQTTIntent = new Intent(context, MqttService.class);
		context.startService(MQTTIntent);
	}
}
