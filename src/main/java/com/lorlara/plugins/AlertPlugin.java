/*
 * Cordova plugin that shows SweetAlert dialogs for the web layer: a progress spinner, a one-button
 * alert and a two-button confirm. execute dispatches on the action name and does nothing once the
 * activity is finishing. Each handler rejects an empty argument array, then posts UI-thread work
 * that builds or changes its dialog. The dialog is kept in a field so that later calls can dismiss
 * or change it. Only loading is acknowledged by execute itself; alert and confirm reply from their
 * button listeners.
 */
package com.lorlara.plugins;

import android.graphics.Color;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AlertPlugin extends CordovaPlugin
{
	
	private SweetAlertDialog loading = null;
	private SweetAlertDialog alert = null;
	private SweetAlertDialog confirm = null;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException
	{
		// A finishing activity gets no dialog and no callback. execute still returns true, so
		// Cordova treats the action as handled.
		if (!cordova.getActivity().isFinishing())
		{
			if(action.equals("loading"))
			{
				this.Loading(args, callbackContext);
			}
			else if(action.equals("alert"))
			{
				this.Alert(args, callbackContext);
				return true;
			}
			else if(action.equals("confirm"))
			{
				this.Confirm(args, callbackContext);
				return true;
			}
			else
			{
				return false;
			}
			// Reached only for loading. success is sent without waiting for the posted UI work, so
			// the caller is not told whether the spinner changed.
			callbackContext.success();
		}
		return true;
	}
	
	private void Confirm(final JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		// Only an empty array is rejected here. A shorter array fails later inside the runnable
		// with a JSONException, which reports error(0).
		if(args.length()==0)
		{
			LOG.d("AlertPlugin,Loading", "Alert缺少参数！");
			callbackContext.error(0);
		}
		else
		{
			final CordovaInterface cordova = this.cordova;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try
					{
						// Dismissing any earlier confirm keeps at most one confirm dialog open at
						// a time.
						if (confirm != null)
						{
							confirm.dismiss();
							confirm = null;
						}
						
						String title = args.getString(0);
						String msg = args.getString(1);
						// type decides what the buttons do. With "custom", cancel sends 1 and
						// confirm sends 2 to the caller. With any other value, cancel only closes
						// the dialog and confirm ends the whole process.
						final String type = args.getString(2);
						confirm = new SweetAlertDialog(cordova.getActivity());
						confirm.setTitleText(title);
						confirm.setContentText(msg);
						confirm.setCancelText("取消");
						confirm.setConfirmText("确定");
						confirm.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								if(type.equals("custom"))
								{
									callbackContext.sendPluginResult(new PluginResult(
											PluginResult.Status.OK,1));
								}
							}
						});
						confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								if(type.equals("custom"))
								{
									callbackContext.sendPluginResult(new PluginResult(
											PluginResult.Status.OK,2));
								}
								else
								{
									 System.exit(1);
								}
							}
						});
						confirm.show();
					}
					catch (JSONException e) {
						e.printStackTrace();
						callbackContext.error(0);
					}
				}
			};
			this.cordova.getActivity().runOnUiThread(runnable);
		}
	}
	
	private void Alert(final JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		if(args.length()==0)
		{
			LOG.d("AlertPlugin,Loading", "Alert缺少参数！");
			callbackContext.error(0);
		}
		else
		{
			final CordovaInterface cordova = this.cordova;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try
					{
						// Only "open" shows a dialog. Any other first argument does nothing and
						// sends no reply.
						String type = args.getString(0);
						if(type.equals("open"))
						{
							String title = args.getString(1);
							String msg = args.getString(2);
							alert = new SweetAlertDialog(cordova.getActivity());
							alert.setTitleText(title);
							alert.setContentText(msg);
							alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									callbackContext.sendPluginResult(new PluginResult(
											PluginResult.Status.OK));
								}
							});
							// Closing the dialog by an outside touch skips the confirm listener,
							// so no result is sent in that case.
							alert.setCanceledOnTouchOutside(true);
							alert.show();
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						callbackContext.error(0);
					}
				}
			};
			this.cordova.getActivity().runOnUiThread(runnable);
		}
	}
	
	private void Loading(final JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		if(args.length()==0)
		{
			LOG.d("AlertPlugin,Loading", "Loading缺少参数！");
			callbackContext.error(0);
		}
		else
		{
			final CordovaInterface cordova = this.cordova;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try
					{
						String ctrl = args.getString(0);
						if(ctrl.equals("open"))
						{
							String msg = args.getString(1);
							// The third argument is optional and defaults to true when absent.
							boolean istouch = args.optBoolean(2,true);
							// An open call while a spinner is already held is ignored, so it
							// neither replaces the spinner nor updates its title.
							if(loading==null)
							{
								loading = new SweetAlertDialog(cordova.getActivity(), SweetAlertDialog.PROGRESS_TYPE);
								loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
								loading.setTitleText(msg);
								loading.setCancelable(false);
								loading.setCanceledOnTouchOutside(istouch);
								loading.show();
							}
						}
						else if(ctrl.equals("close"))
						{
							if(loading!=null)
							{
								loading.dismiss();
								// Clearing the field lets the next open build a fresh spinner.
								loading = null;
							}
						}
						else if(ctrl.equals("ok"))
						{
							// A missing title is only logged here. getString(1) then throws, and
							// the catch below just prints the exception.
							if(args.length()<2)
							{
								LOG.d("AlertPlugin,Loading", "Loading缺少参数！");
							}
							String title = args.getString(1);
							if(loading!=null)
							{
								// The held spinner is turned into a success dialog in place and
								// stays in the field, so a later close still dismisses it. Without
								// a held spinner, nothing happens.
								loading.setTitleText(title)
								.setConfirmClickListener(null)
								.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			this.cordova.getActivity().runOnUiThread(runnable);
		}
	}
}
