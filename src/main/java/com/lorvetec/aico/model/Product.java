/*
 * Holds one product built either from a JSON record or from a Parcel, and turns it back into a
 * Parcel or a reduced JSON object. Extra attributes are kept twice: in order in mFields and by id
 * in mFieldMap, so every change must touch both. Coordinates stay as strings until getLocation
 * converts them to a GeoPoint. Equality and hashing use the id alone.
 */
package com.lorvetec.aico.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.lorvetec.androidapp.model.ModelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements ModelItem, Parcelable {

	private final String mId;
	private String mName;
	private String mManufacturer;
	private final String mThumbnailUri;
	private String mShortDescription;
	private final String mLatitude;
	private final String mLongitude;

	/**
	 * Index over mFields keyed by each entry's "id"; its values are the same map objects as in the
	 * list, which is how removeField finds the list entry to drop.
	 */
	private final Map<String, Map<String, String>> mFieldMap = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> mFields = new ArrayList<Map<String, String>>();

	/**
	 * Reads values in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later string.
	 */
	public Product(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		mThumbnailUri = in.readString();
		mShortDescription = in.readString();
		mLatitude = in.readString();
		mLongitude = in.readString();
		in.readList(mFields, null);
		// The map is not parcelled, so it is rebuilt from the list using each entry's "id" value.
		for (Map<String, String> f : mFields) {
			mFieldMap.put(f.get("id"), f);
		}
	}

	/**
	 * Runs two passes: first the field_dicts array, whose entries carry labels, then the fields
	 * object, or the record itself when there is no fields key. Both passes keep coordinates,
	 * descriptions, the name and the image file name out of the field list.
	 */
	public Product(JSONObject src) throws JSONException {
		mId = src.getString("id");
		mName = src.optString("product_name");
		// An absent key gives an empty string; a value ending in "/p.64/a.png" becomes
		// "/p.200/a.png".
		mThumbnailUri = src.optString("thumbnail_uri").replace("/p.64", "/p.200");
		mShortDescription = src.optString("aicoproducts_description");
		if (src.has("field_dicts")) {
			JSONArray fields = src.getJSONArray("field_dicts");
			for (int i = 0; i < fields.length(); i++) {
				JSONObject field = fields.getJSONObject(i);
				String id = field.getString("id");

				if (id.endsWith("latitude") || id.endsWith("longitude")) {
					continue;
				} else if (id.equals("product_name")) {
					mName = field.getString("value");
					continue;
				} else if (id.endsWith("description") || id.equals("image_filename")) {
					continue;
				}

				// An entry whose id passed the checks above is still dropped when its label ends
				// in latitude or longitude.
				String label = field.getString("label");
				if (label.endsWith("latitude") || label.endsWith("longitude")) {
					continue;
				}
				String value = field.getString("value");
				Map<String, String> f = new HashMap<String, String>();
				f.put("id", id);
				f.put("label", label);
				f.put("value", value);
				mFields.add(f);
				mFieldMap.put(id, f);
			}

		}
		String latitude = null;
		String longitude = null;
		String shortDescription = null;

		// Without a fields object every top-level key is scanned, so keys such as id and
		// thumbnail_uri become plain fields, while aicoproducts_description matches the
		// description rule.
		JSONObject fields = src.has("fields") ? src.getJSONObject("fields") : src;
		Iterator<String> iter = fields.keys();
		while (iter.hasNext()) {
			String key = iter.next();

			// If several keys end the same way, the last one the iterator yields wins.
			if (key.endsWith("latitude")) {
				latitude = fields.getString(key);
				continue;
			}

			if (key.endsWith("longitude")) {
				longitude = fields.getString(key);
				continue;
			}

			if (key.endsWith("description")) {
				shortDescription = fields.getString(key);
				continue;
			}
			if (key.equals("product_name")) {
				mName = fields.getString(key);
				continue;
			}

			if (key.equals("image_filename")) {
				continue;
			}

			// Fields already taken from field_dicts are not added twice
			if (mFieldMap.containsKey(key)) {
				continue;
			}

			// Entries from this pass have no "label" key, so getField(key).get("label") returns
			// null for them.
			Map<String, String> f = new HashMap<String, String>();
			f.put("id", key);
			f.put("value", fields.getString(key));
			mFields.add(f);
			mFieldMap.put(key, f);
		}

		mLatitude = latitude;
		mLongitude = longitude;
		// This replaces the value read from aicoproducts_description at the start, and is null
		// when no scanned key ends in description.
		mShortDescription = shortDescription;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Product)) {
			return false;
		}
		Product that = (Product) o;
		return this.mId.equals(that.mId);
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes, truncating toward zero:
	 * "-73.5678912" gives -73567891. A non-numeric string throws NumberFormatException.
	 */
	private static int stringToCoord(String s) {
		return (int) (1E6 * Double.valueOf(s));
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

	/**
	 * Built from the id alone: id "42" gives "/resources/42".
	 */
	public String getUri() {
		return "/resources/" + mId;
	}

	public String getThumbnailUri() {
		return mThumbnailUri;
	}

	public String getShortDescription() {
		return mShortDescription;
	}

	/**
	 * Null when no field with id image_uri was stored.
	 */
	public String getImageUri() {
		Map<String, String> field = getField("image_uri");
		return field != null ? field.get("value") : null;
	}

	public GeoPoint getLocation() {
		// Both strings are needed; with either one null there is no location at all.
		if (mLatitude == null || mLongitude == null) {
			return null;
		} else {
			return new GeoPoint(stringToCoord(mLatitude), stringToCoord(mLongitude));
		}
	}

	/**
	 * Returns the live list, so changes made through it bypass mFieldMap.
	 */
	public List<Map<String, String>> getFields() {
		return mFields;
	}

	public boolean containsField(String key) {
		return mFieldMap.containsKey(key);
	}

	public Map<String, String> getField(String key) {
		return mFieldMap.get(key);
	}

	/**
	 * An unknown key leaves both collections unchanged, because get returns null and no list entry
	 * is null.
	 */
	public void removeField(String key) {
		mFields.remove(mFieldMap.get(key));
		mFieldMap.remove(key);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, final int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mThumbnailUri);
		dest.writeString(mShortDescription);
		dest.writeString(mLatitude);
		dest.writeString(mLongitude);
		dest.writeList(mFields);
	}

	/**
	 * Android finds the parcel factory through this public static field named CREATOR; the same
	 * object also serves as the JSON factory.
	 */
	public static final Creator CREATOR = new Creator();
	private static final class Creator implements Parcelable.Creator<Product>, ModelItem.Creator<Product> {
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}

		public Product createFromJSONObject(JSONObject src) throws JSONException{
			return new Product(src);
		}

	}

	/**
	 * Writes only the top-level values, not mFields. Passing the result back to
	 * Product(JSONObject) scans it as a record without a fields object, so id and thumbnail_uri
	 * come back as fields.
	 */
	public JSONObject toJSONObject() {
		JSONObject data = new JSONObject();
		try {
			data.put("id", mId);
			data.put("product_name", mName);
			data.put("thumbnail_uri", mThumbnailUri);
			data.put("aicoproducts_description", mShortDescription);
			if (mLatitude != null) {
				data.put("latitude", mLatitude);
			}
			if (mLongitude != null) {
				data.put("longitude", mLongitude);
			}
		} catch (JSONException ex) {
			// Wraps the checked exception so callers need no handler.
			throw new RuntimeException("toJSONObject fails", ex);
		}
		return data;
	}
}
