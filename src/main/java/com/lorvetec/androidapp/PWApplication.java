/*
 * Lists the shared services an application object provides: configuration, caching, the HTTP
 * client, the Facebook session, resources and a string-keyed drawable thumbnail cache.
 */
package com.lorvetec.androidapp;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.facebook.android.Facebook;
import com.lorvetec.androidapp.util.AppConf;
import com.lorvetec.androidapp.util.CacheManager;
import com.lorvetec.androidapp.util.CachingRestClient;

public interface PWApplication {
	AppConf getAppConf();
	
	String getAppConfString(String key);
	
	CacheManager getCacheManager();

	CachingRestClient getHttpClient();

	Facebook getFacebook();
	
	Resources getResources();
	
	LruCache<String, Drawable> getThumbnailCache();
}
