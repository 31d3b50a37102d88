// Stand-in for the AMap search SDK's address answer, which can't be had here.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String mFormatAddress;

	RegeocodeAddress(String formatAddress) {
		mFormatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}
}
