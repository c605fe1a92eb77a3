/*
 * Checks under Robolectric that the app starts as Android would start it: the application object
 * must be Cache, and the activity the manifest names as launcher must be AicoActivity with the
 * expected title and comment. Each of the three options menu items must then start its own screen.
 */
package com.lorvetec.aico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The start: the manifest's launcher, as Android starts it; README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsHomeAndMenuOpensScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(Cache.class, app.getClass());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher comes from the package manager's launch intent, not from a hard-coded
		// class, so the test follows the manifest; asSubclass throws at once if that class is not
		// an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start and resume, so its layout is inflated
		// before findViewById runs.
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		String title = ((TextView) home.findViewById(R.id.aicoTitle)).getText().toString();
		String comment = ((TextView) home.findViewById(R.id.aicoComment)).getText().toString();
		System.out.println("Home screen (" + launcher.getSimpleName() + "): " + title + " / " + comment);
		assertEquals(AicoActivity.class, launcher);
		assertEquals("Fire & CO Detection", title);
		assertEquals("Your Safety is our priority", comment);

		// The RoboMenu is filled by the activity's own onCreateOptionsMenu, so the titles checked
		// below come from the app's menu resource.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Home", menu.findItem(R.id.menuHome).getTitle());
		assertEquals("Favourites", menu.findItem(R.id.menuFavourites).getTitle());
		assertEquals("About", menu.findItem(R.id.menuAbout).getTitle());
		int[] items = { R.id.menuHome, R.id.menuFavourites, R.id.menuAbout };
		Class<?>[] screens = { AicoActivity.class, ItemListActivity.class, AboutActivity.class };
		// items and screens are paired by index; getNextStartedActivity also removes the intent it
		// returns, so each check sees only the intent started by its own click.
		for (int i = 0; i < items.length; i++) {
			shadowOf(home).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
