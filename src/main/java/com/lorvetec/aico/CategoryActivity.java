/*
 * Shows a browsable category tree. On start it puts a root pair on the shared stack if the stack
 * is empty, loads category JSON in the background and builds a tree from it. It then stores the
 * start category in the Cache and lists its children. Tapping a leaf opens the product list for
 * that category, tapping any other child descends into it, and Back climbs to the parent or, at
 * the root, asks before quitting. A failed load or parse shows a network dialog whose retry runs
 * the load again.
 */
package com.lorvetec.aico;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.androidapp.Dialogs;
import com.lorvetec.androidapp.NetworkException;
import com.lorvetec.androidapp.model.Category;
import com.lorvetec.androidapp.util.CachingRestClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends Activity implements Dialogs.DialogResultHandler {
	private static final String TAG = "CategoryActivity";

	private String mCategoryId;
	private Context context;
	private Cache c;
	private LinearLayout layout;
	private TextView aicoTitle;
	CachingRestClient mClient;

	private CategoryAdapter mCategoryAdapter;
	private ListView CategoryList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);

		context = this;
		c = (Cache) getApplicationContext();
		// set tag builder
		mClient = c.getHttpClient();
		// An empty stack means a first start, so the root pair goes on; its id becomes
		// mCategoryId, the start point searched for in the loaded tree.
		if (c.getIdStackSize() == 0) {
			c.push("aicoproducts_public", "Catalog");
		}
		mCategoryId = c.getId();
		new LoadCategoriesTask().execute("http://api.shopdata.example/companies/vendorone/public_categories/");
	}

	/**
	 * Binds a new adapter each time; the adapter reads the Cache's current category, so
	 * setCategory must come before this call.
	 */
	public void refresh(Cache c) {
		layout = (LinearLayout) findViewById(R.id.categoryLayout);
		layout.requestFocus();

		aicoTitle = (TextView) findViewById(R.id.aicoTitle);
		aicoTitle.setText("Fire & CO Detection");

		CategoryList = (ListView) findViewById(R.id.CategoryList);
		mCategoryAdapter = new CategoryAdapter(context, c);
		CategoryList.setAdapter(mCategoryAdapter);
		CategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchPage((ListView) parent, position);
			}
		});
	}

	public void switchPage(ListView l, int position) {
		@SuppressWarnings("unchecked")
		Category category = (Category) ((Map<String, Object>) l.getAdapter().getItem(position)).get("category");
		// Pushed before the leaf check, so the leaf's id and label are already on top of the stack
		// when the product list opens.
		c.push(category.getId(), category.getLabel());
		if (category.isLeafCategory()) {
			c.mQuery.setCategoryId(category.getId());
			AicoIntents.launchProducts(this);
		} else {
			c.setCategory(category);
			mCategoryId = c.getId();
			refresh(c);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Four or more entries means at least two pairs, so Back climbs to the parent; exactly
			// two means only the root pair, so it asks before closing. The key is consumed either
			// way, and other sizes do nothing.
			if (c.getIdStackSize() >= 4) {
				c.pop();
				// Moves the tree up in step with the stack; the current category must have a
				// parent here.
				c.setCategory(c.getCategory().getParent());
				mCategoryId = c.getId();
				refresh(c);
			} else if (c.getIdStackSize() == 2) {
				new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.quit_msg)
						.setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showDialog() {
		Dialogs.getNetworkErrorDialog(context, this).show();
	}

	@Override
	public void onCancel() {
		Log.i(TAG, "cancel");
	}

	@Override
	public void onRetry() {
		new LoadCategoriesTask().execute("http://api.shopdata.example/companies/vendorone/public_categories/");
	}

	private class LoadCategoriesTask extends AsyncTask<String, Integer, Category> {
		@Override
		protected Category doInBackground(final String... urls) {
			if (urls.length != 1)
				throw new RuntimeException("urls.length != 1");
			Category category = null;
			final CachingRestClient client = c.getHttpClient();
			String json;
			try {
				// A cached response up to one hour old may be returned instead of a fresh request.
				json = client.getString(urls[0], CachingRestClient.AGE_1_HOUR);
				if (json == null) {
					// there was an error
					return category;
				}
			} catch (final NetworkException e) {
				Log.e(TAG, "Loading categories failed", e);
				// A null response, a NetworkException or a JSON error each give a null category,
				// which onPostExecute turns into the network dialog.
				return category;
			}
			try {
				category = buildHierarchy(new JSONArray(json));
			} catch (final JSONException e) {
				Log.e(TAG, "Parsing categories failed", e);
			}
			return category;
		}

		/**
		 * Build category hierarchy from JSONArray and return the category with mCategoryId (if found), or the first top-level category that is found
		 */
		private Category buildHierarchy(final JSONArray data) throws JSONException {
			final Map<String, Category> hierarchy = new HashMap<String, Category>();
			for (int i = 0; i < data.length(); i++) {
				final JSONObject o = data.getJSONObject(i);
				final String childId = o.getString("id");
				final String parentId = o.optString("parent", null);
				// A child may appear before its parent, so an unseen parent gets a placeholder
				// that is filled in when its own entry arrives; e.g. a child b of a creates a
				// while b is read, and a's later entry sets its label.
				if (!hierarchy.containsKey(childId)) {
					hierarchy.put(childId, new Category(childId));
				}
				final Category child = hierarchy.get(childId);
				child.setLabel(o.getString("label"));
				child.setComment(o.optString("comment"));
				if (parentId != null) {
					if (!hierarchy.containsKey(parentId)) {
						hierarchy.put(parentId, new Category(parentId));
					}
					final Category parent = hierarchy.get(parentId);
					parent.addChild(child);
					child.setParent(parent);
				}
			}
			// find a start location in category hierarchy
			if (mCategoryId != null && hierarchy.containsKey(mCategoryId)) {
				return hierarchy.get(mCategoryId);
			}
			// When mCategoryId is not in the data, the first category whose isTopLevel holds is
			// taken in HashMap order, which is unspecified, so with several roots the choice can
			// vary.
			for (final Category c : hierarchy.values()) {
				if (c.isTopLevel())
					return c;
			}
			return null; // not found
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
		}

		@Override
		protected void onPostExecute(final Category category) {
			// Also null when no start category was found.
			if (category == null) {
				showDialog();
			} else {
				c.setCategory(category);
				refresh(c);
			}
		}
	}
}
