// Stand-in for the AMap search SDK's reverse geocoding query, which can't be had here.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint mPoint;

	/** The radius and coordinate type are not used: Geocoder takes neither. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		mPoint = point;
	}
}
