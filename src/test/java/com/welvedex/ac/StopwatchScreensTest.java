/*
 * Drives the stopwatch screen as a guest, using StopwatchTestBase to log in, tap, feed GPS fixes
 * and step the clock. Each test checks one behaviour across a lifecycle change: a rotation
 * mid-ride, a reopen with a trip left on disk, the Back key with and without a ride, and where the
 * side menu leads. The trip under test is the TripRecordList singleton read through trip(), so
 * every assertion sees the state the screen itself changed.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.model.TripStatus;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The guest's stopwatch: rotation, restore, Back and the side menu. */
public class StopwatchScreensTest extends StopwatchTestBase {

	@Test
	public void landscapeShowsTheSameRunningValues() throws Exception {
		ActivityController<StopwatchActivity> c = guest();
		StopwatchActivity a = c.get();
		// Rotating before any ride checks that a fresh landscape screen shows the trip-time page
		// in milliseconds. The ride then starts back in portrait, so the second rotation happens
		// while the trip runs.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		run(500);
		ViewPager values = (ViewPager) a.findViewById(R.id.vp_speed_value);
		values.setCurrentItem(values.getCurrentItem() + 3); // the trip-time page
		assertEquals("ms", text(a, R.id.tv_speed_unit));
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		startRide(a);
		ride133m();
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		run(500);
		values = (ViewPager) a.findViewById(R.id.vp_speed_value);
		values.setCurrentItem(values.getCurrentItem() + 3);
		Thread.sleep(1000); // the clock the app reads is the wall clock
		settle();
		// After a second of riding, the trip-time unit has moved from milliseconds to the seconds
		// string, so the running values survived the rotation and did not restart at zero.
		assertEquals(a.getString(R.string.s), text(a, R.id.tv_speed_unit));
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.rl_main) instanceof StopwatchLandscapeMainFragment);
		assertNull(a.findViewById(R.id.btn_map));
		assertEquals(TripStatus.Run, trip().getStatus());
		// 0.13 is the 133 m of ride133m shown in kilometres with two decimals.
		assertTrue(texts(a.findViewById(R.id.vp_speed_value)).contains("0.13"));
		assertFalse(a.findViewById(R.id.btn_start).isEnabled());
		assertTrue(a.findViewById(R.id.btn_pause).isEnabled());
	}

	@Test
	public void aRunningTripIsOfferedOnTheNextStart() throws Exception {
		ActivityController<StopwatchActivity> c = guest();
		startRide(c.get());
		ride133m();
		// Stopping the screen with the trip still running leaves the trip's object file behind,
		// and the next open detects that file.
		c.pause().stop();
		assertTrue(TripRecordList.getObjectFile(c.get()).exists());

		ActivityController<StopwatchActivity> c2 = open(c.get().getIntent());
		StopwatchActivity next = c2.get();
		assertEquals(next.getString(R.string.trip_restore_tip), dialogMessage());
		// A new-message event, and a trip home and back, while the question waits.
		EventBus.getDefault().post(Constants.EVENT_NEW_MESSAGE);
		c2.pause().stop().restart().resume();
		dialogButton(R.id.negativeButton); // continue
		run(200);
		assertEquals(TripStatus.Run, trip().getStatus());
		// The restored trip keeps the 133 m ridden before the restart, within 2 m. One more fix
		// 0.0006 degrees further north adds about 67 m, which makes 200.
		assertEquals(133, trip().distance, 2);
		assertTrue(texts(next.findViewById(R.id.vp_record_value)).contains("0.13"));
		fix(39.9018, 116.4, 5, 10);
		assertEquals(200, trip().distance, 2);

		c2.pause().stop();
		StopwatchActivity third = open(next.getIntent()).get();
		dialogButton(R.id.positiveButton); // delete
		run(200);
		// Choosing delete removes the file and resets the singleton to Ready, so the start button
		// shows again.
		assertFalse(TripRecordList.getObjectFile(third).exists());
		assertEquals(TripStatus.Ready, trip().getStatus());
		assertEquals(View.VISIBLE, third.findViewById(R.id.btn_start).getVisibility());
	}

	@Test
	public void backAsksDuringARideOtherwiseASecondBackExits() throws Exception {
		StopwatchActivity a = guest().get();
		a.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(a.isFinishing());
		// A Back 1100 ms after the first no longer counts as the second press, because the toast's
		// window has passed. This press starts the window again, and the one 500 ms later exits.
		idle(1100);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		idle(500);
		a.onBackPressed();
		assertTrue(a.isFinishing());

		StopwatchActivity b = open(a.getIntent()).get();
		startRide(b);
		b.onBackPressed();
		assertEquals(b.getString(R.string.tip_finish_trip), dialogMessage());
		dialogButton(R.id.positiveButton); // keep riding in the background
		// Keeping the ride sends the whole task to the back instead of finishing, and the trip
		// stays in Run.
		assertTrue(shadowOf(b).isTaskMovedToBack());
		assertEquals(TripStatus.Run, trip().getStatus());
		b.onBackPressed();
		dialogButton(R.id.negativeButton); // finish
		assertEquals(TripStatus.Finish, trip().getStatus());
		assertTrue(b.isFinishing());
	}

	@Test
	public void theGuestMenuLeadsToLogin() throws Exception {
		StopwatchActivity a = guest().get();
		tap(a.findViewById(R.id.btn_menu));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_user_menu).getVisibility());
		assertEquals(a.getString(R.string.please_login), text(a, R.id.tv_nickname));
		assertEquals(R.drawable.rider_default_avatar, imageOf(a.findViewById(R.id.iv_avatar)));
		assertEquals(View.GONE, a.findViewById(R.id.btn_message).getVisibility());
		tap(a.findViewById(R.id.btn_menu_back));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_user_menu).getVisibility());

		tap(a.findViewById(R.id.btn_menu));
		tap(a.findViewById(R.id.btn_setting));
		assertEquals(SettingActivity.class.getName(), next(a).getComponent().getClassName());
		tap(a.findViewById(R.id.btn_menu));
		tap(a.findViewById(R.id.btn_friends));
		// For a guest, both the friends entry and the nickname lead to LoginActivity instead of
		// their own screens; the nickname route also finishes the stopwatch.
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		tap(a.findViewById(R.id.btn_menu));
		tap(a.findViewById(R.id.tv_nickname));
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
