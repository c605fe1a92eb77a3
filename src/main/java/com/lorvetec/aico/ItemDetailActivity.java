/*
 * Lists the items stored under the item label held in the Cache, lets the user change an item's
 * quantity, and sends the whole list as a quotation e-mail. onCreate builds the adapter for that
 * label and refresh wires up the views, while onResume reloads the adapter's list each time the
 * screen comes back. Tapping a row opens a digits-only dialog whose value DBMgt writes before the
 * list is reloaded. The mail button turns every item into HTML with remote pictures and opens a
 * send chooser. The back button and back key both switch to the favourite screen.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.aico.util.MenuHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ItemDetailActivity extends Activity implements View.OnClickListener {

	/** Cache object */
	private Cache cache;
	
	private TextView titleTv;
	private Button mailBtn;
	private Button backBtn;
	private ListView  itemDetailList;
	private RelativeLayout layout;
	
	private ItemDetailAdapter mItemDetailAdapter;	
	private Context context;	
	private DBMgt dbMgt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		this.setContentView(R.layout.item_detail);
		cache = (Cache) getApplicationContext();
			
		dbMgt = new DBMgt(this);
		mItemDetailAdapter = new ItemDetailAdapter();					
		// The adapter must be initialised with the label before refresh attaches it to the list
		// view.
		mItemDetailAdapter.initial(context, cache.getItemLabel());
		
		refresh();		
	}
	
	@Override
    protected void onResume() {
		super.onResume();		
		// Runs after onCreate as well, so the first display reloads once more; it also picks up
		// changes made while the screen was away.
		update();
	}	
	
	private void update(){
		if( mItemDetailAdapter != null ){
			mItemDetailAdapter.reloadItemsList();
			mItemDetailAdapter.notifyDataSetChanged();
		}
	}
	
	public void refresh(){
		layout = (RelativeLayout) this.findViewById(R.id.itemDetailLayout);			
		layout.requestFocus();	
		
		titleTv = (TextView) this.findViewById(R.id.titleTv);	
		titleTv.setText(cache.getItemLabel());	
		
		mailBtn = (Button)this.findViewById(R.id.mailItemBtn);
		mailBtn.setOnClickListener(this);
		
		backBtn = (Button)this.findViewById(R.id.backBtn);
		backBtn.setText("Item Lists");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);		
		
		itemDetailList = (ListView) this.findViewById(R.id.itemdetailList);				
		itemDetailList.setAdapter(mItemDetailAdapter);		
		itemDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				ListView list = (ListView) parent;				
				Log.v("Test", "id = "+id+",pos="+position+"("+list.getItemAtPosition(position).toString()+")" );  
				
				final EditText quantityEt = new EditText(context);
				// Both flags false allow digits only, with no sign and no decimal point, so the
				// text is a non-negative whole number or empty.
				quantityEt.setKeyListener(new DigitsKeyListener(false, false));
				new AlertDialog.Builder(context).
					setTitle(R.string.update_quantity).
					setView(quantityEt).
					setNegativeButton(R.string.cancel, null).
					setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
							Log.i("Update.onClick", quantityEt.getText().toString() );
							// Empty input leaves the stored quantity as it was and the dialog just
							// closes.
							if( quantityEt.getText().toString().length() != 0 ){
								// The row position captured at tap time is mapped by the adapter
								// to the record id that DBMgt updates.
								dbMgt.updateQuantity(mItemDetailAdapter.getId(position),quantityEt.getText().toString());
								mItemDetailAdapter.reloadItemsList();						
								mItemDetailAdapter.notifyDataSetChanged();
							}
						}
				}).show();
			}
		});		
	}

	@Override
	public void onClick(View v) {		
		if( v.equals(mailBtn)){
			String content = "";
			final List<Map<String,Object>> items = mItemDetailAdapter.getItems();
			 Html.ImageGetter imgGetter = new Html.ImageGetter() {  
		        	
			        // Html.fromHtml calls this once per img tag; it downloads and decodes the
			        // picture, returns null when the fetch or decoding fails, and otherwise sets
			        // bounds to the picture's own size so it has a drawable area.
			        public Drawable getDrawable(String source) {  
			            Log.d("Image Path" , source);  
			            Drawable drawable = null;  
			            URL url;  
			            try {  
			                url = new URL(source);  
			                InputStream is = url.openStream();
			                drawable = Drawable.createFromStream(is, "");  
			                is.close();
			            } catch (Exception e) {  
			                return null;  
			            }  
			            if (drawable == null) {
			                return null;
			            }
			              
			            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
			                    drawable.getIntrinsicHeight());  
			            return drawable;  
			        }  
			    };
			// Each item adds a block of name, picture, quantity, description and a separator; the
			// picture path is lowercased and appended to a fixed host, so "/Img/A.PNG" becomes
			// "/img/a.png".
			int len = items.size();
			for( int i = 0; i < len; i++ ){
				content +=  "<b>Name:</b>" + items.get(i).get("name") + "<br>";
				content +=  "<img src='" + "http://api.catalog-server.example"+items.get(i).get("picurl").toString().toLowerCase() + "' width=\"70\" height=\"70\" />";
				content +=  "<b>Quantity:</b>" + items.get(i).get("quantity") + "<br>";
				content +=  "<b>Description:</b>" + items.get(i).get("description") + "<br>";				
				content +=  "----------------------<br>";
			}
			Log.i("emai.content",content);      
			Intent it = new Intent(Intent.ACTION_SEND);
			 String[] tos = { "enquiries@supplier.example" };
		     // The CC list holds a single empty string.
		     String[] ccs = { "" };
		     it.putExtra(Intent.EXTRA_EMAIL, tos);
		     it.putExtra(Intent.EXTRA_CC, ccs);	 
		     it.putExtra(Intent.EXTRA_SUBJECT, "Request for Quotation");  
		     it.setType("text/plain");  
		     final String html = content;
		     // the pictures are fetched off the main thread; the chooser then opens on it
		     new Thread() {
		    	 public void run() {
		    		 // Converting the HTML triggers the picture downloads, so the text extra is
		    		 // set before the chooser is posted back to the UI thread.
		    		 it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html,imgGetter,null));  
		    		 runOnUiThread(new Runnable() {
		    			 public void run() {
		    				 startActivity(Intent.createChooser(it, "Send Email.."));
		    			 }
		    		 });
		    	 }
		     }.start();
			
		 } else if (v.equals(backBtn)) {
			 switchPage();
		 }
	}
	
	public void switchPage(){		
		AicoIntents.launchFavourite(this);
	}
	
	/**
	 * Event of pressing the back button
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean done = false;
		// Unlike the handy-facts screen, every back key event is consumed here, repeats included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switchPage();
			done = true;
		}else{
			done = super.onKeyDown(keyCode, event);
		}
		return done;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both menu creation and selection are delegated to the shared MenuHelper.
		return MenuHelper.onCreateOptionsMenu(this, menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHelper.onOptionsItemSelected(this, item);
	}
 
}
