/*
 * Displays the about screen and, when OnBrowserClick runs, opens the about_us_link string resource
 * with whatever app views that link.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	/**
	 * The public void method taking a View matches what a layout onClick attribute requires;
	 * caller is never read.
	 */
	public void OnBrowserClick(View caller) {
		String url = getString(R.string.about_us_link);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
}
