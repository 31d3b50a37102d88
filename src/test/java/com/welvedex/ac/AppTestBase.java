package com.welvedex.ac;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvedex.ac.model.Me;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import me.valvanix.framework.util.Tool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts logged out, as on a fresh install; the app's singletons outlive one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void freshStart() throws Exception {
		Field lastClick = Tool.class.getDeclaredField("sLastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		Me.getInstance().logout(RuntimeEnvironment.getApplication());
		LoginActivity.isShowStartupScreen = false;
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}
}
