/*
 * Supplies list rows from the product list held in the shared cache, one row per product, each
 * showing name, short description and thumbnail. Thumbnails load through an image manager built
 * over the same cache with a black placeholder, and stopPictureDownloads halts its pending loads.
 */
package com.lorvetec.aico;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec.aico.model.Product;
import com.lorvetec.androidapp.util.WebImageManager;

import java.util.List;

public class ProductListAdapter extends BaseAdapter
{
	private static final Drawable sDefaultDrawable = new ColorDrawable(Color.BLACK);
	private List<Product> products;
	private Context context;
	private Cache cache;
	private WebImageManager mImageManager;
	
	public ProductListAdapter(Context context, Cache cache)
	{
		this.context = context;
		this.cache = cache;
		// The list reference is captured once, so later replacing the cache's products page is not
		// seen by this adapter.
		products = cache.mProductsPage.mProducts;
		mImageManager = new WebImageManager(sDefaultDrawable, cache);
	}

	public int getCount() {
		return products.size();
	}

	public Object getItem(int position) {
		return new View(context);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void stopPictureDownloads()
	{
		mImageManager.stopPictureDownloads();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		
		// Recycled rows are reused; inflation happens only for new rows.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.product_list, null);
		}

		TextView titleTv = (TextView)convertView.findViewById(R.id.titlePList);
		titleTv.setText(products.get(position).getName());
		
		TextView descTv = (TextView)convertView.findViewById(R.id.infoPList);
		descTv.setText(products.get(position).getShortDescription());

		ImageView image = (ImageView)convertView.findViewById(R.id.imgPList);
		
		// A thumbnail URI that is the literal text "null" or empty shows the bundled no_img image
		// instead of starting a download.
		if(products.get(position).getThumbnailUri().equals("null")
			|| products.get(position).getThumbnailUri().equals(""))
		{
			image.setImageResource(R.drawable.no_img);
		}
		else
		{
			// The stored URI is appended to the host prefix, so it is treated as a path on that
			// host.
			String imageUrl = SysConstants.Host_URL+products.get(position).getThumbnailUri();
			mImageManager.setImageUri(image, imageUrl);
		}
			
	
		return convertView;
	}
}
