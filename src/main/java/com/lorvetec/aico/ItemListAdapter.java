/*
 * Supplies the item list names from DBMgt to a list view, drawing each row with its label, a
 * trailing icon and a background chosen by the row's place in the list. The del field holds the
 * position marked for deletion, or -1 for none. The marked row shows a minus icon; once it is
 * tapped and the dialog confirmed, that list is deleted by name through DBMgt, the names are
 * reloaded and the view refreshes. A static field keeps the latest constructed instance for
 * getInstance and for the refresh after deletion.
 */
package com.lorvetec.aico;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter extends BaseAdapter{
	private List<String> items;
	private Context context;	
	private DBMgt dbMgt;
	/**
	 * Position whose row shows the delete icon; -1 means no row is marked.
	 */
	private int del;
	private ImageView images;
	private static ItemListAdapter mItemsAdapter = null;
	public ItemListAdapter(){
		mItemsAdapter = this;
	}
	public void initial(Context con){
		context = con;
		dbMgt = new DBMgt(context);
		items = dbMgt.getItemsList();
		del = -1;
	}
	public void reloadItemsList(){
		items = dbMgt.getItemsList();
	}
	public static ItemListAdapter getInstance() {
	      if(mItemsAdapter == null){
	    	  mItemsAdapter = new ItemListAdapter();
	      }
	      return mItemsAdapter;
	 } 
	@Override
	public int getCount() {
		int count = 0;
		if(items != null){
			count = items.size();
		}
		return count;
	}
	public String getItemLabel(int position){
		// Positions outside 0 to count minus 1, which is every position when no lists are loaded,
		// give null.
		if((position < getCount()) && (position >= 0)){
			return items.get(position);
		}	
		return null;
	}
	public void setDel(int d){		 
		del = d;
	}
	public int getDel(){
		return del;
	}
	@Override
	public Object getItem(int position) {
		return new View(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater= LayoutInflater.from(context);
		if(convertView==null)
			convertView = mInflater.inflate(R.layout.item_list_adapter, null);
		final TextView itemTv = (TextView)convertView.findViewById(R.id.titleList7);
		itemTv.setText(items.get(position));

		images = (ImageView)convertView.findViewById(R.id.imgList7);
		if(del == position){
			images.setImageResource(R.drawable.minus_selection);
			images.setClickable(true);
			images.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The mark is cleared as soon as the icon is tapped, so a cancelled dialog
					// also leaves no row marked at the next redraw.
					del = -1;
					new AlertDialog.Builder(context)
		        		.setTitle(R.string.delete_parts)
		        		.setMessage(R.string.delete_parts_msg)
		        		.setNegativeButton(R.string.cancel,  null)
		        		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {			                
		        			public void onClick(DialogInterface dialog, int which) {
		        				// The list is deleted by the name shown in the row's text view,
		        				// not by its position.
		        				dbMgt.deleteList(itemTv.getText().toString());
		        				reloadItemsList();
		        				images.setImageResource(R.drawable.arrow_icon_selection);
		        				mItemsAdapter.notifyDataSetChanged();
		        			}
		        		})
		        		.show();
				}
			});
		} else {
			// Unmarked rows drop any listener left from an earlier binding, so a recycled view
			// cannot trigger a delete.
			images.setImageResource(R.drawable.arrow_icon_selection);
			images.setOnClickListener(null);
			images.setClickable(false);
		}
		// A single row gets the lone-cell background; otherwise the first row gets the top shape,
		// the last the lowest and the rest the middle one, so with three rows, 0 is top, 1 middle
		// and 2 lowest.
		if(items.size() == 1){
			convertView.setBackgroundResource(R.drawable.table_lone_cell_small_selection);
		} else {
			if(position == 0){
				convertView.setBackgroundResource(R.drawable.table_top_cell_small_selection);
			} else if(position == (items.size() - 1)){
				convertView.setBackgroundResource(R.drawable.table_lowest_cell_small_selection);
			} else {
				convertView.setBackgroundResource(R.drawable.table_cell_small_selection);
			}
		}
		return convertView;
	}
}
