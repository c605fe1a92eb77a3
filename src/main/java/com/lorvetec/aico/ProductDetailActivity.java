/*
 * Shows one product's details for the id held in the shared Cache. onCreate starts LoadProductTask
 * on the detail URI; its JSON becomes a Product stored in the cache, after which refresh fills the
 * title, description, image, attribute list and buttons from cache.getProduct(). An attribute
 * value starting with http is fetched through the caching client's store, copied to a temporary
 * PDF file and handed to a PDF viewer by LoadPDF, and a long value opens in a dialog. The email
 * button builds an HTML summary of every field, and back pops the cache stack and returns to the
 * product list.
 */
package com.lorvetec.aico;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.aico.model.Product;
import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.aico.util.MenuHelper;
import com.lorvetec.androidapp.Dialogs;
import com.lorvetec.androidapp.NetworkException;
import com.lorvetec.androidapp.PWActivity;
import com.lorvetec.androidapp.util.CachingRestClient;
import com.lorvetec.androidapp.util.WebImageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogResultHandler so the network error dialog can call back onRetry or onCancel.
 */
public class ProductDetailActivity
extends PWActivity

implements View.OnClickListener,Dialogs.DialogResultHandler
{
    private static final String TAG = "ProductDetailActivity";

    private Product mFullProduct;

    private Cache cache;
    
    private Context context;
    
    private WebImageManager mImageManager;
    
    private RelativeLayout layout;
    
    private TextView titleTv;

    private TextView descriptionTv;
    
    private TextView detialTitleTv;

    private Button favouriteBtn;

    private Button mailBtn;

    private ImageView locationBtn;
    
    private ImageView productImage;
       
    private ListView attributeList;
    
    private AttributesAdapter mAttributesAdapter;
	
    CachingRestClient mClient;
    
    /**
     * The temporary PDF copy, rewritten on each download and deleted in onDestroy.
     */
    private File mFile;
    
    /**
     * Black drawable handed to the image manager as its default image.
     */
    private static final Drawable sDefaultDrawable = new ColorDrawable(Color.BLACK);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        cache = (Cache)getApplicationContext();
     
        mClient =  cache.getHttpClient();
     
        mImageManager = new WebImageManager(sDefaultDrawable, cache);
           
        setContentView(R.layout.product_detail);
                
        // The views are filled only once this load succeeds.
        new LoadProductTask().execute(cache.mQuery.getProductDetailUri(cache.getId()));
    }
    
    /**
     * Binds every view from the product stored in the cache; it is called only after
     * LoadProductTask has set that product.
     */
    public void refresh(boolean isLocation)
    {
              
    	layout = (RelativeLayout)findViewById(R.id.productDetailLayout);
    	
        layout.requestFocus();
        
        titleTv = (TextView)this.findViewById(R.id.titleTv);
         
        titleTv.setText(cache.pop("label"));
        
        // Records a page view whose path joins two labels read from the cache's label stack, then
        // dispatches it at once.
        cache.getGoogleAnalyticsTracker().trackPageView("/Android/"+cache.popLastSecond("label")+"/" +cache.pop("label")); 
        cache.getGoogleAnalyticsTracker().dispatch();
        
        mailBtn = (Button)findViewById(R.id.emailBtn);
        
        mailBtn.setVisibility(View.VISIBLE);
        mailBtn.setOnClickListener(this);
        
        favouriteBtn = (Button)findViewById(R.id.favouriteBtn);
        favouriteBtn.setVisibility(View.VISIBLE);
        favouriteBtn.setOnClickListener(this);

        // The favourite button stays hidden for location results.
        if(isLocation)
        {
        	 favouriteBtn.setVisibility(View.GONE);
        }
        
        detialTitleTv = (TextView)this.findViewById(R.id.detialTitleTv);

 	  	detialTitleTv.setText(cache.getProduct().getName());
        
 	  	descriptionTv = (TextView)this.findViewById(R.id.descriptionTV);
        
        descriptionTv.setText(cache.getProduct().getShortDescription());
     
        descriptionTv.setOnClickListener(this);
        
        productImage = (ImageView)findViewById(R.id.productImage);
        
        productImage.setVisibility(View.VISIBLE);
        
        // A thumbnail URI equal to the text null shows the built-in placeholder image instead of a
        // download.
        if(cache.getProduct().getThumbnailUri().equals("null"))
        	productImage.setImageResource(R.drawable.no_img);
        else
        {
        	
        	// The thumbnail path is relative; it is lower-cased and prefixed with the service
        	// host.
        	final String imageUrl = "http://api.catalog-host.example"+ 
	                cache.getProduct().getThumbnailUri().toLowerCase();
     
        
        	mImageManager.setImageUri(productImage, imageUrl);
        	
        	productImage.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View view)
                {
                	
                	ImageView iv = new ImageView(context);
                	Log.i(TAG,imageUrl);
                	// replaceFirst takes a regular expression, so the dot matches any character:
                	// the first character followed by 200 is removed, e.g. /img/a.200.jpg becomes
                	// /img/a.jpg.
                	String bigImageUrl = imageUrl.replaceFirst(".200", "");
                	Log.i(TAG,bigImageUrl);
                	iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                	mImageManager.setImageUri(iv,bigImageUrl);
                	// Shows the new view in a dialog with a back button.
                	new AlertDialog.Builder(context).setView(iv).setNegativeButton(R.string.back, null).show();
                	
                }

            });
        }
        
        attributeList = (ListView)findViewById(R.id.attributeList);
       
        mAttributesAdapter = new AttributesAdapter(context, cache.getProduct().getFields());
              
        attributeList.setAdapter(mAttributesAdapter);
        
        attributeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Values starting with http open through LoadPDF; other values over 50 characters,
            	// e.g. 51, open in a dialog; shorter values do nothing.
            	if( mAttributesAdapter.getValue(position) !=null   && mAttributesAdapter.getValue(position).startsWith("http"))
            	 {
            		 showWeb( mAttributesAdapter.getValue(position));
                 }
                 else if( mAttributesAdapter.getValue(position)!=null && mAttributesAdapter.getValue(position).length()>50)
                 {
                	 showDialog( mAttributesAdapter.getLabel(position) , mAttributesAdapter.getValue(position));
                 }
            }
        });
    }
    
    
    public void showWeb( String path)
    {
    	// Every link is handled as a PDF download.
    	new LoadPDF().execute(path);
    }
    
    public void showDialog(String label,String info)
    {
    	 new  AlertDialog.Builder(this)
         .setTitle(label)
         .setMessage(info)
         .setPositiveButton("Back",null)
         .show();
    }
   
    
    private class LoadPDF extends AsyncTask<String, Integer, String> 
    {

		@Override
		protected void onPreExecute() {
			Toast.makeText(context, "The PDF file is loading ...", Toast.LENGTH_SHORT).show();
		}
		
		@Override
        protected String doInBackground(String... urls)
        {
            // Exactly one URL must be passed.
            if (urls.length != 1)
                throw new RuntimeException("urls.length != 1");
            String path = null;
            
            // Spaces become %20 so the URL can be requested and looked up in the store.
            urls[0] = urls[0].replace(" ", "%20");
            CachingRestClient client = cache.getHttpClient();
            // Checks the client's stored data first; the cast requires the store to return a
            // FileInputStream.
            FileInputStream inStream = (FileInputStream) client.getManager().getData(urls[0]);
            if(inStream==null){
   		     try {
				// On a miss the URL is fetched with a three-day age so the client stores it; the
				// returned string is ignored and the stored copy is read again.
				client.getString(urls[0], CachingRestClient.AGE_3_DAYS);
				inStream = (FileInputStream) client.getManager().getData(urls[0]);
			} catch (NetworkException e) {
				Log.e(TAG,e.getMessage());
			}
            }
            
            // nothing could be downloaded
            if(inStream==null)
            	return null;
            
            try{
            	// The previous copy is deleted before writing the new one under the same fixed
            	// name.
            	if(mFile!=null){ 
            		if(mFile.exists())
            			mFile.delete();
            	}
            	mFile = new File("/sdcard/Android/data/com.lorvetec.androidapp.aico/cache/", "tmp.pdf");
            	FileOutputStream outStream = new FileOutputStream(mFile);
            	byte[] buf = new byte[4096]; 
            	int ch = -1;
                
            	// Copies in 4096-byte chunks until read returns -1 at end of stream.
            	while ((ch = inStream.read(buf)) > 0) 
            		outStream.write(buf,0,ch); 
                
            	outStream.close(); 
            	inStream.close(); 
            	
            	// path is set only after the whole copy succeeds; an IOException leaves it null,
            	// which shows the error toast.
            	path = mFile.getAbsolutePath();
            }
            catch(IOException e){
            	e.printStackTrace();
            }

            return path;
        }

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			
		}

		@Override
		protected void onPostExecute(String pdf)
		{ 
		    if(pdf==null)
		            Toast.makeText(context, "PDF files loading error", Toast.LENGTH_SHORT).show();
		    else     {     
		    Uri path = Uri.fromFile(new File(pdf));
		
            // Asks the system for an activity that views application/pdf for this file URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);         
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
            try 
            {
         		startActivity(intent);
          	} 
          	catch (ActivityNotFoundException e) 
          	{
          		// With no PDF viewer installed, a toast is shown instead of crashing.
          		Log.e("ActivityNotFoundException",e.getMessage());
          		Toast.makeText(context, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
          	}
    	 }
		
		}
    }
    
    @Override
    public void onDestroy() {
        // Removes the temporary PDF before the activity goes away, then ends the analytics
        // session.
        if(mFile!=null) mFile.delete();
        super.onDestroy();
        cache.getGoogleAnalyticsTracker().stopSession();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBack();
            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    @Override
	public void onBackPressed(){
		onBack();
	}
	
	/**
	 * Pops the cache's stack once, then opens the product list instead of finishing to the
	 * previous screen.
	 */
	private void onBack(){
		cache.pop();
		AicoIntents.launchProducts(this);
	}
    
    public void onClick(View view)
    {
    	if(view.equals(descriptionTv))
    	{
    		// Tapping the description shows its full text in a dialog.
    		showDialog("Full Description",descriptionTv.getText().toString());
    	}
        else if(view.equals(mailBtn))
        {
        	final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        	
            String[] tos = { "" };
            
            // The body is HTML: the name first, then one bold label and value line per field; a
            // field labelled Size with value 10 adds <b>Size:</b>  10<br>.
            String body =  "<b>Name</b>: "+cache.getProduct().getName()+"<br>";
                               
            List<Map <String,String> >   fields = cache.getProduct().getFields();
            
            int len = fields.size();
            
            for(int i=0;i<len;i++)
            {
            	body = body + "<b>"+fields.get(i).get("label")+":</b>  " + fields.get(i).get("value")+"<br>";
            }

            // The recipient is fixed; the empty placeholder set above is overwritten here.
            tos[0] = "enquiries@vendor.example";
           
            // Html.fromHtml turns the markup into styled text for EXTRA_TEXT.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            
            // The CC list holds a single empty string.
            String[] ccs = { "" };
            
            emailIntent.putExtra(Intent.EXTRA_EMAIL,tos );
            
            emailIntent.putExtra(Intent.EXTRA_CC,ccs);
            
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Request for Quotation");
            
            emailIntent.setType("text/plain");
            
            // A chooser lets the user pick which app sends the message.
            startActivity(Intent.createChooser(emailIntent, "Send Email.."));
        }
        else if(view.equals(favouriteBtn))
        {
        	// Opens AddItemActivity without passing any extras.
        	Intent intent = new Intent(this,AddItemActivity.class);
        	
			startActivity(intent);
        }
        else if(view.equals(locationBtn))
        {
        	
        }
       
    }

    public void showDialog()
    {        
        Dialogs.getNetworkErrorDialog(context, this).show();
    }

    public void onCancel()
    {
        finish();
    }

    public void onRetry()
    {
        // Retries the same detail URI for the id still in the cache.
        new LoadProductTask().execute(cache.mQuery.getProductDetailUri(cache.getId()));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return MenuHelper.onOptionsItemSelected(this, item);
    }
    
    private class LoadProductTask
            extends AsyncTask<String, Integer, JSONObject>
    {
        /**
         * Returns the parsed response object, or null on a null body, a network error or invalid
         * JSON, which onPostExecute turns into the error dialog.
         */
        @Override
        protected JSONObject doInBackground(String... urls)
        {
            if (urls.length != 1)
                throw new AssertionError();

            String json;

            try {
            	
               json = mClient.getString(urls[0],
                                                   CachingRestClient.AGE_1_HOUR);
               if (json == null)
                   return null;
                       
            }catch (NetworkException e)
            {
                Log.e(TAG, "Loading product details failed", e);
                return null;
            }

            JSONObject object;

            try {
                object = new JSONObject(json);
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Parsing product details failed", e);
                object = null;
            }

            return object;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }

        @Override
        protected void onPostExecute(JSONObject product)
        {
            if (product == null)
                showDialog();
            else
            {
                try
                {
                    // The Product constructor may throw JSONException; that case shows the
                    // unavailable dialog rather than the network error dialog.
                    mFullProduct = new Product(product);
                                     
                	cache.setProduct(mFullProduct);
                 
                	// The product must be in the cache before refresh, which reads every view
                	// value from cache.getProduct().
                	refresh(cache.isLocation("ProductDetailActivity"));
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "JSONException while parsing received product", e);
                    showDialog(Dialogs.DIALOG_UNAVAILABLE);
                }
                
            }
        }
    }
}
