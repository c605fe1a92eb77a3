/*
 * Shows label/value pairs from a list of maps, one row each. Values of up to 50 characters that do
 * not start with "http:" get a transparent icon and a plain cell background. Longer or link values
 * get an arrow icon and the selectable background. A row whose map has no label is returned
 * without being set, so a recycled view keeps its earlier content.
 */
package com.lorvetec.aico;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class AttributesAdapter extends BaseAdapter {
	private List<Map<String, String>> mFields;
	private Context context;

	public AttributesAdapter(Context ctx, List<Map<String, String>> fields) {
		context = ctx;
		mFields = fields;

	}

	public int getCount() {
		return mFields != null ? mFields.size() : 0;
	}

	public Object getItem(int position) {
		return new View(context);
	}

	/**
	 * Returns "" instead of throwing for a null list or a position past the end. A negative
	 * position still throws from get.
	 */
	public String getLabel(int position) {
		return mFields != null && mFields.size() > position ? mFields.get(position).get("label")
				: "";
	}

	public String getValue(int position) {
		return mFields != null && mFields.size() > position ? mFields.get(position).get("value")
				: "";
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * mFields is used without a null check, which holds because getCount returns 0 for a null
	 * list, so no rows are requested.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.attributes, null);
		}

		if (mFields.get(position).get("label") != null) {
			TextView titleTv = (TextView) convertView.findViewById(R.id.titleAttribute);
			titleTv.setText(mFields.get(position).get("label"));
			TextView descTv = (TextView) convertView.findViewById(R.id.infoAttribute);
			descTv.setText(mFields.get(position).get("value"));
			ImageView img = (ImageView) convertView.findViewById(R.id.imgAttribute);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.attributesLayout);
			if (descTv.getText().length() <= 50
					&& !descTv.getText().toString().startsWith("http:")) {
				img.setImageResource(R.drawable.transparent);
				// Position 0 is checked first, so a single-row list gets the top cell even though
				// it is also the last row.
				if (position == 0)
					layout.setBackgroundResource(R.drawable.table_top_cell_small);
				else if (position == getCount() - 1)
					layout.setBackgroundResource(R.drawable.table_lowest_cell_small);
				else
					layout.setBackgroundResource(R.drawable.table_cell_small);
			} else {
				img.setImageResource(R.drawable.arrow_icon_selection);
				if (position == 0)
					layout.setBackgroundResource(R.drawable.table_top_cell_small_selection);
				else if (position == getCount() - 1)
					layout.setBackgroundResource(R.drawable.table_lowest_cell_small_selection);
				else
					layout.setBackgroundResource(R.drawable.table_cell_small_selection);
			}
		}
		return convertView;
	}
}
