package com.beltedex.custom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltedex.custom.control.AppGlobal;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
