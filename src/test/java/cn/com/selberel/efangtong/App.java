package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import cn.com.selberel.efangtong.util.newhouseAPI;
import server.ApiServer;

/** What the job tests share: stubs/api started once and used as the proxy, the main looper run while workers answer. */
public final class App {
	private static ApiServer server;

	static {
		// Robolectric's spinner shadow tells onItemSelected on every setSelection, even of the selected item, so a
		// gallery whose listener selects again would loop; with this switch (read by ShadowAbsSpinner) the
		// framework's own AbsSpinner tells, as on a device, only of a change, on the next layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	public static ApiServer server() throws IOException {
		if (server == null) {
			server = new ApiServer(0);
		}
		// each Robolectric sandbox has its own server: point the proxy at this one
		server.useAsProxy();
		return server;
	}

	/** Runs the main looper (its clock too) until the test holds, letting the screens' worker threads answer. */
	public static void until(BooleanSupplier test) {
		long end = System.currentTimeMillis() + 20000;
		while (!test.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			java.util.concurrent.locks.LockSupport.parkNanos(20000000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the threads that the screen started (its own Thread classes) have all ended. */
	public static boolean workersEnded(Class<? extends Activity> screen) {
		return Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$"));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the activity started last, with the intent that it was given. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** Registers a new user on the server and stores the login as UserLogin does; returns the user id. */
	public static String login(String name, String password) throws IOException {
		server();
		newhouseAPI.register(name, password);
		ArrayList<Object> login = newhouseAPI.Login(name, password);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putBoolean("userstate", true)
				.putString("accesstoken", login.get(1).toString() + login.get(2).toString())
				.putString("userId", login.get(0).toString()).commit();
		return login.get(0).toString();
	}
}
