/*
 * Map overlay marker holding a product group, placed at the first product's location.
 */
package com.lorvetec.aico;

import com.google.android.maps.OverlayItem;
import com.lorvetec.aico.model.Product;

import java.util.List;

public class ProductMapItem extends OverlayItem{
	private List<Product> mProducts;
	public ProductMapItem(List<Product> products)
	{
		// An empty list makes get(0) throw.
		super(products.get(0).getLocation(), null, null);
		mProducts = products;
	}
	
	public List<Product> getProducts()
	{
		return mProducts;
	}
}
