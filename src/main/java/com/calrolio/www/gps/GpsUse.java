/*
 * Keeps the newest position reported by the GPS and network location providers and returns it as
 * longitude then latitude. The constructor subscribes this listener to whichever of the two
 * providers the device has, with updates arriving on the main looper. getReturnGps also passes
 * each provider's last known fix through onLocationChanged. Both routes therefore update one field
 * under one newest-wins rule, guarded by the object's lock.
 */
package com.calrolio.www.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class GpsUse implements LocationListener {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager locationManager;
	/**
	 * The newest fix seen so far; it stays null until a provider reports one.
	 */
	private Location location;

	public GpsUse(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			if (locationManager.getAllProviders().contains(provider)) {
				// Updates come at most every 1000 ms with no minimum distance, so fixes keep
				// arriving even while the phone stands still.
				locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
			}
		}
	}

	/**
	 * The newest position known, as "longitude,latitude".
	 */
	public synchronized String getReturnGps() throws Exception {
		for (String provider : PROVIDERS) {
			onLocationChanged(locationManager.getLastKnownLocation(provider));
		}
		if (location == null) {
			throw new Exception("no position known yet");
		}
		return location.getLongitude() + "," + location.getLatitude();
	}

	@Override
	public synchronized void onLocationChanged(Location fix) {
		// Only a strictly newer fix replaces the kept one. A network fix at time 1000 is replaced
		// by a GPS fix at 2000, but not by another fix at 1000. A null fix, as
		// getLastKnownLocation gives for a provider without one, is ignored.
		if (fix != null && (location == null || fix.getTime() > location.getTime())) {
			location = fix;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
