package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvedex.ac.model.Me;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Chat tests: the app's rider is signed in through the app; the other riders are other phones,
 * which talk to the server replacement over HTTP (the IM client is one per process).
 */
public abstract class ChatTestBase extends AppTestBase {
	private static int sRiders;
	private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();

	/** A rider on another phone: his session and IM token, used over HTTP. */
	protected static class Rider {
		String mail, uid, nick, imToken;
		JSONObject session;

		Object call(String method, String path, String... form) throws Exception {
			return httpJson(method, path, session, form);
		}

		/** A fresh login reply, with the groups he is in now. */
		JSONObject login() throws Exception {
			session = (JSONObject) httpJson("POST", "/my_service/user/loginbymail", null, "mail", mail, "pass", "pw");
			return session;
		}

		String createGroup(String name) throws Exception {
			return ((JSONObject) call("POST", "/my_service/group", "name", name, "description", "rides")).getString("gid");
		}

		String imToken() throws Exception {
			if (imToken == null) {
				JSONObject reply = (JSONObject) call("POST", "/my_service/user/" + uid + "/token");
				imToken = new JSONObject(reply.getString("ret")).getString("token");
			}
			return imToken;
		}

		void say(String type, String targetId, String text) throws Exception {
			httpJson("POST", "/im/send", null, "token", imToken(), "type", type, "targetId", targetId,
					"content", text, "senderName", nick, "senderPortrait", "");
		}

		/** What the server has queued for him since he last asked. */
		JSONArray fetch() throws Exception {
			return (JSONArray) httpJson("GET", "/im/fetch?token=" + imToken(), null);
		}
	}

	protected static Rider rider(String nick) throws Exception {
		Rider r = new Rider();
		r.mail = "chat" + (++sRiders) + "." + System.nanoTime() + "@example.com";
		r.nick = nick;
		r.session = (JSONObject) httpJson("POST", "/my_service/user/createbymail", null, "mail", r.mail, "pass", "pw");
		r.uid = r.session.getJSONObject("user").getString("uid");
		r.call("PUT", "/my_service/user/" + r.uid, "field_nickname[und][0][value]", nick);
		return r;
	}

	protected static Object httpJson(String method, String path, JSONObject session, String... form) throws Exception {
		String text = http(method, path, session == null ? null
				: session.getString("session_name") + "=" + session.getString("sessid"), form).trim();
		return text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new JSONArray(text) : text;
	}

	@Before
	public void phone() {
		// As in a fresh process: no chat connection left under way by an earlier test's screen.
		ConversationUtil.disconnect();
		// The host's part: the device id ConversationUtil sends with the token request.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void hangUp() {
		for (ActivityController<?> c : mOpened) {
			c.pause().stop().destroy();
		}
		ConversationUtil.disconnect();
		ConversationUtil.clearConversation();
	}

	protected static RongIMClient client() {
		return RongIM.getInstance().getRongIMClient();
	}

	/** Starts the app with the rider's stored session, as after his login, and waits for the IM connection. */
	protected LoginActivity startAs(final Rider r) throws Exception {
		Me.getInstance().parseForJSONObject(r.login());
		Me.getInstance().saveToLocal();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle(1000);
		started(login, StopwatchActivity.class);
		waitUntil(() -> r.uid.equals(client().getCurrentUserId()));
		return login;
	}

	/** The next intent the activity started, checked to be for the given screen. */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return intent;
	}

	protected <T extends Activity> ActivityController<T> run(Intent intent, Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		mOpened.add(c);
		return c;
	}

	/** Runs the next screen the activity started. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		return run(started(from, type), type).get();
	}

	/** The conversations list, opened as the main menu's message button does. */
	protected ConversationsActivity openList(Activity from) {
		ConversationUtil.startIM(from, ConversationUtil.Type.List, null, null, null);
		return next(from, ConversationsActivity.class);
	}

	protected static ListView rows(ConversationsActivity list) {
		return (ListView) list.findViewById(R.id.lv_conversations);
	}

	protected static View row(ConversationsActivity list, int position) {
		ListView view = rows(list);
		return view.getAdapter().getView(position, null, view);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static void tap(ConversationsActivity list, int position) {
		ListView view = rows(list);
		view.performItemClick(row(list, position), position, position);
	}

	/** The first view of the type under root, depth first. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
