// Stand-in for the AMap location SDK's fix, which can't be had here: an Android Location with the
// city and address android.location.Geocoder gave for it (null when it gave none) and an error state.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String mCity;
	private String mAddress;
	private AMapLocException mException = new AMapLocException(0, "");

	AMapLocation(Location location) {
		super(location);
	}

	AMapLocation(String provider, AMapLocException exception) {
		super(provider);
		mException = exception;
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public String getCity() {
		return mCity;
	}

	void setCity(String city) {
		mCity = city;
	}

	public String getAddress() {
		return mAddress;
	}

	void setAddress(String address) {
		mAddress = address;
	}
}
