/*
 * Drives CategoryActivity under Robolectric against the catalogue server that CatalogTest starts
 * before each test. One test walks the category tree: a branch row replaces the list's rows with
 * its children, a back key restores the parent level, and a leaf row starts ProductActivity. At
 * the top level, back keys bring up a quit dialog whose positive button finishes the screen. The
 * other test stops the server before the first load, expects the network error dialog, then
 * restarts the server and checks that the dialog's positive button loads the list again.
 */
package com.lorvetec.aico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The catalogue category screen, its own launcher entry, against the catalogue stand-in. */
public class CategoryJobTest extends CatalogTest {

	/**
	 * Reads the label entry of each adapter item, which must be a Map, and ends each with ';', so
	 * two rows give "A;B;". A null adapter or one with no rows gives an empty string, which the
	 * waits read as not loaded yet.
	 */
	static String labels(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			sb.append(((Map<?, ?>) adapter.getItem(i)).get("label")).append(';');
		}
		return sb.toString();
	}

	/**
	 * Sends only the key-down event of the back key, straight to the activity's dispatchKeyEvent
	 * rather than through onBackPressed.
	 */
	static void back(CategoryActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browseTheTreeOpenALeafAndQuit() {
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView lv = (ListView) categories.findViewById(R.id.CategoryList);
		// The categories load off the main thread, so the test waits until the adapter has rows.
		waitFor(() -> labels(lv).length() > 0);
		assertEquals("Smoke Alarms and Accessories;Fire Barriers;", labels(lv));
		assertEquals("Fire Barriers", ((TextView) lv.getChildAt(1)).getText().toString()); // the row's word on its art

		// Row 0 is a branch, so no activity starts: the same ListView now shows its children, and
		// back brings the parent rows back.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("Accessories;", labels(lv));
		back(categories);
		assertEquals("Smoke Alarms and Accessories;Fire Barriers;", labels(lv));

		// Row 1 is a leaf and starts ProductActivity. Its hint reads as shown of total, here 3 of
		// 3.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		ProductActivity list = next(categories, ProductActivity.class);
		waitFor(() -> list.findViewById(R.id.hintTv) != null && text(list, R.id.hintTv).equals("3 of 3"));
		assertEquals("Fire Barriers", text(list, R.id.titleTv));

		// The product screen was built on its own, so these key events go to the category screen,
		// which is already at its top level.
		back(categories);
		back(categories);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to quit?", shadowOf(quit).getMessage());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(categories::isFinishing);
	}

	@Test
	public void failedLoadOffersRetry() throws Exception {
		// Stopping the server first makes the very first load fail.
		server.stop();
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Error", shadowOf(error).getTitle());
		// The server is restarted before the retry so the retry can reach it. startServer replaces
		// the field, so @After stops this new instance.
		startServer();
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView lv = (ListView) categories.findViewById(R.id.CategoryList);
		waitFor(() -> labels(lv).length() > 0);
		assertEquals("Smoke Alarms and Accessories;Fire Barriers;", labels(lv));
	}
}
