/*
 * Covers item lists against the catalogue server. A product is added from its detail screen
 * through AddItemActivity, and that screen's checks before adding are tested. The lists screen is
 * tested for opening, creating and deleting lists, and a list's detail for quantity updates, item
 * deletion and the quotation mail. Tests either reach the data through the screens or seed rows
 * with DBMgt the way AddItemActivity stores them, then read results back through DBMgt. The dialog
 * helpers always act on the most recent AlertDialog, so each must run right after the action that
 * opens it.
 */
package com.lorvetec.aico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Item lists ("favourites"): add a product to a list, the lists screen, a list's detail. */
public class ItemListJobsTest extends CatalogTest {

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogTitle() {
		return shadowOf(dialog()).getTitle().toString();
	}

	/**
	 * After the click, the main looper is drained so that any work the click posts to the main
	 * thread runs before the next check.
	 */
	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types a name into the new-list dialog that the forward button opens, and presses Done. */
	static void newList(Activity a, String name) {
		// The forward button opens the same new-list dialog on AddItemActivity and
		// ItemListActivity. The dialog's custom view is the name field.
		a.findViewById(R.id.forwardBtn).performClick();
		assertEquals("New Item List", dialogTitle());
		((EditText) shadowOf(dialog()).getView()).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	static AddItemActivity openAddItem() {
		// Takes the first product of the Smoke Alarms group, then waits until the add screen has
		// loaded its rows of item lists.
		ProductDetailActivity detail = ProductJobsTest.openDetail(ProductJobsTest.openGroup("Smoke Alarms and Accessories"), 0);
		detail.findViewById(R.id.favouriteBtn).performClick();
		AddItemActivity add = next(detail, AddItemActivity.class);
		waitFor(() -> ((ListView) add.findViewById(R.id.additemList)).getChildCount() > 0);
		return add;
	}

	/** Chooses a list's row in AddItemActivity and types the quantity into it. */
	static void choose(AddItemActivity add, int position, String quantity) {
		// Each row is a RelativeLayout whose third child, index 2, is the quantity field. The
		// field stays hidden until the row is chosen, which is what the wait checks.
		ListView lv = (ListView) add.findViewById(R.id.additemList);
		lv.performItemClick(lv.getChildAt(position), position, position);
		waitFor(() -> ((RelativeLayout) lv.getChildAt(position)).getChildAt(2).getVisibility() == View.VISIBLE);
		((EditText) ((RelativeLayout) lv.getChildAt(position)).getChildAt(2)).setText(quantity);
	}

	@Test
	public void addAProductToAList() {
		AddItemActivity add = openAddItem();
		assertEquals("Add Item", text(add, R.id.titleTv));
		assertEquals("Selected Items", text(add, R.id.additemTv));
		// Row 0 is the default list, "Selected Items".
		choose(add, 0, "3");
		add.findViewById(R.id.addBtn).performClick();
		assertEquals("The item was added to the list", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// Adding fetches the product's picture from the server so the row can hold its bytes, and
		// picurl keeps its path.
		assertTrue(server.requests().contains("/f/vendor/p.200/optical.png"));

		List<Map<String, Object>> items = new DBMgt(add).getItemsDetailList("Selected Items");
		assertEquals(1, items.size());
		Map<String, Object> item = items.get(0);
		assertEquals("Ei146 Optical Smoke Alarm", item.get("name"));
		assertEquals("3", item.get("quantity"));
		assertEquals("Optical smoke alarm with a 9V battery", item.get("description"));
		assertEquals("/f/vendor/p.200/optical.png", item.get("picurl"));
		assertNotNull(item.get("pic"));

		// Adding the same product to the same list again brings up "Product Exists". Its positive
		// button still adds, which leaves two rows.
		AddItemActivity again = openAddItem();
		choose(again, 0, "2");
		again.findViewById(R.id.addBtn).performClick();
		assertEquals("Product Exists", dialogTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
		assertEquals(2, new DBMgt(again).getItemsDetailList("Selected Items").size());
	}

	@Test
	public void addChecksShowTheirDialogs() {
		AddItemActivity add = openAddItem();
		// Pressing Add with no row chosen comes first. The second press has a row chosen but an
		// empty quantity.
		add.findViewById(R.id.addBtn).performClick();
		assertEquals("No List Chosen", dialogTitle());
		choose(add, 0, "");
		add.findViewById(R.id.addBtn).performClick();
		assertEquals("Incorrect Quantity", dialogTitle());

		// A new name is refused when it is empty or matches an existing list, including the
		// default one. An accepted name adds a row at the end.
		newList(add, "");
		assertEquals("Please provide a name", dialogTitle());
		newList(add, "Selected Items");
		assertEquals("Name already exists", dialogTitle());
		newList(add, "Kitchen");
		ListView lv = (ListView) add.findViewById(R.id.additemList);
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("Kitchen", ((TextView) lv.getChildAt(1).findViewById(R.id.additemTv)).getText().toString());
	}

	/** Puts an item into a list as AddItemActivity does, with a picture or without. */
	static void seed(String list, String name, String quantity, boolean picture) {
		// Matches the row shape of AddItemActivity: quantity is an Integer, and picurl is always a
		// path, with "null" as the file name when there is no picture. pic holds PNG bytes of a 4
		// by 4 bitmap only when picture is true.
		Cache c = (Cache) RuntimeEnvironment.getApplication();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("quantity", Integer.valueOf(quantity));
		cv.put("description", name + " description");
		cv.put("picurl", "/f/vendor/p.200/" + (picture ? "optical.png" : "null"));
		if (picture) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
			cv.put("pic", os.toByteArray());
		}
		new DBMgt(c).insertNewItemsinList(cv, list);
	}

	static ItemListActivity openLists() {
		// The lists screen opens from the home menu. It always shows at least the default list, so
		// the wait ends once rows appear.
		AicoActivity home = home();
		shadowOf(home).clickMenuItem(R.id.menuFavourites);
		ItemListActivity lists = next(home, ItemListActivity.class);
		waitFor(() -> ((ListView) lists.findViewById(R.id.itemList)).getChildCount() > 0);
		return lists;
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void itemListsOpenCreateAndDelete() {
		ContentValues kitchen = new ContentValues();
		kitchen.put("label", "Kitchen");
		// The list is created before the screen opens, so the screen loads with two lists and
		// Kitchen second.
		new DBMgt(RuntimeEnvironment.getApplication()).insert("list", kitchen);
		seed("Kitchen", "Ei160 Heat Alarm", "2", true);
		ItemListActivity lists = openLists();
		ListView lv = (ListView) lists.findViewById(R.id.itemList);
		assertEquals("Item Lists", text(lists, R.id.titleTv));
		assertEquals(2, lv.getChildCount());
		assertEquals("Kitchen", ((TextView) lv.getChildAt(1).findViewById(R.id.titleList7)).getText().toString());

		// Opening a list records its label in Cache, and that record is what the assert checks.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		next(lists, ItemDetailActivity.class);
		assertEquals("Kitchen", ((Cache) RuntimeEnvironment.getApplication()).getItemLabel());

		newList(lists, "");
		assertEquals("Please provide a name", dialogTitle());
		newList(lists, "Kitchen");
		assertEquals("Name already exists", dialogTitle());
		newList(lists, "Loft");
		waitFor(() -> lv.getChildCount() == 3);

		// A long click puts the screen in delete mode, where the row images change from the arrow
		// to the minus drawable.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		waitFor(() -> shadowOf(((ImageView) lv.getChildAt(1).findViewById(R.id.imgList7)).getDrawable()).getCreatedFromResId() == R.drawable.minus_selection);
		back(lists); // leaves delete mode
		waitFor(() -> shadowOf(((ImageView) lv.getChildAt(1).findViewById(R.id.imgList7)).getDrawable()).getCreatedFromResId() == R.drawable.arrow_icon_selection);
		assertEquals(null, shadowOf(lists).getNextStartedActivity());
		// performClick returns false when the view has no click listener, so outside delete mode
		// the image has none.
		assertFalse(lv.getChildAt(1).findViewById(R.id.imgList7).performClick()); // the arrow deletes nothing

		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		// In delete mode the image gets a listener, and clicking it asks for confirmation.
		waitFor(() -> lv.getChildAt(1).findViewById(R.id.imgList7).hasOnClickListeners());
		lv.getChildAt(1).findViewById(R.id.imgList7).performClick();
		assertEquals("Delete Item List", dialogTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> lv.getChildCount() == 2);
		DBMgt db = new DBMgt(lists);
		assertEquals(java.util.Arrays.asList("Selected Items", "Loft"), db.getItemsList());
		// Deleting a list also removes its items, leaving the other two lists in order.
		assertEquals(0, db.getItemsDetailList("Kitchen").size());

		back(lists); // then goes home
		next(lists, AicoActivity.class);
	}

	@Test
	public void listDetailUpdatesDeletesAndMails() {
		// The first item is seeded with a picture and the second without, which gives a bitmap and
		// the no_img placeholder below.
		seed("Selected Items", "Ei146 Optical Smoke Alarm", "3", true);
		seed("Selected Items", "FB120 Fire Barrier", "1", false);
		ItemListActivity lists = openLists();
		ListView lv = (ListView) lists.findViewById(R.id.itemList);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ItemDetailActivity detail = next(lists, ItemDetailActivity.class);
		ListView items = (ListView) detail.findViewById(R.id.itemdetailList);
		waitFor(() -> items.getChildCount() == 2);
		assertEquals("Selected Items", text(detail, R.id.titleTv));
		View first = items.getChildAt(0);
		assertEquals("Ei146 Optical Smoke Alarm", ((TextView) first.findViewById(R.id.productnameTv)).getText().toString());
		assertEquals("Quantity: 3", ((TextView) first.findViewById(R.id.quantityTv)).getText().toString());
		assertEquals("Description:\nEi146 Optical Smoke Alarm description", ((TextView) first.findViewById(R.id.descTv)).getText().toString());
		assertTrue(((ImageView) first.findViewById(R.id.productPicIV)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertEquals(R.drawable.no_img, shadowOf(((ImageView) items.getChildAt(1).findViewById(R.id.productPicIV)).getDrawable()).getCreatedFromResId());

		// Tapping an item row opens the quantity dialog, whose custom view is an EditText.
		items.performItemClick(first, 0, 0);
		assertEquals("Update Quantity", dialogTitle());
		((EditText) shadowOf(dialog()).getView()).setText("5");
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ((TextView) items.getChildAt(0).findViewById(R.id.quantityTv)).getText().toString().equals("Quantity: 5"));

		// The delete icon is on the second row, the item without a picture.
		items.getChildAt(1).findViewById(R.id.deleteIv).performClick();
		assertEquals("Delete Item", dialogTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> items.getChildCount() == 1);

		detail.findViewById(R.id.mailItemBtn).performClick();
		assertEquals(null, shadowOf(detail).peekNextStartedActivity()); // the pictures are fetched off the main thread
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("enquiries@supplier.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Request for Quotation", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned body = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
		// The U+FFFC character marks where the picture's ImageSpan sits in the body.
		assertEquals("Name:Ei146 Optical Smoke Alarm\n\uFFFCQuantity:5\nDescription:Ei146 Optical Smoke Alarm description\n"
				+ "----------------------\n", body.toString());
		assertEquals(1, body.getSpans(0, body.length(), ImageSpan.class).length); // the picture, from the stand-in
		assertTrue(server.requests().contains("/f/vendor/p.200/optical.png"));

		// Back on the detail screen starts the lists screen, and so does tapping the "Item Lists"
		// text.
		back(detail);
		next(detail, ItemListActivity.class);
		tap(detail, "Item Lists");
		next(detail, ItemListActivity.class);
	}
}
