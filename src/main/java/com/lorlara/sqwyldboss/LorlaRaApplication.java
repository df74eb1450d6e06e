/*
 * Holds process-wide static state for the app: the MQTT settings that MqttServicePlugin fills in,
 * the download id checked by DownloadFileReciver, the device maker, and the application instance
 * set in onCreate.
 */
package com.lorlara.sqwyldboss;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

public class LorlaRaApplication extends Application {
	public static final String TAG = "com.lorlara.sqwyldboss.application";
    private static LorlaRaApplication kdapp;
    public static String manu="";
    public static String userid="";
    public static String username="";
    public static String pushserverip="203.0.113.10";
    public static String sdlogdir="";
    /**
     * Compared against DownloadManager ids in DownloadFileReciver; it stays 0 unless assigned.
     */
    public static long APP_FILE=0;
    public static final String APP_ID ="YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static String[] routings;
    public static int[] qos;

    public static LorlaRaApplication getInstance() {
        // Returns null until onCreate has run.
        return kdapp;
    }
    public static Intent InitstartIntent(){
        Intent MQTTIntent=new Intent();
        // The broker address is pushserverip with port 1883 appended; routings, qos and userid
        // must already be set, because they are read here.
        MQTTIntent.putExtra("Host", pushserverip+":1883");
        MQTTIntent.putExtra("Routing", routings);
        MQTTIntent.putExtra("Qos", qos);
        MQTTIntent.putExtra("ClientID", userid);
        MQTTIntent.putExtra("mqttUser", "guest");
        MQTTIntent.putExtra("mqttPwd", "guest");
        return MQTTIntent;
    }
    @Override
	public final void onCreate() {
		super.onCreate();
        manu=Build.MANUFACTURER;
        kdapp=this;
	}
}
