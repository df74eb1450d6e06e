/*
 * Tests that broadcasts sent to the application reach its receivers, judged by the service or
 * activity each receiver then starts. Every test routes its intent through broadcast, which sends
 * it, drains the main looper and hands back the next started service. The network test changes its
 * preconditions one at a time, stored host first and active network second, so each assertion
 * isolates one condition. The download test sets LorlaRaApplication.APP_FILE before broadcasting,
 * since the receiver compares the completed id with it.
 */
package com.lorlara.sqwyldboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.lorlara.mqtt.MqttService;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The manifest's receivers, reached by the broadcasts Android sends. */
public class ReceiversTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Draining the main looper runs the queued onReceive; without it nothing would have
        // started yet when the shadow is queried.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no service was started; each call also removes that service from the shadow's
        // queue.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void networkChangeStartsThePushOnlyWithNetworkAndHost() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // No "Host" preference is stored yet, so the change must start nothing.
        assertNull(broadcast(change));
        app.getSharedPreferences("MQTTWYLDServices", 0).edit().putString("Host", "tcp://127.0.0.1:1883").commit();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        // With the host now set, removing the active network must still keep the service from
        // starting.
        shadowOf(net).setActiveNetworkInfo(null);
        assertNull(broadcast(change));
        // Restoring the original network makes both conditions hold, so this third broadcast
        // starts the MQTT service.
        shadowOf(net).setActiveNetworkInfo(up);
        assertEquals(MqttService.class.getName(), broadcast(change).getComponent().getClassName());
    }

    @Test
    public void rebootBroadcastStartsThePush() {
        Intent started = broadcast(new Intent("com.lorlara.sqwy.rebootmqtt"));
        assertEquals(MqttService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void finishedAppDownloadOpensTheInstaller() {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        LorlaRaApplication.APP_FILE = downloads.enqueue(new DownloadManager.Request(Uri.parse("https://example.org/update.apk")));
        Cursor download = downloads.query(new DownloadManager.Query().setFilterById(LorlaRaApplication.APP_FILE));
        download.moveToFirst();
        // The expected installer URI is built from the file the download manager reports for this
        // id.
        File apk = new File(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // An id one past APP_FILE stands for another download, which must open no activity.
        broadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, LorlaRaApplication.APP_FILE + 1));
        assertNull(shadowOf(app).getNextStartedActivity());
        // putExtra on the same intent replaces the earlier id, so only the matching id is sent
        // here.
        broadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, LorlaRaApplication.APP_FILE));
        assertIntent(shadowOf(app).getNextStartedActivity(), Intent.ACTION_VIEW, Uri.fromFile(apk).toString(),
                "application/vnd.android.package-archive");
    }
}
