package com.beltedex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, started once in this process; the
 * `server` property points the app at it before any app class is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final StubServer SERVER = StubServer.start(0);
	static {
		System.setProperty("server", SERVER.baseUrl());
	}

	@Before
	public void resetState() {
		SERVER.reset();
		AppGlobal.restart();
		AppGlobal.isDrawGb = false;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds: the app's network work runs on its own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Waits for the app to start its next screen, checks which one it is and opens it as the system would. */
	protected static <T extends Activity> T open(Class<T> screen) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/** Starts the app from its launcher after its first launch, with this stored account (null: none, the guest). */
	protected static HomeActivity startApp(String user, String password) {
		app().getSharedPreferences("oneLoad", 0).edit().putString("firstLoad", "1").commit();
		if (user != null)
			app().getSharedPreferences("userInfo", 0).edit().putString("uname", user).putString("pwd", password).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		return open(HomeActivity.class);
	}
}
