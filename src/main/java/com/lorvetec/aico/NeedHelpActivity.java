/*
 * Help screen whose public On...Click methods take the clicked View and open the contents screen,
 * place a call, start an email or browse, using numbers and addresses from string resources. On
 * creation it records a page view with the Google Analytics tracker held by the Cache application
 * object, and on destroy it stops the tracker's session. Back simply finishes the screen.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.aico.util.MenuHelper;

public class NeedHelpActivity extends Activity {
	private Cache c;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.need_help);

		c = (Cache) getApplicationContext();
		// dispatch sends the queued page view now rather than waiting for a later batch.
		c.getGoogleAnalyticsTracker().trackPageView("/Android/HandyFacts/Need_Help");
		c.getGoogleAnalyticsTracker().dispatch();
	
	}
	public void OnContentsClick(View caller) {
		AicoIntents.launchHandyFacts(this);
		
	}
	
	public void OnCallClick(View caller) {
		String mobile = getString(R.string.aico_call);
		// ACTION_CALL places the call at once rather than opening the dialer, and needs the
		// call-phone permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+mobile));
		startActivity(intent);
	}
	public void OnEmailClick(View caller) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		// EXTRA_EMAIL takes an array of recipients, here just the one address from resources.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.aico_email) });
		startActivity(Intent.createChooser(i, "Send mail..."));
	}
	public void OnBrowserClick(View caller) {
		String url = getString(R.string.aico_link);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: { 
				// Back finishes this screen rather than launching another one.
				finish();
			    ret = true;
				break;
			}
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onOptionsItemSelected(this, item);
    }
    @Override
    protected void onDestroy() {

		super.onDestroy();
	
		// Stop the tracker when it is no longer needed.
		c.getGoogleAnalyticsTracker().stopSession();
	}
}
