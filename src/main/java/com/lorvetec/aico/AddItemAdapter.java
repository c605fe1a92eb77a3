/*
 * Shows one row per list label, each with a radio button and a quantity field. checked starts at
 * -1 and is set by the activity through setChecked; getView shows the quantity field only on the
 * row at that position. radioList and quantityEt keep one view per position and are overwritten
 * with the row's inflated views each time getView runs. addItem and insertData run the same add
 * flow as the activity, casting the context to Activity in order to finish it.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.aico.model.Product;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class AddItemAdapter extends BaseAdapter {
	private List<String> labels;
	private Context context;
	private DBMgt dbMgt;
	private Cache c;
	private int checked;
	private TextView itemTv;

	private RadioButton[] radioList;
	public EditText[] quantityEt;

	/**
	 * labels.size() is called here, so the list must be non-null, although getCount handles null.
	 * The placeholder views keep every slot non-null until its row is drawn.
	 */
	public AddItemAdapter(Context ctx, List<String> items, Cache cache) {
		context = ctx;
		labels = items;
		c = cache;
		checked = -1;

		int len = labels.size();
		dbMgt = new DBMgt(context);
		radioList = new RadioButton[len];
		quantityEt = new EditText[len];
		for (int i = 0; i < len; i++) {
			radioList[i] = new RadioButton(ctx);
			quantityEt[i] = new EditText(ctx);
		}
	}

	public void setChecked(int pos) {
		checked = pos;
	}

	public int getChecked() {
		return checked;
	}

	/**
	 * Returns the text of whichever row getView bound most recently.
	 */
	public String getItemLabel() {
		return itemTv.getText().toString();
	}

	public int getCount() {
		return labels != null ? labels.size() : 0;
	}

	public Object getItem(int position) {
		return new View(context);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The product's short description is stored under the key short_desc here.
	 */
	public void insertData(String label, String quantity) {
		Product product = c.getProduct();
		ContentValues cv = new ContentValues();
		cv.put("name", product.getName());
		cv.put("quantity", Integer.valueOf(quantity));
		cv.put("short_desc", product.getShortDescription());
		cv.put("picurl", product.getThumbnailUri());

		String imageUrl = "http://api.catalog.example" + c.getProduct().getThumbnailUri().toLowerCase();
		Bitmap mbitmap = c.getBitmap(imageUrl);
		if (mbitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			mbitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			cv.put("pic", os.toByteArray());
		}
		dbMgt.insertNewItemsinList(cv, label);
	}

	/**
	 * context must be an Activity, since it is cast to finish the screen after a successful add.
	 */
	public void addItem(final String quantity, final String label) {
		if (quantity.length() == 0)
			new AlertDialog.Builder(context)
					.setTitle(R.string.incorrect_quantity)
					.setMessage(R.string.incorrect_quantity_msg)
					.setPositiveButton(R.string.cancel, null).show();
		else if (dbMgt.isItemInList(c.getProduct().getName(), label))
			new AlertDialog.Builder(context)
					.setTitle(R.string.product_exists)
					.setMessage(R.string.product_exists_msg)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							insertData(label, quantity);
							Toast.makeText(context, R.string.item_add_success, Toast.LENGTH_SHORT)
									.show();
							((Activity) context).finish();
						}
					}).show();
		else {
			insertData(label, quantity);
			Toast.makeText(context, R.string.item_add_success, Toast.LENGTH_SHORT).show();
			((Activity) context).finish();
		}
	}

	/**
	 * convertView may be a recycled row. Both branches below set the check state and clear the
	 * text so that a reused row keeps neither.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_item_list, null);
		}

		itemTv = (TextView) convertView.findViewById(R.id.additemTv);
		itemTv.setText(labels.get(position));
		// The slot for this position is replaced by the row's real views.
		quantityEt[position] = (EditText)convertView.findViewById(R.id.additemEt);
		radioList[position] = (RadioButton) convertView.findViewById(R.id.additemRBtn);

		if (checked == position) {
			radioList[position].setChecked(true);
			// The text is cleared on every redraw, so a quantity already typed is lost when
			// notifyDataSetChanged runs, for example after tapping another row.
			quantityEt[position].setText("");
			// DigitsKeyListener(false, false) accepts digits only, with no sign and no decimal
			// point.
			quantityEt[position].setKeyListener(new DigitsKeyListener(false, false));
			quantityEt[position].setVisibility(View.VISIBLE);
			quantityEt[position].requestFocus();
		} else {
			radioList[position].setChecked(false);
			quantityEt[position].setText("");
			quantityEt[position].setVisibility(View.GONE);
		}

		// The background depends on the row's place: a single row gets the lone cell; with three
		// labels, row 0 is top, row 1 middle and row 2 lowest.
		if (labels.size() == 1)
			convertView.setBackgroundResource(R.drawable.table_lone_cell_small_selection);
		else {
			if (position == 0)
				convertView.setBackgroundResource(R.drawable.table_top_cell_small_selection);
			else if (position == labels.size() - 1)
				convertView.setBackgroundResource(R.drawable.table_lowest_cell_small_selection);
			else
				convertView.setBackgroundResource(R.drawable.table_cell_small_selection);
		}
		return convertView;
	}
}
