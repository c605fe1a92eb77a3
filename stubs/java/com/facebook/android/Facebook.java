/*
 * Stand-in for the Facebook Android SDK's Facebook class, a sign-in SDK that is
 * not served here. The app only names the type (PWApplication.getFacebook).
 */
package com.facebook.android;

public class Facebook {
}
