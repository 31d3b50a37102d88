/*
 * Shows an AMap 2D map, gets one device location fix, and lets the user tap the map to pick a
 * point that is reverse-geocoded to an address. The selected point lives in mLatitude, mLongitude
 * and mAddress, and the device position in mMeLatitude and mMeLongitude; NaN marks either as
 * unknown. onCreate seeds the selection from the intent and starts location. onLocationChanged and
 * onMapClick update the state and redraw through showLocation. OK returns address and coordinates
 * under the KEY_RESULT_* extras.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

public class LocationMapActivity extends BaseActivity implements View.OnClickListener, 
AMapLocationListener, AMap.OnMapClickListener {

	public static final String KEY_RESULT_ADDRESS = "KEY_RESULT_ADDRESS";
	public static final String KEY_RESULT_LATITUDE = "KEY_RESULT_LATITUDE";
	public static final String KEY_RESULT_LONGITUDE = "KEY_RESULT_LONGITUDE";

	private LocationManagerProxy mLocationManagerProxy;

	private Button mBack;
	private Button mOK;

	private TextView mAddressTV;
	private String mAddress;
	/**
	 * Selected point, filled from the intent, the first fix or a map tap; NaN means nothing is
	 * chosen yet.
	 */
	private double mLatitude = Double.NaN;
	private double mLongitude = Double.NaN;
	/**
	 * Device position from the first successful fix; NaN until then.
	 */
	private double mMeLatitude = Double.NaN;
	private double mMeLongitude = Double.NaN;
	private MapView mMapView;
	private AMap mAMap;
	private Marker mMeMarker;
	private Marker mClickMarker;

	public static void start(Activity pre, String address, double latitude, double longitude) {
		Intent intent = new Intent(pre, LocationMapActivity.class);
		intent.putExtra("Address", address);
		intent.putExtra("Latitude", latitude);
		intent.putExtra("Longitude", longitude);
		pre.startActivityForResult(intent, Constants.ACT_REQ_GET_LOCATION);
	}

	/**
	 * Does nothing while a proxy exists, so onCreate and onResume can both call it without
	 * registering twice.
	 */
	public void activeLBS() {
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			mLocationManagerProxy.requestLocationData("lbs", -1, 0, this);
			mLocationManagerProxy.setGpsEnable(true);
		}
	}

	/**
	 * The proxy is nulled so the next activeLBS creates a fresh one; with no proxy this only keeps
	 * the field null.
	 */
	public void deactiveLBS() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick())
			return;
		if (v == mBack) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v == mOK) {
			// OK needs a full selection of both coordinates and an address; for example, an
			// initial point passed without an address is refused until a map tap supplies one.
			if (Double.isNaN(mLatitude) || Double.isNaN(mLongitude) || TextUtils.isEmpty(mAddress)) {
				Tool.showImageToast(this, getString(R.string.location_failure), R.drawable.ico_prompt_pop_lose);
			} else {
				Intent data = new Intent();
				data.putExtra(KEY_RESULT_ADDRESS, mAddress);
				data.putExtra(KEY_RESULT_LATITUDE, mLatitude);
				data.putExtra(KEY_RESULT_LONGITUDE, mLongitude);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_map);

		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mOK = (Button) findViewById(R.id.btn_ok);
		mOK.setOnClickListener(this);
		mAddressTV = (TextView) findViewById(R.id.tv_address);
		mAddressTV.setText("");
		mAddress = getIntent().getStringExtra("Address");
		// Missing coordinates default to NaN, the same as having no selection.
		mLatitude = getIntent().getDoubleExtra("Latitude", Double.NaN);
		mLongitude = getIntent().getDoubleExtra("Longitude", Double.NaN);
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView gets create, resume, pause, save and destroy forwarded from this activity's
		// matching callbacks, as the map SDK requires.
		mMapView.onCreate(savedInstanceState);
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mAMap.setOnMapClickListener(this);
		}
		// Hidden by the first location callback, either branch, or by onDestroy.
		showProgress(null, null);
		activeLBS();
		// No fix exists yet, so this draws only the initial selection, if any, and does not move
		// the camera.
		showLocation(true);
	}

	private void showMeLocation() {
		mMeMarker = mAMap.addMarker(new MarkerOptions()
		.position(new LatLng(mMeLatitude, mMeLongitude))
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location))
		.title(getString(R.string.current_location))
		.draggable(false));
	}

	private void showClickLocation() {
		mClickMarker = mAMap.addMarker(new MarkerOptions()
		.position(new LatLng(mLatitude, mLongitude))
		.icon(BitmapDescriptorFactory.defaultMarker())
		.draggable(false)
		.title(mAddress));
	}
	
	private void showLocation(boolean withMove) {
		// clear removes every marker, so both markers are added again on each call instead of
		// being moved.
		mAMap.clear();	
		if (!Double.isNaN(mMeLatitude) && !Double.isNaN(mMeLongitude)) {
			showMeLocation();
			// The camera centres on the device position at zoom 11 only when asked and only once a
			// fix exists.
			if (withMove)
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMeLatitude, mMeLongitude), 11f));
		}
		if (!Double.isNaN(mLatitude) && !Double.isNaN(mLongitude)) {
			showClickLocation();
		}
		
		if (TextUtils.isEmpty(mAddress)) {
			mAddressTV.setText("");
		} else {
			mAddressTV.setText(mAddress);
		}
	}

	@Override
	public void onDestroy() {
		// Hides a progress dialog that may still be open from a pending fix or geocode.
		hideProgress();
		mMapView.onDestroy();
		super.onDestroy();
	}

	
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		hideProgress();
		if (location != null
				&& location.getAMapException().getErrorCode() == 0) {
			// Updates stop after the first good fix, so later movement is not tracked.
			deactiveLBS();
			mMeLatitude = location.getLatitude();
			mMeLongitude = location.getLongitude();
			
			// The fix fills the selection, with its address, only when neither the intent nor a
			// tap has set coordinates.
			if (Double.isNaN(mLatitude) || Double.isNaN(mLongitude)) {
				mLatitude = mMeLatitude;
				mLongitude = mMeLongitude;
				mAddress = location.getAddress();
			}
			showLocation(true);
		} else {
			// Updates keep running after a failed fix, so a later fix can still arrive.
			Tool.showImageToast(this, getString(R.string.location_failure), R.drawable.ico_prompt_pop_lose);
		}
	}

	/**
	 * This overload has an empty body; only AMapLocation results are used.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Location stopped in onStop before the first fix starts again on return.
		if (Double.isNaN(mMeLatitude)) {
			activeLBS();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onStop() {
		// Location updates stop here; onResume starts them again while no fix has arrived.
		deactiveLBS();
		super.onStop();
	}

	@Override
	public void onMapClick(final LatLng latlng) {
		showProgress(null, null);
		// Reverse-geocodes the tapped point with radius 100 and the "autonavi" coordinate type;
		// the answer arrives asynchronously in the listener below.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latlng.latitude,latlng.longitude), 100f, "autonavi");
		final GeocodeSearch gs = new GeocodeSearch(this);
		gs.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				LocationMapActivity.this.hideProgress();
				// rCode 0 means success; the selection changes only when a formatted address comes
				// back, so the coordinates and the address change together.
				if (rCode == 0) {
					if (result == null || result.getRegeocodeAddress() == null || result.getRegeocodeAddress().getFormatAddress() == null) {
						Tool.showImageToast(LocationMapActivity.this, getString(R.string.location_failure), R.drawable.ico_prompt_pop_lose);
					} else {
						mAddress = result.getRegeocodeAddress().getFormatAddress();
						mLatitude = latlng.latitude;
						mLongitude = latlng.longitude;
						// false keeps the camera where the user tapped.
						showLocation(false);
					}
				} else {
					Tool.showImageToast(LocationMapActivity.this, getString(R.string.location_failure), R.drawable.ico_prompt_pop_lose);
				}
			}
			@Override
			public void onGeocodeSearched(GeocodeResult geocoderesult, int i) {
				// No forward geocoding is requested here; this callback only hides the progress.
				LocationMapActivity.this.hideProgress();
			}
		});
		
		gs.getFromLocationAsyn(query);
	}

}
