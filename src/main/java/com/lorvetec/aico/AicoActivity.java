/*
 * Shows the Fire & CO Detection landing screen and turns its button taps into navigation. Each
 * handler records a click event with the analytics tracker held by the shared Cache and dispatches
 * it at once, then opens the next screen through AicoIntents. The product handlers first store a
 * category id and label in the Cache and its query. Menu handling goes to MenuHelper, and Back
 * closes the activity.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.aico.util.MenuHelper;

public class AicoActivity extends Activity {
    /**
     * The application context, cast in onCreate, so the app's Application class must be a Cache or
     * the cast throws ClassCastException.
     */
    private Cache c;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c = ((Cache) getApplicationContext());

        setContentView(R.layout.aico);
        ((TextView) findViewById(R.id.aicoTitle)).setText("Fire & CO Detection");
        ((TextView) findViewById(R.id.aicoComment)).setText("Your Safety is our priority");
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute can call.
     */
    public void OnHandyFacts(View caller) {
        c.getGoogleAnalyticsTracker().trackEvent("Clicks", "HandyFacts", "", 1);
        c.getGoogleAnalyticsTracker().dispatch();

        AicoIntents.launchHandyFacts(this);
    }

    public void OnFire(View caller) {
        // The pushed entry and the query's category id are set before launchProducts, so the Cache
        // already holds the chosen category when the products screen opens.
        c.push("aicoproducts_FireBarriers", "Fire Barriers");
        c.mQuery.setCategoryId("aicoproducts_FireBarriers");

        c.getGoogleAnalyticsTracker().trackEvent("Clicks", "Fire Barriers", "", 1);
        c.getGoogleAnalyticsTracker().dispatch();

        AicoIntents.launchProducts(this);
    }

    public void OnAlarms(View caller) {
        c.push("aicoproducts_SmokeAlarmsandAccessories", "Smoke Alarms and Accessories");
        c.mQuery.setCategoryId("aicoproducts_SmokeAlarmsandAccessories");

        c.getGoogleAnalyticsTracker().trackEvent("Clicks", "Alarms&Accessories", "", 1);
        c.getGoogleAnalyticsTracker().dispatch();

        AicoIntents.launchProducts(this);
    }

    public boolean onCreateOptionsMenu(Menu m) {
        return MenuHelper.onCreateOptionsMenu(this, m);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onOptionsItemSelected(this, item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // Back returns true after finish, so the event counts as handled; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void onBackPressed() {
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
