/*
 * Builds request URIs for the catalog's facet browse API from a category id, an optional list of
 * facet filters, and a page limit. setCategoryId must be called before any of the browse builders.
 * Their asserts check for a null id only when assertions are enabled. The filter text is rebuilt
 * on each call, so a list passed to setFilters takes effect on the next URI.
 */
package com.lorvetec.aico;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AicoFacetQueryParams {

	private String mCategoryId;
	private String mFiltersString;
	/**
	 * Taken from SysConstants.pageSize and only read in this class.
	 */
	private int mLimit = SysConstants.pageSize;
	private List<HashMap<String, String>> mMap = new ArrayList<HashMap<String, String>>();

	public AicoFacetQueryParams() {
		mFiltersString = "";
	}

	public void setCategoryId(String categoryId) {
		mCategoryId = categoryId;
	}

	public void setFilters(List<HashMap<String, String>> map) {
		mMap = map;
	}

	/**
	 * True exactly when getFiltersString appends nothing, because it then returns the same ""
	 * literal it assigned at its start.
	 */
	public boolean isFiltersNull() {
		return getFiltersString() == "";
	}

	/**
	 * Starts from "" on each call. Maps that have a "next" key are skipped; every other map adds
	 * its facetId and valueId. [{facetId=Color, valueId=Red}, {next=…}] gives
	 * "&facetId=Color&valueId=Red". A missing key is written as "null" by string concatenation.
	 */
	private String getFiltersString() {
		mFiltersString = "";
		if (mMap != null && mMap.size() > 0) {
			int len = mMap.size();
			for (int i = 0; i < len; ++i)
				if (!mMap.get(i).containsKey("next")) {
					HashMap<String, String> map = mMap.get(i);
					mFiltersString += "&facetId=" + map.get("facetId") + "&valueId=" + map.get("valueId");
				}
		}
		return mFiltersString;
	}

	public String getProductsUri() {
		assert mCategoryId != null;
		return "http://api.catalog.example" + "/facet/browse?" + "include_in_reply=products&"
				+ "facetId=Category&valueId=" + mCategoryId + getFiltersString() + "&limit="
				+ mLimit;
	}

	/**
	 * Filters by the ProductType facet, limits by SysConstants.LocationAmount, and ignores any
	 * user filters.
	 */
	public String getLocationsUri() {
		assert mCategoryId != null;
		return "http://api.catalog.example" + "/facet/browse?include_in_reply=products&facetId=ProductType&valueId="
				+ mCategoryId + "&limit=" + SysConstants.LocationAmount;
	}

	/**
	 * Asks for facets only, with no products and no filters.
	 */
	public String getLocationFacetUri() {
		assert mCategoryId != null;
		return "http://api.catalog.example" + "/facet/browse?include_in_reply=facets&facetId=Category&valueId=" + mCategoryId;
	}

	/**
	 * limit=1 means the reply carries the facets with at most one product.
	 */
	public String getFacetsUri() {
		assert mCategoryId != null;
		return "http://api.catalog.example" + "/facet/browse?" + "include_in_reply=facets,products&"
				+ "facetId=Category&valueId=" + mCategoryId + getFiltersString() + "&limit=1";
	}

	public String getCategoriesUri(String id) {
		return "http://api.catalog.example" + "/categories/" + id;
	}

	public String getProductDetailUri(String uri) {
		return "http://api.catalog.example" + "/resources/" + uri;
	}
}
