/*
 * Checks how the login screen routes at start-up: the guide pager on first start, guest login, and
 * where a stored session sends the rider. Time is advanced with idle so delayed steps, such as the
 * login buttons showing and the routing, can happen. PreferenceWrapper is read to confirm what was
 * stored.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvedex.ac.model.Me;

import me.valvanix.framework.util.PreferenceWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {
	@Test
	public void firstStartShowsTheGuideUntilItsLastPageThenTheLoginButtons() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewPager guide = (ViewPager) activity.findViewById(R.id.vp_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(4, guide.getAdapter().getCount());
		// After 3 s the login buttons are visible while the guide is still showing.
		idle(3000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_login).getVisibility());
		// recreated before the guide's last page: no fade this time, the buttons show at once
		LoginActivity recreated = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
		assertEquals(View.VISIBLE, recreated.findViewById(R.id.vp_guide).getVisibility());
		assertEquals(View.VISIBLE, recreated.findViewById(R.id.rl_login).getVisibility());

		// Moving to page 3, the last of 4, and letting 1 s pass hides the guide and stores
		// show_guid as false, so the next start shows the login buttons straight away.
		guide.setCurrentItem(3);
		idle(1000);
		assertEquals(View.GONE, guide.getVisibility());
		assertFalse(PreferenceWrapper.get("show_guid", true));

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, next.findViewById(R.id.rl_login).getVisibility());
	}

	@Test
	public void guestLoginSavesTheGuestAndOpensTheStopwatch() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle(3000);
		activity.findViewById(R.id.btn_nickname_login).performClick();

		assertTrue(Me.getInstance().isNicknameUser());
		// The guest is saved under me_user_info with uid 0.
		assertTrue(PreferenceWrapper.get("me_user_info", "").contains("\"uid\":\"0\""));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StopwatchActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Fills the Me singleton with a complete session before the screen is built, so the screen
	 * starts logged in. isNew chooses the branch, and 2 s of idle lets the routing start its next
	 * activity.
	 */
	private Intent startWithSession(boolean isNew) {
		Me me = Me.getInstance();
		me.userInfo.uid = "7";
		me.userInfo.nickname = "Rider";
		me.sessid = "s";
		me.session_name = "SESS";
		me.isNew = isNew;
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle(2000);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void storedSessionIsRoutedByItsStatus() {
		assertEquals(StopwatchActivity.class.getName(), startWithSession(false).getComponent().getClassName());
		assertEquals(RegisterNicknameActivity.class.getName(), startWithSession(true).getComponent().getClassName());
	}
}
