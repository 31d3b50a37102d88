/*
 * Shared set-up and helpers for the group tests. Each test gets a fresh latitude and empty nearby
 * caches, and it places riders and groups through the server API by metres north of that latitude.
 * Screens, dialogs, toasts and list rows are read back as strings. Metres become latitude through
 * METRES_PER_DEGREE, and the geocoder shadow turns any point back into a predictable name from
 * place, so tests can wait for a named location to show. Helpers that pass time or wait rely on
 * idle and waitUntil from the base class.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.WelveDex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Group tests: the riders of each test live around its own spot, far from the other tests' (the
 * server keeps every rider of the run). The device's geocoder names a place "Road at lat,lon".
 */
@Config(shadows = GroupsTestBase.NamingGeocoder.class)
public abstract class GroupsTestBase extends ChatTestBase {
	/**
	 * Metres in one degree of latitude on a sphere of radius 6371 km, about 111195, so 1000 m
	 * north adds about 0.008993 degrees.
	 */
	private static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;
	/**
	 * Counts the spots handed out in this run; it is static, so it keeps growing across test
	 * instances.
	 */
	private static int sSpots;
	/** This test's spot. */
	protected double lat0, lon0;

	@Implements(Geocoder.class)
	public static class NamingGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setLocality("Town");
			address.setAddressLine(0, place(latitude, longitude));
			List<Address> list = new ArrayList<Address>();
			list.add(address);
			return list;
		}
	}

	static String place(double latitude, double longitude) {
		// Four decimals and the US locale, so the separator is a point: -20.9955 and 140 give
		// "Road at -20.9955,140.0000".
		return String.format(Locale.US, "Road at %.4f,%.4f", latitude, longitude);
	}

	@Before
	public void newSpot() {
		// The run's first test gets -21 and the next -22, so spots are a degree, about 111 km,
		// apart. The caches are static and would otherwise keep the previous test's lists.
		lat0 = -20 - ++sSpots;
		lon0 = 140;
		GlobalMemoryCache.NearByUsers.clear();
		GlobalMemoryCache.NearByGroups.clear();
	}

	/** The latitude that many metres north of the spot. */
	protected double north(double metres) {
		return lat0 + metres / METRES_PER_DEGREE;
	}

	/** A rider last seen that many metres north of the spot. */
	protected Rider riderAt(String nick, double metres) throws Exception {
		// Creates the rider, then posts his last-seen position on the spot's longitude.
		Rider r = rider(nick);
		r.call("POST", "/my_service/user/" + r.uid + "/nearby", "latitude", String.valueOf(north(metres)),
				"longitude", String.valueOf(lon0), "persize", "1");
		return r;
	}

	/** A group of the rider's, placed that many metres north of the spot. */
	protected String groupAt(Rider owner, String name, double metres) throws Exception {
		// The server's answer carries the new group's gid, which is returned.
		return ((JSONObject) owner.call("POST", "/my_service/group", "name", name, "description", "Rides of " + name,
				"latitude", String.valueOf(north(metres)), "longitude", String.valueOf(lon0))).getString("gid");
	}

	/** The gids of the rider's groups, as his profile on the server lists them. */
	protected static List<String> groupsOf(Rider r) throws Exception {
		// Reads the gid of each entry in the profile's groups array; an empty array gives an empty
		// list.
		JSONArray groups = ((JSONObject) r.call("GET", "/my_service/user/" + r.uid)).getJSONArray("groups");
		List<String> gids = new ArrayList<String>();
		for (int i = 0; i < groups.length(); i++) {
			gids.add(groups.getJSONObject(i).getString("gid"));
		}
		return gids;
	}

	protected static List<String> toList(JSONArray array) throws Exception {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	protected static List<String> gids(List<WelveDex> groups) {
		List<String> gids = new ArrayList<String>();
		for (WelveDex g : groups) {
			gids.add(g.gid);
		}
		return gids;
	}

	/** Runs the app's profile sync (StopwatchService) on a worker, as the service does. */
	protected static void syncProfile() throws Exception {
		// onHandleIntent runs on its own thread while waitUntil keeps the main looper going, so
		// work the sync posts to the main thread can still run. The one-element array lets the
		// thread set a flag the lambda reads, and idle(10) then runs what the finished sync
		// posted.
		final StopwatchService service = Robolectric.setupService(StopwatchService.class);
		final boolean[] done = { false };
		new Thread(new Runnable() {
			@Override
			public void run() {
				service.onHandleIntent(new Intent(StopwatchService.ACTION_SYNC_USER_PROFILE));
				done[0] = true;
			}
		}).start();
		waitUntil(() -> done[0]);
		idle(10);
	}

	/** The device gets a network fix at lat/lon. */
	protected static void fix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The location comes from the network provider and is stamped with the current time, then
		// handed to the listeners of the shadow LocationManager.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/** The group page, as the app opens it, once its members are in. */
	protected WelveDexCenterActivity openGroup(Activity from, String gid) throws Exception {
		WelveDexCenterActivity.start(from, gid);
		final WelveDexCenterActivity page = next(from, WelveDexCenterActivity.class);
		waitUntil(() -> page.findViewById(R.id.btn_bottom).getVisibility() == View.VISIBLE);
		return page;
	}

	/** A tap on the screen's view, a moment after any earlier one (the app drops quick double taps). */
	protected static void click(Activity screen, int id) {
		// Moves the clock 600 ms forward before every tap.
		idle(600);
		screen.findViewById(id).performClick();
	}

	/** The riders whose markers are on the map's screen, found by tapping every marker. */
	protected static List<String> ridersOnMap(WelveDexMemberMapActivity map) {
		// Lets the map draw its markers before they are listed.
		idle(100);
		List<String> uids = new ArrayList<String>();
		for (Marker marker : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
			// getNextStartedActivity removes the intent it returns, so each marker's check sees
			// only its own tap. A tap that starts nothing adds no uid, and any screen that is
			// started must be the user centre.
			map.onMarkerClick(marker);
			Intent centre = shadowOf(map).getNextStartedActivity();
			if (centre != null) {
				assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
				uids.add(centre.getStringExtra("UserId"));
			}
		}
		return uids;
	}

	protected static String toast() {
		// Null when no toast has been shown; otherwise the text in the app's toast layout.
		return ShadowToast.getLatestToast() == null ? null
				: text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_tip);
	}

	protected static String dialogMessage() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
	}

	/** Taps OK or Cancel on the app's dialog. */
	protected static void answer(boolean ok) {
		// Clicks the app's own positive or negative button view in the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(ok ? R.id.positiveButton : R.id.negativeButton).performClick();
	}

	protected static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so any position can be read
		// whether or not it is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A finger drag on the list from (x, y) to (x + dx, y + dy). */
	protected static void drag(ListView list, float x, float y, float dx, float dy) {
		// Down, then four moves 20 ms apart, each a quarter of the way, then up at 100 ms. With dx
		// 250 the moves reach x plus 62.5, 125, 187.5 and 250.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
