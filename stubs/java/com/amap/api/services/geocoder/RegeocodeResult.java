// Stand-in for the AMap search SDK's reverse geocoding result, which can't be had here.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress mAddress;

	RegeocodeResult(RegeocodeAddress address) {
		mAddress = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}
