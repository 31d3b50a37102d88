/*
 * Checks TripRecord's rules: the Ready, Run, Pause and Finish cycle with its rest time, which GPS
 * points are kept and counted, what makes a trip valid, the GPS path JSON in both directions, the
 * submit panel's average, and the content provider's URIs. Most tests build TripRecord objects
 * directly. The score test needs a stopwatch screen, which is why the class extends
 * StopwatchTestBase. Rest is measured on the wall clock, so those tests really sleep.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripStatus;
import com.welvedex.ac.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TripRecordRulesTest extends StopwatchTestBase {

	@Test
	public void statusGoesReadyRunPauseRunFinishAndCountsRest() throws Exception {
		TripRecord t = new TripRecord();
		// Pause and finish from Ready are ignored, and the trip stays Ready.
		t.pause();
		t.finish();
		assertEquals(TripStatus.Ready, t.getStatus());
		t.run();
		assertEquals(TripStatus.Run, t.getStatus());
		assertTrue(t.beginTime > 0);
		t.pause();
		assertEquals(TripStatus.Pause, t.getStatus());
		assertTrue(t.segments.getLast().isPause);
		Thread.sleep(60);
		t.run();
		long rest = t.restTime;
		// restTime is the length of the closed pause, here at least the 60 ms slept.
		assertTrue(rest >= 60 && rest < 1000);
		t.pause();
		Thread.sleep(40);
		t.finish(); // the open pause is rest too
		assertEquals(TripStatus.Finish, t.getStatus());
		assertTrue(t.restTime >= rest + 40);
		long end = t.endTime;
		// A finished trip ignores run, and a second finish keeps the first end time.
		t.run();
		t.finish();
		assertEquals(TripStatus.Finish, t.getStatus());
		assertEquals(end, t.endTime);
	}

	@Test
	public void pointsCountFrom20mWithSpeedAndOnlyWhileRunning() {
		TripRecord t = new TripRecord();
		t.updateLocation(0, 39.9, 116.4, 5);
		assertEquals(0, t.segments.size());
		t.run();
		t.updateLocation(0, 39.9, 116.4, 0); // the first point is kept even standing
		t.updateLocation(0, 39.90010, 116.4, 5); // 11 m
		t.updateLocation(0, 39.90025, 116.4, 0); // 28 m but standing
		// Only the first point is in: 11 m is under the 20 m step, and the 28 m point is dropped
		// for speed 0.
		assertEquals(1, t.segments.size());
		t.updateLocation(0, 39.90025, 116.4, 5);
		assertEquals(2, t.segments.size());
		// 0.00025 degrees of latitude is about 27.8 m, measured from the first point because the
		// 11 m one was never kept.
		assertEquals(27.8, t.distance, 0.5);
		t.pause();
		t.updateLocation(0, 39.95, 116.4, 5);
		// The third segment is the pause marker; the fix sent while paused adds nothing.
		assertEquals(3, t.segments.size());
		t.run();
		t.updateLocation(0, 39.95, 116.4, 5); // first after the pause: kept, no distance across it
		assertEquals(4, t.segments.size());
		assertEquals(27.8, t.distance, 0.5);
		t.finish();
		assertEquals(39.95, t.last.latitude, 1e-9);
	}

	/**
	 * A segment with only a time in ms and a speed, which is all the validity rule reads in these
	 * tests.
	 */
	private static TripRecord.Segment point(long time, float speed) {
		TripRecord.Segment s = new TripRecord.Segment();
		s.time = time;
		s.speed = speed;
		return s;
	}

	@Test
	public void aValidTripHas100mAndNo30sAboveTheSpeedLimit() {
		TripRecord t = new TripRecord();
		t.distance = 150;
		assertFalse(t.isValidate()); // no last point
		t.last = point(0, 5);
		assertTrue(t.isValidate());
		t.distance = 99;
		assertFalse(t.isValidate());
		t.distance = 150;
		t.segments.add(point(0, 17));
		t.segments.add(point(29999, 17));
		// Two points at speed 17 span 29,999 ms, just under 30 s, so the trip is still valid. A
		// third point at 30,000 ms makes the run 30 s long, and the trip fails.
		assertTrue(t.isValidate());
		t.segments.add(point(30000, 17));
		assertFalse(t.isValidate());
		t.segments.add(1, point(15000, 10)); // a slower point breaks the run
		// With a speed-10 point at 15,000 ms between them, the run at 17 is broken, and the
		// longest stretch is now 29,999 to 30,000 ms.
		assertTrue(t.isValidate());
	}

	@Test
	public void theGpsPathSkipsPausesAndIsReadBackInTheRightSystem() throws Exception {
		List<TripRecord.Segment> path = new LinkedList<TripRecord.Segment>();
		TripRecord.Segment a = point(0, 5), pause = point(1, 0), b = point(2, 5);
		a.latitude = 39.9;
		a.longitude = 116.4;
		pause.isPause = true;
		b.latitude = 39.91;
		b.longitude = 116.41;
		path.add(a);
		path.add(pause);
		path.add(b);
		JSONArray json = TripRecord.createGPSPathJSONArray(path);
		// The array opens with a header object naming the coordinate system, so its length is 3:
		// the header, a and b, with the pause skipped.
		assertEquals("MarsGeodeticSystem", json.getJSONObject(0).getString("GeodeticSystem"));
		assertEquals(3, json.length());
		// Values are written as strings under the key longtiude, the same key the parser reads.
		assertEquals("116.41", json.getJSONObject(2).getString("longtiude"));

		List<TripRecord.Segment> mars = new LinkedList<TripRecord.Segment>();
		TripRecord.parseGPSPath(mars, json.toString());
		// Reading back skips the header, and its system name means the points are taken as they
		// are.
		assertEquals(2, mars.size());
		assertEquals(39.91, mars.get(1).latitude, 1e-9);

		// Without the header the points are WGS-84 and are shifted; outside China they stay.
		List<TripRecord.Segment> wgs = new LinkedList<TripRecord.Segment>();
		TripRecord.parseGPSPath(wgs, "[{\"longtiude\":\"116.4\",\"latitude\":\"39.9\"},"
				+ "{\"longtiude\":\"2.35\",\"latitude\":\"48.85\"},{\"latitude\":\"x\"},{\"longtiude\":\"1\",\"latitude\":\"1\"}]");
		// Of the four entries only the first two give points: the one with latitude x and the one
		// at 1,1 are dropped.
		assertEquals(2, wgs.size());
		assertEquals(Util.transformFromWGSToGCJ(new com.amap.api.maps2d.model.LatLng(39.9, 116.4)).latitude, wgs.get(0).latitude, 1e-12);
		assertNotEquals(39.9, wgs.get(0).latitude, 1e-4);
		assertEquals(48.85, wgs.get(1).latitude, 1e-12);
	}

	@Test
	public void theScoreAverageLeavesTheRestOut() throws Exception {
		StopwatchActivity a = guest().get();
		TripRecord t = trip();
		t.run();
		t.finish();
		// beginTime 0 and endTime 3,600,000 give a one-hour trip with ten minutes of rest.
		t.beginTime = 0;
		t.endTime = 3600000;
		t.restTime = 600000;
		t.distance = 30000;
		t.last = point(0, 5);
		a.showTripScoreSubmit();
		View panel = a.findViewById(R.id.rl_submit_trip);
		assertEquals("36.00", text(panel, R.id.tv_avg_speed)); // 30 km in 50 min
		assertEquals("01:00:00", text(panel, R.id.tv_trip_time)); // rest included
		assertEquals("30.00", text(panel, R.id.tv_distance));
	}

	@Test
	public void theProviderAddressesRowsByIdAndByRecordId() throws Exception {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		Uri all = WelveDexProvider.TRIP_RECORD_CONTENT_URI;
		// A list on screen hears of each change below.
		final int[] changes = {0};
		Cursor shown = r.query(all, null, null, null, null);
		shown.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean self) {
				changes[0]++;
			}
		});
		TripRecord t = new TripRecord();
		t.recordId = "7";
		t.title = "old";
		Uri first = r.insert(all, t.createContentValues());
		// An insert returns the table URI with the new row id appended.
		assertEquals(all + "/" + ContentUris.parseId(first), first.toString());
		t.recordId = "8";
		Thread.sleep(5); // a later create_time
		r.insert(all, t.createContentValues());

		ContentValues title = new ContentValues();
		title.put("title", "by id");
		assertEquals(1, r.update(first, title, null, null));
		Uri eight = Uri.withAppendedPath(WelveDexProvider.TRIP_RECORD_RECORDID_CONTENT_URI, "8");
		title.put("title", "by recordid");
		assertEquals(1, r.update(eight, title, null, null));
		Cursor c = r.query(first, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("by id", c.getString(c.getColumnIndex("title")));
		c.close();
		c = r.query(all, null, null, null, null); // newest first
		c.moveToFirst();
		assertEquals("by recordid", c.getString(c.getColumnIndex("title")));
		c.close();

		assertEquals(1, r.delete(eight, null, null));
		assertEquals(1, r.delete(first, null, null));
		assertEquals(0, r.query(all, null, null, null, null).getCount());
		// Six notifications, one each for the two inserts, the two updates and the two deletes.
		assertEquals(6, changes[0]);
		shown.close();
		try {
			r.insert(first, t.createContentValues());
			fail();
		} catch (IllegalArgumentException e) {
			// rows are added to the table only
		}
		try {
			r.query(Uri.withAppendedPath(all, "x/y"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException e) {
			// unknown path
		}
	}
}
