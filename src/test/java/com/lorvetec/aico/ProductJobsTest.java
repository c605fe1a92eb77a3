/*
 * Exercises the product screens against the catalogue server, whose logged request paths the
 * asserts check. It opens a group from home, then tests the list with its thumbnails and load-more
 * footer, and the product detail with its dialogs, datasheet download and e-mail enquiry. It also
 * tests the network error paths, including answers planted in the app's HTTP cache and a load
 * cancelled by pausing. openGroup, row and openDetail are shared with the facets and item-list
 * tests.
 */
package com.lorvetec.aico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The product jobs against the catalogue stand-in: list, more results, detail, datasheet, e-mail, load errors. */
public class ProductJobsTest extends CatalogTest {

	/**
	 * Taps the group button on home by its text and waits for the first product rows.
	 */
	static ProductActivity openGroup(String button) {
		AicoActivity home = home();
		tap(home, button);
		ProductActivity list = next(home, ProductActivity.class);
		waitFor(() -> ((ListView) list.findViewById(R.id.productList)).getChildCount() > 0);
		return list;
	}

	/**
	 * Turns an adapter position into a child index by subtracting the first visible position, so
	 * it still works after scrolling, as long as the row is laid out.
	 */
	static String row(ListView lv, int position, int id) {
		return ((TextView) lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	/**
	 * Uses position as the child index, so it works only for rows visible without scrolling. It
	 * waits for the detail title, which the detail load fills in.
	 */
	static ProductDetailActivity openDetail(ProductActivity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.productList);
		lv.performItemClick(lv.getChildAt(position), position, position);
		ProductDetailActivity detail = next(list, ProductDetailActivity.class);
		waitFor(() -> text(detail, R.id.detialTitleTv).length() > 0);
		return detail;
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fireBarriersListShowsProductsThumbnailsAndNoImage() {
		ProductActivity list = openGroup("Fire Barriers");
		ListView lv = (ListView) list.findViewById(R.id.productList);
		assertEquals("Fire Barriers", text(list, R.id.titleTv));
		assertEquals("3 of 3", text(list, R.id.hintTv));
		assertEquals("FB60 Fire Barrier", row(lv, 0, R.id.titlePList));
		assertEquals("Intumescent barrier rated for 60 minutes", row(lv, 0, R.id.infoPList));
		assertEquals("FB120 Fire Barrier", row(lv, 2, R.id.titlePList));
		// A product without a picture shows no_img at once. One with a picture gets a
		// TransitionDrawable once its thumbnail arrives.
		assertEquals(R.drawable.no_img, shadowOf(((ImageView) lv.getChildAt(2).findViewById(R.id.imgPList)).getDrawable()).getCreatedFromResId());
		waitFor(() -> ((ImageView) lv.getChildAt(0).findViewById(R.id.imgPList)).getDrawable() instanceof TransitionDrawable);
		assertTrue(server.requests().contains("/f/vendor/p.200/barrier.png"));
		assertEquals(View.GONE, lv.getChildAt(3).getVisibility()); // all shown: no footer
	}

	@Test
	public void smokeAlarmsListLoadsMoreResultsUntilAllAreShown() {
		ProductActivity list = openGroup("Smoke Alarms and Accessories");
		ListView lv = (ListView) list.findViewById(R.id.productList);
		assertEquals("Smoke Alarms and Accessories", text(list, R.id.titleTv));
		// Results come in pages of 20, so the first page shows 20 of 25.
		assertEquals("20 of 25", text(list, R.id.hintTv));
		assertEquals("Ei146 Optical Smoke Alarm", row(lv, 0, R.id.titlePList));
		assertEquals(21, lv.getCount()); // 20 products and the footer

		// Scrolls until the footer is a laid-out child before its button is clicked.
		lv.setSelection(20);
		waitFor(() -> lv.getLastVisiblePosition() == 20);
		View footer = lv.getChildAt(20 - lv.getFirstVisiblePosition());
		footer.findViewById(R.id.footerBtn).performClick();
		waitFor(() -> text(list, R.id.hintTv).equals("25 of 25"));
		// 26 rows are the 25 products plus the footer, which is now hidden.
		assertEquals(26, lv.getCount());
		assertEquals(View.GONE, footer.getVisibility());
		// The second page is requested with offset 20 and the same limit.
		assertTrue(server.requests().contains("/facet/browse?include_in_reply=products&facetId=Category"
				+ "&valueId=aicoproducts_SmokeAlarmsandAccessories&limit=20&offset=20"));
		lv.setSelection(24);
		waitFor(() -> lv.getLastVisiblePosition() >= 24);
		assertEquals("Ei450 Alarm Controller", row(lv, 24, R.id.titlePList));
	}

	@Test
	public void detailShowsProductAndItsDialogs() {
		ProductActivity list = openGroup("Smoke Alarms and Accessories");
		ProductDetailActivity detail = openDetail(list, 0);
		assertEquals("Ei146 Optical Smoke Alarm", text(detail, R.id.titleTv));
		assertEquals("Ei146 Optical Smoke Alarm", text(detail, R.id.detialTitleTv));
		assertEquals("Optical smoke alarm with a 9V battery", text(detail, R.id.descriptionTV));
		ListView attributes = (ListView) detail.findViewById(R.id.attributeList);
		// There are four attribute rows: row 2 opens a dialog with its name and text, and row 3 is
		// the datasheet.
		assertEquals(4, attributes.getCount());
		waitFor(() -> server.requests().contains("/f/vendor/p.200/optical.png"));

		detail.findViewById(R.id.descriptionTV).performClick();
		assertEquals("Optical smoke alarm with a 9V battery", shadowOf(latestDialog()).getMessage());
		assertEquals("Full Description", shadowOf(latestDialog()).getTitle());

		attributes.performItemClick(attributes.getChildAt(2), 2, 2);
		assertEquals("Installation", shadowOf(latestDialog()).getTitle());
		assertEquals("Fits to a ceiling at least 300 mm from any wall or light fitting", shadowOf(latestDialog()).getMessage());

		// Tapping the picture shows a dialog and fetches the full-size image, whose path differs
		// from the thumbnail's.
		detail.findViewById(R.id.productImage).performClick();
		assertTrue(latestDialog().isShowing());
		waitFor(() -> server.requests().contains("/f/vendor/p/optical.png"));

		detail.onBackPressed();
		next(detail, ProductActivity.class);
	}

	@Test
	public void datasheetIsDownloadedAndHandedToAPdfViewer() throws Exception {
		// The test creates the app's external cache directory before the download.
		new File("/sdcard/Android/data/com.lorvetec.androidapp.aico/cache/").mkdirs();
		ProductDetailActivity detail = openDetail(openGroup("Smoke Alarms and Accessories"), 0);
		ListView attributes = (ListView) detail.findViewById(R.id.attributeList);
		attributes.performItemClick(attributes.getChildAt(3), 3, 3);
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(server.requests().contains("/f/vendor/ei146.pdf"));
		// The file handed to the viewer must start with the PDF header bytes.
		assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())).startsWith("%PDF"));
	}

	@Test
	public void emailEnquirySendsEveryField() {
		ProductDetailActivity detail = openDetail(openGroup("Smoke Alarms and Accessories"), 0);
		detail.findViewById(R.id.emailBtn).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("enquiries@vendor.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Request for Quotation", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body has one line for the name, one per attribute, and one for the datasheet's full
		// URL.
		assertEquals("Name: Ei146 Optical Smoke Alarm\nPower Source: Battery\nSensor: Optical\n"
				+ "Installation: Fits to a ceiling at least 300 mm from any wall or light fitting\n"
				+ "Datasheet: http://api.catalog.example/f/vendor/ei146.pdf\n", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void failedLoadsShowTheNetworkErrorDialog() throws Exception {
		// With the server down the first list load fails. After the restart, the positive button
		// retries it.
		server.stop();
		AicoActivity home = home();
		tap(home, "Smoke Alarms and Accessories");
		ProductActivity list = next(home, ProductActivity.class);
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		AlertDialog error = latestDialog();
		assertEquals("Network Error", shadowOf(error).getTitle());
		startServer();
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView lv = (ListView) list.findViewById(R.id.productList);
		waitFor(() -> lv.getChildCount() > 0);
		assertEquals("20 of 25", text(list, R.id.hintTv));

		server.setMaintenance(true); // answers that aren't JSON
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ProductDetailActivity detail = next(list, ProductDetailActivity.class);
		// Waits for a dialog other than the first error. Its negative button finishes the detail
		// screen.
		waitFor(() -> latestDialog() != error && latestDialog().isShowing());
		assertEquals("Network Error", shadowOf(latestDialog()).getTitle());
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(detail::isFinishing);
	}

	/** Opens Fire Barriers with the list answer given in the cache, as one still fresh from the catalogue. */
	static ProductActivity openCachedList(String json) {
		AicoActivity home = home();
		tap(home, "Fire Barriers");
		Cache cache = (Cache) home.getApplication();
		// Stores the answer with an entity tag under the exact products URI the list will request,
		// before ProductActivity exists, so its first load reads it from the cache.
		cache.getHttpClient().getManager().set(cache.mQuery.getProductsUri(), "\"e\"", new ByteArrayInputStream(json.getBytes()));
		return next(home, ProductActivity.class);
	}

	@Test
	public void answerWithoutResultsShowsTheNetworkErrorDialog() {
		// A result count of 0 with no results is handled as a failed load.
		openCachedList("{\"nresults\":0}");
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		assertEquals("Network Error", shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void productNoLongerInTheCatalogueShowsTheNetworkErrorDialog() {
		// The server cannot answer the detail request for this product id, so the detail screen
		// shows the error.
		ProductActivity list = openCachedList("{\"nresults\":1,\"results\":[{\"id\":\"fb30\",\"product_name\":\"FB30 Fire Barrier\"}]}");
		ListView lv = (ListView) list.findViewById(R.id.productList);
		waitFor(() -> lv.getChildCount() > 0);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		next(list, ProductDetailActivity.class);
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		assertEquals("Network Error", shadowOf(latestDialog()).getTitle());
		assertTrue(server.requests().contains("/resources/fb30"));
	}

	@Test
	public void loadCancelledByPauseStartsAgainOnResume() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTasks are queued here instead of run, so the test decides when each one runs
		// relative to pause and resume.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		AicoActivity home = home();
		tap(home, "Fire Barriers");
		ActivityController<ProductActivity> list = Robolectric.buildActivity(ProductActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		list.pause();
		// Runs the load queued by setup after the pause. Resume must queue one new load, and that
		// load is the one that fills the list.
		loads.remove(0).run();
		list.resume();
		assertEquals(1, loads.size());
		loads.remove(0).run();
		waitFor(() -> list.get().findViewById(R.id.hintTv) != null && text(list.get(), R.id.hintTv).equals("3 of 3"));
	}
}
