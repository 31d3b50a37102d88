/*
 * Test base that runs the app under Robolectric against an in-process replacement of its server,
 * which every test reaches as its network proxy. Before each test freshStart resets the
 * process-wide singletons to a logged-out state on the new Application. Rider objects stand in for
 * other phones and call the server directly over HTTP through httpJson and http. The screen
 * helpers advance the main looper with idle and waitUntil, read started intents with started, and
 * drive the photo pick and crop flow through the framework's Picture activity.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.net.URLEncoder;
import java.net.URL;
import java.net.HttpURLConnection;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.valvanix.framework.Picture;
import me.valvanix.framework.util.Tool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/**
 * Each test starts logged out, as on a fresh install; the app's singletons outlive one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The server replacement, started once for the sandbox; the app reaches it as its proxy. */
	protected static ReplacementServer server;
	/**
	 * Counter that, with System.nanoTime, makes each rider's mail unique, also across repeated
	 * runs against a server that keeps its accounts.
	 */
	private static int sRiders;

	/**
	 * JUnit runs this before every test, so it must leave the static app state as on a fresh
	 * install whatever the previous test did.
	 */
	@Before
	public void freshStart() throws Exception {
		// The server is kept in a static field, so it is started by the first test only and reused
		// by every later test in the same class loader.
		if (server == null) {
			server = ReplacementServer.start(0);
		}
		// Each sandbox (test configuration) has its own server; the proxy is one for the JVM.
		server.useAsProxy();
		// Resets Tool's stored last-click time to 0 through reflection, so a click in this test is
		// never compared with one made in an earlier test.
		Field lastClick = Tool.class.getDeclaredField("sLastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		// The app's singletons live as long as the process; each test has a new Application.
		Field context = MobileApi.class.getDeclaredField("mContext");
		context.setAccessible(true);
		// Points the MobileApi singleton at this test's Application; otherwise it would keep the
		// Application of an earlier test.
		context.set(MobileApi.getInstance(), RuntimeEnvironment.getApplication());
		// Logging out here clears any rider that an earlier test stored, so each test begins
		// signed out.
		Me.getInstance().logout(RuntimeEnvironment.getApplication());
		// Reset on every test because it is a static flag, and a value set by an earlier test
		// would otherwise carry over.
		LoginActivity.isShowStartupScreen = false;
		// A phone has one device id (IMEI), and the chat's token request sends it.
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before the id is set, so the app's device-id read succeeds;
		// ChatTest revokes it to make a chat start fail.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	/** A rider signed up on the server: his session and IM token, used over HTTP as his phone would. */
	protected static class Rider {
		/**
		 * The mail and the fixed password "pw" are what login sends; uid comes from the sign-up
		 * reply, and imToken is filled on first use.
		 */
		String mail, uid, nick, imToken;
		/**
		 * The latest login or sign-up reply; its session_name and sessid become the Cookie header
		 * of every call.
		 */
		JSONObject session;

		/**
		 * Form values go in name, value pairs; the rider's session is always sent as the cookie.
		 */
		Object call(String method, String path, String... form) throws Exception {
			return httpJson(method, path, session, form);
		}

		/** A fresh login reply, with the groups he is in now. */
		JSONObject login() throws Exception {
			// Replaces session with the new reply, so later calls use this session and startAs can
			// hand the same reply to Me.
			session = (JSONObject) httpJson("POST", "/my_service/user/loginbymail", null, "mail", mail, "pass", "pw");
			return session;
		}

		String createGroup(String name) throws Exception {
			// The reply of the group creation holds the new group's id under "gid".
			return ((JSONObject) call("POST", "/my_service/group", "name", name, "description", "rides")).getString("gid");
		}

		String imToken() throws Exception {
			// Cached after the first request, so one rider asks the server for a token at most
			// once.
			if (imToken == null) {
				JSONObject reply = (JSONObject) call("POST", "/my_service/user/" + uid + "/token");
				// The "ret" field holds JSON as a string, so it is parsed a second time to read
				// the token.
				imToken = new JSONObject(reply.getString("ret")).getString("token");
			}
			return imToken;
		}

		void say(String type, String targetId, String text) throws Exception {
			// Sent without a session cookie, because the IM token in the form identifies the
			// sender; the sender's portrait is always left empty.
			httpJson("POST", "/im/send", null, "token", imToken(), "type", type, "targetId", targetId,
					"content", text, "senderName", nick, "senderPortrait", "");
		}

		/** What the server has queued for him since he last asked. */
		JSONArray fetch() throws Exception {
			// Each fetch returns the server's queue for this token and empties it, so a message
			// shows up in at most one fetch.
			return (JSONArray) httpJson("GET", "/im/fetch?token=" + imToken(), null);
		}
	}

	/**
	 * Signs the rider up by mail, then sets his nickname on the server with a separate PUT, so the
	 * app shows that name in its lists.
	 */
	protected static Rider rider(String nick) throws Exception {
		Rider r = new Rider();
		// For the third rider of a run the local part is "chat3." followed by the current
		// nanoTime.
		r.mail = "chat" + (++sRiders) + "." + System.nanoTime() + "@example.com";
		r.nick = nick;
		r.session = (JSONObject) httpJson("POST", "/my_service/user/createbymail", null, "mail", r.mail, "pass", "pw");
		// The sign-up reply doubles as his first session, so he can call the server without a
		// separate login.
		r.uid = r.session.getJSONObject("user").getString("uid");
		r.call("PUT", "/my_service/user/" + r.uid, "field_nickname[und][0][value]", nick);
		return r;
	}

	protected static Object httpJson(String method, String path, JSONObject session, String... form) throws Exception {
		// The session becomes a cookie of the form name=id, taken from the session_name and sessid
		// fields.
		String text = http(method, path, session == null ? null
				: session.getString("session_name") + "=" + session.getString("sessid"), form).trim();
		// The reply type is chosen by its first character: "{" gives a JSONObject, "[" a
		// JSONArray, and anything else stays a String; for example "[]" gives an empty JSONArray.
		return text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new JSONArray(text) : text;
	}

	protected static RongIMClient client() {
		// There is one IM client per process, so every test reads the app's connection state
		// through this same instance.
		return RongIM.getInstance().getRongIMClient();
	}

	/** Starts the app with the rider's stored session, as after his login, and waits for the IM connection. */
	protected LoginActivity startAs(final Rider r) throws Exception {
		// Stores the login reply as the app's own rider, as a login inside the app would, so
		// LoginActivity finds a stored session when it starts.
		Me.getInstance().parseForJSONObject(r.login());
		Me.getInstance().saveToLocal();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Gives LoginActivity a second of looper time to finish its startup before the next screen
		// is checked.
		idle(1000);
		started(login, StopwatchActivity.class);
		// The IM connection is made off the main looper, so the test waits on the wall clock until
		// the client reports the rider's uid.
		waitUntil(() -> r.uid.equals(client().getCurrentUserId()));
		// the kit then tells the app on the main looper, which marks the chat connected
		idle(0);
		return login;
	}

	/** The next intent the activity started, checked to be for the given screen. */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		// getNextStartedActivity consumes the intent, so successive calls check the started
		// screens in order; it is null when nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An explicit intent names its class directly; an implicit one is resolved through the
		// package manager to the activity that would handle it.
		assertEquals(type.getName(), intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return intent;
	}

	/** A plain call to the server replacement, as another rider's phone would make it. */
	protected static String http(String method, String path, String cookie, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// Form holds alternating names and values, URL-encoded and joined with "&"; for example
		// "name", "a b" gives name=a+b.
		for (int i = 0; i < form.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// Paths that begin with "/" are used as given; any other path is placed under /my_service/
		// on the fixed service host.
		HttpURLConnection c = (HttpURLConnection) new URL("https://service.example"
				+ (path.startsWith("/") ? path : "/my_service/" + path)).openConnection();
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// A body is written only when form has pairs, so a call with no form, such as fetch, sends
		// no body.
		if (body.length() > 0) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The "\A" delimiter makes Scanner return the whole reply as one token; an empty reply
			// makes next() throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	/**
	 * Runs the main looper until the condition holds, as the app's replies arrive on it. It
	 * waits on the wall clock a frame at a time: where frames are paused (the stopwatch), a pending
	 * layout holds the main looper's other messages until the next frame.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall-clock time; once they have passed, the assertion fails the test with
		// "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The real sleep lets replies from background threads arrive, and idle(16) then
			// advances the looper by one frame so their posted messages run.
			Thread.sleep(20);
			idle(16);
		}
	}

	protected static void pickAndCropPhoto(Activity screen, int photoViewId) throws Exception {
		// Runs the same flow without recreating Picture while the cropper is open.
		pickAndCropPhoto(screen, photoViewId, false);
	}

	/**
	 * Picks a photo from the gallery on a photo screen (the dialog's first item), then lets the
	 * cropper write its output, each through the framework's Picture activity; with turn, Picture
	 * is made again (the screen turns) while the cropper is open. Returns the cropper's output.
	 */
	protected static File pickAndCropPhoto(Activity screen, int photoViewId, boolean turn) throws Exception {
		// Lets the screen settle for 600 ms before the photo view is clicked.
		idle(600);
		screen.findViewById(photoViewId).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The first item of the dialog's list picks a photo from the gallery.
		items.performItemClick(null, 0, 0);
		File photo = new File(screen.getCacheDir(), "photo.jpg");
		// Stands in for the gallery file: an 8 by 8 JPEG in the screen's cache directory.
		writeJpeg(photo);
		// The first pass answers the gallery request with the photo's URI; the second answers the
		// cropper with an empty intent, because the cropper's result is the file named in
		// EXTRA_OUTPUT.
		runPicture(screen, new Intent().setData(Uri.fromFile(photo)), false);
		return runPicture(screen, new Intent(), turn);
	}

	private static File runPicture(Activity screen, Intent answer, boolean turn) throws Exception {
		// The screen started Picture for a result; that request's intent both builds Picture and
		// later routes Picture's result back to the screen.
		IntentForResult toPicture = shadowOf(screen).getNextStartedActivityForResult();
		ActivityController<Picture> controller = Robolectric.buildActivity(Picture.class, toPicture.intent).setup();
		Picture picture = controller.get();
		// Picture's own request, to the gallery or to the cropper, is the one that gets answered
		// below.
		IntentForResult external = shadowOf(picture).getNextStartedActivityForResult();
		// Removes the next two intents from the screen's queue of started activities, so a later
		// started() call on this screen does not see them.
		shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).getNextStartedActivity();
		Uri output = external.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only the cropper request names an output file here; the JPEG written there takes the
		// place of the cropper's output.
		if (output != null) {
			writeJpeg(new File(output.getPath()));
		}
		if (turn) {
			// Recreating Picture before the result arrives checks that the pending request
			// survives a screen turn.
			picture = controller.recreate().get();
		}
		shadowOf(picture).receiveResult(external.intent, Activity.RESULT_OK, answer);
		// Passes Picture's own result code and intent on to the screen, as the system would when
		// Picture finishes.
		shadowOf(screen).receiveResult(toPicture.intent, shadowOf(picture).getResultCode(),
				shadowOf(picture).getResultIntent());
		// Null for the gallery pass, and the written crop file for the cropper pass.
		return output == null ? null : new File(output.getPath());
	}

	private static void writeJpeg(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// An 8 by 8 ARGB bitmap compressed to JPEG at quality 90, enough to make a decodable photo
		// file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	protected static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every message that falls due;
		// idle(0) runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}
}
