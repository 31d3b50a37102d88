package com.welvedex.ac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.valvanix.framework.util.Tool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
			ReplacementServer.useAsProxy(server.port());
		}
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

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}
}
