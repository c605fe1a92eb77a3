/*
 * Shared constants for the catalog client: service host and port, image and category addresses,
 * category IDs with display labels, contact email details and the paging size.
 */
package com.lorvetec.aico;

public abstract class SysConstants {

	public static final String Host_URL = "http://api.catalog.example";	
	public static final int Host_Port = 80;
	public static final String Images_URL="http://api.catalog.example/f/vendor/p.64/";
	public static final String Category_Root = "aicoproducts_public";
	public static final String public_categories = "http://api.catalog.example/companies/vendor/public_categories/"; 
	
	
	/**
	 * Each category ID is paired with the label shown for it.
	 */
	public static final String AlarmsID = "aicoproducts_SmokeAlarmsandAccessories";
	public static final String AlarmsLabel = "Smoke Alarms and Accessories";
	
	public static final String FireBarriersID = "aicoproducts_FireBarriers";
	public static final String FireBarriersLabel = "Fire Barriers";
	
	public static final String LocationID = "aicoproducts_SalesContacts";
	public static final String LocationLabel = "Sales Location";
	public static final int LocationAmount = 250;
	
	
	/**
	 * These are plain int codes, and the names JSONArray and HashMap here do not refer to the
	 * library types.
	 */
	public static final int JSONArray = 1;
	public static final int HashMap	= 2; 
	public static final int view	= 0;
	
	public static final String emailID = "Catalog Demo";
	
	public static final String email_address = "enquiries@vendor.example";
	public static final String email_subject = "Request for Quotation";
	/**
	 * Item count used per page.
	 */
	public static final int pageSize = 20;
}
