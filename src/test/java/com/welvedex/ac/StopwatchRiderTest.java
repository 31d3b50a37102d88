/*
 * Runs the stopwatch for signed-up riders from StopwatchTestBase against the server, where each
 * Rider can call the server and send messages in their own name. The checks cover the menu and its
 * unread badge after a round trip through the chat screens, and the map fragment with the rider's
 * own path and the riding group's members. They also cover the profile sync service started after
 * a save and the paged list of trips, with delete and open on the map. Private fields of the
 * screens are read through field, because only the map objects hold those values. One test
 * subscribes itself to EventBus to learn when the sync has ended.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.TripRecord;

import io.rong.imkit.RongIM;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import me.valvanix.framework.view.UpdateFreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/** A signed-up rider's stopwatch: the menu, the map with the group, the profile sync, the records. */
public class StopwatchRiderTest extends StopwatchTestBase {

	@Test
	public void theRiderMenuShowsTheUnreadBadgeAndOpensEachScreen() throws Exception {
		Rider me = rider("Ann"), bee = rider("Bee");
		// Ann is made hidden on the server so that opening the rider list later has to ask her to
		// show herself.
		me.call("PUT", "user/" + me.uid, "field_hidde_self[und][0][value]", "1");
		ActivityController<StopwatchActivity> stopwatch = stopwatchOf(me);
		StopwatchActivity a = stopwatch.get();
		bee.say("PRIVATE", me.uid, "hi");
		// The badge is only checked once the chat client reports the message as unread.
		waitUntil(() -> RongIM.getInstance().getRongIMClient().getTotalUnreadCount() == 1);

		tap(a.findViewById(R.id.btn_menu));
		assertEquals("Ann", text(a, R.id.tv_nickname));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_message).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_message_count).getVisibility());
		assertEquals("1", text(a, R.id.tv_message_count));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_message).getVisibility());
		tap(a.findViewById(R.id.btn_message));
		Intent messages = next(a);
		assertEquals(ConversationsActivity.class.getName(), messages.getComponent().getClassName());
		// Read the message, Back, Back: the point is gone on return.
		stopwatch.pause().stop();
		ActivityController<ConversationsActivity> list = Robolectric.buildActivity(ConversationsActivity.class, messages).setup();
		ListView rows = (ListView) list.get().findViewById(R.id.lv_conversations);
		waitUntil(() -> rows.getCount() == 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, next(list.get())).setup();
		waitUntil(() -> RongIM.getInstance().getRongIMClient().getTotalUnreadCount() == 0);
		chat.pause().stop().destroy();
		list.pause().stop().destroy();
		stopwatch.restart().resume();
		// The unread dot disappears only after the screen is resumed, which shows the count is
		// read again on resume.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_message).getVisibility());
		tap(a.findViewById(R.id.btn_menu));
		tap(a.findViewById(R.id.btn_user_center));
		Intent center = next(a);
		assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
		assertEquals(me.uid, center.getStringExtra("UserId"));
		tap(a.findViewById(R.id.btn_menu));
		tap(a.findViewById(R.id.iv_avatar));
		assertEquals(UserCenterActivity.class.getName(), next(a).getComponent().getClassName());

		// Hidden riders are asked to show themselves before the rider list opens.
		tap(a.findViewById(R.id.btn_menu));
		tap(a.findViewById(R.id.btn_friends));
		// The positive answer clears hide in Me, and only then does the member list open.
		assertEquals(a.getString(R.string.confirmclosehide), dialogMessage());
		dialogButton(R.id.positiveButton);
		waitUntil(() -> !Me.getInstance().userInfo.hide);
		assertEquals(WelveDexMemberActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(me.call("GET", "user/" + me.uid).toString().contains("\"field_hidde_self\":{\"und\":[{\"value\":\"0\"}]}"));
	}

	@Test
	public void theMapShowsThePathMeAndTheRidingGroupMembers() throws Exception {
		Rider bee = rider("Bee"), me = rider("Ann");
		// Bee creates the group, Ann applies and Bee accepts her, so both riders belong to the
		// same riding group.
		String gid = ((JSONObject) bee.call("POST", "group", "name", "Hills",
				"description", "Sunday rides", "latitude", "39.9", "longitude", "116.4")).getString("gid");
		me.call("POST", "group/" + gid + "/apply");
		bee.call("POST", "group/agree?gid=" + gid + "&uid=" + me.uid);
		// The position is sent longitude first, so 39.91 is the latitude later expected on Bee's
		// marker.
		bee.call("POST", "group/riding_start", "data", "116.41,39.91");

		StopwatchActivity a = stopwatchOf(me).get();
		startRide(a);
		ride133m();
		// My points reach the group, as Bee's phone sees it.
		assertTrue(bee.call("POST", "group/" + gid + "/riding_list").toString().contains("\"uid\":\"" + me.uid + "\""));

		tap(a.findViewById(R.id.btn_map));
		run(500);
		Fragment map = a.getSupportFragmentManager().findFragmentById(R.id.rl_main);
		assertTrue(map instanceof StopwatchPortraitMapFragment);
		fix(39.9018, 116.4, 5, 10);
		// One more fix gives a path of 4 points on the map, and the marker for Ann must sit
		// exactly on that last fix.
		assertEquals(4, ((Polyline) field(map, "mPath")).getPoints().size());
		assertEquals(39.9018, ((Marker) field(map, "mMeMarker")).getPosition().latitude, 1e-9);
		// With the extra fix, the single-ride mileage reads 0.20 km.
		assertEquals("0.20", text(a, R.id.tv_single_mileage_value));

		// The first poll of the riding members comes 5 s after the screen resumed.
		waitUntil(() -> GlobalMemoryCache.RidingUsers.containsKey(bee.uid));
		List<?> members = (List<?>) field(map, "mMemberMarkers");
		assertEquals(1, members.size());
		assertEquals(39.91, ((Marker) members.get(0)).getPosition().latitude, 1e-9);
		// Bee, the only other rider in the group, shows as one marker and as one entry in the
		// member strip.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_members)).getChildCount());
		tap(a.findViewById(R.id.btn_friend));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sv_members).getVisibility());

		tap(a.findViewById(R.id.returnButton));
		run(500);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.rl_main) instanceof StopwatchPortraitMainFragment);
		// Back on the main fragment, the record page shows the same 0.20 km as the map.
		assertTrue(texts(a.findViewById(R.id.vp_record_value)).contains("0.20"));
	}

	/**
	 * Set by onEventMainThread, and read by the sync test to know when the sync has ended.
	 */
	private String mEvent;

	/**
	 * EventBus calls this on the main thread for each String event posted while the test is
	 * registered.
	 */
	public void onEventMainThread(String event) {
		mEvent = event;
	}

	@Test
	public void theProfileSyncUploadsTheSavedTripAndRefreshesTheProfile() throws Exception {
		Rider me = rider("Ann");
		StopwatchActivity a = stopwatchOf(me).get();
		startRide(a);
		ride133m();
		tap(a.findViewById(R.id.btn_lock));
		tap(a.findViewById(R.id.btn_finish));
		dialogButton(R.id.positiveButton);
		((android.widget.EditText) a.findViewById(R.id.et_trip_name)).setText("Lake");
		tap(a.findViewById(R.id.btn_save));

		// Registration only covers the service run, so events posted earlier cannot set mEvent.
		EventBus.getDefault().register(this);
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is built from the sync intent the save started and is given one start
		// command, as Android would do.
		Robolectric.buildService(StopwatchService.class, sync).create().startCommand(0, 1);
		waitUntil(() -> Constants.EVENT_SYNC_PROFILE.equals(mEvent));
		EventBus.getDefault().unregister(this);
		assertEquals(133, Me.getInstance().userInfo.riding_distance, 2);
		JSONObject node = ((JSONArray) me.call("GET", "node?uid=" + me.uid)).getJSONObject(0);
		assertEquals("Lake", node.getString("title"));
		Cursor c = a.getContentResolver().query(WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		// After the upload, the local row carries the server's nid instead of "0".
		assertEquals(node.getString("nid"), c.getString(c.getColumnIndex("recordid")));
		c.close();
	}

	@Test
	public void theTripListPagesDeletesAndOpensATripOnTheMap() throws Exception {
		Rider me = rider("Ann");
		// The first element names the coordinate system, and the two points that follow use the
		// keys longtiude and latitude.
		String path = "[{\"GeodeticSystem\":\"MarsGeodeticSystem\"},{\"longtiude\":\"116.4\",\"latitude\":\"39.9\"},"
				+ "{\"longtiude\":\"116.4\",\"latitude\":\"39.91\"}]";
		String nid = null;
		// Eleven records make one full page of 10 plus one more. nid keeps the last one, "Ride
		// 11", which is listed first and is the one deleted below.
		for (int i = 1; i <= 11; i++) {
			nid = ((JSONArray) me.call("POST", "node/create_record", "title", "Ride " + i, "start_time", "1000",
					"end_time", "4600", "rest_time", "600", "distance", "30000", "type", "riding",
					"latitude", "39.91", "longitude", "116.4", "gps_path", path)).getString(0);
		}
		StopwatchActivity a = stopwatchOf(me).get();
		TripRecord local = new TripRecord();
		local.recordId = nid;
		local.userId = me.uid;
		// The same record is also stored locally, so that deleting it must remove the local row
		// too.
		ContentValues row = local.createContentValues();
		a.getContentResolver().insert(WelveDexProvider.TRIP_RECORD_CONTENT_URI, row);

		TripRecordListActivity.start(me.uid, a, null);
		TripRecordListActivity list = Robolectric.buildActivity(TripRecordListActivity.class, next(a)).setup().get();
		UpdateFreshListView lv = (UpdateFreshListView) list.findViewById(R.id.lv_record);
		waitUntil(count(list, 10));
		ListAdapter rows = lv.getAdapter();
		View first = rows.getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("Ride 11", text(first, R.id.tv_title));
		assertEquals("30.00", text(first, R.id.tv_mileage));
		assertEquals("01:00:00", text(first, R.id.tv_rider_time_value));
		assertEquals("00:10:00", text(first, R.id.tv_rest_time_value));
		// 36 km/h is 30 km over 3000 s, which is the 3600 s from start to end less the 600 s of
		// rest.
		assertEquals("0.03", text(first, R.id.tv_pace_speed_value)); // 1 / 36 km/h
		// Tapping the footer loads the next page, which holds only the eleventh record.
		lv.findViewById(R.id.list_footer_noloading).performClick();
		waitUntil(count(list, 11));

		tap(first.findViewById(R.id.btn_more));
		// The row is bound again using its own view, so that the options the tap opened can be
		// read.
		first = rows.getView(lv.getHeaderViewsCount(), first, lv);
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_opt).getVisibility());
		tap(first.findViewById(R.id.btn_delete));
		dialogButton(R.id.positiveButton);
		waitUntil(count(list, 10));
		// Reading the deleted node from the server returns an error.
		assertTrue(me.call("GET", "node/" + nid).toString().contains("error"));
		Cursor c = a.getContentResolver().query(WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		// The list sets result code 1 after a deletion.
		assertEquals(1, shadowOf(list).getResultCode());

		first = rows.getView(lv.getHeaderViewsCount(), null, lv);
		tap(first);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(TripRecordMapActivity.class.getName(), open.getComponent().getClassName());
		TripRecordMapActivity map = Robolectric.buildActivity(TripRecordMapActivity.class, open).setup().get();
		waitUntil(() -> field(map, "mTripRecord") != null);
		assertEquals(2, ((TripRecord) field(map, "mTripRecord")).segments.size());
		LatLng end = ((com.amap.api.maps2d.AMap) field(map, "mAMap")).getCameraPosition().target;
		// The camera ends on 39.91, the latitude of the path's last point.
		assertEquals(39.91, end.latitude, 1e-6);
	}

	private static Callable<Boolean> count(TripRecordListActivity list, int n) {
		UpdateFreshListView lv = (UpdateFreshListView) list.findViewById(R.id.lv_record);
		// The adapter also counts header and footer views, so they are subtracted to leave only
		// the trip rows.
		return () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
	}

	/** A screen's own field, for what only the map draws. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
