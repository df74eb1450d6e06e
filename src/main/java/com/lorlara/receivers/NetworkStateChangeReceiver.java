/*
 * On each connectivity change, starts MqttService again when there is a connected active network
 * and a Host value has been stored in the MQTTWYLDServices preferences.
 */
package com.lorlara.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lorlara.mqtt.MqttService;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        Log.d("tag-----","tag-----change");
        // getActiveNetworkInfo returns null when no network is active, so that check comes first.
        if (networkinfo != null && networkinfo.isConnected()) {
            SharedPreferences mySharedPreferences= context.getSharedPreferences("MQTTWYLDServices",
                    Context.MODE_MULTI_PROCESS);
            // The default "null" string stands for an unset Host, so a stored value literally
            // equal to "null" also prevents the start.
            if(mySharedPreferences!=null&&!mySharedPreferences.getString("Host", "null").equals("null")){
                Intent MQTTIntent=new Intent(context,MqttService.class);
                context.startService(MQTTIntent);
            }
        }

    }
}
