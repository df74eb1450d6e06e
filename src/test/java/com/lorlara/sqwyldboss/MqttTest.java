/*
 * Runs the push service and the log relay against a real Moquette broker. Each test checks what
 * the page receives, what the services store in shared preferences and what the broker sees. Every
 * test starts a fresh broker in startBroker and stops it in stopBroker, while an intercept handler
 * records each connect into users and each publish into relayed. Robolectric does not start
 * services by itself, so tests build MqttService and MqttRelyService from the intents the app
 * asked for and call startCommand and destroy directly. The MQTT clients work on their own
 * threads, so results are waited for with await.
 */
package com.lorlara.sqwyldboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlara.mqtt.MqttRelyService;
import com.lorlara.mqtt.MqttService;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The push service and the log relay against a Moquette broker on 127.0.0.1:1883. */
public class MqttTest extends AppTest {
    private Server broker;
    private Application app;
    private SharedPreferences prefs;
    private ServiceController<MqttService> push;
    /** What the broker saw: each client's user name, and what was published (the relay's log). */
    private final List<String> users = new CopyOnWriteArrayList<>();
    private final List<String> relayed = new CopyOnWriteArrayList<>();

    @Before
    public void startBroker() throws Exception {
        broker = new Server();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "1883");
        // Anonymous clients are allowed so that the test's own publisher needs no credentials.
        config.setProperty("allow_anonymous", "true");
        // Without persistence, no sessions or retained messages carry over from an earlier test.
        config.setProperty("persistence_enabled", "false");
        broker.startServer(config);
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "watch";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onConnect(InterceptConnectMessage message) {
                // Recorded as client id and user name, for example u1wyld guest.
                users.add(message.getClientID() + " " + message.getUsername());
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                // Recorded as topic, payload, QoS and retain flag, for example logs one qos1
                // retained true.
                relayed.add(message.getTopicName() + " " + message.getPayload().toString(StandardCharsets.UTF_8)
                        + " qos" + message.getQos().value() + " retained " + message.isRetainFlag());
            }
        });
        // Sets the app's push server address so the services connect to this local broker.
        LorlaRaApplication.pushserverip = "127.0.0.1";
        app = RuntimeEnvironment.getApplication();
        // The preferences file in which the app keeps its push settings, read here to check what
        // the services stored.
        prefs = app.getSharedPreferences("MQTTWYLDServices", Context.MODE_MULTI_PROCESS);
    }

    @After
    public void stopBroker() {
        // Each test started its own broker, so stopping it frees the port for the next test.
        broker.stopServer();
    }

    private boolean connected(String clientId) {
        return broker.listConnectedClients().stream().anyMatch(c -> c.getClientID().equals(clientId));
    }

    private void publish(String topic, String json) throws Exception {
        // A separate client id, so publishing never takes over the session of the service's
        // client, which MQTT would disconnect on a duplicate id.
        MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "pusher", new MemoryPersistence());
        client.connect();
        // QoS 1 and not retained, so a message sent before the service has subscribed is lost;
        // this is why awaitDelivered repeats it.
        client.publish(topic, json.getBytes(), 1, false);
        client.disconnect();
        client.close();
    }

    /** Publishes a confirm until the page gets it: the push subscribes only once it has connected. */
    private void awaitDelivered(String topic, String id, String res) throws Exception {
        String js = "setwaitccar(" + id + ",\"" + res + "\")";
        // Up to 50 tries 200 ms apart, about 10 seconds, after which awaitPage makes the final
        // assertion.
        for (int i = 0; i < 50 && !page().contains(js); i++) {
            publish(topic, "{\"type\":\"confirm\",\"id\":\"" + id + "\",\"res\":\"" + res + "\"}");
            Thread.sleep(200);
        }
        awaitPage(js);
    }

    private void dropPush() throws Exception {
        // The broker drops the push client, and the test waits until the service logs the loss
        // under the connectLost tag.
        broker.disconnectClient("u1wyld");
        await("push lost", () -> !ShadowLog.getLogsForTag("connectLost").isEmpty());
    }

    /** The page starts the push service; Android starts it as the plugin asked. */
    private void startPush() throws Exception {
        launch();
        exec("MqttServicePlugin", "startup", "1", "u1", "a,b,c");
        awaitResult("1", true, "sok");
        // The plugin only asked Android to start the service, so the test builds the service from
        // that very intent.
        push = Robolectric.buildService(MqttService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        // A scheduled alarm is taken as the sign that the service has connected and subscribed.
        await("push subscribed", () -> shadowOf(alarms()).peekNextScheduledAlarm() != null);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void startupConnectsAndSubscribesEachRouting() throws Exception {
        startPush();
        // The client id is the user id with wyld appended, so u1 becomes u1wyld.
        assertTrue(connected("u1wyld"));
        assertEquals("tcp://127.0.0.1:1883", prefs.getString("Host", ""));
        assertEquals("u1wyld", prefs.getString("ClientID", ""));
        assertTrue(prefs.getBoolean("isallow", false));
        // The routing a,b,c becomes each dotted prefix, longest first, stored as Routing0 to
        // Routing2.
        String[] routings = { "a.b.c", "a.b", "a" };
        for (int i = 0; i < routings.length; i++) {
            assertEquals(routings[i], prefs.getString("Routing" + i, ""));
            publish(routings[i], "{\"type\":\"confirm\",\"id\":\"" + i + "\",\"res\":\"ok\"}");
            awaitPage("setwaitccar(" + i + ",\"ok\")");
        }
        // started again while connected: it disconnects and connects anew
        exec("MqttServicePlugin", "startup", "2", "u1", "a,b,c");
        push.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Two connects as u1wyld with the default user name guest: one from the first startup and
        // one from the restart.
        await("connected anew", () -> users.stream().filter("u1wyld guest"::equals).count() == 2);
        // Delivery after reconnecting shows that the routings were subscribed again.
        awaitDelivered("a", "3", "again");
    }

    @Test
    public void notifySetsWorkStatusNotifiesAndFillsTheMailbox() throws Exception {
        startPush();
        // One notify both sets the work status and becomes a notification and a mailbox row.
        publish("a", "{\"type\":\"notify\",\"WORKSTATUS\":\"1\",\"title\":\"Order\",\"content\":\"Seat 4\"}");
        awaitPage("workStatus(1)");
        assertEquals("1", prefs.getString("workStatus", ""));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notified", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Seat 4", notification.extras.getString(Notification.EXTRA_TEXT));
        // The mailbox row is stored for u1 under type notify, so the page's query finds its
        // content.
        exec("DataBasePlugin", "query", "2", "u1", "notify");
        awaitPage("Seat 4");
    }

    @Test
    public void closeAndCloseAppStopThePushAndTellThePage() throws Exception {
        startPush();
        // closeApp tells the page exitApp() and stores 1. close tells it exitOrReload() and asks
        // Android to start the service with action close.
        publish("a", "{\"type\":\"closeApp\"}");
        publish("a", "{\"type\":\"close\"}");
        awaitPage("exitApp()");
        awaitPage("exitOrReload()");
        assertEquals("1", prefs.getString("closeApp", ""));
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals("close", close.getStringExtra("action"));
        // Delivering that intent disallows the push and disconnects it.
        push.withIntent(close).startCommand(0, 2);
        assertFalse(prefs.getBoolean("isallow", true));
        await("push disconnected", () -> !connected("u1wyld"));
        push.destroy();
    }

    @Test
    public void restartedWithoutIntentRestoresFromPrefsUnlessDisallowed() throws Exception {
        startPush();
        dropPush();
        // The connecting action reconnects with the settings the service already holds.
        push.withIntent(new Intent().putExtra("action", "connecting")).startCommand(0, 2);
        await("connecting reconnects", () -> connected("u1wyld"));

        push.destroy();
        // Destroying the service cancels its reconnect alarm and unregisters its reconnect
        // receiver.
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.lorlara.sqwyldboss.reconnotification")));
        // The credentials are only in preferences, so the restored service must read them there;
        // the broker then sees user boss.
        prefs.edit().putString("mqttUser", "boss").putString("mqttPwd", "secret").commit();
        // No intent is given, as when Android restarts a service. Host, client id and routings
        // come from preferences, which the delivery on a.b below confirms.
        ServiceController<MqttService> restored = Robolectric.buildService(MqttService.class).create()
                .startCommand(0, 1);
        await("restored", () -> restored.get().isConnected());
        awaitDelivered("a.b", "9", "restored");
        assertTrue(users.contains("u1wyld boss"));

        restored.destroy();
        // With isallow false, a restart without intent must not connect. Absence cannot be
        // awaited, so the test sleeps a second before checking.
        prefs.edit().putBoolean("isallow", false).commit();
        Robolectric.buildService(MqttService.class).create().startCommand(0, 1).destroy();
        Thread.sleep(1000);
        assertFalse(connected("u1wyld"));
    }

    @Test
    public void reconnectAlarmReconnectsOnlyWithNetwork() throws Exception {
        startPush();
        dropPush();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        // With no active network, the reconnect broadcast must leave the client disconnected.
        shadowOf(net).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("com.lorlara.sqwyldboss.reconnotification"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertFalse(connected("u1wyld"));
        shadowOf(net).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent("com.lorlara.sqwyldboss.reconnotification"));
        await("alarm reconnects", () -> connected("u1wyld"));
    }

    @Test
    public void relayPublishesWhatItIsSentAndIsReconnectedByItsAlarm() throws Exception {
        // The host is given as address and port only, and the relay is set up entirely from this
        // intent.
        Intent init = new Intent().putExtra("action", "init").putExtra("Host", "127.0.0.1:1883")
                .putExtra("Topic", "logs").putExtra("ClientID", "relay")
                .putExtra("mqttUser", "guest").putExtra("mqttPwd", "guest");
        ServiceController<MqttRelyService> relay = Robolectric.buildService(MqttRelyService.class, init)
                .create().startCommand(0, 1);
        await("relay connected", () -> relay.get().isConnected());
        // The relay connects with its ClientID plus pub as client id, and with the user name from
        // the intent.
        assertTrue(users.contains("relaypub guest"));
        for (String text : new String[] { "one", "two" }) {
            relay.withIntent(new Intent().putExtra("action", "sent").putExtra("message", text)).startCommand(0, 2);
        }
        await("both relayed", () -> relayed.size() == 2);
        // Each message is published to the configured topic at QoS 1 with the retain flag set, in
        // the order sent.
        assertEquals(Arrays.asList("logs one qos1 retained true", "logs two qos1 retained true"), relayed);

        broker.stopServer();
        await("relay lost", () -> !relay.get().isConnected());
        Thread.sleep(1000); // the relay's own attempt to connect again fails while the broker is down
        // A fresh broker on the same port; users and relayed keep their earlier entries.
        startBroker();
        // The relay's reconnect alarm, sent by hand.
        app.sendBroadcast(new Intent("com.lorlara.sqwy.reconnectionmqtt"));
        await("alarm reconnects relay", () -> connected("relaypub"));

        relay.destroy();
        // Started without an intent after destroy, the relay restores its settings and connects
        // again.
        MqttRelyService restored = Robolectric.buildService(MqttRelyService.class).create().startCommand(0, 1).get();
        await("relay restored", () -> restored.isConnected());
        // a relay sent a message before any init has no client to publish with or to disconnect
        Robolectric.buildService(MqttRelyService.class, new Intent().putExtra("action", "sent").putExtra("message", "early"))
                .create().startCommand(0, 1).destroy();
    }
}
