/*
 * Fills ImageViews with thumbnails, serving them from the application's shared LRU cache when
 * present. Otherwise it shows a default drawable while a DrawableLoader fetches the image. Views
 * waiting on a URI are tracked in mManagedViews, and mInProgress keeps each URI scheduled at most
 * once until its result arrives or downloads are stopped. Results come back as Handler messages,
 * so loadComplete runs on the thread that created this manager, where it fills the cache and
 * crossfades the waiting views.
 */
package com.lorvetec.androidapp.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.lorvetec.androidapp.PWApplication;
import com.lorvetec.androidapp.io.DrawableLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WebImageManager {
    private static final String TAG = "WebImageManager";
    
    private final Drawable mDefaultDrawable;
    private final PWApplication mApp;
    private DrawableLoader mLoader;
    private Set<String> mInProgress = new HashSet<String>();
    /**
     * Each view maps to the last URI requested for it, so a late result for an earlier URI leaves
     * that view alone.
     */
    private Map<ImageView, String> mManagedViews = new HashMap<ImageView, String>();
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper, and
     * loader results posted here are handled on that thread.
     */
    private Handler mOnLoadComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadComplete((DrawableLoader.Result) msg.obj);
        }
    };
    
    public WebImageManager(Drawable defaultDrawable, PWApplication app) {
        mDefaultDrawable = defaultDrawable;
        mApp = app;
    }

    /**
     * @param thumbnailUri the thumbnail URI
     */
    public void preloadImageUri(String thumbnailUri) {
        setImageUri(null, thumbnailUri);
    }

    /**
     * @param view the image view, or null to only preload
     * @param thumbnailUri the thumbnail URI
     */
    public void setImageUri(ImageView view, String thumbnailUri) {
        LruCache<String, Drawable> cache = mApp.getThumbnailCache();

        Drawable cacheHit = cache.get(thumbnailUri);
        if (cacheHit != null) {
            if (view != null) {
                // Removing the view from tracking keeps a pending load for an older URI from
                // overwriting this cached image.
                mManagedViews.remove(view);
                view.setImageDrawable(cacheHit);
            }
        } else {
            if (view != null) {
                mManagedViews.put(view, thumbnailUri);
                view.setImageDrawable(mDefaultDrawable);
            }

            if (!mInProgress.contains(thumbnailUri)) {
                // The loader is created lazily, and created again after stopPictureDownloads
                // discards it.
                if (mLoader == null) {
                    mLoader = new DrawableLoader(mApp.getHttpClient(),
                            mOnLoadComplete);
                }
                mLoader.scheduleLoad(thumbnailUri);
                mInProgress.add(thumbnailUri);
            }
        }
    }

    public void stopPictureDownloads() {
        if (mLoader != null) {
            mLoader.pause();
            mLoader = null;
        }
        // Clearing the set lets later setImageUri calls reschedule URIs whose loads were dropped
        // by the pause.
        mInProgress.clear();
    }

    private void loadComplete(DrawableLoader.Result result) {
        LruCache<String, Drawable> cache = mApp.getThumbnailCache();
        // A failed load caches the default drawable, so later requests for that URI hit the cache
        // and are not retried while the entry stays cached.
        Drawable cached = result.drawable != null ? result.drawable : mDefaultDrawable;
        if (cached != null) {
            cache.put(result.uri, cached);
        }
        
        if (mInProgress.contains(result.uri)) {
            mInProgress.remove(result.uri);
        }

        // Update all image views that map to this URI
        if (result.drawable != null) {
            // Only a real image updates views; after a failure they keep the default already
            // shown. Each matching view crossfades from the default to the image over 500 ms, or
            // switches directly when there is no default.
            for (ImageView item : mManagedViews.keySet()) {
                String uri = mManagedViews.get(item);
                if (result.uri.equals(uri)) {
                    if (mDefaultDrawable != null) {
                        TransitionDrawable td = new TransitionDrawable(
                                new Drawable[] {mDefaultDrawable, result.drawable});
                        item.setImageDrawable(td);
                        td.startTransition(500);
                    } else {
                        item.setImageDrawable(result.drawable);
                    }
                }
            }
        }
    }


}
