/*
 * Starts the app's screens from any Context, one static method per destination activity. Each
 * method builds an explicit Intent for its activity, sets FLAG_ACTIVITY_CLEAR_TOP and starts it at
 * once. No extras are put on any intent, so the target screens get no data through this path.
 * MenuHelper sends its menu choices here.
 */
package com.lorvetec.aico.util;

import android.content.Context;
import android.content.Intent;

import com.lorvetec.aico.AboutActivity;
import com.lorvetec.aico.AicoActivity;
import com.lorvetec.aico.FacetsActivity;
import com.lorvetec.aico.HandyFactsActivity;
import com.lorvetec.aico.HandyFactsContentsActivity;
import com.lorvetec.aico.ItemDetailActivity;
import com.lorvetec.aico.ItemListActivity;
import com.lorvetec.aico.NeedHelpActivity;
import com.lorvetec.aico.ProductActivity;
import com.lorvetec.aico.ProductDetailActivity;

public class AicoIntents {

	/**
	 * setFlags replaces any flags on the intent rather than adding to them. With CLEAR_TOP, if the
	 * target activity is already in the task, the activities above it are finished instead of a
	 * second copy being stacked on top.
	 */
	public static final void launchNeedHelp(Context context) {
		Intent intent = new Intent(context, NeedHelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static final void launchHandyFacts(Context context) {
		Intent intent = new Intent(context, HandyFactsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static final void launchHandyFactsContent(Context context) {
		Intent intent = new Intent(context, HandyFactsContentsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static final void launchHome(Context context) {
		Intent intent = new Intent(context, AicoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static final void launchAbout(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static final void launchFavourite(Context context) {
		Intent intent = new Intent(context, ItemListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * The intent carries only the target class, so which item to show is not passed along here.
	 */
	public static final void launchFavouriteDetail(Context context) {
		Intent intent = new Intent(context, ItemDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static final void launchProducts(Context context) {
		Intent intent = new Intent(context, ProductActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * As with the favourite detail screen, no product is named on the intent.
	 */
	public static final void launchProductDetail(Context context) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static final void launchFacets(Context context) {
		Intent intent = new Intent(context, FacetsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
