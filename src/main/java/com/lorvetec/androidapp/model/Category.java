/*
 * Models a category tree: CREATOR fills id, label and comment from JSON, while parent and child
 * links are set separately through setParent and addChild, which do not update each other.
 * Categories and their children can then be turned into maps for list adapters.
 */
package com.lorvetec.androidapp.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class Category {
	private final String mId;
	private String mLabel;
	private String mComment;
	private Category mParent;
	
	private List<Category> mChildren = new ArrayList<Category>();

	public Category(String id) {
		mId = id;
	}

	public String toString() {
		return String.format("Category(%s)", mId);
	}

	public String getId() {
		return mId;
	}

	public String getLabel() {
		return mLabel;
	}
	
	public String getComment() {
		return mComment;
	}

	public void addChild(Category child) {
		mChildren.add(child);
	}
	
	/**
	 * Only this link decides isTopLevel; the parent's children list is kept separately.
	 */
	public void setParent(Category parent) {
		mParent = parent;
	}
	
	public Category getParent() {
		return mParent;
	}
	
	public void setLabel(String label) {
		this.mLabel = label;
	}

	public void setComment(String comment) {
		this.mComment = comment;
	}
	
	public boolean isTopLevel() {
		return mParent == null;
	}
	
	/**
	 * True while no child has been added, whatever the parent link holds.
	 */
	public boolean isLeafCategory() {
		return mChildren.size() == 0;
	}
	
	/** Encapsulates category information in a format which can be easily
	 * transformed into a list item. */
	public Map<String,Object> asMap() {
		Map<String,Object> result = new HashMap<String,Object>();
		// Storing the object itself lets a consumer of the map reach the category, not just its
		// text.
		result.put("category", this);
		result.put("label", mLabel);
		result.put("comment", mComment);
		return result;
	}
	
	/** Converts the currently available children into maps, ready for
	 * consumption as a list adapter. */
	public List<Map<String,Object>> getChildrenAsMaps() {
		ArrayList<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		// Maps follow the order of addChild calls; a leaf yields an empty list.
		for (Category child : mChildren) {
			result.add(child.asMap());
		}
		return result;
	}
	
	public static final ModelItem.Creator<Category> CREATOR = new ModelItem.Creator<Category>() {
		public Category createFromJSONObject(JSONObject src) {
			Category category = new Category(src.optString("id"));
			category.setLabel(src.optString("label"));
			category.setComment(src.optString("comment"));
			return category;
		}
	};
}
