/*
 * Parses JSON response strings with org.json into simple values: the first picture URL, a flat
 * list of brochure ids and labels, and a result count. Each parser catches errors, logs them, and
 * returns whatever it has built so far (an empty string, a partial list, or zero) instead of
 * throwing.
 */
package com.lorvetec.aico;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
	/**
	 * Only the first character is checked, so leading whitespace makes both checks false.
	 */
	public static boolean containsArray(final String jsonString) {
		return jsonString.startsWith("[");
	}

	public static boolean containsObject(final String jsonString) {
		return jsonString.startsWith("{");
	}
	public String getBrochuresPicutureUrl(String msg){
		String url = "";
		try {
			JSONObject really = new JSONObject(msg);
			 JSONArray jsonPictures = really.getJSONArray("picutures");
			 url = jsonPictures.getString(0);
		} catch (JSONException e) {
			Log.e("DEBUG_TAG_jsonTest", e.getMessage()); 
		}
		return url;
	}
	
	public List<String> json2Brochures(String msg){
		List<String> docs = new ArrayList<String>();
		try {
			JSONObject really = new JSONObject(msg);

			JSONArray jsonBrochures = really.getJSONArray("brochures");

			int len = jsonBrochures.length();
			for(int i = 0; i < len; i++){
				// Each brochure appends its id only when non-null, then always appends its label
				// or an empty string, so a brochure adds one or two entries.
				JSONObject brochure = (JSONObject) jsonBrochures.opt(i);
				if(!brochure.isNull("id")){
					docs.add(brochure.getString("id"));
				}
				if(!brochure.isNull("label")){
					docs.add(brochure.getString("label"));
				} else {
					docs.add("");
				}

			}
		} catch (JSONException e) {
			Log.e("DEBUG_TAG_jsonTest", e.getMessage()); 
		}
		return docs;
	}

	/**
	 * Reads the integer "nresults"; any exception leaves the default 0.
	 */
	public static int getAmount(String msg){
		int len = 0;
		try {
			JSONObject jArray	= new JSONObject(msg);
			len = jArray.getInt("nresults");
		} catch (Exception e) {
			Log.e("cacheMgt", e.getMessage()); 
		}

		return len;
	}
}
