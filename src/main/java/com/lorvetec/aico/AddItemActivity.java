/*
 * Lets the user put the product held in the application-wide Cache into one of the saved lists, or
 * create a new list. refresh binds the header buttons and fills the ListView through
 * AddItemAdapter with list labels read from DBMgt. Tapping a row marks it checked in the adapter,
 * which then shows a quantity field for that row only. The add button reads the quantity and label
 * from the checked row's views and asks for confirmation if the product is already in that list.
 * insertData then writes the entry through DBMgt, sends an analytics event, and the screen closes.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.aico.model.Product;

import java.io.ByteArrayOutputStream;

public class AddItemActivity extends Activity implements View.OnClickListener {

	// Object references for UI elements on the Activity
	private ListView itemList;
	private ImageView newItemBtn;
	private Button addBtn;
	private TextView titleTv;
	private AddItemAdapter itemAdapter;
	private DBMgt dbMgt;
	private Cache c;
	private Context context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The application object is cast to Cache, so the app's Application class must be a Cache
		// or this throws ClassCastException.
		c = (Cache) this.getApplicationContext();
		setContentView(R.layout.additem);

		// DBMgt has to exist before refresh, because refresh reads the list labels from it.
		dbMgt = new DBMgt(this);

		refresh();
	}

	/**
	 * Finds the views again and builds a new adapter, whose constructor resets the checked
	 * position to -1, so any selection is lost on each call.
	 */
	public void refresh() {
		addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setBackgroundResource(R.drawable.add_selection);
		addBtn.setOnClickListener(this);
		addBtn.setVisibility(View.VISIBLE);

		newItemBtn = (ImageView) findViewById(R.id.forwardBtn);
		newItemBtn.setBackgroundResource(R.drawable.add_item_selection);
		newItemBtn.setVisibility(View.VISIBLE);
		newItemBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("Add Item");

		itemList = (ListView) findViewById(R.id.additemList);
		// A new adapter is built on each refresh so that a list inserted from the new-list dialog
		// shows up.
		itemAdapter = new AddItemAdapter(this, dbMgt.getItemsList(), c);
		itemList.setAdapter(itemAdapter);

		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored first, then notifyDataSetChanged makes getView redraw
				// the visible rows so only the checked one shows its quantity field.
				itemAdapter.setChecked(position);
				itemAdapter.notifyDataSetChanged();
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the analytics tracker session held by Cache when this screen is destroyed.
		c.getGoogleAnalyticsTracker().stopSession();
	}

	/**
	 * title and msg are string resource ids; the only button, labelled cancel, just closes the
	 * dialog.
	 */
	public void showDialog(int title, int msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.cancel, null).show();
	}

	/**
	 * quantity is parsed with Integer.valueOf, so text that is not an int, such as "3000000000",
	 * throws NumberFormatException before anything is written.
	 */
	public void insertData(String label, String quantity) {
		Product product = c.getProduct();
		ContentValues cv = new ContentValues();
		cv.put("name", product.getName());
		cv.put("quantity", Integer.valueOf(quantity));
		cv.put("description", product.getShortDescription());
		cv.put("picurl", product.getThumbnailUri());

		c.getGoogleAnalyticsTracker().trackEvent("Favourite", "Favourite", product.getName(),
				Integer.valueOf(quantity));
		c.getGoogleAnalyticsTracker().dispatch();

		// The bitmap is looked up in Cache under the lowercased thumbnail path joined to the API
		// host. Only a cached image is PNG-encoded into the "pic" column, so a row can be stored
		// without a picture.
		String imageUrl = "http://api.catalog.example" + c.getProduct().getThumbnailUri().toLowerCase();
		Bitmap mbitmap = c.getBitmap(imageUrl);
		if (mbitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			mbitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			cv.put("pic", os.toByteArray());
		}
		// label selects which list the product row goes into.
		dbMgt.insertNewItemsinList(cv, label);
	}

	public void onClick(View v) {
		// Clicks are routed by comparing against the view references stored in refresh.
		if (v.equals(newItemBtn)) {
			final EditText newList = new EditText(this);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.new_item_list);
			dialog.setView(newList);
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// length() counts the typed characters. Either error alert shows after the
					// name dialog has closed, because an AlertDialog button dismisses its dialog.
					if (newList.length() == 0) {
						new AlertDialog.Builder(context).setTitle(R.string.provide_name)
								.setPositiveButton(R.string.ok, null).show();
					} else if (dbMgt.isExistsList(newList.getText().toString())) {
						new AlertDialog.Builder(context).setTitle(R.string.name_exists)
								.setPositiveButton(R.string.ok, null).show();
					} else {
						ContentValues cv = new ContentValues();
						cv.put("label", newList.getText().toString());
						dbMgt.insert("list", cv);
						dialog.dismiss();
						refresh();
					}
				}
			}).show();
		} else if (v.equals(addBtn)) {
			// -1 means no row has been tapped since the adapter was built.
			if (itemAdapter.getChecked() == -1) {
				showDialog(R.string.no_parts, R.string.no_parts_msg);
			} else {
				int pos = itemAdapter.getChecked();
				// The checked value is an adapter position, but getChildAt indexes only the
				// visible rows. When not every row fits, the first visible position is subtracted:
				// checked 7 with row 5 at the top gives child 2. If the checked row has scrolled
				// off, getChildAt returns null and the click does nothing.
				if (itemList.getChildCount() < itemList.getCount()) {
					pos -= itemList.getFirstVisiblePosition();
				}

				RelativeLayout layout = (RelativeLayout) itemList.getChildAt(pos);
				if (layout != null) {
					// child 2 of the row is the quantity field, child 1 the list label
					View view = layout.getChildAt(2);
					final String quantity = ((EditText) view).getText().toString();
					view = layout.getChildAt(1);
					final String label = ((TextView) view).getText().toString();

					// An empty quantity stops the add. Otherwise a match on product name and list
					// label asks for confirmation before inserting.
					if (quantity.length() == 0)
						showDialog(R.string.incorrect_quantity, R.string.incorrect_quantity_msg);
					else if (dbMgt.isItemInList(c.getProduct().getName(), label))
						new AlertDialog.Builder(context)
								.setTitle(R.string.product_exists)
								.setMessage(R.string.product_exists_msg)
								.setNegativeButton(R.string.cancel, null)
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {

											// Confirming runs the same insert, toast and finish as
											// the case where the product is not yet in the list.
											public void onClick(DialogInterface dialog, int which) {
												insertData(label, quantity);
												Toast.makeText(context, R.string.item_add_success,
														Toast.LENGTH_SHORT).show();
												finish();
											}
										}).show();
					else {
						insertData(label, quantity);
						Toast.makeText(context, R.string.item_add_success, Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				}
			}
		}
	}
}
