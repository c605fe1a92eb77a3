/*
 * Drives refining a product list by facets. The refine button of ProductActivity starts
 * FacetsActivity, whose list shows the facets to select and then the filters already applied.
 * Choosing a value in a facet's dialog updates the count of matching items, and tapping an applied
 * filter removes it. Apply starts a filtered ProductActivity, whose Reset drops the filters.
 * Further tests check that Back discards the choices made on the facets screen, and that a
 * non-JSON answer shows the Unavailable dialog. The last test drives Cache's facet list and the
 * query URIs directly, with no screen.
 */
package com.lorvetec.aico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Refine a product list by facets (FacetsActivity), with Reset, against the catalogue stand-in. */
public class FacetsJobTest extends CatalogTest {

	/**
	 * Checks that the refine button starts FacetsActivity, then waits for rows in its filter list,
	 * since the facets load off the main thread.
	 */
	static FacetsActivity refine(ProductActivity list) {
		list.findViewById(R.id.refineBtn).performClick();
		FacetsActivity facets = next(list, FacetsActivity.class);
		waitFor(() -> ((ListView) facets.findViewById(R.id.filterList)).getChildCount() > 0);
		return facets;
	}

	/** The texts of a view and those inside it. */
	static String texts(View v) {
		// A TextView ends the descent, so its own children, if any, are never read.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		// Children are read depth-first. A view that is neither a TextView nor a ViewGroup gives
		// "". A space goes between two non-empty parts only, so a row with "Power Source" and
		// "Mains" gives "Power Source Mains".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && t.length() > 0 ? " " : "").append(t);
		}
		return sb.toString();
	}

	/**
	 * Gives one line per laid-out child row, each ending in a newline, so headers and facet rows
	 * come out as separate lines.
	 */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			sb.append(texts(lv.getChildAt(i))).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Uses position as child index, list position and id alike. This holds only while the list is
	 * not scrolled.
	 */
	static void tapRow(ListView lv, int position) {
		lv.performItemClick(lv.getChildAt(position), position, position);
	}

	/** Chooses a facet's value in its dialog and waits for the counts of the narrower set. */
	static void choose(FacetsActivity facets, int facetRow, int value, String hint) {
		ListView lv = (ListView) facets.findViewById(R.id.filterList);
		// Any row passed here must be the Power Source facet, with its two values and counts, or
		// the asserts fail.
		tapRow(lv, facetRow);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Power Source", shadowOf(dialog).getTitle());
		assertEquals("Battery (11)", shadowOf(dialog).getItems()[0]);
		assertEquals("Mains (14)", shadowOf(dialog).getItems()[1]);
		// The value index is 0 for Battery and 1 for Mains. The positive button then applies the
		// choice on this screen.
		shadowOf(dialog).clickOnItem(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(facets, R.id.hintTvRefine).equals(hint));
	}

	@Test
	public void chooseApplyAndReset() {
		// openGroup taps the group on the home screen and waits for the product list.
		ProductActivity list = ProductJobsTest.openGroup("Smoke Alarms and Accessories");
		FacetsActivity facets = refine(list);
		ListView lv = (ListView) facets.findViewById(R.id.filterList);
		assertEquals("Refine", text(facets, R.id.titleTv));
		assertEquals("25 items matching", text(facets, R.id.hintTvRefine));
		// Row 0 is a header, rows 1 and 2 are the facets, row 3 is the applied header, and row 4
		// is the placeholder shown while nothing is applied.
		assertEquals("Select Filters:\nPower Source\nSensor\nApplied Filters:\nNo Values\n", rows(lv));

		// Row 1 with value 1 is Power Source Mains, which narrows 25 items to 14.
		choose(facets, 1, 1, "14 items matching");
		waitFor(() -> rows(lv).endsWith("Applied Filters:\nPower Source Mains\n"));
		// Row 4 now holds the chosen filter in place of the placeholder.
		tapRow(lv, 4); // the applied filter: removed
		waitFor(() -> text(facets, R.id.hintTvRefine).equals("25 items matching"));
		waitFor(() -> rows(lv).endsWith("No Values\n"));

		choose(facets, 1, 1, "14 items matching");
		// Apply starts a new ProductActivity instead of returning to the old one.
		facets.findViewById(R.id.applyBtn).performClick();
		ProductActivity filtered = next(facets, ProductActivity.class);
		waitFor(() -> text(filtered, R.id.hintTv).equals("14 of 14"));
		assertEquals("Product Search", text(filtered, R.id.titleTv));
		assertEquals("Ei100 Mains Optical Alarm", ProductJobsTest.row((ListView) filtered.findViewById(R.id.productList), 0, R.id.titlePList));
		// The server must have logged the browse request with the category pair first, then the
		// power pair, and a page size of 20.
		assertTrue(server.requests().contains("/facet/browse?include_in_reply=products&facetId=Category"
				+ "&valueId=aicoproducts_SmokeAlarmsandAccessories&facetId=aicoproducts_power&valueId=Mains&limit=20"));

		// Reset is visible only while filters are applied. Clicking it reloads the unfiltered
		// first page, 20 of 25, and hides the button.
		View reset = filtered.findViewById(R.id.resetBtn);
		assertEquals(View.VISIBLE, reset.getVisibility());
		reset.performClick();
		waitFor(() -> text(filtered, R.id.hintTv).equals("20 of 25"));
		assertEquals(View.GONE, reset.getVisibility());
	}

	@Test
	public void backDropsTheFiltersChosenThere() {
		ProductActivity list = ProductJobsTest.openGroup("Smoke Alarms and Accessories");
		FacetsActivity facets = refine(list);
		// Battery narrows the set to 11, and the test then leaves by back instead of Apply. The
		// facets screen itself starts ProductActivity, and the unfiltered count and the group
		// title show the choice was dropped.
		choose(facets, 1, 0, "11 items matching");
		facets.onBackPressed();
		ProductActivity back = next(facets, ProductActivity.class);
		waitFor(() -> text(back, R.id.hintTv).equals("20 of 25"));
		assertEquals("Smoke Alarms and Accessories", text(back, R.id.titleTv));
	}

	@Test
	public void facetsThatCantLoadShowTheUnavailableDialog() {
		ProductActivity list = ProductJobsTest.openGroup("Fire Barriers");
		// Set after the list has loaded, so only the facets request gets an answer that isn't
		// JSON.
		server.setMaintenance(true);
		list.findViewById(R.id.refineBtn).performClick();
		FacetsActivity facets = next(list, FacetsActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unavailable", shadowOf(dialog).getTitle());
		// The neutral button of the Unavailable dialog closes the facets screen.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(facets::isFinishing);
	}

	@Test
	public void facetListAndFilterStringRules() {
		// The Application is used as Cache with no screen open, and mQuery holds the category and
		// the filters.
		Cache c = (Cache) RuntimeEnvironment.getApplication();
		c.mQuery.setCategoryId("C");
		c.addFacetsNext(); // no filters yet: no marker either
		assertNull(c.getFacetsValue());
		HashMap<String, String> power = filter("Power Source", "aicoproducts_power", "Mains");
		HashMap<String, String> sensor = filter("Sensor", "aicoproducts_sensor", "Heat");
		// A value added before addFacetsNext counts as applied. The one added after it is still
		// pending.
		c.addFacetsValue(power);
		c.addFacetsNext(); // Apply
		c.addFacetsValue(sensor);
		assertEquals(Arrays.asList(power, sensor), c.getFacetsList());
		// The filters are built from the facet list, and the products URI appends them after the
		// category pair, in list order, with a page size of 20.
		c.mQuery.setFilters(c.getFacetsValue());
		assertEquals("http://api.catalog.example/facet/browse?include_in_reply=products&facetId=Category&valueId=C"
				+ "&facetId=aicoproducts_power&valueId=Mains&facetId=aicoproducts_sensor&valueId=Heat&limit=20", c.mQuery.getProductsUri());

		c.removeLastFacets(); // back: only what was chosen after the last Apply goes
		assertEquals(Arrays.asList(power), c.getFacetsList());
		// The facets URI asks for facets and products with a limit of 1, so it carries the counts
		// and not a page.
		assertEquals("http://api.catalog.example/facet/browse?include_in_reply=facets,products&facetId=Category&valueId=C"
				+ "&facetId=aicoproducts_power&valueId=Mains&limit=1", c.mQuery.getFacetsUri());
		assertTrue(!c.mQuery.isFiltersNull());

		c.cleanFacetsValue(); // Reset
		assertTrue(c.mQuery.isFiltersNull());
		assertEquals("http://api.catalog.example/facet/browse?include_in_reply=products&facetId=Category&valueId=C&limit=20",
				c.mQuery.getProductsUri());
	}

	/**
	 * valueLabel is set to the id, since only ids reach the URIs.
	 */
	static HashMap<String, String> filter(String name, String facetId, String valueId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("facetName", name);
		map.put("facetId", facetId);
		map.put("valueId", valueId);
		map.put("valueLabel", valueId);
		return map;
	}
}
