/*
 * Hosts the Cordova web view and bridges native events into its JavaScript. On each resume it
 * registers a receiver for service broadcasts. It then reads the MQTTWYLDServices preferences to
 * decide whether to call exitApp, exitOrReload or workStatus in the page, or to restart
 * MqttService, and it unregisters the receiver on pause. It also runs an image pick-and-crop flow
 * and passes the cropped file path to the page.
 */
package com.lorlara.sqwyldboss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lorlara.mqtt.MqttService;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.math.BigDecimal;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity{
    private ServiceHandlerReceiver receiver;
    /**
     * False only between onCreate and the end of the first onResume, so a freshly created activity
     * skips the exitOrReload check.
     */
    private boolean onexitservice=true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(this.launchUrl);
        onexitservice=false;
        Log.d("tag------","android onCreate----------------");
    }
    @Override
    public void onPause(){
        // Paired with the registration in onResume; a new receiver object is created on each
        // resume.
        unregisterReceiver(receiver);
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroy(){
        receiver=null;
        super.onDestroy();
    }
    @Override
    public void onResume(){
        Log.d("tag------","android onResume----------------");
        receiver = new ServiceHandlerReceiver(this);
        registerReceiver(receiver, new IntentFilter(ServiceHandlerReceiver.TAG));
        SharedPreferences mySharedPreferences= getSharedPreferences("MQTTWYLDServices",
                MODE_MULTI_PROCESS);
        boolean isallow=mySharedPreferences.getBoolean("isallow",true);
        // "1" is an exit request: it is reset to "2" first so the next resume does not exit again,
        // and the remaining checks are skipped.
        if(mySharedPreferences.getString("closeApp","2").equals("1")){
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("closeApp", "2");
            editor.commit();
            this.appView.sendJavascript("(function(){if(exitApp != undefined){exitApp()}})();");
        }
        else{
            // With isallow false, only a resume after the first one (onexitservice true) asks the
            // page to exit or reload; otherwise the service is restarted if a Host is stored.
            if(!isallow&&onexitservice){
                this.appView.sendJavascript("(function(){if(exitOrReload != undefined){exitOrReload()}})();");
            }
            else if(mySharedPreferences!=null&&!mySharedPreferences.getString("Host", "null").equals("null")){
                Intent MQTTIntent=new Intent(this,MqttService.class);
                startService(MQTTIntent);

            }
            String workStatus= mySharedPreferences.getString("workStatus","2");
            if(workStatus.equals("1")){
                // workStatus is known to be "1" here, so the injected call is workStatus(1).
                this.appView.sendJavascript("(function(){if(workStatus != undefined){workStatus("+workStatus+")}})();");
            }
        }
        onexitservice=true;
        super.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A successful pick starts a crop; a crop result is passed on whatever its resultCode, and
        // handleCrop ignores any result that is not OK.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        }else
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }
    private void beginCrop(Uri source){
        // The crop output always goes to the same cache file, so each crop overwrites the previous
        // one.
        Uri destination = Uri.fromFile(new File(this.getCacheDir(), "kdcroppedimg"));
        Crop.of(source, destination).asSquare().start(this);
    }
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            String adrpath=Crop.getOutput(result).getPath();
            this.appView.sendJavascript("(function(){if(sendfile != undefined){sendfile('"+adrpath+"')}})();");
        }
    }
    /**
     * Turns a string into a JavaScript literal: null becomes null, anything BigDecimal parses is
     * left bare as a number, e.g. "42" or "1e3", and anything else is quoted with escapes by
     * JSONObject.quote, e.g. abc becomes "abc".
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        try {
            new BigDecimal(value);
            return value;
        } catch (NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }
    public class ServiceHandlerReceiver extends BroadcastReceiver {
        public static final String TAG = "COM.LORLARA.SERVICECONTROLLERWYLD";
        private MainActivity activity;
        public ServiceHandlerReceiver(MainActivity activity) {
            this.activity=activity;
        }
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Dispatches on the type extra; any type other than the three named ones falls through
            // to setwaitccar, which gets the id and res extras.
            if(intent!=null && intent.getStringExtra("type")!=null) {
                String type=intent.getStringExtra("type");
                if(type.equals("mqttclose")){
                    activity.appView.sendJavascript("(function(){if(exitOrReload != undefined){exitOrReload()}})();");
                }
                else if(type.equals("workstatus")){
                    String status=intent.getStringExtra("status");
                    activity.appView.sendJavascript("(function(){if(workStatus != undefined){workStatus("+toJsArgument(status)+")}})();");
                }
                else if(type.equals("closeapp")){
                    activity.appView.sendJavascript("(function(){if(exitApp != undefined){exitApp()}})();");
                }
                else{
                    String id=intent.getStringExtra("id");
                    String res=intent.getStringExtra("res");
                    activity.appView.sendJavascript("(function(){if(setwaitccar != undefined){setwaitccar("+toJsArgument(id)+","+toJsArgument(res)+")}})();");
                }
            }
        }
    }
}
