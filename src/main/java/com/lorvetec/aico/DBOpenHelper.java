/*
 * Stores lists of items in an SQLite file: a list table, an items table with an optional picture
 * blob, and a relation table linking the two, plus a joined view and triggers that keep links and
 * items consistent. The constructor opens the file, creates any missing schema and closes it
 * again. Callers must therefore call open before any query or update and close afterwards. The
 * query and update methods all share the single connection held in db.
 */
package com.lorvetec.aico;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * This is the file that open uses and deleteDB removes. The name passed to the superclass is
	 * separate, and the superclass callbacks below do nothing, so the schema comes only from
	 * initial.
	 */
	private static final String DATABASE_NAME = "aico.db";

	/**
	 * Null until open runs. After close the closed handle stays here, so call open again before
	 * further use.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Runs open, initial and close in that order, so the schema exists on return but no connection
	 * stays open.
	 */
	public DBOpenHelper(Context context) {
		super(context, "AICO_DB", null, 1);
		/** sqlite db open */
		this.open(context);

		/** initial database */
		this.initial();

		/** sqlite db close */
		this.close();
	}

	/** execute sql string */
	public void delete(String sql) {
		// Runs the statement text exactly as given and returns no result.
		db.execSQL(sql);
	}

	/**
	 * Deletes one item or one list along with its links; any other table name does nothing. For
	 * "list", each linked item is deleted before the relation rows, because the items are found
	 * through relation while it still holds them.
	 */
	public void delete(String tablename, int id) {
		if (tablename.equals("items")) {
			String del = "delete from items where itemId=" + id + ";";
			db.execSQL(del);
			del = "delete from relation where itemId=" + id + ";";
			db.execSQL(del);
		} else if (tablename.equals("list")) {
			Cursor cur = db.query("relation", new String[] { "itemId" },
					"listId=" + id, null, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				do {
					String del = "delete from items where itemId="
							+ cur.getString(0);
					db.execSQL(del);
				} while (cur.moveToNext());
			}
			if (cur != null)
				cur.close();
			// The triggers made in initial also remove relation rows, and for lists any unlinked
			// items, when rows are deleted from items or list.
			String del = "delete from relation where listId=" + id + ";";
			db.execSQL(del);
			del = "delete from list where listId=" + id + ";";
			db.execSQL(del);
		}

	}

	/** execute insert operation */
	public long insert(String table, ContentValues cv) {
		// Returns the new row id, or -1 when SQLite reports that the insert failed.
		return db.insert(table, null, cv);
	}

	/** execute update */
	public void executeSQL(String sql) {
		db.execSQL(sql);
	}

	/** check whether data is existed in db */
	public boolean isExist(String sql, String[] selectionArgs) {
		// True when the query yields at least one row; the cursor is closed on both paths.
		Cursor cur = db.rawQuery(sql, selectionArgs);
		if (cur.getCount() == 0) {
			cur.close();
			return false;
		}
		cur.close();
		return true;
	}

	/** return data id or 0 */
	public int getId(String sql, String[] selectionArgs) {
		// Reads column 0 of the first row. With no rows the result stays 0, so that case looks the
		// same as a stored id of 0.
		int id = 0;
		Cursor cur = db.rawQuery(sql, selectionArgs);
		if (cur != null && cur.moveToFirst()) {
			id = cur.getInt(0);
		}
		if (cur != null)
			cur.close();
		return id;

	}

	public List<Map<String, Object>> getItemsDetailList(String label) {

		List<Map<String, Object>> tmp = new ArrayList<Map<String, Object>>();
		// Joins items to the list named by label through relation, with the label bound as a
		// parameter. NULL text columns become empty strings, pic becomes a decoded Bitmap or null,
		// and id is only put when present.
		String sql = "select items.itemId,name,brand,quantity,description,pic,picurl from items,list,relation "
				+ "where items.itemId=relation.itemId "
				+ "and relation.listId=list.listId and list.label=?;";
		Log.i("getItemsDetailList.sql=", sql);
		Cursor cur = db.rawQuery(sql, new String[] { label });
		if (cur != null && cur.moveToFirst()) {
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				if (!cur.isNull(0))
					map.put("id", cur.getInt(0));
				if (!cur.isNull(1))
					map.put("name", cur.getString(1));
				else
					map.put("name", "");
				if (!cur.isNull(2))
					map.put("brand", cur.getString(2));
				else
					map.put("brand", "");
				if (!cur.isNull(3))
					map.put("quantity", cur.getString(3));
				else
					map.put("quantity", "");
				if (!cur.isNull(4))
					map.put("description", cur.getString(4));
				else
					map.put("description", "");
				if (cur.isNull(5))
					map.put("pic", null);
				else {
					byte[] in;
					in = cur.getBlob(5);
					Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0,
							in.length);
					map.put("pic", bmpout);
				}
				if (!cur.isNull(6))
					map.put("picurl", cur.getString(6));
				else
					map.put("picurl", "");
				tmp.add(map);
			} while (cur.moveToNext());
		}
		if (cur != null)
			cur.close();
		return tmp;
	}

	/** query and add query result to list */
	public List<String> getQuery(String sql, String[] selectionArgs) {
		List<String> tmp = new ArrayList<String>();
		// Collects column 0 of each row as text. With no rows this returns null rather than an
		// empty list, so callers must check for null.
		Cursor cur = db.rawQuery(sql, selectionArgs);
		if (cur != null && cur.moveToFirst()) {
			do {
				tmp.add(cur.getString(0));
			} while (cur.moveToNext());
		} else {
			tmp = null;
		}
		if (cur != null)
			cur.close();
		return tmp;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Each statement uses if not exists, so running this again leaves the existing tables, view
	 * and triggers untouched.
	 */
	public void initial() {
		String listTable = "create table if not exists list("
				+ "listId Integer primary key,label varchar);";
		String itemTable = "create table if not exists items(itemId Integer primary key,"
				+ "name varchar,brand varchar,"
				+ "quantity int,description varchar,"
				+ "pic blob,picurl varchar" + " );";
		String relationTable = "create table if not exists relation(id Integer primary key,listId integer,itemId integer);";
		String itemsView = "CREATE VIEW if not exists items_view as "
				+ "select list.label,name,brand,quantity,description,pic from items,list,relation where items.itemId = relation.itemId and relation.listId=list.listId;";
		db.execSQL(listTable);
		db.execSQL(itemTable);
		db.execSQL(relationTable);
		db.execSQL(itemsView);
		Cursor listCursor = db.query("list", null, null, null, null, null,
				null);
		// Seeds one default list only when the list table is empty, so items have a list to join
		// from the first run.
		if (listCursor.getCount() == 0)
			db.execSQL("insert into list values(null,'Selected Items');");
		listCursor.close();

		// Before a list row is deleted, its links are removed, then every item no longer linked to
		// any list.
		String listtrigger = "create trigger if not exists list_del_trg "
				+ "before delete on list for each row begin "
				+ "delete from relation where listId = old.listId;"
				+ "delete from items where itemId not in (select itemId from relation);"
				+ "end;";
		db.execSQL(listtrigger);

		String itemstrigger = "CREATE TRIGGER if not exists items_del_trg "
				+ "before delete on items for each row begin  delete from relation where itemId = old.itemId;  end;";
		db.execSQL(itemstrigger);

		// Inserting into items_view adds the item and links it to the list named by new.label; a
		// label not found in list inserts nothing. The link takes max(itemId), normally the item
		// just inserted with a null key. Example: with items up to 6, inserting label 'Selected
		// Items' adds item 7 and a relation row pairing that list's id with 7.
		String itemsViewTrigger = "CREATE TRIGGER if not exists  itemsViewTrigger "
				+ "instead of insert on items_view for each row when new.label in (select label from list) "
				+ "begin insert into items values(null,new.name,new.brand,new.quantity,new.description,new.pic,null);"
				+ "insert into relation (listId,itemId) select listId,max(items.itemId) from list,items where label =new.label;end;";

		db.execSQL(itemsViewTrigger);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open(Context context) {
		// Opens or creates aico.db in app-private storage and replaces any previous handle in db.
		db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,
				null);
	}

	/** delete db */
	public void deleteDB(Context context) {
		// Removes the file by name; a connection still held in db is not closed here.
		context.deleteDatabase(DATABASE_NAME);
	}

	/** close db */
	@Override
	public void close() {
		// Closes only an open connection, so a second close call does nothing.
		if (db.isOpen()) {
			db.close();
		}
	}

}
