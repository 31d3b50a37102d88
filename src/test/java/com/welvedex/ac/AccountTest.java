/*
 * Drives the real activities under Robolectric against ReplacementServer. Each test builds
 * screens, types into fields and clicks, then waits for an asynchronous effect such as a finished
 * activity, a toast or a started intent. Tests share the Me singleton and the server, so each
 * sign-up uses a new address.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import server.ReplacementServer;

/**
 * Sign-up, e-mail login, feedback and session expiry against the server replacement.
 */
public class AccountTest extends AppTestBase {
	static String newMail() {
		// nanoTime makes each address new, so a sign-up never hits one already registered on the
		// server.
		return "r" + System.nanoTime() + "@example.com";
	}

	static String toastText() {
		// Reads the text view of the layout that Tool.showImageToast inflates. getLatestToast is
		// null before any toast, so callers that may run first check it for null.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_tip)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		// 600 is above the 500 ms gap that Tool.isFastDoubleClick checks.
		idle(600);
		activity.findViewById(id).performClick();
	}

	static <T extends Activity> T open(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// opened only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup runs the new activity through resume with the intent the previous screen sent.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Signs a new rider up through the app, leaving him at the nickname step. */
	static RegisterNicknameActivity signUp(String mail) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_register);
		final RegisterActivity register = open(login, RegisterActivity.class);
		type(register, R.id.et_email, mail);
		type(register, R.id.et_password, "secret1");
		click(register, R.id.cb_agreement);
		click(register, R.id.btn_enter);
		// Waits for the register screen to finish, then takes the intent it started.
		waitUntil(() -> register.isFinishing());
		return open(register, RegisterNicknameActivity.class);
	}

	@Test
	public void signUpByMailSavesTheSessionAndOpensTheNicknameStep() throws Exception {
		String mail = newMail();
		signUp(mail);
		// Sign-up stops before a nickname is chosen, so the profile is still Incomplete and marked
		// new.
		assertEquals(Me.Status.Incomplete, Me.getInstance().getStatus());
		assertTrue(Me.getInstance().isNew);

		Me.getInstance().logout(RuntimeEnvironment.getApplication());
		final RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.et_email, mail);
		type(again, R.id.et_password, "secret1");
		click(again, R.id.btn_enter);
		assertEquals(again.getString(R.string.tip_agreement), toastText());
		click(again, R.id.cb_agreement);
		type(again, R.id.et_email, "not-a-mail");
		click(again, R.id.btn_enter);
		assertEquals(again.getString(R.string.tip_password_error), toastText());
		type(again, R.id.et_email, mail);
		click(again, R.id.btn_enter);
		// The repeated address waits for a toast other than the previous tip. The screen stays
		// open and no session is saved.
		waitUntil(() -> !toastText().equals(again.getString(R.string.tip_password_error)));
		assertFalse(again.isFinishing());
		assertEquals(Me.Status.Logout, Me.getInstance().getStatus());
	}

	@Test
	public void loginByMailOpensTheStopwatchOrShowsTheServerError() throws Exception {
		String mail = newMail();
		signUp(mail);
		Me.getInstance().logout(RuntimeEnvironment.getApplication());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login);
		final LoginEmailActivity email = open(login, LoginEmailActivity.class);
		type(email, R.id.et_email, mail);
		type(email, R.id.et_password, "wrong12");
		click(email, R.id.cb_agreement);
		click(email, R.id.btn_enter);
		// Waits for any non-empty toast from the failed login; no next screen may have been
		// started.
		waitUntil(() -> ShadowToast.getLatestToast() != null && !toastText().isEmpty());
		assertNull(shadowOf(email).getNextStartedActivity());

		type(email, R.id.et_password, "secret1");
		// Spaces this submit out from the earlier click before Go is sent from the keyboard.
		idle(600);
		((EditText) email.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_GO);
		// peek leaves the intent queued, so the next line can still take it.
		waitUntil(() -> shadowOf(email).peekNextStartedActivity() != null);
		assertEquals(StopwatchActivity.class.getName(),
				shadowOf(email).getNextStartedActivity().getComponent().getClassName());
		// Reloads from local storage to check what login saved. The nickname was never set, so the
		// status is Incomplete.
		Me.getInstance().loadFromLocal();
		assertEquals(Me.Status.Incomplete, Me.getInstance().getStatus());
	}

	@Test
	public void agreementLinksOpenTheAgreementAndThePrivacyText() {
		LoginEmailActivity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
		TextView text = (TextView) email.findViewById(R.id.tv_agreement);
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		// The first link is the user agreement and the second the privacy text. Both open
		// AgreementActivity and are told apart by the text shown.
		assertEquals(2, links.length);
		links[0].onClick(text);
		AgreementActivity agreement = open(email, AgreementActivity.class);
		assertEquals(email.getString(R.string.user_agreement),
				((TextView) agreement.findViewById(R.id.tv_agreement)).getText().toString());
		links[1].onClick(text);
		AgreementActivity privacy = open(email, AgreementActivity.class);
		assertEquals(email.getString(R.string.user_privacy),
				((TextView) privacy.findViewById(R.id.tv_agreement)).getText().toString());
	}

	@Test
	public void feedbackIsSentOnlyWithTextAndStoredOnTheServer() throws Exception {
		final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertFalse(feedback.findViewById(R.id.btn_send).isEnabled());
		type(feedback, R.id.et_feedback, "   ");
		// Blank text counts as empty, so the button stays disabled.
		assertFalse(feedback.findViewById(R.id.btn_send).isEnabled());
		type(feedback, R.id.et_feedback, "Great rides");
		click(feedback, R.id.btn_send);
		waitUntil(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.sendsuccess), toastText());
		// guestbook is a private field of ReplacementServer, read here through reflection on the
		// server field.
		Field entries = ReplacementServer.class.getDeclaredField("guestbook");
		entries.setAccessible(true);
		assertTrue(entries.get(server).toString().contains("Great rides"));
	}

	@Test
	public void anUnknownSessionLogsOutAndReturnsToLogin() throws Exception {
		Me me = Me.getInstance();
		// A uid, session and token that no sign-up in these tests produced, so the server does not
		// know them.
		me.userInfo.uid = "999999";
		me.userInfo.nickname = "Gone";
		me.sessid = "expired";
		me.session_name = "SESS";
		me.token = "expired";
		ContentValues trip = new ContentValues();
		trip.put("title", "old ride");
		// A local trip row, used to check that the forced logout clears trip records.
		RuntimeEnvironment.getApplication().getContentResolver().insert(WelveDexProvider.TRIP_RECORD_CONTENT_URI, trip);

		MobileApi.getInstance().getUserInfo(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, true, false);
		waitUntil(() -> me.getStatus() == Me.Status.Logout);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tokeninvalidate), toastText());
		// The login screen is started from the application, not from an activity, so the
		// application's shadow holds the intent.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
				.query(WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, null, null, null);
		// Logout emptied the trip table, including the row inserted above.
		assertEquals(0, rows.getCount());
	}
}
