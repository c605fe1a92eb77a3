/*
 * Wraps one brochure JSON object as fixed id, label and pictures URI strings; CREATOR lets generic
 * model code build instances from JSON.
 */
package com.lorvetec.androidapp.model;

import org.json.JSONObject;

/**
 * Brochure class for the company brochures.
 */
public final class Brochure {
	private final String mId;
	private final String mLabel;
	private final String mPicturesUri;

	public Brochure(JSONObject src) {
		// optString yields an empty string, not null, when a key is absent, so getters never
		// return null.
		this.mId = src.optString("id");
		this.mLabel = src.optString("label");
		this.mPicturesUri = src.optString("pictures_uri");
	}

	public String getId() {
		return mId;
	}

	public String getLabel() {
		return mLabel;
	}
	
	public String getPicturesUri() {
		return mPicturesUri;
	}

	public static final ModelItem.Creator<Brochure> CREATOR = new ModelItem.Creator<Brochure>() {
		public Brochure createFromJSONObject(JSONObject src) {
			return new Brochure(src);
		}
	};
}
