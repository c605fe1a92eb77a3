/*
 * Checks DBMgt on the application's database: a list named "Selected Items" exists from the start,
 * and lists are added through the generic insert on table "list". Items belong to one list by
 * name, a quantity is changed by row id, and deleting a list also removes its items, which is
 * counted directly in the items table of "aico.db". Deleting the last item of the default list
 * leaves the list itself in place.
 */
package com.lorvetec.aico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The item-list database rules the favourites jobs rest on, through DBMgt and the schema in DBOpenHelper. */
@RunWith(RobolectricTestRunner.class)
public class DBMgtTest {

	/**
	 * Builds an item's values with only name and quantity. The quantity is put as an int, while
	 * updateQuantity takes a String and the read-back compares a String.
	 */
	static ContentValues item(String name, int quantity) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("quantity", quantity);
		return cv;
	}

	@Test
	public void listsAndItemsRules() {
		DBMgt db = new DBMgt(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("Selected Items"), db.getItemsList());
		ContentValues list = new ContentValues();
		list.put("label", "Bob's Loft");
		db.insert("list", list);
		assertTrue(db.isExistsList("Bob's Loft"));

		// Both list and item names contain apostrophes, which must survive insertion and every
		// lookup by name.
		db.insertNewItemsinList(item("Ei146 'Optical' Alarm", 2), "Bob's Loft");
		db.insertNewItemsinList(item("Ei160 Heat Alarm", 1), "Selected Items");
		assertTrue(db.isItemInList("Ei146 'Optical' Alarm", "Bob's Loft"));
		assertFalse(db.isItemInList("Ei146 'Optical' Alarm", "Selected Items"));

		// The id is read back as an Integer and the quantity as a String, hence the cast here and
		// the string "7" below.
		int id = (Integer) db.getItemsDetailList("Bob's Loft").get(0).get("id");
		db.updateQuantity(id, "7");
		assertEquals("7", db.getItemsDetailList("Bob's Loft").get(0).get("quantity"));

		db.deleteList("Bob's Loft"); // the triggers take its items with it
		assertFalse(db.isExistsList("Bob's Loft"));
		assertFalse(db.isItemInList("Ei146 'Optical' Alarm", "Bob's Loft"));
		assertEquals(1, db.getItemsDetailList("Selected Items").size());
		// The count comes straight from the SQLite file, not through DBMgt, so it covers the items
		// table itself. Of the two items, only the one in the default list is left.
		assertEquals(1, DatabaseUtils.longForQuery(RuntimeEnvironment.getApplication()
				.openOrCreateDatabase("aico.db", Context.MODE_PRIVATE, null), "select count(*) from items", null));

		// The default list stays even after its last item is deleted.
		db.deleteItem((Integer) db.getItemsDetailList("Selected Items").get(0).get("id"));
		assertEquals(0, db.getItemsDetailList("Selected Items").size());
		assertEquals(Arrays.asList("Selected Items"), db.getItemsList());
	}
}
