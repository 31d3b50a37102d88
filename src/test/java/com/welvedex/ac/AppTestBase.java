package com.welvedex.ac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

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

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	@Before
	public void freshStart() throws Exception {
		if (server == null) {
			server = ReplacementServer.start(0);
		}
		// Each sandbox (test configuration) has its own server; the proxy is one for the JVM.
		ReplacementServer.useAsProxy(server.port());
		Field lastClick = Tool.class.getDeclaredField("sLastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		// The app's singletons live as long as the process; each test has a new Application.
		Field context = MobileApi.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(MobileApi.getInstance(), RuntimeEnvironment.getApplication());
		Me.getInstance().logout(RuntimeEnvironment.getApplication());
		LoginActivity.isShowStartupScreen = false;
	}

	/** A plain call to the server replacement, as another rider's phone would make it. */
	protected static String http(String method, String path, String cookie, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example"
				+ (path.startsWith("/") ? path : "/my_service/" + path)).openConnection();
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (body.length() > 0) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/**
	 * Runs the main looper until the condition holds, as the app's replies arrive on it.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Picks a photo from the gallery on a photo screen (the dialog's first item), then lets the
	 * cropper write its output, each through the framework's Picture activity.
	 */
	protected static void pickAndCropPhoto(Activity screen, int photoViewId) throws Exception {
		idle(600);
		screen.findViewById(photoViewId).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		items.performItemClick(null, 0, 0);
		File photo = new File(screen.getCacheDir(), "photo.jpg");
		writeJpeg(photo);
		runPicture(screen, new Intent().setData(Uri.fromFile(photo)));
		runPicture(screen, new Intent());
	}

	private static void runPicture(Activity screen, Intent answer) throws Exception {
		IntentForResult toPicture = shadowOf(screen).getNextStartedActivityForResult();
		Picture picture = Robolectric.buildActivity(Picture.class, toPicture.intent).setup().get();
		IntentForResult external = shadowOf(picture).getNextStartedActivityForResult();
		shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).getNextStartedActivity();
		Uri output = external.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			writeJpeg(new File(output.getPath()));
		}
		shadowOf(picture).receiveResult(external.intent, Activity.RESULT_OK, answer);
		shadowOf(screen).receiveResult(toPicture.intent, shadowOf(picture).getResultCode(),
				shadowOf(picture).getResultIntent());
	}

	private static void writeJpeg(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}
}
