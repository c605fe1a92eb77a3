/*
 * Lays out one list with two groups: facets from a JSON array, and applied filters, each a map of
 * facet and value names. Rows are positional. With n facets, row 0 heads the facets, rows 1 to n
 * are facets and row n+1 heads the applied filters. The remaining rows are either the applied
 * filters or a single "No Values" row. With no facets, the facet header and rows are left out.
 * getCount, getItemViewType, getItem and getView all derive a row's kind from this same
 * arithmetic, so they must change together.
 */
package com.lorvetec.aico;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacetsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Applied filters as maps with facetName and valueLabel keys; null is treated as empty.
	 */
	private List<HashMap<String, String>> list;
	/**
	 * Must be non-null: the constructor and several getView branches call length on it directly.
	 */
	private JSONArray facets;
	/**
	 * Last kind set by getItemViewType; it is kept between calls.
	 */
	private int ItemViewType;

	public FacetsAdapter(Context context, JSONArray facets,
			List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		this.facets = facets;
		Log.i("facetsSize", facets.length() + "");
		if(list != null)
			Log.i("listSize", list.size() + "");
		ItemViewType = 0;
	}

	@Override
	public int getCount() {
		// Example: 3 facets and 2 applied filters give 3+1 rows, then 1+2 more, so 7. No facets
		// and no applied filters give 2 rows, a header and "No Values".
		int count = 0;
		if (facets != null && facets.length() > 0) {
			count = facets.length()+1;
		}

		if (list == null || list.size() <= 0) {
			count += 2;
		} else {
			count = count + 1 +list.size();
		}
		return count;
	}

	/** 1 for a facet row, 2 for an applied filter row, 0 for header rows */
	public int getItemViewType(long id) {
		// Example with 3 facets and 2 applied filters: id 2 gives 1, id 4 (the applied header)
		// gives 0, and id 6 gives 2. Header and "No Values" rows return 0 directly without
		// touching the field.
		int viewType = 0;
		if(facets == null || facets.length() ==0){
			if(list == null || list.size() == 0 || id == 0)
				return viewType;
			else
				ItemViewType = 2;
		}else{
			if(id == 0){
				return viewType;
			}else if(id <= facets.length()){
				ItemViewType = 1;
			}else if((list == null || list.size() ==0)
					|| (list != null && list.size() > 0 && id == facets.length() + 1)){
				return viewType;
			}else if(list != null && list.size() > 0 && (id > facets.length() + 1 && id < getCount())){
				ItemViewType = 2;
			}
		}
		return ItemViewType;
	}

	@Override
	public Object getItem(int position) {
		// Header and "No Values" rows return a fresh empty View as a placeholder.
		Object item = new View(context);
		Log.v("getItem.pos=", "" + position);
		if (facets == null || facets.length() == 0) {
			if (list == null || list.size() == 0 || position == 0)
				return item;
			item = list.get(position - 1);
			return item;
		} else if (position == 0) {
			return item;
		} else if (position <= facets.length()) {
			try {
				item = facets.get(position - 1);
			} catch (Exception e) {
				Log.e("facetsAdapter", e.getMessage());
			}
		} else if (list == null || list.size() == 0) {
			return item;
		} else if ((list == null || list.size() <= 0 || position != facets.length() + 1)
				&& position < getCount()) {
			// With facets, applied rows start at n+2, so with 3 facets position 5 maps to list
			// index 0.
			item = list.get(position - facets.length() -2);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, which FacetsActivity relies on to index facets.
		Log.i("getItemId", position + "");
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call without reusing convertView, and picks the layout by
		// the same position arithmetic as getCount.
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = null;
		if (facets != null && facets.length() != 0 && position == 0) {
			view = mInflater.inflate(R.layout.facets_title, null);
			((TextView) view.findViewById(R.id.facetsLabelTitle))
					.setText("Select Filters:");
		} else if ((facets.length() > 0 && position == facets.length() + 1)
				|| (facets.length() == 0 && position == 0)) {
			// The applied header sits at n+1, or at 0 when there are no facets.
			view = mInflater.inflate(R.layout.facets_title, null);
			((TextView) view.findViewById(R.id.facetsLabelTitle))
					.setText("Applied Filters:");
		} else if ((list == null || list.size() == 0)
				&& position == (facets.length() + 2)) {
			// With facets but no applied filters, the placeholder row follows the applied header
			// at n+2.
			view = mInflater.inflate(R.layout.factes_chosen, null);
			((TextView) view.findViewById(R.id.facetsLabelChosen))
					.setText("No Values");
			((TextView) view.findViewById(R.id.valueTvChosen)).setText("");
			view.setBackgroundResource(R.drawable.table_lone_cell_small_selection);

		} else if (list != null && list.size() > 0 && facets.length() == 0
				&& position > 0) {
			// With no facets, applied rows start at 1, so row p shows list entry p-1.
			view = mInflater.inflate(R.layout.factes_chosen, null);
			TextView facetsTv = (TextView) view
					.findViewById(R.id.facetsLabelChosen);
			facetsTv.setText(list.get(position - 1).get("facetName"));
			TextView valueTv = (TextView) view
					.findViewById(R.id.valueTvChosen);
			valueTv.setText(list.get(position - 1).get("valueLabel"));
			// Backgrounds form a grouped table: top for the first of several, lowest for the last,
			// plain in between, with lone overriding them when there is one entry. Example: 3
			// entries give rows 1, 2, 3 top, plain, lowest.
			if (position == 1 && list.size() >= 2) {
				view.setBackgroundResource(R.drawable.table_top_cell_small_selection);
			} else if (position == list.size()) {
				view.setBackgroundResource(R.drawable.table_lowest_cell_small_selection);
			} else {
				view.setBackgroundResource(R.drawable.table_cell_small_selection);
			}
			if (list.size() == 1)
				view.setBackgroundResource(R.drawable.table_lone_cell_small_selection);
		} else if (list != null && list.size() > 0 && facets.length() > 0
				&& position  >= (facets.length() + 2)) {
			view = mInflater.inflate(R.layout.factes_chosen, null);
			TextView facetsTv = (TextView) view
					.findViewById(R.id.facetsLabelChosen);
			// With facets, the entry index is the position minus n minus 2.
			facetsTv.setText(list.get(position - (facets.length()) -2).get("facetName"));
			TextView valueTv = (TextView) view
					.findViewById(R.id.valueTvChosen);
			valueTv.setText(list.get(position - (facets.length()) -2).get("valueLabel"));
			// The last applied row is n+1+m, matching getCount.
			if (position == facets.length() + 2 && list.size() >= 2) {
				view.setBackgroundResource(R.drawable.table_top_cell_small_selection);
			} else if (position == facets.length() + 1 + list.size()) {
				view.setBackgroundResource(R.drawable.table_lowest_cell_small_selection);
			} else {
				view.setBackgroundResource(R.drawable.table_cell_small_selection);
			}
			if (list.size() == 1)
				view.setBackgroundResource(R.drawable.table_lone_cell_small_selection);
		} else if (facets != null && position <= facets.length()
				&& facets.length() != 0) {
			// Facet rows 1 to n show the facet's name with an arrow; a facet whose name can't be
			// read shows an error text instead.
			view = mInflater.inflate(R.layout.facets_filter, null);
			TextView facetsTv = (TextView) view
					.findViewById(R.id.titleListFilter);
			try {
				facetsTv.setText(((JSONObject) facets.get(position - 1)).getString("name"));
			} catch (Exception e) {
				Log.e("facetsAdapter", e.getMessage());
				facetsTv.setText("(Data Loading Error!)");
			}
			((ImageView) view.findViewById(R.id.imgListFilter))
					.setImageResource(R.drawable.arrow_icon_selection);
			if (position == 1 && facets.length() >=2) {
				view.setBackgroundResource(R.drawable.table_top_cell_small_selection);
			} else if (position == facets.length()) {
				view.setBackgroundResource(R.drawable.table_lowest_cell_small_selection);
			} else {
				view.setBackgroundResource(R.drawable.table_cell_small_selection);
			}
			if (facets.length() == 1)
				view.setBackgroundResource(R.drawable.table_lone_cell_small_selection);
		} else if (facets != null && facets.length() == 0
				&& (list == null || list.size() == 0)
				&& position == facets.length() + 1) {
			// With no facets and no applied filters, "No Values" sits at row 1 under the applied
			// header.
			view = mInflater.inflate(R.layout.factes_chosen, null);
			((TextView) view.findViewById(R.id.facetsLabelChosen))
					.setText("No Values");
			((TextView) view.findViewById(R.id.valueTvChosen)).setText("");
			view.setBackgroundResource(R.drawable.table_lone_cell_small_selection);
		}
		return view;
	}

}
