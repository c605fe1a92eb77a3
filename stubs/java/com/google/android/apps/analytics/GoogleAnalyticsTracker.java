/*
 * Stand-in for Google Analytics for Android (v1 SDK), an outside analytics
 * service that is not served here. It sends nothing: it logs what it is given.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		Log.i(TAG, "startNewSession " + accountId);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "trackPageView " + page);
	}

	public boolean dispatch() {
		Log.i(TAG, "dispatch (nothing is sent)");
		return false;
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}
}
