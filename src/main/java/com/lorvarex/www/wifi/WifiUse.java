/*
 * Joins one of a list of WiFi networks and can then send an unlock command to a lock device on
 * that network. conWifiToWork turns WiFi on and picks a network in range through inRange. It then
 * reuses or adds that network's configuration and enables it. In mode 1 it goes on to unlock,
 * which talks to the network's gateway over TCP and reads the reply into public_info's static
 * buffer.
 */
package com.lorvarex.www.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class WifiUse {
	/** The lock device listens on this port of the network's gateway. */
	public static final int LOCK_PORT = 8899;
	private static final String UNLOCK_CMD = "unlock\n";
	private static final int TIMEOUT = 5000;
	private final WifiManager wifiManager;

	public WifiUse(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Joins the first named network in range; mode 1 then unlocks the lock device on it
	 * and returns its reply, 2 returns the SSID joined.
	 */
	public String conWifiToWork(String[] wifiName, int mode) throws Exception {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		String ssid = inRange(wifiName);
		if (ssid == null) {
			throw new Exception("no named wifi in range");
		}
		// WifiConfiguration keeps SSIDs in double quotes, so both the lookup and a new entry use
		// the quoted form.
		String quoted = "\"" + ssid + "\"";
		int netId = -1;
		List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
		if (configured != null) {
			for (WifiConfiguration config : configured) {
				if (quoted.equals(config.SSID)) {
					netId = config.networkId;
				}
			}
		}
		// Only an unknown network is added, as an open one, so joining the same SSID again reuses
		// its entry.
		if (netId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			netId = wifiManager.addNetwork(config);
		}
		wifiManager.enableNetwork(netId, true);
		// Any mode other than 1 returns the SSID joined.
		return mode == 1 ? unlock() : ssid;
	}

	private String inRange(String[] wifiName) {
		// The outer loop runs over names, so the caller's order wins over scan order: with Shop-1
		// and Shop-2 both in range, Shop-1 is chosen.
		for (String name : wifiName) {
			for (ScanResult result : wifiManager.getScanResults()) {
				if (name.equals(result.SSID)) {
					return name;
				}
			}
		}
		return null;
	}

	private String unlock() throws Exception {
		int gateway = wifiManager.getDhcpInfo().gateway;
		// DhcpInfo holds the address lowest byte first, so 0x0100007f becomes the bytes 127, 0, 0,
		// 1.
		byte[] address = { (byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24) };
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(InetAddress.getByAddress(address), LOCK_PORT), TIMEOUT);
			// Each wait for reply data is bounded by the same 5 seconds as the connect.
			socket.setSoTimeout(TIMEOUT);
			public_info.need_send_cmd = true;
			socket.getOutputStream().write(UNLOCK_CMD.getBytes(StandardCharsets.UTF_8));
			InputStream in = socket.getInputStream();
			public_info.buf = new byte[1024];
			public_info.buf_length = 0;
			// Reads until the device closes the connection. Once 1024 bytes are held, the
			// requested length is 0, read returns 0 and the loop stops.
			for (int n; (n = in.read(public_info.buf, public_info.buf_length,
					public_info.buf.length - public_info.buf_length)) > 0;) {
				public_info.buf_length += n;
			}
		} finally {
			// The flag is reset even when connecting, writing or reading fails.
			public_info.need_send_cmd = false;
			socket.close();
		}
		if (public_info.buf_length == 0) {
			throw new Exception("the lock device did not answer");
		}
		return new String(public_info.buf, 0, public_info.buf_length, StandardCharsets.UTF_8).trim();
	}
}
