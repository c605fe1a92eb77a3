/*
 * Builds the request paths for the facet browse service. A category id, filters and a limit are
 * set first. The two getters then build the same query, differing only in include_in_reply.
 */
package com.lorvetec.androidapp;

import android.os.Bundle;

public class FacetQueryParams {
	private String mFiltersString = "";
	private String mCategoryId;
	private int mLimit = 25;

	public void setCategoryId(String categoryId) {
		mCategoryId = categoryId;
	}

	public void setLimit(int limit) {
		mLimit = limit;
	}

	/**
	 * Each facet key adds one facetId/valueId pair per value. For example, {Color:[red,blue]}
	 * gives "&facetId=Color&valueId=red&facetId=Color&valueId=blue". Calling it again replaces the
	 * earlier filters.
	 */
	public void setFilters(Bundle filters) {
		StringBuilder result = new StringBuilder();
		for (String facetId : filters.keySet()) {
			for (String valueId : filters.getStringArrayList(facetId)) {
				result.append("&facetId=" + facetId);
				result.append("&valueId=" + valueId);
			}
		}
		mFiltersString = result.toString();
	}

	private String getFiltersString() {
		return mFiltersString;
	}

	/**
	 * For category 42, the filter above and limit 25, this gives
	 * "/facet/browse?include_in_reply=products&facetId=Category&valueId=42&facetId=Color&valueId=red&facetId=Color&valueId=blue&limit=25".
	 * The category check runs only when assertions are enabled.
	 */
	public String getProductsUri() {
		assert (mCategoryId != null);
		StringBuilder uri = new StringBuilder();
		uri.append("/facet/browse?include_in_reply=products");
		uri.append("&facetId=Category");
		uri.append("&valueId=" + mCategoryId);
		uri.append(getFiltersString());
		uri.append("&limit=" + mLimit);
		return uri.toString();
	}

	public String getFacetsUri() {
		assert (mCategoryId != null);
		StringBuilder uri = new StringBuilder();
		uri.append("/facet/browse?include_in_reply=facets");
		uri.append("&facetId=Category");
		uri.append("&valueId=" + mCategoryId);
		uri.append(getFiltersString());
		uri.append("&limit=" + mLimit);
		return uri.toString();
	}

}
