/*
 * Exercises LoginActivity's Weibo and QQ sign-in paths, whose third-party answers come from stub.*
 * system properties. weiboSignIn plays the Weibo round trip by hand: it runs WBAuthActivity on the
 * intent LoginActivity started and hands its result back, while QQ answers within the click.
 * Identities are built from System.nanoTime so each run makes riders the server has not seen. The
 * properties are cleared after each test because they are shared by the whole JVM.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welvedex.ac.model.Me;

import me.valvanix.framework.util.PreferenceWrapper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The sign-in stand-ins answer with the identity in the stub.* properties, cancelled without. */
public class ThirdPartySignInTest extends AppTestBase {
	/**
	 * Every property a test may set; noIdentity clears them all so one test's identity never
	 * reaches the next.
	 */
	private static final String[] IDENTITY = {"stub.weibo.uid", "stub.weibo.token",
			"stub.weibo.expires_in", "stub.qq.openid", "stub.qq.token"};

	@After
	public void noIdentity() {
		for (String key : IDENTITY) {
			System.clearProperty(key);
		}
	}

	private static LoginActivity loginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle(3000);
		return login;
	}

	private static String started(final Activity activity) throws Exception {
		// The start may follow a network reply, so this waits for it instead of reading at once.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps the Weibo button, runs the WBAuthActivity it starts and hands its result back. */
	private static int weiboSignIn(LoginActivity login) {
		// A second of clock passes before the tap, as in UserCenterTest.click, so the app's
		// double-tap guard does not drop it.
		idle(1000);
		login.findViewById(R.id.btn_weibo_login).performClick();
		ShadowActivity.IntentForResult auth = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(10004, auth.requestCode);
		shadowOf(login).getNextStartedActivity(); // the same start, in the plain list
		WBAuthActivity wb = Robolectric.buildActivity(WBAuthActivity.class, auth.intent).setup().get();
		// WBAuthActivity decides and finishes during its start-up, so one idle is enough before
		// its result is read.
		idle(0);
		assertTrue(wb.isFinishing());
		int result = shadowOf(wb).getResultCode();
		// The result goes back to LoginActivity with the intent it started, as the framework would
		// deliver it to onActivityResult.
		shadowOf(login).receiveResult(auth.intent, result, shadowOf(wb).getResultIntent());
		return result;
	}

	@Test
	public void weiboSignInKeepsTheTokenAndTheServerLogsTheNewRiderIn() throws Exception {
		LoginActivity login = loginScreen();
		assertEquals(Activity.RESULT_CANCELED, weiboSignIn(login));
		String uid = "wb" + System.nanoTime();
		System.setProperty("stub.weibo.uid", uid);
		System.setProperty("stub.weibo.token", "t" + uid);
		// no expiry: not a valid session
		assertEquals(WBAuthActivity.RESULT_AUTH_ERROR, weiboSignIn(login));
		idle(1000);
		// An auth error starts no screen and leaves Me logged out.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(Me.Status.Logout, Me.getInstance().getStatus());

		System.setProperty("stub.weibo.expires_in", "3600");
		long before = System.currentTimeMillis();
		assertEquals(Activity.RESULT_OK, weiboSignIn(login));
		assertEquals(uid, PreferenceWrapper.get("wb_uid", ""));
		assertEquals("t" + uid, PreferenceWrapper.get("wb_access_token", ""));
		long expires = PreferenceWrapper.get("wb_expires_in", 0L);
		// The stored expiry is an absolute time in ms. With expires_in 3600 and the sign-in at
		// time T it is T + 3,600,000, so it must lie between the times read before and after the
		// call, each plus that amount.
		assertTrue(expires >= before + 3600000 && expires <= System.currentTimeMillis() + 3600000);

		assertEquals(StopwatchActivity.class.getName(), started(login));
		Me me = Me.getInstance();
		assertEquals(uid, me.userInfo.weiboInfo.csna_uid);
		assertTrue(me.isNew);
		// a new rider: the next start goes on to the registration steps
		assertEquals(Me.Status.Incomplete, me.getStatus());
		// me_user_info holding the uid shows that Me was written to preferences, not only set in
		// memory.
		assertTrue(PreferenceWrapper.get("me_user_info", "").contains(uid));
	}

	@Test
	public void qqSignInFindsOrCreatesTheRiderBoundToTheOpenid() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_qq_login).performClick();
		idle(1000);
		// With no openid set, the QQ tap starts nothing and Me stays logged out.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(Me.Status.Logout, Me.getInstance().getStatus());

		String openid = "qq" + System.nanoTime();
		System.setProperty("stub.qq.openid", openid);
		System.setProperty("stub.qq.token", "t" + openid);
		login.findViewById(R.id.btn_qq_login).performClick();
		assertEquals(StopwatchActivity.class.getName(), started(login));
		Me me = Me.getInstance();
		String rider = me.userInfo.uid;
		assertEquals(openid, me.userInfo.qqInfo.csna_uid);
		assertTrue(me.isNew);
		assertFalse(me.sessid.isEmpty());

		me.logout(RuntimeEnvironment.getApplication());
		login = loginScreen();
		login.findViewById(R.id.btn_qq_login).performClick();
		assertEquals(StopwatchActivity.class.getName(), started(login));
		// A second QQ sign-in with the same openid finds the rider made before: the same uid, and
		// isNew false.
		assertEquals(rider, me.userInfo.uid);
		assertFalse(me.isNew);

		// the same id from the other service is another rider
		me.logout(RuntimeEnvironment.getApplication());
		login = loginScreen();
		System.setProperty("stub.weibo.uid", openid);
		System.setProperty("stub.weibo.token", "t" + openid);
		System.setProperty("stub.weibo.expires_in", "60");
		// The Weibo uid is set to the QQ openid, so only the service differs.
		weiboSignIn(login);
		assertEquals(StopwatchActivity.class.getName(), started(login));
		assertFalse(rider.equals(me.userInfo.uid));
		assertNull(me.userInfo.qqInfo);
	}
}
