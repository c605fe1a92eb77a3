package com.lorvetec.aico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CatalogServer;

/** Tests of the jobs against the catalogue stand-in (stubs/catalog), which each test starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class CatalogTest {
	protected CatalogServer server;

	@Before
	public void startServer() throws Exception {
		// A new server for each test, started before any activity is built, so the first load
		// already finds it.
		server = new CatalogServer(new File("stubs/catalog")).start(80);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, while the app's background work goes on. */
	static void waitFor(BooleanSupplier done) {
		// At most 500 rounds with a 20 ms sleep, about 10 s of sleep in all. The condition is
		// checked after each idle, so one that already holds returns without sleeping.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Starts the activity that from has just started, which must be of the class given. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails on a wrong screen before building it. If nothing was started, the intent is null
		// and this throws instead.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The one view that shows the text given. */
	static View find(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Text matching finds views that contain the text, ignoring case. Two matches fail here
		// just as none do.
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	/** Clicks the view that shows the text given, as a user taps a button. */
	static void tap(Activity a, String text) {
		find(a, text).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The home screen, taken through create, start and resume.
	 */
	static AicoActivity home() {
		return Robolectric.buildActivity(AicoActivity.class).setup().get();
	}
}
