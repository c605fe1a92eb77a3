/*
 * Holds app-wide state that the catalog screens share through the application context: a flat
 * id/label stack for category back-navigation, the current category, the current product page, the
 * current product and an ordered list of facet selections. Screens push and pop the stack as the
 * user moves through categories, and read page and facet counts to build status text. It also
 * builds shared services lazily on first use: a config chosen by the debuggable flag, a caching
 * REST client built from that config, an analytics tracker and a size-bounded thumbnail cache.
 */
package com.lorvetec.aico;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lorvetec.aico.model.Product;
import com.lorvetec.aico.model.ProductsPage;
import com.lorvetec.androidapp.PWApplication;
import com.lorvetec.androidapp.model.Category;
import com.lorvetec.androidapp.util.AppConf;
import com.lorvetec.androidapp.util.CacheManager;
import com.lorvetec.androidapp.util.CachingRestClient;
import com.lorvetec.androidapp.util.PropertiesAppConf;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;

public class Cache extends Application implements PWApplication {
	public AicoFacetQueryParams mQuery = new AicoFacetQueryParams();
	private Category mCategory;
	/**
	 * The list is flat, with ids at even indexes and the label pushed with each id at the next odd
	 * index, so [root, Catalog, 12, Alarms] is two levels; push adds two entries and pop() removes
	 * two.
	 */
	private List<String> idStack = new ArrayList<String>();// category id and label pairs, used for BACK navigation
	/**
	 * Matches the id of the top pair after push or pop(), or is "" once pop() leaves fewer than
	 * two entries.
	 */
	private String id;// category
	public ProductsPage mProductsPage = new ProductsPage();// current page of products and its information
	private HandyFactsPagerAdapter mHandyFactsPagerAdapter;
	private JSONArray facets;
	public Product mFullProduct;
	private String hostName;
	private String companyName;
	private String ItemLabel;
	/**
	 * getAmount returns this only for the "FacetsActivity" tag.
	 */
	private int amount;// all total results from server.
	/**
	 * Entries with a "facetName" key are facets, while maps holding only "next" are separators
	 * from addFacetsNext that split facets into groups.
	 */
	private List<HashMap<String, String>> facetsValue;
	
	public void setHandyFactsPagerAdapter(HandyFactsPagerAdapter h){
		mHandyFactsPagerAdapter = h;
	}
	
	public HandyFactsPagerAdapter getHandyFactsPagerAdapter(){
		return mHandyFactsPagerAdapter;
	}
	
	public void setHostName(String h) {
		hostName = h;
	}

	public String getHostUrl() {
		if (hostName != null) {
			return "http://" + hostName+ "http://api.shopdata.example";
		}
		return "";
	}
	public String getHostName() {
		if (hostName != null) {
			return hostName;
		}
		return "";
	}

	public void setCompanyName(String c) {
		companyName = c;
	}

	public String getCompanyName() {
		if (companyName != null) {
			return companyName;
		}
		return "";
	}

	/**
	 * Returns "" unless both host and company have been set.
	 */
	public String getPublicCategoriesUrl() {
		if (hostName != null && companyName != null) {
			return "http://api.shopdata.example" + "/companies/" + getCompanyName()+"http://api.shopdata.example/companies/vendorone/public_categories/";
		}
		return "";
	}
	
	public Category getCategory() {
		return mCategory;
	}

	public void setItemLabel(String l) {
		ItemLabel = l;
	}

	public String getItemLabel() {
		return ItemLabel;
	}

	/**
	 * Counts products loaded into the current page, not the server total.
	 */
	public int getCurrent() {
		return mProductsPage.mProducts.size();
	}

	/**
	 * Picks the total by caller tag: the stored amount for the facets screen, the page's
	 * totalCount for the product screen, and 0 for any other tag.
	 */
	public int getAmount(String tag) {
		if (tag.equals("FacetsActivity")) {
			return amount;
		} else if (tag.equals("ProductActivity")) {
			return mProductsPage.totalCount;
		}
		return 0;
	}

	public void setAmount(int c) {
		amount = c;
	}

	/**
	 * True only when a product is loaded and the first one has a location; later products are not
	 * checked.
	 */
	public boolean isLocation(String TAG) {
		if (getProductsSize() > 0 && mProductsPage.mProducts.get(0).getLocation() != null) {
			return true;
		}
		return false;
	}

	public int getIdStackSize() {
		return idStack == null ? 0 : idStack.size();
	}

	public List<HashMap<String, String>> getFacetsValue() {
		return facetsValue;
	}

	/**
	 * Builds a new list without the "next" separators, e.g. [F1, next, F2] gives [F1, F2]; the
	 * maps themselves are shared with facetsValue.
	 */
	public List<HashMap<String, String>> getFacetsList() {
		List<HashMap<String, String>> facetsList = new ArrayList<HashMap<String, String>>();
		if (facetsValue != null) {
			int size = facetsValue.size();
			for (int i = 0; i < size; i++) {
				if (facetsValue.get(i).containsKey("facetName")) {
					facetsList.add(facetsValue.get(i));
				}
			}
		}
		return facetsList;
	}

	public void addFacetsValue(HashMap<String, String> map) {
		if (facetsValue == null) {
			facetsValue = new ArrayList<HashMap<String, String>>();
		}
		facetsValue.add(map);
	}

	/**
	 * Does nothing until a first facet has created the list.
	 */
	public void addFacetsNext() {
		if (facetsValue != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("next", "next");
			facetsValue.add(map);
		}
	}

	/**
	 * For example, [F1, next, F2, F3] becomes [F1, next], because removal stops at the separator;
	 * [F1, next] becomes empty, because the separator goes first and F1 directly before it
	 * follows.
	 */
	public void removeLastFacets() {
		if (facetsValue != null && facetsValue.size() > 0) {
			int size = facetsValue.size();
			int i = size - 1;
			// remove the last entry and every facet entry directly before it
			do {
				facetsValue.remove(i);
			} while (--i >= 0 && facetsValue.get(i).containsKey("facetName"));
		}
	}

	public void setFacets(JSONArray f) {
		facets = f;
	}

	public JSONArray getFacets() {
		return facets;
	}

	public void IdStackClear() {
		if (idStack != null) {
			idStack.clear();
		}
	}

	public void initial() {
		IdStackClear();
		cleanFacetsValue();
	}

	public void setId(String i) {
		id = i;
	}

	public String getId() {
		return id;
	}

	public void setProductsPage(ProductsPage pro) {
		mProductsPage = pro;
	}

	public Product getProduct() {
		return getProduct(0);
	}

	/**
	 * Leaves the single product p as the whole page list, so getProduct() returns it; does nothing
	 * if the page has no list.
	 */
	public void setProduct(Product p) {
		if (mProductsPage.mProducts != null) {
			mProductsPage.mProducts.clear();
			mProductsPage.mProducts.add(p);
		}
	}

	/**
	 * Returns null when pos is past the end; pos must not be negative.
	 */
	public Product getProduct(int pos) {
		return (pos < mProductsPage.mProducts.size() ? mProductsPage.mProducts.get(pos) : null);
	}

	public int getProductsSize() {
		return mProductsPage.mProducts != null ? mProductsPage.mProducts.size() : 0;
	}

	public void cleanProduct() {
		if (mProductsPage.mProducts != null) {
			this.mProductsPage.mProducts.clear();
		}
	}

	public void cleanFacetsValue() {
		if (facetsValue != null) {
			facetsValue.clear();
		}
	}

	/**
	 * Reads the top pair without removing it: "id" gives the entry at size-2 and "label" the one
	 * at size-1; any other param, or fewer than two entries, gives "".
	 */
	public String pop(String param) {
		if (idStack == null) {
			return "";
		}
		int len = idStack.size();
		if (param.equals("id") && len > 1) {
			return idStack.get(len - 2);
		} else if (param.equals("label") && len > 1) {
			return idStack.get(len - 1);
		}
		return "";
	}

	/**
	 * Reads the pair under the top one, e.g. for [root, Catalog, 12, Alarms] "id" gives root and
	 * "label" gives Catalog; needs at least four entries.
	 */
	public String popLastSecond(String param) {
		if (idStack == null) {
			return "";
		}
		int len = idStack.size();
		if (param.equals("id") && len > 3) {
			return idStack.get(len - 4);
		} else if (param.equals("label") && len > 3) {
			return idStack.get(len - 3);
		}
		return "";
	}

	/**
	 * Removes the label before the id so index len-2 is still valid, then moves id to the new top
	 * id; the stack must hold at least two entries.
	 */
	public void pop() {
		if (idStack != null && idStack.size() > 0) {
			int len = idStack.size();
			idStack.remove(len - 1);
			idStack.remove(len - 2);
			id = pop("id");
		}
	}

	/**
	 * Adds the id before the label to keep the even/odd layout that pop and popLastSecond read.
	 */
	public void push(String idd, String label) {
		id = idd;
		idStack.add(idd);
		idStack.add(label);
	}

	public void setIdStack(ArrayList<String> i) {
		idStack = i;
	}

	/**
	 * Returns a copy, so changes to the result leave the stack untouched, while setIdStack keeps
	 * the caller's list itself.
	 */
	public ArrayList<String> getIdStack() {
		return new ArrayList<String>(idStack);
	}

	public void setCategory(Category ca) {
		mCategory = ca;
	}

	public int getStackSize() {
		return idStack.size();
	}

	public String getProductTitle(int pos) {
		return mProductsPage.mProducts != null && mProductsPage.mProducts.size() > 0 ? mProductsPage.mProducts.get(pos).getName() : "";
	}

	public String getProductEmail() {
		return mProductsPage.mProducts != null && mProductsPage.mProducts.size() > 0 ? (String) mProductsPage.mProducts.get(0).getField("LorveTec Demo").get("value") : "";
	}

	/**
	 * Runs on the calling thread, so it must be called off the main thread; returns null when the
	 * URL is malformed, the read fails or the data does not decode as an image.
	 */
	public Bitmap getBitmap(String imageUrl) {
		Bitmap mBitmap = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			mBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * Reads the debuggable flag of this app's own package; a NameNotFoundException is rethrown
	 * unchecked.
	 */
	private boolean isDebugBuild() {
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	private AppConf mAppConf;

	@Override
	public AppConf getAppConf() {
		if (mAppConf == null) {
			String fileName;
			if (isDebugBuild()) {
				fileName = "debug.properties";
			} else {
				fileName = "release.properties";
			}
			Properties p = new Properties();
			try {
				InputStream in = getAssets().open(fileName);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException("Could not load properties", e);
			}
			mAppConf = new PropertiesAppConf(p);
		}
		return mAppConf;
	}

	@Override
	public String getAppConfString(String key) {
		return getAppConf().getString(key);
	}

	private CachingRestClient mHttpClient;

	@Override
	public CacheManager getCacheManager() {
		return getHttpClient().getManager();
	}

	@Override
	public Facebook getFacebook() {
		return null;
	}

	/**
	 * For example, 20 loaded products with totalCount 57 give "20 of 57" for the product screen,
	 * and amount 120 gives "120 items matching" for the facets screen; other tags get "".
	 */
	public String getShowing(String tag) {
		String showing = "";
		if (tag.equals("ProductActivity")) {
			showing = getCurrent() + " of " + getAmount(tag);
		} else if (tag.equals("FacetsActivity")) {
			showing = getAmount(tag) + " items matching";
		}
		return showing;
	}

	private GoogleAnalyticsTracker mGoogleAnalyticsTracker;

	/**
	 * Synchronized, so concurrent first calls start only one session, which uses the analytics_id
	 * config key.
	 */
	public synchronized GoogleAnalyticsTracker getGoogleAnalyticsTracker() {
		if (mGoogleAnalyticsTracker == null) {

			mGoogleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
			mGoogleAnalyticsTracker.startNewSession(getAppConfString("analytics_id"), this);
		}
		return mGoogleAnalyticsTracker;
	}

	@Override
	public synchronized CachingRestClient getHttpClient() {
		if (mHttpClient == null) {
			final AppConf conf = getAppConf();
			final String hostUrl = conf.getString("tagbuilder_root");
			final String userAgent = conf.getString("user_agent");
			final int hostPort = conf.getInt("tagbuilder_port");
			mHttpClient = new CachingRestClient(this, hostUrl, hostPort, userAgent);
		}
		return mHttpClient;
	}

	private LruCache<String, Drawable> mThumbnailCache;

	@Override
	public synchronized LruCache<String, Drawable> getThumbnailCache() {
		if (mThumbnailCache == null) {
			final int cacheSize = 4 * 1024 * 1024; // 4MiB
			mThumbnailCache = new LruCache<String, Drawable>(cacheSize) {
				@Override
				protected int sizeOf(final String key, final Drawable value) {
					// Estimates four bytes per pixel, so a 100×100 thumbnail counts 40,000 bytes
					// and about 104 fit in 4 MiB before the least recently used is evicted.
					return value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4;
				}
			};
		}
		return mThumbnailCache;
	}
}
