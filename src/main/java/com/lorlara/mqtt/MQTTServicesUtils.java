/*
 * Posts one system notification built from a JSON object holding a title and content, using a new
 * notification id for each post.
 */
package com.lorlara.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.lorlara.sqwyldboss.MainActivity;
import com.lorlara.sqwyldboss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTServicesUtils {
	private static int NOTIFICATION_ID = 0;
	
	public static void AndroidNotification(Context context,
			JSONObject linkJsonObject) {
		// The id runs from 1 to 99999 and then wraps. From 99999 the increment gives 100000, which
		// is reset to 0, so ids start repeating and a reused id replaces any notification still
		// shown under it.
		MQTTServicesUtils.NOTIFICATION_ID ++; 
		if(MQTTServicesUtils.NOTIFICATION_ID==100000){
			MQTTServicesUtils.NOTIFICATION_ID = 0 ;
		}
		// A missing title or content key throws JSONException, which is caught below. Nothing is
		// posted, but the counter has already moved.
		try {
			NotificationManager SystemNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setWhen(System.currentTimeMillis())
					.setDefaults(Notification.DEFAULT_SOUND
							| Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_LIGHTS)
					.setSmallIcon(R.drawable.icon)
					.setLights(Color.RED, 0, 1)
					.setTicker(linkJsonObject.getString("title"))
					.setContentTitle(linkJsonObject.getString("title"))
					.setContentText(linkJsonObject.getString("content"))
					.setAutoCancel(true)
					.setContentIntent(
							PendingIntent.getActivity(context, 0, new Intent(),
									0));
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					new Intent(context, MainActivity.class), 0);
			Notification noti = mBuilder.build();
			// After build, setLatestEventInfo replaces the title, text and content intent, so a
			// tap opens MainActivity instead of the empty Intent set on the builder. setAutoCancel
			// removes the notification once it is tapped.
			noti.setLatestEventInfo(context, linkJsonObject.getString("title"),
					linkJsonObject.getString("content"), contentIntent);
			//通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示 
			SystemNM.notify(NOTIFICATION_ID, noti);
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
