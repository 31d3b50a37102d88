// Stand-in for the AMap search SDK's forward geocoding result, which can't be had here; the app
// only names the type.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
