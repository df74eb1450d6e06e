/*
 * Drives the GPS and WiFi plugins through the bridge, with Robolectric's location and WiFi shadows
 * supplying fixes, scan results, configured networks and DHCP data. The WiFi test also runs a
 * local lock device, so the unlock exchange really goes over a socket to 127.0.0.1.
 */
package com.lorlara.sqwyldboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.lorvarex.www.wifi.WifiUse;

import java.util.Arrays;

import lockdevice.LockDevice;

import org.junit.Test;

/** The plugins that reach the phone's GPS and WiFi, Robolectric's shadows standing in for them. */
public class DeviceTest extends AppTest {
    /**
     * The plugin keeps the fix with the latest time, so each fix is given its time explicitly.
     */
    private static Location fix(String provider, double longitude, double latitude, long time) {
        Location fix = new Location(provider);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(time);
        return fix;
    }

    @Test
    public void gpsPositionIsTheNewestFixKnown() throws Exception {
        launch();
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        exec("GpsPlugin", "gpsposition", "1");
        // With no fix known the call fails; only the error prefix and the string payload marker
        // are checked.
        awaitPage("F09 1 s");
        shadowOf(location).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 116.4, 39.9, 1000));
        exec("GpsPlugin", "gpsposition", "2");
        awaitResult("2", true, "s116.4,39.9");
        // This fix is delivered to the registered listener, and being newer than the network fix
        // at 1000 it becomes the answer.
        shadowOf(location).simulateLocation(fix("gps", 121.5, 31.2, 2000));
        exec("GpsPlugin", "gpsposition", "3");
        awaitResult("3", true, "s121.5,31.2");
    }

    @Test
    public void wifiJoinsTheFirstNamedNetworkInRangeAndUnlocks() throws Exception {
        launch();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Starting with WiFi off checks that the plugin turns it on.
        wifi.setWifiEnabled(false);
        ScanResult near = new ScanResult();
        near.SSID = "Shop-2";
        shadowOf(wifi).setScanResults(Arrays.asList(near));
        // Shop-1 is named first, but only Shop-2 is in range.
        exec("WifiPlugin", "connectingwifi", "1", "Shop-1", "Shop-2");
        awaitResult("1", true, "sShop-2");
        assertTrue(wifi.isWifiEnabled());
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"Shop-2\"", joined.SSID);

        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest byte first as Android keeps it
        shadowOf(wifi).setDhcpInfo(dhcp);
        try (LockDevice lock = new LockDevice("127.0.0.1", WifiUse.LOCK_PORT)) {
            exec("WifiPlugin", "unlocking", "2", "Shop-2");
            awaitResult("2", true, "sunlocked");
            assertTrue(lock.isUnlocked());
        }
        // The unlocking call joined Shop-2 again and reused its configuration instead of adding a
        // second one.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        // The lock device has been closed, so reaching the gateway fails and the call answers with
        // an error.
        exec("WifiPlugin", "unlocking", "3", "Shop-2");
        awaitPage("F09 3 s");
        exec("WifiPlugin", "connectingwifi", "4", "Shop-1");
        awaitPage("F09 4 sno named wifi in range");
    }
}
