// Stand-in for the AMap search SDK's geocoding, whose server can't be had here: a plain layer over
// android.location.Geocoder. A reverse query runs off the main thread and answers on it, with code
// 0 and the first address line found, or code NO_RESULT and no result when nothing is found.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

	private static final int NO_RESULT = 1;

	private final Context mContext;
	private OnGeocodeSearchListener mListener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener listener = mListener;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				try {
					List<Address> found = new Geocoder(mContext).getFromLocation(
							query.mPoint.getLatitude(), query.mPoint.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						result = new RegeocodeResult(new RegeocodeAddress(found.get(0).getAddressLine(0)));
					}
				} catch (IOException e) {
					// nothing found
				}
				final RegeocodeResult answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRegeocodeSearched(answer, answer != null ? 0 : NO_RESULT);
					}
				});
			}
		}).start();
	}
}
