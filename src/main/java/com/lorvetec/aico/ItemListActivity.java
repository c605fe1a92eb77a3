/*
 * Shows every item list name from the database and lets the user add, open or delete lists.
 * refresh binds the header, the add button and a fresh ItemListAdapter with its click handlers. A
 * tap clears any pending delete mark, stores the tapped label in the application Cache and opens
 * the detail screen. A long press marks that row for deletion so the adapter shows its delete
 * icon. Back clears a delete mark first, and only with none set does it go home.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.aico.util.MenuHelper;

public class ItemListActivity extends Activity implements View.OnClickListener{
	private ItemListAdapter mItemListAdapter;
	private ListView itemLv;
	private ImageView addBtn;
	private TextView titleTv;
	private Context context;
	private DBMgt dbMgt;
	private Cache c;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		context = this;
		// The application object is cast to Cache, which carries the label chosen for the detail
		// screen.
		c = (Cache) getApplicationContext();
		dbMgt = new DBMgt(this);
		setContentView(R.layout.item_list);
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// onCreate has already built the adapter, so this reload runs on first start too, and on
		// later resumes it reads the lists again.
		update();
	}
	public void update(){
		// The guard covers calls made before refresh has created the adapter.
		if(null != mItemListAdapter){
			mItemListAdapter.reloadItemsList();
			mItemListAdapter.notifyDataSetChanged();
		} 
	}
	public void refresh(){
		LinearLayout layout = (LinearLayout)findViewById(R.id.itemListLayout);
		layout.requestFocus();

		addBtn = (ImageView)findViewById(R.id.forwardBtn);
	    addBtn.setBackgroundResource(R.drawable.add_item_selection);
	    addBtn.setVisibility(View.VISIBLE);
	    addBtn.setOnClickListener(this);
	    
	    titleTv = (TextView)findViewById(R.id.titleTv);
	    titleTv.setText("Item Lists");

		itemLv = (ListView)findViewById(R.id.itemList); 	   
        // A new adapter is built on every refresh, including after a list is added, so the lists
        // are read again and the delete mark starts at -1.
        mItemListAdapter = new ItemListAdapter(); 
        mItemListAdapter.initial(this);
        itemLv.setAdapter(mItemListAdapter);  
        itemLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		ListView listView = (ListView) parent;
        		Log.v("Test", position + ",id = " + id + "(" + listView.getItemAtPosition(position).toString() + ")");
        		// -1 means no row is marked; a tap clears any mark left by a long press before
        		// navigating.
        		mItemListAdapter.setDel(-1);
        		mItemListAdapter.notifyDataSetChanged();
        		// getItemLabel gives null for a position outside the list, in which case nothing
        		// opens.
        		String label = mItemListAdapter.getItemLabel(position);
        		if(label != null){
        		 	switchPage(label);
        		}
        	}
        });
        itemLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mItemListAdapter.setDel(position);
				mItemListAdapter.notifyDataSetChanged();
				// Returning true consumes the long press, so the plain click handler does not also
				// run for it.
				return true; 
			}
        	
        });

	}
	public void switchPage(String label){
		// The label is passed through Cache, since the launch call takes only this activity.
		c.setItemLabel(label);
	    AicoIntents.launchFavouriteDetail(this);
	}
    @Override
    public void onClick(View view) {
    	if(view.equals(addBtn)) {
    		final EditText newList = new EditText(this);
    		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.new_item_list);
			dialog.setView(newList);
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.setPositiveButton(R.string.done,  new DialogInterface.OnClickListener() {			                
				public void onClick(DialogInterface dialog, int which) {
					// An empty name, or one that isExistsList reports as taken, only shows a
					// message; a new, non-empty name is inserted as the label column of a list
					// row, and the screen is rebuilt so it appears.
					if(newList.length() == 0){
						new AlertDialog.Builder(context)
		    	        	.setTitle("Please provide a name")
		    	        	.setPositiveButton(R.string.ok,  null)
		    	        	.show();
					} else if (dbMgt.isExistsList(newList.getText().toString())){
						new AlertDialog.Builder(context)
		    	        	.setTitle("Name already exists")
		    	        	.setPositiveButton(R.string.ok,  null)
		    	        	.show();
					} else {
						ContentValues cv = new ContentValues();	
						cv.put("label", newList.getText().toString());
						dbMgt.insert("list", cv);
						dialog.dismiss();
						refresh();
					}
        		}
        	}).show();
    	}
    }
	private void onBack() {
		// With a row marked for deletion, back only clears the mark and redraws; with none marked
		// it launches the home screen.
		if(mItemListAdapter.getDel()!= -1){
			mItemListAdapter.setDel(-1);
			mItemListAdapter.notifyDataSetChanged();
		} else {
			AicoIntents.launchHome(this);			
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is handled here as well as in onBackPressed, so both paths share onBack; returning
		// true stops the default handling that would finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			onBack();
		    ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;  
	}
	@Override
	public void onBackPressed() {
		onBack();
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu and its selections are delegated to MenuHelper, as on the help screen.
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onOptionsItemSelected(this, item);
    }
}
