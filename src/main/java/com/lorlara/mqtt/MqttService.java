/*
 * Keeps a subscribing MQTT connection through the Paho Android client and passes each arriving
 * message, parsed as JSON, to mqttComHandle. init saves the host, credentials and topic/QoS lists
 * in the MQTTWYLDServices preferences with isallow true, then rebuilds the client. close tears the
 * connection down and clears isallow, and connecting reruns the connect task. A sticky restart
 * with no intent reloads the settings only when isallow is true and a host was saved. A repeating
 * alarm broadcast to ReconNotificationReceiver starts only after a subscription succeeds.
 */
package com.lorlara.mqtt;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONObject;

public class MqttService extends Service {
	/**
	 * mqtt保持连续的间隔时间
	 */
	private final int KeepaliveInterval = 120;
	/**
	 * Keep-alive is 120 seconds. The connect timeout is also in seconds, so 1000 is about 16
	 * minutes.
	 */
	private final int ConnectionTimeout = 1000;
	private String Host;
	private String ClientID;
	private String[] ArrRouting;
	private int[] ArrQos;
	private String mqttUser;
	private String mqttPwd;
	private String relayTopic;

	private boolean isConnected = false;

	private MqttAndroidClient CSJMQTTClient = null;

	/*
	 * 定义广播
	 */
	private ReconNotificationReceiver Receiver;
	/*
	 * 定义闹钟
	 */
	private AlarmManager alarmManager = null;
	private PendingIntent reconnIntent;

	public MqttService() {
		super();
	}

	public boolean isConnected() {
		return isConnected;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 定义广播 和 闹钟
	 */
	private void initTask() {
		// The old alarm and receiver are removed first, so each successful subscribe leaves
		// exactly one alarm and one registered receiver rather than a growing stack.
		if (alarmManager != null) {
			alarmManager.cancel(reconnIntent);
			// 取消广播
			unregisterReceiver(Receiver);
		}
		Log.d("tag------1111", "ReconNotificationReceiver------初始化轮询连接+"
				+ new Date().toLocaleString());

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Receiver = new ReconNotificationReceiver(MqttService.this);
		// 定义intent
		Intent intentToconn = new Intent(ReconNotificationReceiver.ACTION_RECONN_MQTT_ALARM);
		// 定义一个PendingIntent，这样才能发送广播
		reconnIntent = PendingIntent.getBroadcast(MqttService.this, 0,
				intentToconn, Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		registerReceiver(Receiver, new IntentFilter(ReconNotificationReceiver.ACTION_RECONN_MQTT_ALARM));
		// 30秒之后第一次执行定时器操作
		int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		// The alarm counts elapsed time since boot and wakes the device. setRepeating keeps the
		// 60000 ms spacing exact rather than inexact.
		long timeToRefresh = SystemClock.elapsedRealtime() + 30000;
		// 每隔60秒执行一次
		alarmManager.setRepeating(alarmType, timeToRefresh, 60000,
				reconnIntent);
		Log.d("tag------1111", "ReconNotificationReceiver------初始化轮询连接结束+"
				+ new Date().toLocaleString());
	}

	/**
	 * SharedPreferences初始化
	 */
	private int initMqtt(SharedPreferences preferences) {
		// If isallow is missing or Host is still at the "null" default, there are no usable
		// settings. Nothing is built, but START_STICKY is still returned.
		boolean isallow = preferences.getBoolean("isallow", false);
		if (isallow) {
			Host = preferences.getString("Host", "null");
			Log.d("tag------1111", Host + "tag------initMqttClient");
			if (!Host.equals("null")) {
				ClientID = preferences.getString("ClientID", "");
				mqttUser = preferences.getString("mqttUser", "");
				mqttPwd = preferences.getString("mqttPwd", "");
				// Topics and QoS levels are stored flat: RoutinNum, then Routing0, Qos0, Routing1,
				// Qos1 and so on. With RoutinNum 0 both arrays are empty, and MQTTConnectTask will
				// not connect.
				int numarr = preferences.getInt("RoutinNum", 0);
				ArrRouting = new String[numarr];
				ArrQos = new int[numarr];
				relayTopic = preferences.getString("relaytopic", "");
				// 初始化
				for (int i = 0; i < numarr; i++) {
					ArrRouting[i] = preferences.getString("Routing" + i, "");
					ArrQos[i] = preferences.getInt("Qos" + i, 0);
				}
				Log.d("tag------1111", "tag------initMqttClient");
				ReconnectMqttService();
			}
		}
		return START_STICKY;
	}

	@Override
	public int onStartCommand(Intent intents, int flags, int startId) {
		Log.d("tag------1111", "tag------1111onStartCommand");
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so values written by
		// another process are seen.
		SharedPreferences preferences = getSharedPreferences("MQTTWYLDServices",
				MODE_MULTI_PROCESS);
		if (intents != null && intents.getStringExtra("action") != null) {
			String action = intents.getStringExtra("action");
			if (action.equals("init")) {
				// The intent must carry Routing and Qos arrays. The Qos length sets how many pairs
				// are saved, so Routing needs at least that many entries. For example, Routing {a,
				// b} with Qos {1, 0} saves RoutinNum 2, Routing0 a, Qos0 1, Routing1 b and Qos1 0.
				Host = "tcp://" + intents.getStringExtra("Host");
				ClientID = intents.getStringExtra("ClientID");
				ArrRouting = intents.getStringArrayExtra("Routing");
				ArrQos = intents.getIntArrayExtra("Qos");
				mqttUser = intents.getStringExtra("mqttUser");
				mqttPwd = intents.getStringExtra("mqttPwd");
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("Host", Host);
				editor.putString("ClientID", ClientID);
				editor.putBoolean("isallow", true);
				editor.putString("mqttUser", mqttUser);
				editor.putString("relaytopic", relayTopic);
				editor.putString("mqttPwd", mqttPwd);
				editor.putInt("RoutinNum", ArrQos.length);
				for (int i = 0; i < ArrQos.length; i++) {
					editor.putInt("Qos" + i, ArrQos[i]);
					editor.putString("Routing" + i, ArrRouting[i]);
				}
				editor.commit();
				// With true this always reaches closeAndStartMqttService(true), which replaces any
				// current client with one built from these settings.
				isConnectMqtt(true);
			} else if (action.equals("connecting")) {
				Connect();
			} else if (action.equals("close")) {
				// The alarm and receiver are dropped before isallow is cleared, so a later sticky
				// restart does not rebuild the client.
				closeAndStartMqttService(false);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isallow", false);
				editor.commit();
			}
		} else {
			// 服务被系统重启时intent为null，从SharedPreferences恢复配置
			return initMqtt(preferences);
		}
		return START_STICKY;
	}
	
	/**
	 * MQTT连接
	 * 
	 * @param init
	 */
	private void isConnectMqtt(boolean init) {
		// With init false the client is rebuilt only if it is missing, the library reports it not
		// connected, or it is not marked connected here. All branches make the same call.
		if (init) {
			closeAndStartMqttService(true);
		} else if (CSJMQTTClient == null) {
			closeAndStartMqttService(true);
		} else if (!CSJMQTTClient.isConnected()) {
			closeAndStartMqttService(true);
		} else if (!isConnected) {
			closeAndStartMqttService(true);
		}
	}

	/**
	 * 初始化Mqtt
	 */
	private void initMqttClient() {
		isConnected = false;
		// If the old client still has a main service, that service is told its clients are offline
		// and the client's resources are unregistered before it is dropped.
		if (CSJMQTTClient != null && CSJMQTTClient.getMainService() != null) {
			Log.d("tag------1111", "tag------initMqttClient()---Offline");
			CSJMQTTClient.getMainService().notifyClientsOffline();
			CSJMQTTClient.unregisterResources();
			CSJMQTTClient = null;
		}
		CSJMQTTClient = new MqttAndroidClient(MqttService.this, Host,
				ClientID);
		CSJMQTTClient.setCallback(new MqttCallback() {
			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}

			@Override
			public void connectionLost(Throwable cause) {
				Log.d("connectLost", "-------------lost--connection");
			}

			@Override
			public void messageArrived(String topicName, MqttMessage message)
					throws Exception {
				Log.d("mes", "message:" + new String(message.getPayload()));
				String mess = new String(message.getPayload());
				// Every payload must be JSON text, and a parse failure throws out of this
				// callback. Each message gets its own mqttComHandle.
				JSONObject linkJsonObject = new JSONObject(mess);
				mqttComHandle mqhandler = new mqttComHandle(linkJsonObject,
						MqttService.this);
				mqhandler.executeCommand();
			}
		});
		Connect();
	}

	/**
	 * 关闭并重启mqtt连接
	 */
	public void closeAndStartMqttService(final boolean isInit) {
		if (CSJMQTTClient!=null) {
			// A final close (isInit false) removes the alarm and receiver and nulls both, so
			// initTask and onDestroy do not touch them again.
			if (!isInit&&alarmManager != null) {
				// 取消定时器
				alarmManager.cancel(reconnIntent);
				// 取消广播
				unregisterReceiver(Receiver);
				alarmManager = null;
				Receiver = null;
			}
		}else{
			// With no client, an init request just builds one, and a close request has nothing to
			// do.
			if(CSJMQTTClient==null&&isInit){
				initMqttClient();
			}
			return;
		}
		try {
			Log.d("tag------1111", "tag---closeAndStartMqttService---unsubscribe");
			// Only a client that has a main service and is marked connected is unsubscribed and
			// disconnected, with the flag cleared first. Otherwise a new client is built at once,
			// whatever isInit is.
			if(CSJMQTTClient.getMainService() != null&&isConnected){
				isConnected = false;
				CSJMQTTClient.unsubscribe(ArrRouting);
				// closing holds the client being disconnected, so the success callback closes that
				// client even if CSJMQTTClient has changed by then.
				final MqttAndroidClient closing = CSJMQTTClient;
				try {
					CSJMQTTClient.disconnect(null, new IMqttActionListener() {
						@Override
						public void onSuccess(IMqttToken asyncActionToken) {
							// The rebuild waits for the disconnect to succeed. If the disconnect
							// fails, only a log line is written.
							closing.close();
							// 重连
							if (isInit) {
								Log.d("tag------1111", "tag---closeAndStartMqttService---disconnect");
								initMqttClient();
							}
						}

						@Override
						public void onFailure(IMqttToken asyncActionToken,
								Throwable exception) {
							Log.d("tag--------", "disconnect--onFailure");
						}
					});
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}else{
				initMqttClient();
			}
		} catch (MqttException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 重连
	 */
	public void ReconnectMqttService() {
		Log.d("tag--------", "Reconnect--ReconnectMqttService");
		// A client is built when none exists or its main service is gone. Then, if the library
		// reports it not connected and a main service exists, that service is asked to reconnect.
		if (CSJMQTTClient == null || CSJMQTTClient.getMainService() == null) {
			Log.d("tag--------", "Reconnect--ReconnectMqttService--init");
			initMqttClient();
		}
		if (CSJMQTTClient != null && !CSJMQTTClient.isConnected()) {
			Log.d("tag--------",
					"Reconnect--ReconnectMqttService--closeAndStartMqttService");
			if (CSJMQTTClient.getMainService() != null) {
				CSJMQTTClient.getMainService().reconnect();
			}
		}
	}

	/**
	 * 链接
	 */
	public void Connect() {
		if (CSJMQTTClient != null) {
			new MQTTConnectTask(CSJMQTTClient).execute();
		}
	}

	/**
	 * 链接线程
	 */
	class MQTTConnectTask extends AsyncTask<Void, Void, Boolean> {
		private MqttAndroidClient MQTTClient;

		public MQTTConnectTask(MqttAndroidClient AMQTTClient) {
			MQTTClient = AMQTTClient;
		}

		@Override
		protected Boolean doInBackground(Void... Client) {
			// A connected client counts as success with no new connect or subscribe.
			if (MQTTClient.isConnected()) {
				return true;
			}
			// With no topics or no QoS levels there is nothing to subscribe to, so no connection
			// is tried.
			if (ArrRouting.length == 0 || ArrQos.length == 0) {
				return false;
			} else {
				NetworkInfo mNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if ((mNetworkInfo != null) && (mNetworkInfo.isConnected())) {
					try {
						MqttConnectOptions options = new MqttConnectOptions();
						options.setCleanSession(false);
						options.setUserName(mqttUser);
						options.setPassword(mqttPwd.toCharArray());
						options.setConnectionTimeout(ConnectionTimeout);
						options.setKeepAliveInterval(KeepaliveInterval);
						IMqttToken token = MQTTClient.connect(options,
								null, new IMqttActionListener() {

									@Override
									public void onSuccess(
											IMqttToken asyncActionToken) {
										// 重置状态
										isConnected = true;
										try {										
											// The client subscribes to all topics at once, each
											// with the QoS at the same index. Only a successful
											// subscribe starts the alarm through initTask.
											MQTTClient
													.subscribe(
															ArrRouting, ArrQos,
															null,
															new IMqttActionListener() {
																@Override
																public void onSuccess(
																		IMqttToken asyncActionToken) {
																	initTask();
																}

																@Override
																public void onFailure(
																		IMqttToken asyncActionToken,
																		Throwable exception) {

																}
															});
										} catch (MqttException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(
											IMqttToken asyncActionToken,
											Throwable exception) {
										// 重置状态
										isConnected = false;
									}
								});
						// The wait blocks this background thread for up to five seconds.
						// isConnected is set by the listeners, and onPostExecute ignores the
						// returned value.
						token.waitForCompletion(5000);
						return true;
					} catch (MqttSecurityException e) {

					} catch (MqttException e) {

					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

		}
	}

	@Override
	public void onDestroy() {
		isConnected = false;
		if (alarmManager != null) {
			alarmManager.cancel(reconnIntent);
			unregisterReceiver(Receiver);
		}
		try {
			if (CSJMQTTClient != null) {
				// The client is unsubscribed from every topic and then disconnected. The field is
				// nulled even if either call throws.
				CSJMQTTClient.unsubscribe(ArrRouting);
				CSJMQTTClient.disconnect();
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		CSJMQTTClient = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
