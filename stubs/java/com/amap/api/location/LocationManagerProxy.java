// Stand-in for the AMap location SDK, which can't be had here: a plain layer over Android's own
// LocationManager ("gps" -> GPS_PROVIDER, "lbs" -> NETWORK_PROVIDER). Each fix reaches the app's
// listener on the main thread as an AMapLocation; "lbs" fixes (the ones whose city and address the
// app reads) first get them from android.location.Geocoder on a worker thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationManagerProxy {

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mGeocodeThread = Executors.newSingleThreadExecutor();
	private final Map<AMapLocationListener, Relay> mRelays = new HashMap<AMapLocationListener, Relay>();

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** A negative minTime (one fix wanted) is taken as 0; the callers stop after their first fix. */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		String androidProvider = "gps".equals(provider) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		final Relay relay = new Relay(listener, "lbs".equals(provider));
		mRelays.put(listener, relay);
		try {
			mLocationManager.requestLocationUpdates(androidProvider, Math.max(minTime, 0), minDistance, relay, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			final AMapLocation failed = new AMapLocation(androidProvider, new AMapLocException(1, e.getMessage()));
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					relay.deliver(failed);
				}
			});
		}
	}

	/** The provider chosen in requestLocationData is the only one used. */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		Relay relay = mRelays.remove(listener);
		if (relay != null) {
			relay.mActive = false;
			mLocationManager.removeUpdates(relay);
		}
	}

	public void destroy() {
		for (Relay relay : mRelays.values()) {
			relay.mActive = false;
			mLocationManager.removeUpdates(relay);
		}
		mRelays.clear();
		mGeocodeThread.shutdownNow();
	}

	private class Relay implements LocationListener {

		private final AMapLocationListener mListener;
		private final boolean mGeocode;
		private volatile boolean mActive = true;

		Relay(AMapLocationListener listener, boolean geocode) {
			mListener = listener;
			mGeocode = geocode;
		}

		void deliver(AMapLocation location) {
			if (mActive) {
				mListener.onLocationChanged(location);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			if (!mActive) {
				return;
			}
			final AMapLocation fix = new AMapLocation(location);
			if (!mGeocode) {
				deliver(fix);
				return;
			}
			mGeocodeThread.execute(new Runnable() {
				@Override
				public void run() {
					try {
						List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
						if (found != null && !found.isEmpty()) {
							fix.setCity(found.get(0).getLocality());
							fix.setAddress(found.get(0).getAddressLine(0));
						}
					} catch (IOException e) {
						// no address for this fix
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							deliver(fix);
						}
					});
				}
			});
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			mListener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			mListener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			mListener.onProviderDisabled(provider);
		}
	}
}
