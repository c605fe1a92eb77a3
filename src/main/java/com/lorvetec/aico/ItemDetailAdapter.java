/*
 * Shows the items of one list: initial loads row maps from DBMgt for the given label, and getView
 * fills each row's name, quantity, description and picture. Each row also gets a delete icon that
 * asks for confirmation, then removes the row's item through DBMgt, reloads the rows and
 * refreshes. A static field holds the most recently constructed adapter, which getInstance returns
 * and the delete handler notifies. initial must run before the list asks for views, since it sets
 * the context, database helper and rows.
 */
package com.lorvetec.aico;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ItemDetailAdapter extends BaseAdapter{
	private List<Map<String, Object>> items;
	private Context context;
	private DBMgt dbMgt;
	private ImageView delImage;
	private String label;
	private static ItemDetailAdapter mItemDetailAdapter = null;
	/**
	 * Each construction replaces the shared static instance, so getInstance afterwards returns
	 * this object.
	 */
	public ItemDetailAdapter(){
		mItemDetailAdapter = this;
	}
	public void initial(Context con, String l){
		context = con;
		dbMgt = new DBMgt(context);
		label = l;
		items = dbMgt.getItemsDetailList(label);
	}
	public List<Map<String, Object>> getItems(){
		return items;
	}
	public void reloadItemsList(){
		items = dbMgt.getItemsDetailList(label);
	}
	/**
	 * Parses the row's id entry from its string form, so it works whether the map stores a number
	 * or text; returns 0 only when no rows are loaded, and an out-of-range position throws.
	 */
	public int getId(int position){
		int id = 0;
		if(items != null){
			id = Integer.valueOf(items.get(position).get("id").toString()).intValue();
		}
		return id;
	}
	public static ItemDetailAdapter getInstance() {
	      if(mItemDetailAdapter == null){
	    	  mItemDetailAdapter = new ItemDetailAdapter();
	      }
	      return mItemDetailAdapter;
	 } 
	@Override
	public int getCount() {
		int count = 0;
		if(items != null){
			count = items.size();
		}
		return count;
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
		// A recycled row is reused as it is, so every field below is set again on each call to
		// overwrite data from the row's previous position.
		if(convertView==null)
			convertView = mInflater.inflate(R.layout.item_detail_adapter, null);
		
		TextView nameTv = (TextView)convertView.findViewById(R.id.productnameTv);
		nameTv.setText(items.get(position).get("name").toString());
		
		TextView quantityTv = (TextView)convertView.findViewById(R.id.quantityTv);
		quantityTv.setText(Html.fromHtml("<b>Quantity:</b> "+items.get(position).get("quantity").toString()));
		
		TextView descTv = (TextView)convertView.findViewById(R.id.descTv);
		descTv.setText(Html.fromHtml("<b>Description:</b><br>"+items.get(position).get("description").toString()));
		
		ImageView productImage = (ImageView)convertView.findViewById(R.id.productPicIV);
		Bitmap bmp = (Bitmap)items.get(position).get("pic");
		// A row with no stored picture shows the no_img placeholder instead.
		if(bmp == null){
			productImage.setImageResource(R.drawable.no_img);
		} else {
			productImage.setImageBitmap(bmp);
		}
		
		delImage = (ImageView)convertView.findViewById(R.id.deleteIv);
		delImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("delete", position+","  );
				// position is the one captured when this row was bound; the deletion takes the id
				// at that index of the list as it stands when Delete is pressed.
				new AlertDialog.Builder(context)
        		.setTitle(R.string.deleting_item)
        		.setMessage(R.string.delete_item_msg)
        		.setNegativeButton(R.string.cancel,  null)
        		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {			                
        			public void onClick(DialogInterface dialog, int which) {
        				Log.d("agree.delete",items.get(position).get("id")+","+dialog.toString());
        				dbMgt.deleteItem(Integer.valueOf(items.get(position).get("id").toString()));
        				// Rows are read again from the database rather than removed locally, then
        				// the instance in the static field is told to redraw.
        				reloadItemsList();
        				mItemDetailAdapter.notifyDataSetChanged();
        			}
        		})
        		.show(); 
			}
		});
		
		return convertView;
	}
}
