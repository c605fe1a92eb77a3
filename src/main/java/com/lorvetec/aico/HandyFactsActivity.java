/*
 * Shows a menu of six fact topics and, when one is picked, builds that topic's pages as inflated
 * views and hands them on through the application-wide Cache. onCreate makes this activity the
 * click listener of every menu button, so all clicks arrive in onClick. onClick either launches
 * another screen directly or assembles a list of pages. Each topic's list starts with a header
 * page carrying its own contents and help buttons, followed by one image page per picture. The
 * list and a page name are wrapped in a HandyFactsPagerAdapter and stored in Cache, and only then
 * is the content screen launched.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.aico.util.MenuHelper;

import java.util.ArrayList;
import java.util.List;

public class HandyFactsActivity extends Activity implements View.OnClickListener {

	/**
	 * The application object cast to Cache; it is the channel through which the built pager
	 * adapter is passed on before the content screen starts.
	 */
	private Cache cache;	
	
	/**
	 * The six topic buttons from the handyfacts layout; each selects one page-building branch in
	 * onClick.
	 */
	private Button somkeBtn,mainsfeedBtn,radiolinkBtn,hardwiredBtn,wiringBtn,carbonBtn;	
	/**
	 * contentsButton and helpButton stay null until a topic is built. After that they point only
	 * at the header buttons of the most recently built topic, because every topic branch
	 * overwrites them. needhelpBtn comes from the menu layout itself.
	 */
	private Button contentsButton,helpButton,needhelpBtn;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handyfacts);
		
		// The cast succeeds only when the application class is Cache; otherwise a
		// ClassCastException ends onCreate here.
		cache = (Cache) getApplicationContext();	
		
		// Every lookup needs the layout set just above; an id missing from R.layout.handyfacts
		// gives null and the following setOnClickListener call throws.
		somkeBtn = (Button)this.findViewById(R.id.somkeBtn);
		somkeBtn.setOnClickListener(this);
		
		mainsfeedBtn = (Button)this.findViewById(R.id.mainsfeedBtn);
		mainsfeedBtn.setOnClickListener(this);
		
		radiolinkBtn = (Button)this.findViewById(R.id.radiolinkBtn);
		radiolinkBtn.setOnClickListener(this);
		
		hardwiredBtn = (Button)this.findViewById(R.id.hardwiredBtn);
		hardwiredBtn.setOnClickListener(this);
		
		wiringBtn = (Button)this.findViewById(R.id.wiringBtn);
		wiringBtn.setOnClickListener(this);
		
		carbonBtn = (Button)this.findViewById(R.id.carbonBtn);
		carbonBtn.setOnClickListener(this);
		
		// This button leads to the same screen as a header page's help button; see onClick.
		needhelpBtn = (Button)this.findViewById(R.id.needhelpBtn);
		needhelpBtn.setOnClickListener(this);
	}	
	
	/**Events of Button clicked */
	@Override
	public void onClick(View v) {		
		// A fresh list per click, so pages built for an earlier topic never end up in the next
		// adapter.
		List<View>  mListViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		
		// Checked before the topic buttons. Until a topic has been built, both header fields are
		// null and equals against null is false, so a click falls through to the branches below.
		if(  v.equals(contentsButton)){
			AicoIntents.launchHandyFacts(this);
		}else if(  v.equals(helpButton ) ){
			// Both help buttons lead to the same screen.
			AicoIntents.launchNeedHelp(this);
		}else if( v.equals(needhelpBtn) ){
			AicoIntents.launchNeedHelp(this);
		}else{
			
			// If the clicked view matches none of the topic buttons, neither this name nor the
			// list is filled, and an adapter with no pages is still created below.
			String pageName = "";
			if( v.equals(somkeBtn) ){
				
				// Index 0 of every topic is the layout0 header. Inflating with a null root returns
				// the detached root of the layout, so the view has no parent when handed to the
				// adapter.
				View w = mInflater.inflate(R.layout.layout0, null);	
				
				RelativeLayout l = (RelativeLayout)w.findViewById(R.id.layout0_Layout);
				l.setBackgroundResource(R.drawable.smoke_top_bg);	
				
				// The fields are overwritten and this activity is registered on them, so taps on
				// the header's contents and help buttons come back into this onClick and match the
				// first two checks.
				contentsButton = (Button)w.findViewById(R.id.layout0_contents_button);
				contentsButton.setBackgroundResource(R.drawable.smoke_contents);							
				contentsButton.setOnClickListener(this);		
				
				helpButton = (Button) w.findViewById(R.id.layout0_help_button); 
				helpButton.setBackgroundResource(R.drawable.smoke_help);
				helpButton.setOnClickListener(this);
				
				ImageView img1 = (ImageView)w.findViewById(R.id.layout0_imageview1); 
				img1.setBackgroundResource(R.drawable.smoke_bottom);
				
				// The header goes in first; image pages follow in the order they are added, which
				// is the order they are paged through.
				mListViews.add(w);					
				
				// Each image page reuses layout1 and differs only in the drawable set on
				// imageview1. For smoke alarms the header plus six image pages gives seven pages,
				// indices 0 to 6.
				w = mInflater.inflate(R.layout.layout1, null);			
				ImageView img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.smoke1);
				mListViews.add(w);
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.smoke2);							
				mListViews.add(w);	
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.smoke3);							
				mListViews.add(w);	
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.smoke4);							
				mListViews.add(w);					
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.smoke5);							
				mListViews.add(w);					
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.smoke6);							
				mListViews.add(w);			
				
				// The name travels with the list into the adapter.
				pageName = "Smoke_Alarm_Types&Siting";
				
			}else if( v.equals(mainsfeedBtn) ){
				// Same header steps with this topic's drawables; one image page follows, so the
				// list holds two pages.
				View w = mInflater.inflate(R.layout.layout0, null);	
				
				RelativeLayout l = (RelativeLayout)w.findViewById(R.id.layout0_Layout);
				l.setBackgroundResource(R.drawable.mainsfeed_top_bg);
				
				contentsButton = (Button)w.findViewById(R.id.layout0_contents_button);
				contentsButton.setBackgroundResource(R.drawable.mainsfeed_contents);
				contentsButton.setOnClickListener(this);		
				
				helpButton = (Button) w.findViewById(R.id.layout0_help_button); 
				helpButton.setBackgroundResource(R.drawable.mainsfeed_help);
				helpButton.setOnClickListener(this);
				
				ImageView img1 = (ImageView)w.findViewById(R.id.layout0_imageview1); 
				img1.setBackgroundResource(R.drawable.mainsfeed_bottom);
				
				mListViews.add(w);				
				
				w = mInflater.inflate(R.layout.layout1, null);			
				ImageView img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.mainsfeed1);
				mListViews.add(w);
				
				pageName = "Mains_Feed-17th_Edition";
			}else if( v.equals(radiolinkBtn) ){
				
				// Header plus five image pages, six pages in all.
				View w = mInflater.inflate(R.layout.layout0, null);	
				
				RelativeLayout l = (RelativeLayout)w.findViewById(R.id.layout0_Layout);
				l.setBackgroundResource(R.drawable.radio_top_bg);
				
				contentsButton = (Button)w.findViewById(R.id.layout0_contents_button);
				contentsButton.setBackgroundResource(R.drawable.radio_contents);
				contentsButton.setOnClickListener(this);		
				
				helpButton = (Button) w.findViewById(R.id.layout0_help_button); 
				helpButton.setBackgroundResource(R.drawable.radio_help);
				helpButton.setOnClickListener(this);
				
				ImageView img1 = (ImageView)w.findViewById(R.id.layout0_imageview1); 
				img1.setBackgroundResource(R.drawable.radio_bottom);
				
				mListViews.add(w);			
				
				w = mInflater.inflate(R.layout.layout1, null);			
				ImageView img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.radio1);
				mListViews.add(w);
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.radio2);							
				mListViews.add(w);	
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.radio3);							
				mListViews.add(w);	
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.radio4);							
				mListViews.add(w);					
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.radio5);							
				mListViews.add(w);
				
				pageName = "RadioLINK_Interconnection";
				
			}else if( v.equals(hardwiredBtn) ){
				
				// Header plus two image pages, three pages in all.
				View w = mInflater.inflate(R.layout.layout0, null);	
				
				RelativeLayout l = (RelativeLayout)w.findViewById(R.id.layout0_Layout);
				l.setBackgroundResource(R.drawable.hardwired_top_bg);	
				
				contentsButton = (Button)w.findViewById(R.id.layout0_contents_button);
				contentsButton.setBackgroundResource(R.drawable.hardwired_contents);
				contentsButton.setOnClickListener(this);		
				
				helpButton = (Button) w.findViewById(R.id.layout0_help_button); 
				helpButton.setBackgroundResource(R.drawable.hardwired_help);
				helpButton.setOnClickListener(this);
				
				ImageView img1 = (ImageView)w.findViewById(R.id.layout0_imageview1); 
				img1.setBackgroundResource(R.drawable.hardwired_bottom);
				
				mListViews.add(w);			
				
				w = mInflater.inflate(R.layout.layout1, null);			
				ImageView img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.hardwired1);
				mListViews.add(w);
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.hardwired2);							
				mListViews.add(w);						
				
				pageName = "Hard-Wired_Interconnection";
				
			}else if( v.equals(wiringBtn) ){
				
				// Header plus two image pages, three pages in all, matching the hard-wired topic's
				// layout.
				View w = mInflater.inflate(R.layout.layout0, null);	
				
				RelativeLayout l = (RelativeLayout)w.findViewById(R.id.layout0_Layout);
				l.setBackgroundResource(R.drawable.wiring_top_bg);	
				
				contentsButton = (Button)w.findViewById(R.id.layout0_contents_button);
				contentsButton.setBackgroundResource(R.drawable.wiring_contents);
				contentsButton.setOnClickListener(this);		
				
				helpButton = (Button) w.findViewById(R.id.layout0_help_button); 
				helpButton.setBackgroundResource(R.drawable.wiring_help);
				helpButton.setOnClickListener(this);
				
				ImageView img1 = (ImageView)w.findViewById(R.id.layout0_imageview1); 
				img1.setBackgroundResource(R.drawable.wiring_bottom);
				
				mListViews.add(w);				
				
				w = mInflater.inflate(R.layout.layout1, null);			
				ImageView img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.wiring1);
				mListViews.add(w);
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.wiring2);							
				mListViews.add(w);					
				
				pageName = "Wiring_Relays";
				
			}else if( v.equals(carbonBtn) ){
				
				// Header plus four image pages, five pages in all.
				View w = mInflater.inflate(R.layout.layout0, null);	
				
				RelativeLayout l = (RelativeLayout)w.findViewById(R.id.layout0_Layout);
				l.setBackgroundResource(R.drawable.carbon_top_bg);
				
				contentsButton = (Button)w.findViewById(R.id.layout0_contents_button);
				contentsButton.setBackgroundResource(R.drawable.carbon_contents);
				contentsButton.setOnClickListener(this);		
				
				helpButton = (Button) w.findViewById(R.id.layout0_help_button); 
				helpButton.setBackgroundResource(R.drawable.carbon_help);
				helpButton.setOnClickListener(this);
				
				ImageView img1 = (ImageView)w.findViewById(R.id.layout0_imageview1); 
				img1.setBackgroundResource(R.drawable.carbon_bottom);
				
				mListViews.add(w);				
				
				w = mInflater.inflate(R.layout.layout1, null);			
				ImageView img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.carbon1);
				mListViews.add(w);
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.carbon2);							
				mListViews.add(w);	
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.carbon3);							
				mListViews.add(w);	
				
				w = mInflater.inflate(R.layout.layout1, null);			
				img = (ImageView)w.findViewById(R.id.imageview1);
				img.setBackgroundResource(R.drawable.carbon4);							
				mListViews.add(w);		
				
				pageName = "Carbon_Monoxide(CO)Alarms";
				
				
			}
			// The adapter is built once per click from whatever the matching branch put into the
			// list, together with that branch's page name.
			HandyFactsPagerAdapter mHandyFactsPagerAdapter = new HandyFactsPagerAdapter(mListViews, pageName); 
			// Stored before the launch below; the launch call takes only this activity, so Cache
			// is the only handoff of the pages visible in this code.
			cache.setHandyFactsPagerAdapter(mHandyFactsPagerAdapter);
			
			// Runs for every view that matched no earlier check, including one that matched no
			// topic branch.
			AicoIntents.launchHandyFactsContent(this);			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu creation is delegated to MenuHelper, whose return value decides whether the menu is
		// shown.
		return MenuHelper.onCreateOptionsMenu(this, menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item handling is delegated as well, so MenuHelper decides what each menu item does.
		return MenuHelper.onOptionsItemSelected(this, item);
	}

	@Override
	protected void onDestroy() {
		// Only the superclass teardown runs; no fields are cleared and no listeners are removed
		// here.
		super.onDestroy();		
	}			
}
