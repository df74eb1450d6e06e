/*
 * On the startup action, stores status flags in shared preferences and derives MQTT topic routings
 * from the second argument. It puts those routings, QoS values and a client id into the static
 * fields of LorlaRaApplication, then starts MqttService with the intent built from them. The
 * fields must be set before InitstartIntent is called, because it reads them.
 */
package com.lorlara.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorlara.mqtt.MqttService;
import com.lorlara.sqwyldboss.LorlaRaApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class MqttServicePlugin extends CordovaPlugin {

    @Override
    public boolean execute(final String action, final JSONArray args,CallbackContext callbackContext)
            throws JSONException{
        final Activity activity = cordova.getActivity();
        if(action.equals("startup")){
            Runnable runnable = new Runnable() {
                public void run() {
                    try{
                        SharedPreferences mySharedPreferences= activity.getSharedPreferences("MQTTWYLDServices",
                                Activity.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        // Writing "2" to both keys clears the "1" values that
                        // MainActivity.onResume checks before calling exitApp or workStatus in the
                        // page.
                        editor.putString("workStatus","2");
                        editor.putString("closeApp", "2");
                        editor.commit();
                        // routings: the full comma list joined by dots, then each shorter prefix
                        String[] bh=args.getString(1).split(",");
                        String[] routings=new String[bh.length];
                        routings[0]=args.getString(1).replaceAll(",", ".");
                        for (int i = 0; i < bh.length - 1; i++) {
                            String routing = "";
                            for (int j = 0; j < bh.length; j++) {
                                if (j < bh.length - i - 1)
                                    routing += bh[j] + ".";
                            }
                            // The substring drops the trailing dot that the inner loop leaves
                            // after the last kept part.
                            routings[i + 1] = routing.substring(0, routing.length() - 1);
                        }
                        String userid=args.getString(0);
                        // Every routing gets QoS 1, with one entry per routing so the two arrays
                        // line up index by index.
                        int[] qos=new int[routings.length];
                        for (int i = 0; i < routings.length; i ++) {
                            qos[i] = 1;
                        }
                        LorlaRaApplication.qos=qos;
                        LorlaRaApplication.userid= userid+"wyld";
                        LorlaRaApplication.routings=routings;
                        Intent MQTTIntent=LorlaRaApplication.InitstartIntent();
                        MQTTIntent.putExtra("action", "init");
                        MQTTIntent.setClass(cordova.getActivity(), MqttService.class);
                        cordova.getActivity().startService(MQTTIntent);
                        LOG.d("tag------1111","MQTTIntent++++++startok");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            };
            cordova.getActivity().runOnUiThread(runnable);
            // success is sent as soon as the runnable is posted, before it runs, so the reply does
            // not reflect whether parsing or the service start succeeded.
            callbackContext.success("ok");
        }


        return true;
    }

}
