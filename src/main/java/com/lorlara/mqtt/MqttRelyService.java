/*
 * Keeps one MQTT connection for sending, driven by the action extra. init saves the broker
 * settings in the MQTTRelyServices preferences and connects, connecting retries, and sent queues a
 * text message and publishes it. A sticky restart with no intent rebuilds the client from the
 * saved settings. Connecting runs in an AsyncTask, a lost connection builds a new client at once,
 * and a repeating alarm set in onCreate broadcasts to ReconLogReceiver until onDestroy cancels it.
 */
package com.lorlara.mqtt;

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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttRelyService extends Service{
	public static String TAG = "MQTT_Rely_CONN_SERVICE";

	/**
	 * mqtt保持连续的间隔时间
	 */
	private final int KeepaliveInterval = 15 * 60;
	/**
	 * Keep-alive is 15 * 60 = 900 seconds, so the client pings after 15 idle minutes. The connect
	 * timeout here is 30 seconds.
	 */
	private final int ConnectionTimeout = 30;
	
	private String Host;
	private static String Topic;
	private String ClientID;
	private String mqttUser;
	private String mqttPwd;
	/**
	 * Messages from sent actions wait here. The queue is thread-safe, so the main thread can add
	 * while a LogSentTask polls on a background thread.
	 */
	private BlockingQueue<String> logqueue = new LinkedBlockingQueue<String>();
	private boolean isConnected = false;
	
	private MqttAsyncClient CSJMQTTClientRely = null;
	
	/**
	 * Set in onCreate, so getInstance returns null until a service instance has been created.
	 */
	private static MqttRelyService logservice;
	 /*  
     * 定义广播  
     */  
    private ReconLogReceiver Receiver;
    /*  
	 * 定义闹钟
	 */  
    private AlarmManager alarmManager;  
    private PendingIntent reconnIntent;  
    
    public static MqttRelyService getInstance(){
    	return logservice;
    }
    
    public boolean isConnected(){
    	return isConnected;
    }
    
    public void setConnected(boolean isconn){
    	isConnected = isconn;
    }
    
    public MqttAsyncClient getMqttClient(){
    	return this.CSJMQTTClientRely;
    }
    
    @Override  
    public void onCreate() { 
    	super.onCreate();
    	logservice = this;
    	Log.d("tag------1111", "mqttrelyservice------1111onCreate");
        // 获取AlarmManager系统服务  
        alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);  
           
        // 要发送的广播和Action
        IntentFilter filter = new IntentFilter(ReconLogReceiver.ACTION_RECONN_MQTT_ALARM);
        Receiver = new ReconLogReceiver(this);
		registerReceiver(Receiver, filter);
			/*  
			 * 定义intent
			 */  
        Intent intentToconn = new Intent(ReconLogReceiver.ACTION_RECONN_MQTT_ALARM);  
        // 定义一个PendingIntent，这样才能发送广播  
        reconnIntent = PendingIntent.getBroadcast(this, 0, intentToconn, Intent.FLAG_INCLUDE_STOPPED_PACKAGES);  
           
        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. Because the
        // repeating alarm is inexact, the system may shift its 15000 ms spacing.
        int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;  
        // 30秒之后第一次执行定时器操作  
        long timeToRefresh = SystemClock.elapsedRealtime() + 30000;  
        // 每隔15秒执行一次  
        alarmManager.setInexactRepeating(alarmType, timeToRefresh, 15000, reconnIntent); 
         
     }  

	@Override
	public int onStartCommand(Intent intents, int flags, int startId) {
		Log.d("tag------1111", "mqttrelyservice------1111onStartCommand");
		if (intents != null && intents.getStringExtra("action")!=null) {
			String action = intents.getStringExtra("action");
			if (action.equals("init")) {
				Host = "tcp://" + intents.getStringExtra("Host");
				Topic = intents.getStringExtra("Topic");
				ClientID = intents.getStringExtra("ClientID");
				mqttUser = intents.getStringExtra("mqttUser");
				mqttPwd = intents.getStringExtra("mqttPwd");
				SharedPreferences preferences = getSharedPreferences(
						"MQTTRelyServices", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("Host", Host);
				editor.putString("Topic", Topic);
				editor.putString("ClientID", ClientID);
				editor.putString("mqttUser", mqttUser);
				editor.putString("mqttPwd", mqttPwd);
				editor.commit();
				initMqttClient();
			} else if (action.equals("connecting")) {
				// connecting builds a client only when none exists. Otherwise it reruns the
				// connect task on the current client.
				if (CSJMQTTClientRely==null) {
					initMqttClient();
				}else{
					Connect();
				}
			}else if(action.equals("sent")){
				Log.d("logsenttask", "---------onStartCommand");
				String message = intents.getStringExtra("message");
				// Each sent action adds one message and starts its own task. A message left over
				// while the client is null stays queued for a later task.
				logqueue.add(message);
				new LogSentTask().execute();
			} 
		}else{
			SharedPreferences preferences = getSharedPreferences(
					"MQTTRelyServices", MODE_PRIVATE);
			Host = preferences.getString("Host", "");
			Topic = preferences.getString("Topic", "");
			ClientID = preferences.getString("ClientID", "");
			mqttUser = preferences.getString("mqttUser", "");
			mqttPwd = preferences.getString("mqttPwd", "");
			initMqttClient();
		}
		return START_STICKY;
	}

	private void initMqttClient() {
		Log.d("tag------1111", "初始化initMqttClient");
		try {
			// The client id is ClientID with pub appended, so abc becomes abcpub.
			// MemoryPersistence keeps in-flight messages in memory only. If the constructor
			// throws, the previous client stays in the field and Connect below runs on it, or does
			// nothing if it is null.
			CSJMQTTClientRely = new MqttAsyncClient(Host, ClientID + "pub",
					new MemoryPersistence());
			CSJMQTTClientRely.setCallback(new MqttCallback() {

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}

				@Override
				public void connectionLost(Throwable cause) {
					// A lost connection replaces the whole client and connects again at once,
					// without waiting for the alarm.
					isConnected = false;
					initMqttClient();
				}

				@Override
				public void messageArrived(String topicName, MqttMessage message)
						throws Exception {
				}
			});
		} catch (MqttException e) {
			e.printStackTrace();
		}
		Connect();
	}

	@Override
	public void onDestroy() {
		Log.d("tag------1111", "mqttrelyservice------1111onDestroy");
		try {
			if (CSJMQTTClientRely != null) {
				// After disconnecting, the field is nulled, so a running LogSentTask stops after
				// its current message. The alarm and receiver from onCreate are then released.
				CSJMQTTClientRely.disconnect();
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		CSJMQTTClientRely = null;
		isConnected = false;
		
		/*
    	 * 取消定时器
    	 */
    	alarmManager.cancel(reconnIntent);  
        //取消广播  
        unregisterReceiver(Receiver);  
		super.onDestroy();
	}

	public void publishMes(byte[] message) {
		MqttMessage messages = new MqttMessage(message);
		// QoS 1 asks for at-least-once delivery, and retained makes the broker keep this as the
		// last message on Topic. Any MqttException is swallowed, so a failed message is neither
		// retried nor requeued.
		messages.setQos(1);
		messages.setRetained(true);
		try {
			IMqttDeliveryToken token = CSJMQTTClientRely.publish(Topic, messages);
			Log.d("tag------1111", "mqttrelyservice------publishMes--"+token.getMessageId());
		} catch (MqttPersistenceException e) {

		} catch (MqttException e) {

		}
	}

	public void Connect() {
		if(CSJMQTTClientRely!=null){
			new MQTTConnectTask(CSJMQTTClientRely).execute();
		}
	}

	class MQTTConnectTask extends AsyncTask<Void, Void, Boolean> {
		private MqttAsyncClient MQTTClient;

		public MQTTConnectTask(MqttAsyncClient AMQTTClient) {
			MQTTClient = AMQTTClient;
		}

		protected Boolean doInBackground(Void... Client) {
			NetworkInfo mNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if ((mNetworkInfo != null) && (mNetworkInfo.isConnected())) {
				try {
					MqttConnectOptions options = new MqttConnectOptions();
					// Clean session false asks the broker to keep session state for this client id
					// between connections.
					options.setCleanSession(false);
					options.setConnectionTimeout(ConnectionTimeout);
					options.setKeepAliveInterval(KeepaliveInterval);
					options.setUserName(mqttUser);
					options.setPassword(mqttPwd.toCharArray());
					// connect is asynchronous. The token wait blocks this background thread for up
					// to five seconds, and an exception from either call makes the result false.
					// onPostExecute copies the result into isConnected on the main thread.
					IMqttToken token = MQTTClient.connect(options);
					 //等待5秒
					token.waitForCompletion(5000);
					return true;
				} catch (Exception e) {
					return false;
				}
			} else {
				return false;
			}
		}

		protected void onPostExecute(final Boolean success) {

			if (success) {
				isConnected = true;
			} else {
				isConnected = false;
			}
		}
	}

	/**
	 * 按顺序发送队列中的日志
	 */
	class LogSentTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			String message;
			// Drains the queue in arrival order until it is empty or the client is gone,
			// publishing each string as its default-charset bytes.
			while (CSJMQTTClientRely != null && (message = logqueue.poll()) != null) {
				publishMes(message.getBytes());
			}
			return null;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
