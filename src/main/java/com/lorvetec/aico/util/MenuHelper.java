/*
 * Shares one options menu across activities: it inflates main_menu and routes the home, favourites
 * and about items to AicoIntents.
 */
package com.lorvetec.aico.util;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lorvetec.aico.R;

public class MenuHelper {
	public static boolean onCreateOptionsMenu(Activity activity, Menu menu) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuHome:
			AicoIntents.launchHome(activity);
			break;
		case R.id.menuFavourites:
			AicoIntents.launchFavourite(activity);
			break;
		case R.id.menuAbout:
			AicoIntents.launchAbout(activity);
			break;
		}
		// Reports every item as handled, including ids that match no case.
		return true;
	}
}
