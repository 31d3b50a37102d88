/*
 * Base for the stopwatch tests: it enters the app through the login screen, opens
 * StopwatchActivity, and gives helpers that tap, step the clock, inject GPS fixes and read
 * dialogs, toasts and value pagers. freshStopwatch pauses the choreographer with a 16 ms frame
 * delay, so frames move only through run, which idles in 16 ms steps. Controllers built by open
 * are kept and torn down after each test, and the static trip list, riding users and chat
 * connection are reset before each one.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.model.TripStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.valvanix.framework.util.Tool;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The stopwatch from the app's start, with fixes fed through the location stand-in. View
 * animations advance one frame per 16 ms of the clock (run), so the countdown plays as on a device
 * and the endless icon flashing can't hold the looper.
 */
public abstract class StopwatchTestBase extends AppTestBase {
	/**
	 * Holds every controller built through open, so closeScreens can stop each screen's timers and
	 * location requests even when a test fails midway.
	 */
	private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();

	@Before
	public void freshStopwatch() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// The app's singletons outlive one test.
		TripRecordList.getInstance().cancelRestoreCurrentTripRecord(RuntimeEnvironment.getApplication());
		TripRecordList.getInstance().clear();
		GlobalMemoryCache.RidingUsers.clear();
		ConversationUtil.disconnect();
	}

	/** Advances the clock frame by frame. */
	protected static void run(long millis) {
		// Steps in 16 ms slices and rounds up: run(50) idles at t = 0, 16, 32 and 48, so 64 ms
		// pass and four frames are drawn.
		for (long t = 0; t < millis; t += 16) {
			idle(16);
		}
	}

	/** A tap, not dropped as a double tap. */
	protected static void tap(View v) throws Exception {
		// Tool's click guard keeps the time of the last click in a static field. Setting it to 0
		// by reflection lets taps follow each other without waiting, and the 50 ms afterwards lets
		// the click's frames run.
		java.lang.reflect.Field last = Tool.class.getDeclaredField("sLastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		v.performClick();
		run(50);
	}

	protected ActivityController<StopwatchActivity> open(Intent fromLogin) {
		ActivityController<StopwatchActivity> c = Robolectric.buildActivity(StopwatchActivity.class, fromLogin).setup();
		mOpened.add(c);
		run(100);
		return c;
	}

	/** Stops what the screens left running (update timers, polls, location). */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : mOpened) {
			try {
				// A controller the test already destroyed throws here; the catch lets the loop go
				// on and close the rest.
				c.pause().stop().destroy();
			} catch (Exception e) {
				// already gone
			}
		}
	}

	/** The guest's way in: LoginActivity's guest button. */
	protected ActivityController<StopwatchActivity> guest() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen gets 3 s of clock before the guest button is tapped, and the intent
		// that tap starts is then opened as the stopwatch.
		idle(3000);
		tap(login.findViewById(R.id.btn_nickname_login));
		return open(shadowOf(login).getNextStartedActivity());
	}

	/** The rider logs in and starts the app, which goes on to the stopwatch. */
	protected ActivityController<StopwatchActivity> stopwatchOf(Rider rider) throws Exception {
		return open(new Intent(startAs(rider), StopwatchActivity.class));
	}

	/** Start, then the 5-4-3-2-1-GO countdown. */
	protected static void startRide(StopwatchActivity a) throws Exception {
		tap(a.findViewById(R.id.btn_start));
		// 6800 ms covers the six steps of the countdown with a margin; the assertion fails here if
		// the trip has not reached Run by then.
		run(6800);
		assertEquals(TripStatus.Run, trip().getStatus());
	}

	protected static TripRecord trip() {
		return TripRecordList.getInstance().getCurrentTrip();
	}

	/** A GPS fix a second after the last one (the stand-in asks for one a second). */
	protected static void fix(double lat, double lon, float speed, float accuracy) {
		// Waits 1100 ms first, so each fix comes more than a second after the previous one.
		run(1100);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		settle();
	}

	/** Lets the screen's 30 ms update timer, which runs on the wall clock, redraw the values. */
	protected static void settle() {
		try {
			// A real 60 ms sleep spans two ticks of the 30 ms timer, which the simulated clock
			// does not drive. The 50 ms of frames afterwards then draws what the timer posted.
			Thread.sleep(60);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		run(50);
	}

	/** About 133 m northwards at 5 m/s: a valid trip. */
	protected static void ride133m() {
		// Each step is 0.0006 degrees of latitude, about 66.7 m, so the two steps after the first
		// fix make about 133 m.
		fix(39.9000, 116.4, 5, 10);
		fix(39.9006, 116.4, 5, 10);
		fix(39.9012, 116.4, 5, 10);
	}

	protected static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		run(50);
	}

	protected static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	protected static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_tip)).getText().toString();
	}

	protected static String text(Object in, int id) {
		View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The texts a value pager holds (the page shown and its neighbours). */
	protected static List<String> texts(View pager) {
		List<String> result = new ArrayList<String>();
		// A ViewPager keeps only the shown page and its neighbours as children, so a value on a
		// page further off is not in the list.
		for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
			result.add(((TextView) ((ViewGroup) pager).getChildAt(i)).getText().toString());
		}
		return result;
	}

	protected static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static int imageOf(View image) {
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}
}
