/*
 * Builds a product from JSON or from a Parcel. The JSON constructor merges two layouts: a
 * "field_dicts" array of id/label/value objects, then a flat key map taken from "fields" or, if
 * that is absent, from the source itself. Latitude, longitude and short description are pulled out
 * into their own members, and the product name goes to the header. Remaining fields are kept both
 * in an ordered list and in a map by id that points at the same entries. Equality and hashing use
 * only the id.
 */
package com.lorvetec.androidapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** High-level product representation. */
public class Product implements ModelItem, Parcelable {
	private final String mId, mThumbnailUri;
	private String mName, mManufacturer;
	private final String mShortDescription, mLatitude, mLongitude;

	/**
	 * A field map allows random access to the catch-all attribute list, so that
	 * frequently requested fields can be retrieved in constant time.
	 */
	private final Map<String, Map<String, String>> mFieldMap = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> mFields = new ArrayList<Map<String, String>>();

	public Product(JSONObject src) throws JSONException {
		this.mId = src.getString("id");
		this.mName = src.optString("product_name");
		// A thumbnail such as ".../p.64/x" becomes ".../p.200/x"; a missing key gives an empty
		// string.
		this.mThumbnailUri = src.optString("thumbnail_uri").replace("/p.64", "/p.200");

		// Parse the standard field representation.
		if (src.has("field_dicts")) {
			JSONArray dicts = src.getJSONArray("field_dicts");
			for (int i = 0; i < dicts.length(); ++i) {
				JSONObject o = dicts.getJSONObject(i);
				
				// Skip special fields.
				String id = o.getString("id");
				// Special fields are dropped from the dict array; their values are read only from
				// the flat map below.
				if (id.endsWith("latitude")) {
					continue;
				} else if (id.endsWith("longitude")) {
					continue;
				} else if (id.endsWith("shortDescription")) {
					continue;
				}
				
				// Show all other fields as generic text.
				if (id.equals("product_name")) {
					mName = o.getString("value");
					continue;
				}
				// Manufacturer has no continue, so it is stored and also kept as a visible field.
				if (id.endsWith("manufacturer")) {
					mManufacturer = o.getString("value");
				}
				if (id.equals("image_filename")) {
					continue;
				}

				// A field is also dropped when its label, not just its id, ends with latitude or
				// longitude.
				String label = o.getString("label");
				if (label.endsWith("latitude")) {
					continue;
				}
				if (label.endsWith("longitude")) {
					continue;
				}

				Map<String, String> item = new HashMap<String, String>();
				item.put("id", id);
				item.put("label", label);
				item.put("value", o.getString("value"));
				mFields.add(item);
				mFieldMap.put(id, item);
			}
		}

		// Read and store the alternate field map.
		String latitude = null;
		String longitude = null;
		String shortDescription = null;
		JSONObject fields;
		if (src.has("fields")) {
			fields = src.getJSONObject("fields");
		} else {
			// Without a "fields" object the top-level keys are scanned, so keys such as "id"
			// become one-column fields unless already seen.
			fields = src;
		}
		Iterator<String> it = fields.keys();
		while (it.hasNext()) {
			String key = it.next();
			
			// Load the special fields into main.
			if (key.endsWith("latitude")) {
				// Any key ending in "latitude" matches, such as "geo_latitude"; if several match,
				// the last one iterated wins.
				latitude = fields.getString(key);
				continue;
			} else if (key.endsWith("longitude")) {
				longitude = fields.getString(key);
				continue;
			} else if (key.endsWith("shortDescription")) {
				shortDescription = fields.getString(key);
				continue;
			}
			
			// Name is part of the header, not the fields.
			if (key.equals("product_name")) {
				mName = fields.getString(key);
				continue;
			}
			
			// Skip the image and previously seen fields.
			if (key.equals("image_filename") || mFieldMap.containsKey(key)) {
				continue;
			}
			
			// Add others to the list as simple, 1-column entries.
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", key);
			item.put("value", fields.getString(key));
			mFields.add(item);
			mFieldMap.put(key, item);
		}
		// Set the special fields once all keys have been read.
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mShortDescription = shortDescription;
	}

	public Product(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		mThumbnailUri = in.readString();
		mShortDescription = in.readString();
		mLatitude = in.readString();
		mLongitude = in.readString();
		mManufacturer = in.readString();
		// Only the list is parcelled, so the map is rebuilt from it; reads must follow the order
		// used in writeToParcel.
		in.readList(mFields, null);
		for (Map<String, String> item : mFields) {
			mFieldMap.put(item.get("id"), item);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof Product)) {
			return false;
		}
		Product other = (Product) o;
		return mId.equals(other.mId);
	}

	public int hashCode() {
		return mId.hashCode();
	}

	private static int stringToCoord(String s) {
		// Converts degrees to microdegrees for GeoPoint, e.g. "52.5" gives 52500000; a non-numeric
		// string throws NumberFormatException.
		return (int) (Double.valueOf(s) * 1000000.0d);
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getManufacturer() {
		return mManufacturer;
	}
	
	public String getUri() {
		// An id of "42" gives "/resources/42".
		return "/resources/" + mId;
	}
	
	public String getThumbnailUri() {
		return mThumbnailUri;
	}
	
	public String getShortDescription() {
		return mShortDescription;
	}

	public String getImageUri() {
		// Present only when an "image_uri" field was kept during parsing.
		Map<String, String> field = getField("image_uri");
		return (field != null) ? field.get("value") : null;
	}
	
	public GeoPoint getLocation() {
		if ((mLatitude != null) && (mLongitude != null)) {
			return new GeoPoint(stringToCoord(mLatitude),
					stringToCoord(mLongitude));
		} else {
			return null;
		}
	}

	public List<Map<String, String>> getFields() {
		return mFields;
	}

	public boolean containsField(String fieldId) {
		return mFieldMap.containsKey(fieldId);
	}

	public Map<String, String> getField(String fieldId) {
		return mFieldMap.get(fieldId);
	}

	public void removeField(String fieldId) {
		// Removes the entry from both the list and the map so the two stay in step.
		mFields.remove(mFieldMap.get(fieldId));
		mFieldMap.remove(fieldId);
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mThumbnailUri);
		dest.writeString(mShortDescription);
		dest.writeString(mLatitude);
		dest.writeString(mLongitude);
		dest.writeString(mManufacturer);
		dest.writeList(mFields);
	}
	
	/**
	 * Exports only header members; the generic fields and the manufacturer are left out, and a
	 * null latitude or longitude is skipped.
	 */
	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();
		try {
			o.put("id", mId);
			o.put("product_name", mName);
			o.put("thumbnail_uri", mThumbnailUri);
			o.put("shortDescription", mShortDescription);
			if (mLatitude != null) {
				o.put("latitude", mLatitude);
			}
			if (mLongitude != null) {
				o.put("longitude", mLongitude);
			}
			return o;
		} catch (JSONException e) {
			throw new RuntimeException("toJSONObject fails", e);
		}
	}

	/**
	 * One creator serves both Parcel restoration and JSON construction.
	 */
	private static final class Creator implements Parcelable.Creator<Product>,
			ModelItem.Creator<Product> {
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}

		public Product createFromJSONObject(JSONObject src) throws JSONException {
			return new Product(src);
		}
	}

	public static final Creator CREATOR = new Creator();
}
