/*
 * Checks the settings screen and the account binding screen against the server, using
 * UserCenterTest's sign-in, profile and dialog helpers. The helpers find a preference row by its
 * key and click it through the ListView, just as a finger would, and they read back the activity
 * each tap started. Switches that only change the phone are checked at once. Switches and bindings
 * that go through the server are awaited with waitUntil and then confirmed by reading the profile
 * again. The Weibo and QQ sign-in values are set as JVM system properties for the length of one
 * test.
 */
package com.welvedex.ac;

import static com.welvedex.ac.UserCenterTest.click;
import static com.welvedex.ac.UserCenterTest.clickItem;
import static com.welvedex.ac.UserCenterTest.profile;
import static com.welvedex.ac.UserCenterTest.put;
import static com.welvedex.ac.UserCenterTest.signIn;
import static com.welvedex.ac.UserCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvedex.ac.model.Me;

import me.valvanix.framework.util.PreferenceWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTestBase {

	static SettingActivity openSettings() {
		// The idle(0) call lets work queued during setup run before the screen is handed to a
		// test.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		idle(0);
		return settings;
	}

	/** Taps the row of the preference in the settings list. */
	static void tap(SettingActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		// Adapter items are Preference objects, so the row position is found by matching keys
		// rather than by assuming an order of the rows.
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
				// The position is also passed as the row id, and no view is passed, because the
				// list dispatches the click by position.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A missing key fails the test at once instead of letting a later assertion fail for an
		// unclear reason.
		throw new AssertionError("no row " + key);
	}

	static String started(android.app.Activity activity) {
		// getNextStartedActivity takes the intent out of the queue, so each check sees only what
		// the latest tap started, and null means the tap started nothing.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static boolean checked(AccountBindActivity bind, int id) {
		return ((CheckedTextView) bind.findViewById(id)).isChecked();
	}

	@Test
	public void powerSavingIsStoredAndHideRidingShowsOnlyOnceTheServerAccepts() throws Exception {
		String uid = signIn("uc-settings@example.com", true);
		SettingActivity settings = openSettings();
		CheckBoxPreference power = (CheckBoxPreference) settings.findPreference("powersavingmodel");
		CheckBoxPreference hide = (CheckBoxPreference) settings.findPreference("hideriding");
		assertTrue(power.isChecked());

		tap(settings, "powersavingmodel");
		assertFalse(power.isChecked());
		// The default passed to get is the opposite of the expected value each time, so each
		// assertion only passes if the preference was really written.
		assertFalse(PreferenceWrapper.get("power_saving_model", true));
		tap(settings, "powersavingmodel");
		assertTrue(PreferenceWrapper.get("power_saving_model", false));

		tap(settings, "hideriding");
		// The hide switch stays unchecked right after the tap and turns on only once the server
		// has accepted it, so waitUntil is needed before checking Me and the server profile.
		assertFalse(hide.isChecked());
		waitUntil(() -> hide.isChecked());
		assertTrue(Me.getInstance().userInfo.hide);
		assertTrue(profile(uid).hide);

		tap(settings, "hideriding");
		waitUntil(() -> !hide.isChecked());
		assertFalse(profile(uid).hide);
	}

	@Test
	public void rowsOpenBindingShareFeedbackAndAboutWithTheVersion() throws Exception {
		SettingActivity settings = openSettings();

		tap(settings, "accountbind");
		assertEquals(AccountBindActivity.class.getName(), started(settings));

		tap(settings, "recommendtofriend");
		// The fifth entry of the recommend dialog starts nothing, while the first one starts
		// ShareActivity with ShareType 0, the same type ShareTest sends to QQ.
		clickItem(4);
		assertNull(started(settings));
		tap(settings, "recommendtofriend");
		clickItem(0);
		Intent share = shadowOf(settings).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(0, share.getIntExtra("ShareType", -1));

		tap(settings, "feedback");
		assertEquals(FeedBackActivity.class.getName(), started(settings));

		tap(settings, "aboutridergroup");
		Intent about = shadowOf(settings).getNextStartedActivity();
		// The About screen is built from the exact intent the row started, in case that intent
		// carries what the screen shows.
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version 1.0", text(screen, R.id.tv_version));
	}

	@Test
	public void weiboAndQqAreBoundAndUnboundThroughTheirSignIn() throws Exception {
		String uid = signIn("uc-bind@example.com", true);
		// A nickname is put on the profile first because a bound Weibo row shows the rider's
		// nickname, "Kai", instead of the not-bound text.
		put("field_nickname[und][0][value]", "Kai");
		AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
		assertEquals(bind.getString(R.string.notbind), text(bind, R.id.tv_weibo_status));
		System.setProperty("stub.weibo.uid", "wb-77");
		System.setProperty("stub.weibo.token", "wb-token");
		System.setProperty("stub.weibo.expires_in", "3600");
		System.setProperty("stub.qq.openid", "qq-5");
		System.setProperty("stub.qq.token", "qq-token");
		try {
			// Weibo binds through a sign-in activity started for a result. The test builds that
			// activity from the recorded intent, lets it finish by itself, and feeds its result
			// code back to the bind screen.
			click(bind.findViewById(R.id.rl_weibo));
			ShadowActivity.IntentForResult auth = shadowOf(bind).getNextStartedActivityForResult();
			WBAuthActivity weibo = Robolectric.buildActivity(WBAuthActivity.class, auth.intent).setup().get();
			idle(0);
			assertTrue(weibo.isFinishing());
			shadowOf(bind).receiveResult(auth.intent, shadowOf(weibo).getResultCode(), null);
			waitUntil(() -> checked(bind, R.id.tv_weibo_status));
			assertEquals("Kai", text(bind, R.id.tv_weibo_status));
			assertEquals("wb-77", profile(uid).weiboInfo.csna_uid);

			// QQ binds without a result round trip, so a single click followed by a wait for the
			// check mark is enough.
			click(bind.findViewById(R.id.rl_qq));
			waitUntil(() -> checked(bind, R.id.tv_qq_status));
			assertEquals("qq-5", profile(uid).qqInfo.csna_uid);

			click(bind.findViewById(R.id.rl_weibo));
			// Tapping a bound row asks first, and here the negative button is the one that
			// unbinds.
			ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
			waitUntil(() -> !checked(bind, R.id.tv_weibo_status));
			assertEquals(bind.getString(R.string.notbind), text(bind, R.id.tv_weibo_status));
			click(bind.findViewById(R.id.rl_qq));
			ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
			waitUntil(() -> !checked(bind, R.id.tv_qq_status));
			assertNull(profile(uid).weiboInfo);
			assertNull(profile(uid).qqInfo);
		} finally {
			// System properties are shared by the whole JVM, so they are cleared even when an
			// assertion fails, to keep them out of later tests.
			for (String key : new String[] { "weibo.uid", "weibo.token", "weibo.expires_in", "qq.openid", "qq.token" }) {
				System.clearProperty("stub." + key);
			}
		}
	}
}
