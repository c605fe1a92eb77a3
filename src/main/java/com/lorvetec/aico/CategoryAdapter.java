/*
 * Lists the children of the Cache's current category, reading it on every call, so binding a new
 * adapter after setCategory shows the new level. Each row shows the child's label, and two
 * specific labels get their own background.
 */
package com.lorvetec.aico;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private Cache c;

	public CategoryAdapter(Context con, Cache ca) {
		context = con;
		c = ca;
	}

	@Override
	public int getCount() {
		return c.getCategory() != null && c.getCategory().getChildrenAsMaps() != null ? c.getCategory().getChildrenAsMaps().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Expects position to be below getCount.
		return c.getCategory().getChildrenAsMaps().get(position);
	}

	public String getLabel(int position) {
		// Returns "" for position 0 and for positions at or past the child count; otherwise reads
		// from the first product in the Cache.
		return position > 0 && position < this.getCount() ? c.getProduct(0).getFields().get(position).get("label") : "";
	}

	public String getValue(int position) {
		return position > 0 && position < this.getCount() ? c.getProduct(0).getFields().get(position).get("value") : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_list, null);
		}
		((TextView) convertView).setText(c.getCategory().getChildrenAsMaps().get(position).get("label").toString());
		if (c.getCategory().getChildrenAsMaps().get(position).get("label").toString().equals("Smoke Alarms and Accessories")) {
			convertView.setBackgroundResource(R.drawable.alarms_selection);
		} else if (c.getCategory().getChildrenAsMaps().get(position).get("label").toString().equals("Fire Barriers")) {
			convertView.setBackgroundResource(R.drawable.fire_selection);
		} else {
			// Resource 0 clears the background, since a recycled row may still carry one of the
			// highlights above.
			convertView.setBackgroundResource(0);
		}

		return convertView;
	}

}
