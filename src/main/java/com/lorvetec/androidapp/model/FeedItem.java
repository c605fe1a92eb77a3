/*
 * Holds one feed entry read from a JSON object: its id, HTML message, picture URL, a type reduced
 * to link or other, and the sender name taken from a nested "from" object. The message stays as
 * HTML and is rendered to styled text only on request, optionally with the bold sender name in
 * front. The CREATOR lets generic JSON builders make instances.
 */
package com.lorvetec.androidapp.model;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONObject;

/** A feed item made up of its sender, an HTML message, a picture and a type. */
public final class FeedItem {
	public static final int TYPE_LINK = 1;
	
	/** Any type other than a link. */
	public static final int TYPE_OTHER = 0;

	private final String mId;
	private final String mFromName;
	private final String mMessage;
	private final String mImageUrl;
	private final int mType;

	public FeedItem(JSONObject src) {
		mId = src.optString("id");
		mMessage = src.optString("message");
		mImageUrl = src.optString("picture");
		
		// Determine type and import accordingly.
		if ("link".equals(src.optString("type"))) {
			mType = TYPE_LINK;
		} else {
			mType = TYPE_OTHER;
		}
				
		// Import source information.
		JSONObject from = src.optJSONObject("from");
		if (from != null) {
			mFromName = from.optString("name");
		} else {
			// With no "from" object the name stays null, so getFormattedNameMessage leaves out the
			// bold prefix.
			mFromName = null;
		}
	}

	public String getId() {
		return mId;
	}

	public String getFromName() {
		return mFromName;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public int getType() {
		return mType;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public Spanned getFormattedNameMessage() {
		// For example, name "Ann" and message "hi" give "<b>Ann</b>: hi" before rendering.
		String html = (mFromName != null ? "<b>" + mFromName + "</b>: " : "") + mMessage;
		return Html.fromHtml(html);		
	}
	
	public Spanned getFormattedMessage() {
		return Html.fromHtml(mMessage);
	}

	public static final ModelItem.Creator<FeedItem> CREATOR = new ModelItem.Creator<FeedItem>() {
		public FeedItem createFromJSONObject(JSONObject src) {
			return new FeedItem(src);
		}
	};
}
