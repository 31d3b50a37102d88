/*
 * Walks a freshly signed-up account through the registration screens, then reads the profile back
 * from the server and compares it. The sign-up and typing helpers come from AccountTest, and the
 * waiting helpers come from AppTestBase. Each screen is moved on by nextOpens, and the next screen
 * is built with open() from the activity before it, so the steps must run in this order. The other
 * two tests build one step directly, after a sign-up, to check a photo crop during rotation and
 * the Skip and Back buttons.
 */
package com.welvedex.ac;

import static com.welvedex.ac.AccountTest.click;
import static com.welvedex.ac.AccountTest.newMail;
import static com.welvedex.ac.AccountTest.open;
import static com.welvedex.ac.AccountTest.signUp;
import static com.welvedex.ac.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps after sign-up: nickname, avatar, bike photo, gender and age, each kept by the server.
 */
public class RegistrationStepsTest extends AppTestBase {
	/**
	 * Clicks Next and waits until the step has started another activity. Peeking leaves that
	 * intent queued, so the open() call that follows can still build the next screen from it.
	 */
	private static void nextOpens(final Activity step) throws Exception {
		click(step, R.id.btn_next);
		waitUntil(() -> shadowOf(step).peekNextStartedActivity() != null);
	}

	@Test
	public void eachStepIsStoredOnTheServerUpToTheStopwatch() throws Exception {
		RegisterNicknameActivity nickname = signUp(newMail());
		// A 31-character nickname must leave Next disabled and the 3-character "Ann" must enable
		// it, so the length check is exercised on both sides.
		type(nickname, R.id.et_nickname, "0123456789012345678901234567890");
		assertFalse(nickname.findViewById(R.id.btn_next).isEnabled());
		type(nickname, R.id.et_nickname, "Ann");
		assertTrue(nickname.findViewById(R.id.btn_next).isEnabled());
		nextOpens(nickname);

		RegisterAvatarActivity avatar = open(nickname, RegisterAvatarActivity.class);
		pickAndCropPhoto(avatar, R.id.iv_avatar);
		nextOpens(avatar);
		RegisterBikeActivity bike = open(avatar, RegisterBikeActivity.class);
		pickAndCropPhoto(bike, R.id.iv_bike);
		nextOpens(bike);
		RegisterGenderActivity gender = open(bike, RegisterGenderActivity.class);
		click(gender, R.id.ctv_female);
		nextOpens(gender);
		RegisterAgeActivity age = open(gender, RegisterAgeActivity.class);
		// No age is chosen on this screen, so the age of 20 asserted below is the one the screen
		// sends when left untouched.
		nextOpens(age);
		assertEquals(StopwatchActivity.class.getName(),
				shadowOf(age).getNextStartedActivity().getComponent().getClassName());
		// Reaching the stopwatch must also leave the shared Me singleton in the Login state.
		assertEquals(Me.Status.Login, Me.getInstance().getStatus());

		final User fetched = new User();
		// The error listener does nothing, so a failed request shows up only as the wait on
		// fetched.uid never being met.
		MobileApi.getInstance().getOtherUserInfo(Me.getInstance().userInfo.uid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				fetched.parseJSON(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		waitUntil(() -> fetched.uid != null);
		assertEquals("Ann", fetched.nickname);
		// This is the gender value stored for the female option clicked on the gender screen.
		assertEquals("女", fetched.gender);
		assertEquals(20, fetched.age);
		// The server avatar must equal the one kept locally in Me and must point at the service
		// host, which shows the cropped photo was uploaded rather than kept as a local path.
		assertEquals(Me.getInstance().userInfo.avatar, fetched.avatar);
		assertTrue(fetched.avatar.startsWith("http://service.example/"));
		assertEquals(1, fetched.bike.length());
	}

	@Test
	public void aPhotoCroppedWhileTheScreenTurnsIsTheCroppedOne() throws Exception {
		signUp(newMail());
		RegisterAvatarActivity avatar = Robolectric.buildActivity(RegisterAvatarActivity.class).setup().get();
		// The helper is called with its third argument set to true. The file it returns must be
		// the one left in the activity's private mFile, which is read by reflection through
		// StopwatchRiderTest.field.
		assertEquals(pickAndCropPhoto(avatar, R.id.iv_avatar, true), StopwatchRiderTest.field(avatar, "mFile"));
	}

	@Test
	public void skipAsksThenGoesToTheStopwatchAndBackReturnsAStep() throws Exception {
		signUp(newMail());
		RegisterGenderActivity gender = org.robolectric.Robolectric.buildActivity(RegisterGenderActivity.class).setup().get();
		click(gender, R.id.btn_register_skip);
		// The negative button of the skip question is the one that leads on to the stopwatch.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals(StopwatchActivity.class.getName(),
				shadowOf(gender).getNextStartedActivity().getComponent().getClassName());
		// Back on a step only finishes that activity and starts nothing new.
		click(gender, R.id.registerreturnButton);
		assertTrue(gender.isFinishing());
	}
}
