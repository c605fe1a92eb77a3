package com.lorvetec.androidapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A succinct model representation is exported as a JSONObject. */
public interface ModelItem {
	JSONObject toJSONObject();
	
	/** The transformation from a JSONObject to a model item is abstracted
	 * as a Creator, so that builders for generic container types (such as
	 * arrays or maps) can be easily introduced. */
	static interface Creator<T> {
		public T createFromJSONObject(JSONObject src) throws JSONException;
	}
}
