/*
 * Shows a swipeable set of handy-facts pages whose adapter is prepared elsewhere and handed over
 * through the application-wide Cache. onCreate records a page view named after the adapter's page
 * name, dispatches it, attaches the adapter to the ViewPager at the first page and logs paging
 * events. The back key relaunches the handy-facts screen, and onDestroy ends the tracker session.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.lorvetec.aico.util.AicoIntents;

public class HandyFactsContentsActivity extends Activity {

	/** Cache object */
	private Cache cache;	
	private HandyFactsPagerAdapter mHandyFactsPagerAdapter;	
	
	private ViewPager myViewPager; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handyfactscontent);		
		// The cast only succeeds when Cache is the application class of this app; it is the shared
		// source of the adapter and the analytics tracker.
		cache = (Cache) getApplicationContext();	
		
		LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.handyfactscontentLayout);				
		mainLayout.requestFocus();	
		
		
		mHandyFactsPagerAdapter = cache.getHandyFactsPagerAdapter();
		// When no adapter was stored in the cache, nothing is tracked and the pager is left
		// without an adapter, so only the layout shows.
		if( mHandyFactsPagerAdapter != null ){
			
			cache.getGoogleAnalyticsTracker().trackPageView("/Android/HandyFacts/" + mHandyFactsPagerAdapter.mPageName);
			cache.getGoogleAnalyticsTracker().dispatch();
			
			myViewPager = (ViewPager)findViewById(R.id.ContentLayout);			    
			myViewPager.setAdapter(mHandyFactsPagerAdapter);		
			// Always opens on the first page, whatever page the adapter was last shown at.
			myViewPager.setCurrentItem(0);				
			myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){				
				public void onPageSelected(int position) {	    			
					Log.d("k","onPageSelected - " + position);	  	    			
				}			
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					Log.d("k","onPageScrolled - " + position + "---positionOffsetPixels=" + positionOffsetPixels + ",positionOffset=" + positionOffset );   			
				}			
				public void onPageScrollStateChanged(int state) {	    			
					Log.d("k","onPageScrollStateChanged - " + state);   			
				}
		    });
		}
	}		
	

	/**
	 * Event of clicking the back button 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean done = false;
		// Only the first back key-down is handled here; repeats from a held key, with a repeat
		// count above zero, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AicoIntents.launchHandyFacts(this);			
			done = true;
		}else{
			done = super.onKeyDown(keyCode, event);   
		}
		return done;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Ends the analytics session begun elsewhere through the same cached tracker.
		cache.getGoogleAnalyticsTracker().stopSession();
	}	




	static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist;

}
