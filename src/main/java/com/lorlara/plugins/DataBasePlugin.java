/*
 * Exposes a DBController to JavaScript through three actions, query, delete and count, each keyed
 * by a user id taken from the first argument and, for query and delete, a type string from the
 * second. execute only dispatches; each action reads its arguments on the calling thread, then
 * makes the database call on Cordova's thread pool and replies through the callback from that
 * thread.
 */
package com.lorlara.plugins;

import com.lorlara.database.DBController;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DataBasePlugin extends CordovaPlugin {

    private DBController db;
    /**
     * Builds the controller once per plugin instance from the activity; every action uses db, so
     * this must have run before execute.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);
        db=new DBController(cordova.getActivity());

    }

    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException{
        if(action.equals("query")){
            query(args,callbackContext);
        }
        else if(action.equals("delete")){
            delete(args,callbackContext);
        }
        else if (action.equals("count")) {
            count(args,callbackContext);
        }
        return true;
    }

    private void query(JSONArray args,final  CallbackContext callbackContext) throws JSONException
    {
        // Argument reads throw JSONException here, before any work is queued, and the exception
        // propagates out of execute.
        final String userid=args.getString(0);
        final String types=args.getString(1);

        Runnable query = new Runnable() {
            public void run() {
                try{
                    JSONArray datas= db.query(userid,types);
                    // The array is sent as its JSON text, so the JavaScript side receives a string
                    // rather than a parsed array.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, datas.toString()));
                }catch (JSONException e){
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
                }

            }
        };
        this.cordova.getThreadPool().execute(query);
    }
    private void count(JSONArray args,final  CallbackContext callbackContext) throws JSONException
    {
        final String userid=args.getString(0);
        Runnable query = new Runnable() {
            public void run() {
                int count=db.count(userid);
                // The count becomes a string by concatenation, e.g. 5 becomes "5", whereas delete
                // sends its int result as a number.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, count + ""));

            }
        };
        this.cordova.getThreadPool().execute(query);
    }
    private void delete(JSONArray args,final  CallbackContext callbackContext) throws JSONException
    {
        final String userid=args.getString(0);
        final String types=args.getString(1);
        Runnable query = new Runnable() {
            public void run() {
                int res= db.delete(userid, types);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, res));
            }
        };
        this.cordova.getThreadPool().execute(query);
    }
}
