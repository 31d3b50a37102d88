/*
 * Shows one trip record on a map: start() launches the screen with a record id, and onCreate
 * fetches that record from the server while a progress dialog is shown. On success the JSON is
 * parsed into a TripRecord and drawPath clears the map, draws one line through every non-pause
 * segment, adds begin and end markers, and centres the camera on the end point. The MapView is
 * handed each lifecycle call (create, save state, resume, pause, destroy), as the map view
 * requires. A missing id or a failed request closes the screen.
 */
package com.welvedex.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.network.MobileApi;

import java.util.LinkedList;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

public class TripRecordMapActivity extends BaseActivity implements View.OnClickListener {

    private Button mBack;
    private TripRecord mTripRecord;
    private MapView mMapView;
    private AMap mAMap;

    /**
     * The extra key "TripRecordId" must match the key onCreate reads. A null or empty id makes the
     * new screen finish at once.
     */
    public static void start(Context context, String recordID) {
        Intent intent = new Intent(context, TripRecordMapActivity.class);
        intent.putExtra("TripRecordId", recordID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_record_map);

        mBack = (Button) findViewById(R.id.returnButton);
        mBack.setOnClickListener(this);

        String recordId = getIntent().getStringExtra("TripRecordId");
        // On this early exit mMapView is never assigned. An activity finished inside onCreate goes
        // straight to onDestroy, which is why onDestroy checks it for null.
        if (TextUtils.isEmpty(recordId)) {
            finish();
            return;
        }
        // Both callbacks dismiss the dialog. On error the screen also closes, so there is no
        // retry.
        final TSProgressDialog dlg = TSProgressDialog.show(this, "", "");
        MobileApi.getInstance().getTripRecord(recordId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A new TripRecord replaces any earlier one. drawPath clears the map first, so the
                // record is redrawn from scratch.
                mTripRecord = new TripRecord();
                mTripRecord.parseFromServerJSON(response);
                drawPath();
                dlg.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dlg.dismiss();
                finish();
            }
        });

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMap is used or the map is
        // rendered.
        mMapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }

    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped, so the back button cannot call finish
        // twice.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (v == mBack) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    private void drawPath() {
        // The record stays null until the server response has been parsed.
        if(mTripRecord == null) return;
        // Clearing first removes the old line and markers, so calling this again does not stack
        // overlays.
        mAMap.clear();
        PolylineOptions polyline = new PolylineOptions();
        polyline.width(10);
        polyline.color(0xFFA2CD39);
        // Loops over a copy of the segment list. Pause segments are skipped, so the line joins the
        // last point before a pause straight to the first point after it. For example, points A,
        // pause, B give a single line from A to B.
        LinkedList<TripRecord.Segment> segments = new LinkedList<TripRecord.Segment>(mTripRecord.segments);
        for (TripRecord.Segment segment : segments) {
            if (!segment.isPause) {
                polyline.add(new LatLng(segment.latitude, segment.longitude));
            }
        }
        mAMap.addPolyline(polyline);
        mAMap.invalidate();

        // Draws the begin marker only when getFirstValidateSegment finds a segment. Otherwise no
        // begin marker appears.
        TripRecord.Segment begin = TripRecord.getFirstValidateSegment(mTripRecord.segments);
        if (begin != null) {
            LatLng latlng = new LatLng(begin.latitude, begin.longitude);
            MarkerOptions markerOption = new MarkerOptions();
            // Anchor (0.5, 1) puts the bottom centre of the icon on the point, so a pin-shaped
            // icon points at the location.
            markerOption.anchor(0.5f, 1f);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.trip_begin));
            markerOption.draggable(false);
            markerOption.position(latlng);
            mAMap.addMarker(markerOption);
        }

        TripRecord.Segment last = TripRecord.getLastValidateSegment(mTripRecord.segments);
        if (last != null) {
            LatLng latlng = new LatLng(last.latitude, last.longitude);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.anchor(0.5f, 1f);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.trip_end));
            markerOption.draggable(false);
            markerOption.position(latlng);
            mAMap.addMarker(markerOption);

            // Zooms to two levels below the map's maximum. For example, a maximum of 19 gives zoom
            // 17. When there is no valid last segment, the camera is not moved.
            CameraPosition.Builder builder = new CameraPosition.Builder()
                    .target(latlng)
                    .zoom(mAMap.getMaxZoomLevel() - 2);

            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }
}
