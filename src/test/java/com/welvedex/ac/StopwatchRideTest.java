/*
 * Rides a guest through the stopwatch screen using StopwatchTestBase helpers: tap, run to move
 * time on, fix to feed GPS positions, ride133m, trip to read the current TripRecord, and dialog
 * and toast readers. Tests move through the trip states Ready, Run, Pause and Finish, then back to
 * Ready after a save or cancel. Every ride starts locked, and finishRide needs the lock tap before
 * Finish can be used. The saved trip is read back through WelveDexProvider, and the sync service
 * started by the save is checked by its action.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripStatus;
import com.welvedex.ac.util.Util;

import java.util.HashSet;
import java.util.List;

import me.valvanix.framework.util.PreferenceWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StopwatchRideTest extends StopwatchTestBase {

	@Test
	public void opensInPortraitAtZeroAndTheGuideRunsOnce() throws Exception {
		StopwatchActivity a = guest().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_start).getVisibility());
		assertTrue(texts(a.findViewById(R.id.vp_speed_value)).contains("0.00"));
		assertTrue(texts(a.findViewById(R.id.vp_time_value)).contains("00:00:00"));
		assertEquals(R.drawable.gps0, imageOf(a.findViewById(R.id.iv_gps_status)));

		View guide = a.findViewById(R.id.rl_guid);
		assertEquals(View.VISIBLE, guide.getVisibility());
		tap(a.findViewById(R.id.btn_guid_next));
		assertEquals(R.drawable.stopwatch_guid2, imageOf(a.findViewById(R.id.iv_guid)));
		tap(a.findViewById(R.id.btn_guid_next));
		assertEquals(R.drawable.stopwatch_guid3, imageOf(a.findViewById(R.id.iv_guid)));
		tap(a.findViewById(R.id.btn_guid_next));
		assertEquals(R.drawable.stopwatch_guid4, imageOf(a.findViewById(R.id.iv_guid)));
		tap(a.findViewById(R.id.btn_guid_next));
		assertEquals(View.GONE, guide.getVisibility());
		assertFalse(PreferenceWrapper.get("show_stopwatch_guid", true));
		// A new screen opened with the same intent shows no guide, because the stored preference
		// is now false.
		assertEquals(View.GONE, open(a.getIntent()).get().findViewById(R.id.rl_guid).getVisibility());

		// Closing it early also ends it for good.
		PreferenceWrapper.put("show_stopwatch_guid", true);
		PreferenceWrapper.commit();
		StopwatchActivity b = open(a.getIntent()).get();
		tap(b.findViewById(R.id.btn_guid_close));
		assertEquals(View.GONE, b.findViewById(R.id.rl_guid).getVisibility());
		assertFalse(PreferenceWrapper.get("show_stopwatch_guid", true));
	}

	@Test
	public void aRideCountsDownMovesWithFixesPausesAndLocks() throws Exception {
		StopwatchActivity a = guest().get();
		View start = a.findViewById(R.id.btn_start);
		tap(start);
		run(1500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_count_down).getVisibility());
		// Halfway through the count the overlay shows "4". After tapping the overlay and letting 6
		// s pass, the trip is still Ready.
		assertEquals("4", text(a, R.id.iv_countdown));
		tap(a.findViewById(R.id.rl_count_down));
		run(6000);
		assertEquals(TripStatus.Ready, trip().getStatus());

		startRide(a);
		assertEquals("GO", text(a, R.id.iv_countdown));
		assertEquals(View.INVISIBLE, start.getVisibility());
		ride133m();
		Thread.sleep(3000); // the clock the app reads is the wall clock
		run(100);
		// 133 m is allowed a margin of 2 m, because the distance is summed from the GPS fixes.
		assertEquals(133, trip().distance, 2);
		assertEquals(3, trip().segments.size());
		// Speed, average and pace pages, all moved.
		List<String> speeds = texts(a.findViewById(R.id.vp_speed_value));
		assertTrue(speeds.contains("18.00"));
		// Three different values across the speed pages, none of them "0.00", shows that every
		// page took the fixes.
		assertEquals(3, new HashSet<String>(speeds).size());
		assertFalse(speeds.contains("0.00"));
		assertTrue(texts(a.findViewById(R.id.vp_record_value)).contains("0.13"));
		assertTrue(texts(a.findViewById(R.id.vp_time_value)).toString().matches(".*00:00:0[3-9].*"));
		assertEquals(R.drawable.gps1, imageOf(a.findViewById(R.id.iv_gps_status)));
		assertEquals(R.drawable.bike4_, imageOf(a.findViewById(R.id.iv_bike_status)));
		// A further fix moves the GPS icon from gps1 to gps2.
		fix(39.9012, 116.4, 5, 35);
		assertEquals(R.drawable.gps2, imageOf(a.findViewById(R.id.iv_gps_status)));

		// Locked after the start: Finish and Pause wait for the lock.
		View finish = a.findViewById(R.id.btn_finish), pause = a.findViewById(R.id.btn_pause);
		// A ride starts locked, so neither Finish nor Pause can be used until the lock button is
		// tapped.
		assertFalse(finish.isEnabled() || pause.isEnabled());
		tap(a.findViewById(R.id.btn_lock));
		assertTrue(finish.isEnabled() && pause.isEnabled());
		tap(pause);
		assertEquals(TripStatus.Pause, trip().getStatus());
		assertEquals(R.drawable.bike3_, imageOf(a.findViewById(R.id.iv_bike_status)));
		Thread.sleep(1100);
		tap(pause);
		assertEquals(TripStatus.Run, trip().getStatus());
		// The 1.1 s of real sleep during the pause must count as at least 1000 ms of rest time.
		assertTrue(trip().restTime >= 1000);
		run(100);
		assertTrue(texts(a.findViewById(R.id.vp_time_value)).contains(Util.getTripTime(trip().restTime, null)));
		// Resuming leaves Finish disabled again.
		assertFalse(finish.isEnabled());
	}

	/** Finish from a running, unlocked ride and answer the question. */
	private void finishRide(StopwatchActivity a) throws Exception {
		// The lock tap comes first because Finish stays disabled while the ride is locked, as the
		// ride test above shows.
		tap(a.findViewById(R.id.btn_lock));
		tap(a.findViewById(R.id.btn_finish));
		assertEquals(a.getString(R.string.finish_trip_tip), dialogMessage());
		dialogButton(R.id.positiveButton);
	}

	@Test
	public void finishShowsTheScoreAndSaveStoresTheTripThenSyncs() throws Exception {
		StopwatchActivity a = guest().get();
		startRide(a);
		ride133m();
		finishRide(a);
		assertEquals(TripStatus.Finish, trip().getStatus());
		View panel = a.findViewById(R.id.rl_submit_trip);
		assertEquals(View.VISIBLE, panel.getVisibility());
		TripRecord t = trip();
		// 133 m shows as "0.13", the distance in kilometres with two decimals.
		assertEquals("0.13", text(panel, R.id.tv_distance));
		assertEquals(Util.getTripTime(t.endTime - t.beginTime, null), text(panel, R.id.tv_trip_time));
		// The time line is the date, a slash, the start hour, then the start and end times joined
		// by a dash.
		assertTrue(text(panel, R.id.tv_time).matches("\\d{4}\\.\\d\\d\\.\\d\\d/\\d\\d +\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		assertFalse(text(panel, R.id.tv_avg_speed).isEmpty());

		tap(a.findViewById(R.id.btn_save));
		assertEquals(a.getString(R.string.submit_score_name_empty_tip), toast());
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Services started so far are cleared, so getNextStartedService below returns the one
		// started by the save.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		((android.widget.EditText) a.findViewById(R.id.et_trip_name)).setText("Morning");
		tap(a.findViewById(R.id.ctv_share_weibo));
		tap(a.findViewById(R.id.btn_save));
		assertEquals(View.INVISIBLE, panel.getVisibility());
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(3, share.getIntExtra("ShareType", 0));
		assertTrue(share.getParcelableExtra("SharePic") instanceof android.graphics.Bitmap);
		Cursor c = a.getContentResolver().query(WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Morning", c.getString(c.getColumnIndex("title")));
		// A recordid of "0" marks a trip not yet uploaded. The rider test shows that the profile
		// sync replaces it with the server's nid.
		assertEquals("0", c.getString(c.getColumnIndex("recordid")));
		assertEquals(133, c.getInt(c.getColumnIndex("distance")), 2);
		c.close();
		assertEquals("ACTION_SYNC_USER_PROFILE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		assertEquals(TripStatus.Ready, trip().getStatus());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_start).getVisibility());
	}

	@Test
	public void cancelDiscardsTheFinishedTrip() throws Exception {
		StopwatchActivity a = guest().get();
		startRide(a);
		ride133m();
		finishRide(a);
		tap(a.findViewById(R.id.btn_cancel));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_submit_trip).getVisibility());
		assertEquals(TripStatus.Ready, trip().getStatus());
		Cursor c = a.getContentResolver().query(WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, null, null, null);
		// Cancel leaves nothing in the local trip table.
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void aTripUnder100mIsNotOffered() throws Exception {
		StopwatchActivity a = guest().get();
		startRide(a);
		// The two fixes are 0.0006 degrees of latitude apart, about 67 m, which is under the 100 m
		// needed for a trip to be offered for saving.
		fix(39.9000, 116.4, 5, 10);
		fix(39.9006, 116.4, 5, 10);
		finishRide(a);
		assertEquals(a.getString(R.string.trip_invalidate_tip), dialogMessage());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_submit_trip).getVisibility());
		assertEquals(TripStatus.Ready, trip().getStatus());
	}
}
