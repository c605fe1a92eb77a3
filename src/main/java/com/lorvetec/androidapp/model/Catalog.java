package com.lorvetec.androidapp.model;

import org.json.JSONObject;

/**
 * A catalog entry is a high-level item which contains basic presentation
 * information, and links to the category list, the brochure list, and the
 * company logo.
 */
public final class Catalog {
	private final String mId;
	private final String mLabel;
	private final String mCompanyLogoUri;
	private final String mCategoriesUri;
	private final String mBrochuresUri;

	public Catalog(JSONObject src) {
		this.mId = src.optString("id");
		this.mLabel = src.optString("label");
		this.mCompanyLogoUri = src.optString("company_logo_uri");
		this.mCategoriesUri = src.optString("public_categories_uri");
		this.mBrochuresUri = src.optString("brochures_uri");
	}

	public String getId() {
		return mId;
	}

	public String getLabel() {
		return mLabel;
	}
	
	public String getCompanyLogoUri() {
		return mCompanyLogoUri;
	}
	
	public String getCategoriesUri() {
		return mCategoriesUri;
	}
	
	public String getBrochuresUri() {
		return mBrochuresUri;
	}

	public static final ModelItem.Creator<Catalog> CREATOR = new ModelItem.Creator<Catalog>() {
		public Catalog createFromJSONObject(JSONObject src) {
			return new Catalog(src);
		}
	};
}
