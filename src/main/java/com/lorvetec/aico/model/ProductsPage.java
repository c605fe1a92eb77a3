/*
 * Holds one page of product results, its total count, offset and next-page link.
 */
package com.lorvetec.aico.model;

import java.util.ArrayList;
import java.util.List;

public class ProductsPage {
	public int totalCount = -1;
	public int offset = 0;
	public List<Product> mProducts = new ArrayList<Product>();
	public String nextUri;
}
