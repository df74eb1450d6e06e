/*
 * Stand-in for the Paho Android client (org.eclipse.paho.android.service), whose served release
 * lacks getMainService() with a public notifyClientsOffline() and reconnect(). Only the members
 * this app calls, written from its callers; the real work is handed to Paho's MqttAsyncClient.
 */
package org.eclipse.paho.android.service;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient {
	private static final String TAG = "MqttAndroidClient";
	private final MqttAsyncClient client;
	private MqttCallback callback;
	private MqttConnectOptions options;
	private MqttService mainService;
	private boolean closed;

	/** What the bound service offers this client; there once it has connected. */
	public class MqttService {
		/** Tells the callback that the connection is lost. */
		public void notifyClientsOffline() {
			if (callback != null) {
				callback.connectionLost(new Exception("Android offline"));
			}
		}

		/** Connects again with the options of the last connect. */
		public void reconnect() {
			try {
				if (!client.isConnected()) {
					client.connect(options);
				}
			} catch (MqttException e) {
				Log.w(TAG, "reconnect: " + e);
			}
		}
	}

	public MqttAndroidClient(Context context, String serverURI, String clientId) {
		try {
			client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
		} catch (MqttException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setCallback(MqttCallback callback) {
		this.callback = callback;
		client.setCallback(callback);
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public MqttService getMainService() {
		return mainService;
	}

	public IMqttToken connect(MqttConnectOptions options, Object userContext,
			final IMqttActionListener callback) throws MqttException {
		this.options = options;
		return client.connect(options, userContext, new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken token) {
				mainService = new MqttService();
				callback.onSuccess(token);
			}

			@Override
			public void onFailure(IMqttToken token, Throwable exception) {
				callback.onFailure(token, exception);
			}
		});
	}

	public IMqttToken subscribe(String[] topics, int[] qos, Object userContext,
			IMqttActionListener callback) throws MqttException {
		return client.subscribe(topics, qos, userContext, callback);
	}

	public IMqttToken unsubscribe(String[] topics) throws MqttException {
		if (closed) { // refused as Paho refuses connect and disconnect on a closed client
			throw new MqttException(MqttException.REASON_CODE_CLIENT_CLOSED);
		}
		return client.unsubscribe(topics);
	}

	/** As the service does, a client still connected stays open until it is disconnected. */
	public void close() {
		try {
			client.close();
			closed = true;
		} catch (MqttException e) {
			Log.w(TAG, "close: " + e);
		}
	}

	public IMqttToken disconnect() throws MqttException {
		return client.disconnect();
	}

	public IMqttToken disconnect(Object userContext, IMqttActionListener callback) throws MqttException {
		return client.disconnect(userContext, callback);
	}

	/** Stops handing this client's events to the app. */
	public void unregisterResources() {
		callback = null;
		if (!closed) { // a closed client has no events to hand on, and refuses a callback
			client.setCallback(null);
		}
	}
}
