/*
 * Shows the current trip on an AMap view: a green polyline of the non-pause points, a marker for
 * my position, and a marker plus an avatar for each riding member who isn't me. On creation my
 * position is taken from the last valid segment of the current trip. After that each successful
 * location fix moves my marker and redraws the path. The MapView must get every fragment lifecycle
 * call forwarded to it. The back button is handed to the activity, and the friend button flashes
 * while other members are riding.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.model.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.valvanix.framework.util.Tool;

/**
 * Map view of the running trip: the path so far, my position and the riding group members, with
 * average speed, mileage and trip time on top (StopwatchMapAdapter).
 */
public class StopwatchPortraitMapFragment extends StopwatchBaseFragment implements
		View.OnClickListener {

	private MapView mMapView;
	private AMap mAMap;
	private Polyline mPath;
	private Marker mMeMarker;
	/**
	 * Stays null until the trip or a fix gives a point, and every camera move on it checks for
	 * that.
	 */
	private LatLng mMyLatLng;
	/**
	 * The camera follows my fixes until the user looks at a member; iv_request_loc turns it back on.
	 */
	private boolean isFollowMe = true;
	/**
	 * Holds the member markers this fragment added, so updateRidingMembers can remove them before
	 * it adds new ones.
	 */
	private final LinkedList<Marker> mMemberMarkers = new LinkedList<Marker>();

	private View mBack;
	private View mRequestLocation;
	private View mFriend;
	private View mMembersPanel;
	private LinearLayout mMembers;

	public StopwatchPortraitMapFragment(StopwatchActivity stopwatch,
			int rootLayoutResourceId,
			Class<? extends StopwatchAdapter> adapterClass) {
		super(stopwatch, rootLayoutResourceId, adapterClass);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mMapView = (MapView) view.findViewById(R.id.map);
		// The MapView needs its own onCreate before getMap, and the later lifecycle calls below
		// must match it.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();

		mBack = view.findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mRequestLocation = view.findViewById(R.id.iv_request_loc);
		mRequestLocation.setOnClickListener(this);
		mFriend = view.findViewById(R.id.btn_friend);
		mFriend.setOnClickListener(this);
		mMembersPanel = view.findViewById(R.id.sv_members);
		// The members panel starts hidden and is toggled by the friend button.
		mMembersPanel.setVisibility(View.GONE);
		mMembers = (LinearLayout) view.findViewById(R.id.ll_members);

		// Until the next fix, the last point of the trip stands for my position.
		TripRecord record = TripRecordList.getInstance().getCurrentTrip();
		if (record != null) {
			// A copy of the segment list is searched, so segments added to the trip during the
			// search don't disturb it.
			TripRecord.Segment last = TripRecord.getLastValidateSegment(
					new LinkedList<TripRecord.Segment>(record.segments));
			if (last != null) {
				mMyLatLng = new LatLng(last.latitude, last.longitude);
				showMe();
			}
		}
		// The path is drawn even without a last position, for example when the trip has segments
		// but none of them is valid.
		drawTripPath();
		updateRidingMembers();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		// The map is paused before the fragment itself.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// The MapView is destroyed before super, while it is still attached.
		mMapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick())
			return;
		if (v == mBack) {
			mStopwatchActivity.mapFragmentReturn();
		} else if (v == mRequestLocation) {
			// Without a known position the button does nothing.
			if (mMyLatLng != null) {
				isFollowMe = true;
				// The zoom is two levels below the map's maximum, the same as the first camera
				// move in showMe.
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMyLatLng,
						mAMap.getMaxZoomLevel() - 2));
			}
		} else if (v == mFriend) {
			// Each tap flips the panel between VISIBLE and GONE.
			mMembersPanel.setVisibility(mMembersPanel.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		}
	}

	@Override
	public void onUpdateLocation(AMapLocation amapLocation) {
		// The base records the point in the trip first.
		super.onUpdateLocation(amapLocation);
		if (mAMap != null && amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			mMyLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			showMe();
			drawTripPath();
		}
	}

	@Override
	public void updateRidingMembers() {
		if (mAMap == null)
			return;
		// Members are rebuilt from scratch on each call, so riders who left the cache lose their
		// marker and their avatar.
		for (Marker marker : mMemberMarkers) {
			marker.remove();
		}
		mMemberMarkers.clear();
		mMembers.removeAllViews();

		Activity activity = getActivity();
		// Each avatar is a 45 dp square with a 5 dp margin on every side, so each member takes 55
		// dp of the panel.
		int size = (int) Tool.dpConverToPx(activity, 45);
		int gap = (int) Tool.dpConverToPx(activity, 5);
		String me = Me.getInstance().userInfo.uid;
		for (User user : GlobalMemoryCache.RidingUsers.values()) {
			// My own entry in the riding cache gets neither a marker nor an avatar.
			if (TextUtils.equals(me, user.uid))
				continue;
			// Final so the avatar's click listener can move the camera to this member.
			final LatLng latlng = new LatLng(user.latitude, user.longitude);
			mMemberMarkers.add(mAMap.addMarker(new MarkerOptions().position(latlng)
					.title(user.nickname).icon(BitmapDescriptorFactory.defaultMarker())
					.draggable(false)));

			ImageView avatar = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(gap, gap, gap, gap);
			avatar.setLayoutParams(lp);
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(user.avatar, avatar,
					ImageLoadConfigFactory.Avatar);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looking at a member stops the camera from following my later fixes.
					isFollowMe = false;
					mAMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
				}
			});
			mMembers.addView(avatar);
		}

		// Member markers are only ever added for other riders, so this count is the number of
		// other riders shown.
		if (mMemberMarkers.size() > 0) {
			mFriend.setBackgroundResource(R.drawable.friends_flashing);
			StopwatchPortraitMainFragment.startMembersFlashing(mFriend, mMembersFlashingOut);
		} else {
			mFriend.clearAnimation();
			mFriend.setBackgroundResource(R.drawable.btn_friend_map);
		}
	}

	@Override
	public void tripFinishWithoutTip() {
		mAdapter.tripFinishWithOutTip();
	}

	private void showMe() {
		// On the first position the marker is created and the camera zooms in once; later
		// positions only move the marker.
		if (mMeMarker == null) {
			mMeMarker = mAMap.addMarker(new MarkerOptions().position(mMyLatLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location))
					.anchor(0.5f, 0.5f).draggable(false));
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMyLatLng,
					mAMap.getMaxZoomLevel() - 2));
		} else {
			mMeMarker.setPosition(mMyLatLng);
			// The camera moves at the current zoom, and only while following me.
			if (isFollowMe) {
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mMyLatLng));
			}
		}
	}

	/**
	 * Draws the current trip's points in the style of TripRecordMapActivity; pause markers are
	 * left out.
	 */
	private void drawTripPath() {
		// Without a current trip nothing is drawn, and any existing polyline keeps its points.
		TripRecord record = TripRecordList.getInstance().getCurrentTrip();
		if (record == null)
			return;
		List<LatLng> points = new ArrayList<LatLng>();
		// A copy of the segments is read, and pause segments add no point, so the line joins the
		// points on either side of a pause.
		for (TripRecord.Segment segment : new LinkedList<TripRecord.Segment>(record.segments)) {
			if (!segment.isPause) {
				points.add(new LatLng(segment.latitude, segment.longitude));
			}
		}
		if (mPath == null) {
			// The polyline is created once and reused after that; later calls only replace its
			// points.
			mPath = mAMap.addPolyline(new PolylineOptions().width(10).color(0xFFA2CD39)
					.addAll(points));
		} else {
			mPath.setPoints(points);
		}
	}
}
