/*
 * Cordova plugin that gives the web layer app facts and process control. It reports the
 * manufacturer and app version, opens the package installer for a file path, or records a close
 * flag and ends the process. execute returns true for every action. getAppInfo replies through its
 * own callback, while all other actions, including unknown names, are acknowledged with success
 * right after their handler runs.
 */
package com.lorlara.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AppInfoPlugin extends CordovaPlugin {

  @Override
  public boolean execute(String action, JSONArray args,final CallbackContext callbackContext) throws JSONException {  
      if (action.equals("getAppInfo")) {   
          getAppInfo(callbackContext);  
      }  
      else
      {
          if(action.equals("updateApp"))
          {
        	  String fpath = args.getString(0);
        	  updateApp(fpath,callbackContext);
          }
          else if(action.equals("closeApp"))
          {
        	  closeApp();
          }
          callbackContext.success();
      }
      return true;  
  } 
  
  
  
  private void getAppInfo(final CallbackContext callbackContext)
  {
	  final Activity cordovaAct=cordova.getActivity();
	  PackageManager packageManager = cordovaAct.getPackageManager();  
	  try {
          PackageInfo packInfo = packageManager.getPackageInfo(cordovaAct.getPackageName(), 0);  
          String version = packInfo.versionName;  
          String deviceInfo = Build.MANUFACTURER; 
          // The reply is a single string: Build.MANUFACTURER and versionName joined by a comma,
          // for example "X,1.0.3".
          callbackContext.success(deviceInfo+","+version);
      } catch (PackageManager.NameNotFoundException e) {  
          e.printStackTrace();  
          callbackContext.error("error");
      } 
  }
  
  
  private void updateApp(final String fileName,final CallbackContext callbackContext) throws JSONException
  {
      final Activity cordovaAct=cordova.getActivity();
      Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer activity start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(fileName);
            // A file URI with the APK MIME type makes the system offer the package installer for
            // that path.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            cordovaAct.startActivity(intent);
		}
      };
      cordovaAct.runOnUiThread(runnable);
  }
  
  
  private void closeApp()
  {
	  SharedPreferences pset = cordova.getActivity().getSharedPreferences("MQTTWYLDServices", Context.MODE_MULTI_PROCESS);
	  SharedPreferences.Editor editor = pset.edit();
	  // mqttComHandle writes "1" to this key for a remote closeApp message, while this path writes
	  // "2". commit, not apply, makes sure the value is written before System.exit ends the
	  // process.
	  editor .putString("closeApp","2");
	  editor .commit();
	  
	  System.exit(1);
  }
  
}
