/*
 * Shows a paged list of products for the query held in the application-wide Cache. onCreate starts
 * LoadProductsTask on the query's products URI, and its background step fetches JSON through the
 * caching REST client and builds a ProductsPage. On the main thread, onPostExecute either shows
 * the network error dialog or stores the page in the cache and calls refresh, which binds the
 * title, hint, buttons, list and footer. Tapping the footer button while the list rests at its end
 * fetches the next page on a plain thread, appending to the same ProductsPage, and LoadMoreHandler
 * then updates the views on the main thread. Pausing cancels an unfinished first-page load and
 * resuming starts it again.
 */
package com.lorvetec.aico;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvetec.aico.model.Product;
import com.lorvetec.aico.model.ProductsPage;
import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.aico.util.MenuHelper;
import com.lorvetec.androidapp.Dialogs;
import com.lorvetec.androidapp.NetworkException;
import com.lorvetec.androidapp.util.CachingRestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogResultHandler so the network error dialog can call back onRetry or onCancel.
 */
public class ProductActivity
    extends Activity

    implements View.OnClickListener,

               Dialogs.DialogResultHandler
{
    private static final String TAG = "ProductActivity"; 

    private Cache cache;

    /**
     * A new handler is built in onClick on the main thread, so it is bound to the main looper and
     * its handleMessage may touch views.
     */
    private LoadMoreHandler mHandler;
    
    private Context  context;

    /**
     * Kept so onPause can cancel it and onResume can tell whether it was cancelled.
     */
    private LoadProductsTask mLoadProductsTask;

    private TextView hintTv;

    private TextView titleTv;

    private ListView productList;

    private ProductListAdapter mProductListAdapter;

    /**
     * The page the list shows; the load-more thread appends to its mProducts and advances its
     * nextUri, so it must not be swapped out while that thread runs.
     */
    private ProductsPage mProductsPage;

    /**
     * Position of the last visible row, footer included, refreshed on every scroll; compared with
     * cache.getCurrent() before more items load.
     */
    private int lastItem;

    /**
     * Latest scroll state; more items load only when it is SCROLL_STATE_IDLE.
     */
    private int mScrollState;
    
    private ProgressDialog dialog;

    private LinearLayout layout;

    private Button refineBtn;

    private Button resetBtn;

    private Button resultsBtn;
    
    private ImageView locationBtn;

    private View footer;
    
    CachingRestClient mClient;
    
    boolean isLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The application object is cast to Cache, so the manifest must declare Cache as the
        // application class or this throws ClassCastException.
        cache = (Cache)getApplicationContext();
        
        context = this;
        setContentView(R.layout.product);
      
        // Empty placeholder so mProductsPage is non-null before the first load completes.
        mProductsPage = new ProductsPage();
        
        mClient =  cache.getHttpClient();
        
        // The views are bound only by refresh, once this load succeeds.
        loadingProduct(cache.mQuery);
    }
    
    public void loadingProduct(AicoFacetQueryParams mQuery)
    {
    	// A new task each time, since an AsyncTask instance can be executed only once.
    	mLoadProductsTask = new LoadProductsTask();
    
        mLoadProductsTask.execute(mQuery.getProductsUri());
    }
    
    
    /**
     * Binds every view for the page now in the cache; it runs after each successful first-page
     * load, including after a reset or retry, so it re-finds views, re-inflates the footer and
     * re-sets all listeners each time.
     */
    public void refresh(boolean isLocation)
    {
    	
    	layout = (LinearLayout)findViewById(R.id.productLayout);
        
        layout.requestFocus();
        
        // Inflated afresh on each refresh; the reset path removes the previous footer before
        // reloading.
        footer =  LayoutInflater.from(this).inflate(R.layout.footer, null);
                        
        //set the product title
        titleTv = (TextView)this.findViewById(R.id.titleTv);
        
        titleTv.setText(cache.pop("label"));
                  
        //set the hint bar
        hintTv = (TextView)this.findViewById(R.id.hintTv);
        
        hintTv.setText(cache.getShowing("ProductActivity"));
       
        //set the refine button
        refineBtn = (Button)this.findViewById(R.id.refineBtn);
        
        refineBtn.setVisibility(View.VISIBLE);
        
        refineBtn.setOnClickListener(this);
                     
        //set the reset button
        resetBtn = (Button)this.findViewById(R.id.resetBtn);

        resetBtn.setOnClickListener(this);
       
        // The reset button appears only when the query carries filters.
        if(cache.mQuery.isFiltersNull())
        	resetBtn.setVisibility(View.GONE);
        else	
        	resetBtn.setVisibility(View.VISIBLE);
        
        productList = (ListView)findViewById(R.id.productList);

        mProductListAdapter = new ProductListAdapter(this,cache);

        // When the shown count equals the total amount there is nothing more to fetch, so the
        // footer starts hidden.
        if(cache.getCurrent()==cache.getAmount("ProductActivity"))
        {
        	footer.setVisibility(View.GONE);//remove the last result
        }
        
        //set the last result click	
    	resultsBtn = (Button)footer.findViewById(R.id.footerBtn);
        resultsBtn.setOnClickListener(this);	
    	
    	// The footer is added before setAdapter because older platform versions require that
    	// order; the list then wraps the adapter in a HeaderViewListAdapter, which LoadMoreHandler
    	// unwraps.
    	productList.addFooterView(footer);
        productList.setAdapter(mProductListAdapter);

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener()
           {
               public void onItemClick(AdapterView<?> parent, View view, int position, long id)
               {
                   // With no header views the row position equals the product index that
                   // switchPage passes to the cache.
                   switchPage(position);
               }
           });
        
        
        
        productList.setOnScrollListener(new AbsListView.OnScrollListener()
        {

     	   public void onScrollStateChanged(AbsListView view, int scrollState){
     				mScrollState = scrollState;  
     		   }

     	   public void onScroll(AbsListView view, int firstVisibleItem,
     				int visibleItemCount, int totalItemCount) {

     			// For example, first visible 10 with 6 visible gives lastItem 15; when the footer
     			// is the last visible row, lastItem is its position, which equals the number of
     			// product rows above it.
     			lastItem = firstVisibleItem + visibleItemCount-1;
     		}
  
		});

    }

    @Override
    protected void onResume()
    {
        // Redraws the rows in case the cached data changed while the activity was away.
        if (mProductListAdapter != null)
            mProductListAdapter.notifyDataSetChanged();

        // a load that pause cancelled starts again
        if (mLoadProductsTask != null && mLoadProductsTask.isCancelled())
            loadingProduct(cache.mQuery);

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Stops image downloads so they do not continue while the activity is hidden.
        if (mProductListAdapter != null)
            mProductListAdapter.stopPictureDownloads();
        
        // Cancelling makes isCancelled true, which onResume checks to restart the load; a
        // cancelled task never reaches onPostExecute.
        if(mLoadProductsTask!=null && mLoadProductsTask.getStatus()!=AsyncTask.Status.FINISHED)
        {
        	mLoadProductsTask.cancel(true);
        }

        super.onPause();
    }

    public void switchPage(int pos)
    {    	
    	// Stores the chosen product's id and pushes it with the product title onto the cache's
    	// stack before opening the detail screen.
    	cache.setId(cache.getProduct(pos).getId());
    
    	cache.push(cache.getId(),cache.getProductTitle(pos));
    	
        AicoIntents.launchProductDetail(this);
    }

    public void onClick(View v)
    {
        if(v.equals(refineBtn))
        {
        	// Pushes the current id with the label Refine before opening the facets screen.
        	cache.push(cache.getId(),"Refine");
        	
            AicoIntents.launchFacets(this);
        }
        else if(v.equals(resetBtn))
        {    
        	// The old footer is removed because the reload ends in refresh, which inflates and
        	// adds a new one.
        	if(productList.getFooterViewsCount()>0)
        		productList.removeFooterView(footer);
        	// Clears the facet filters and reloads through the same query object.
        	cache.cleanFacetsValue();
        	loadingProduct(cache.mQuery);
        }
        else if(v.equals(resultsBtn))
        {
        	// Loads more only when the footer's position is the last visible row and scrolling has
        	// stopped.
        	if(lastItem==cache.getCurrent() && mScrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        	{
	        	setProgressBarVisibility(true);
	        	// Fetches only while the current count has not passed the total amount.
	        	if(cache.getCurrent()<=cache.getAmount("ProductActivity"))
	        	{
	        		mHandler = new LoadMoreHandler();
	        		
	            	dialog = new ProgressDialog(this);
	                // Set progress dialog message
	            	dialog.setMessage("Please wait while loading...");
	            	// Set progress dialog style to spinner
	            	dialog.setIndeterminate(true);
	            	// The dialog may be dismissed with back; the fetch keeps running and the
	            	// handler dismisses it again when done.
	            	dialog.setCancelable(true);
	                // Show the progress dialog	
	                dialog.show();
	                
	        		// Network access cannot run on the main thread, so the fetch runs on a new
	        		// thread and then posts message 0 to mHandler, also after a logged network or
	        		// parse failure, so the spinner is taken down.
	        		Runnable runnable = new Runnable()
	            	{  
	            		public void run()
	            		{
	            			LoadMoreProducts(mProductsPage.nextUri);
                            
	            			mHandler.sendEmptyMessage(0);
	            		}
	            	};
	        
	            	Thread thread = new Thread(runnable);
	            	thread.start();
	        	}
        	}
        }
        else if(v.equals(locationBtn))
        {
        	
        }
    }
    
    /**
     * Runs on the worker thread and appends the next page's products to mProductsPage. url is a
     * path that gets prefixed with the service host. If the request fails, json stays empty,
     * parsing throws a logged JSONException and the page is left as it was.
     */
    private void LoadMoreProducts( String url)
    {
    	
        String json="";
        
        try {
			json = mClient.getString("http://api.catalog-host.example" + url ,CachingRestClient.AGE_1_HOUR);
	        
        } catch (NetworkException e) {
			Log.e(TAG,"Loading more products failed", e);
		}
    
        JSONArray jsonRecords = null;
       
	

		try {
			JSONObject jsonObject = new JSONObject(json);
			
			// Without next_uri in the response, nextUri keeps its previous value.
			if(jsonObject.has("next_uri"))
	            mProductsPage.nextUri = jsonObject.getString("next_uri");
			
			if(jsonObject.has("results"))
	        	jsonRecords = jsonObject.getJSONArray("results");
			int size = jsonRecords == null ? 0 : jsonRecords.length();
	       
			for (int i = 0; i <size; i++)
	        {
	             Product pro = new Product(jsonRecords.getJSONObject(i));
	        	
	             mProductsPage.mProducts.add(pro);
	        }	
	       
			// Writes the grown page back to the cache so positions beyond the first page resolve
			// there.
			cache.setProductsPage(mProductsPage);
		
		} catch (JSONException e) {
			Log.e(TAG,"Parsing products failed", e);
		}
    }
    
    /**
     * Fetches and parses the first page off the main thread; onPostExecute applies the result on
     * the main thread.
     */
    private class LoadProductsTask
            extends AsyncTask<String, Integer, ProductsPage>
        {
            @Override
            protected ProductsPage doInBackground(String... urls)
            {
                // Exactly one URL must be passed.
                if (urls.length != 1)
                    throw new AssertionError();

                ProductsPage page = null;

                String json;

				try {
					
					 Log.d(TAG,"Loading: "+urls[0]); 

					json = mClient.getString(urls[0],
			                                       CachingRestClient.AGE_1_HOUR);

		        // A null body yields a null page, which onPostExecute turns into the error dialog.
		        if(json == null)
		            return page;
		       
					page = buildProductsPage(new JSONObject(json));
				} catch (NetworkException e) {
					Log.e(TAG,"Loading products failed", e);
				
					// Network and parse failures also return null.
					return page;
				
				} catch (JSONException e) {
					Log.e(TAG,"Parsing products failed", e);
				}

				return page;
            }

            /**
             * Reads next_uri into nextUri, nresults into totalCount and each results entry into a
             * Product; missing keys leave the defaults, e.g. {"nresults":2,"results":[a,b]} gives
             * totalCount 2 and two products.
             */
            private ProductsPage buildProductsPage(JSONObject jsonObject)
            throws JSONException
        {
        	ProductsPage page = null ;
        	
        
            if(jsonObject == null)
                return null;
            else{
           
            	page = new ProductsPage();
            	
            	 JSONArray jsonRecords = null;
            	 
                 if(jsonObject.has("next_uri"))
                     page.nextUri = jsonObject.getString("next_uri");

                 if(jsonObject.has("nresults"))
                     page.totalCount = jsonObject.getInt("nresults") ;

                 if(jsonObject.has("results"))
                	jsonRecords = jsonObject.getJSONArray("results");
           
                
                  int size = jsonRecords == null ? 0 : jsonRecords.length();
           
                  for (int i = 0; i <size; i++)
                  {
                       Product pro = new Product(jsonRecords.getJSONObject(i));
            	
                       page.mProducts.add(pro);
                  }	
  
                  
             }
        
              return page;
        }

            @Override
            protected void onProgressUpdate(Integer... progress)
            {
            	
            }

            @Override
            protected void onPostExecute(ProductsPage p)
            { 
                // A null page, a zero total or an empty result list all show the network error
                // dialog, whose retry reloads the query.
                if(p==null)
                {
                    showDialog();
                }
                else if(p.totalCount==0 || p.mProducts.size()==0)
                {
                	showDialog();
                }
                else{              	
                	
                	// Replaces the placeholder so later load-more calls append to this page.
                	mProductsPage = p;
                
                	cache.setProductsPage(mProductsPage);
                	
                	isLocation = cache.isLocation("ProductActivity");
                	 
                	refresh(isLocation);
                }
            }
        }
    
    /**
     * Takes the load-more result back to the main thread: dismisses the spinner, refreshes the
     * adapter and hint, and hides the footer once everything is shown.
     */
    class LoadMoreHandler extends Handler {  

        public LoadMoreHandler() {  
        }  
      
        public LoadMoreHandler(Looper looper) {  
            super(looper);  
        }  

        @SuppressLint("HandlerLeak")
		@Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            
          // The footer makes the list wrap ProductListAdapter in a HeaderViewListAdapter, so after
          // the dismissal the next statement unwraps it to notify the real adapter.
          if (dialog != null) {
        	  dialog.dismiss();
          }
          
          ((BaseAdapter) ((HeaderViewListAdapter) productList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
          
          hintTv.setText(cache.getShowing("ProductActivity"));
         
          // Hides the footer once the shown count reaches the total.
          if(cache.getCurrent()==cache.getAmount("ProductActivity"))
          {       
          	footer.setVisibility(View.GONE);
          }
        }  
    }
    
    public void showDialog()
    {
    	// Passes this as the result handler so the dialog calls onRetry or onCancel.
    	Dialogs.getNetworkErrorDialog(context, this).show();
    }
    
    public void onCancel()
    {
        finish();
    }

    public void onRetry()
    {
    	// Retries with the current query; a successful load calls refresh again.
    	loadingProduct(cache.mQuery);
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
    
    /**
     * Clears the id stack and the filters, then launches the home screen instead of finishing back
     * to the previous screen.
     */
    private void onBack()
    {
    	cache.IdStackClear();
    	
    	cache.cleanFacetsValue();
    	
    	AicoIntents.launchHome(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled;
        // Back is consumed here so the default handling, which would finish the activity, does not
        // run.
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
		// Routes to the same onBack as onKeyDown, so both back paths behave alike.
		onBack();
	}
}
