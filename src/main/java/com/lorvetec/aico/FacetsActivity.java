/*
 * Shows the search refinement screen: facets that can narrow the current product query, and the
 * filters already applied. A background task fetches facets for the query's current filters and
 * stores them in the shared application Cache; only then are the list and buttons bound. Choosing
 * a value or removing an applied filter updates the Cache and fetches again. The apply button and
 * back both return to the products screen, and each adjusts the Cache's navigation stack or facet
 * state on the way.
 */
package com.lorvetec.aico;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvetec.aico.util.AicoIntents;
import com.lorvetec.aico.util.MenuHelper;
import com.lorvetec.androidapp.Dialogs;
import com.lorvetec.androidapp.NetworkException;
import com.lorvetec.androidapp.PWActivity;
import com.lorvetec.androidapp.util.CachingRestClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacetsActivity extends PWActivity implements View.OnClickListener {
	private static final String TAG = "FacetsActivity";
	private FacetsAdapter facetsAdapter;
	private Cache c;
	/**
	 * Holds only the latest fetch; refreshFacets cancels the previous one.
	 */
	private UpdatePrecuesTask mUpdatePrecuesTask;
	CachingRestClient mClient;
	private LinearLayout layout;
	private TextView hintTv;
	private TextView titleTv;
	private Button applyBtn;
	private ListView filtersList;
	/**
	 * Index chosen in the open option dialog; -1 means nothing chosen yet.
	 */
	private int pos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is the shared Cache, which holds the query, facets and applied
		// filters across screens.
		c = ((Cache) getApplicationContext());
		mClient = c.getHttpClient();
		setContentView(R.layout.refine);
		// Views are bound only after facets arrive, when onPostExecute calls refresh.
		refreshFacets();
	}

	/**
	 * Binds the views to the facets now in the Cache. It runs after each successful fetch and
	 * builds a new adapter each time.
	 */
	public void refresh() {
		layout = (LinearLayout) findViewById(R.id.refineLayout);
		layout.requestFocus();

		hintTv = (TextView) findViewById(R.id.hintTvRefine);
		hintTv.setText(c.getShowing("FacetsActivity"));
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("Refine");
		applyBtn = (Button) findViewById(R.id.applyBtn);
		applyBtn.setOnClickListener(this);
		filtersList = (ListView) findViewById(R.id.filterList);
		facetsAdapter = new FacetsAdapter(this, c.getFacets(), c.getFacetsList());
		filtersList.setAdapter(facetsAdapter);

		filtersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter's item id equals the row position and row 0 is a header, so facet
				// row 3 maps to facets index 2.
				if (facetsAdapter.getItemViewType(id) == 1) {
					try {
						JSONObject facet = (JSONObject) c.getFacets().get(
								(int) id - 1);
						if(facet != null){
							Log.v("Test","id = " + id + "("+ facet.toString()+")");
							showOptionDialog(facet);
						}
					} catch (Exception e) {
						Log.e("refineAc", e.getMessage());
					}
				} else if (facetsAdapter.getItemViewType(id) == 2 && c.getFacetsValue() != null) {
					// Applied-filter row: removes that row's filter map from the Cache's values,
					// then refetches facets for the smaller filter set.
					ListView listView = (ListView) parent;
					c.getFacetsValue().remove(listView.getItemAtPosition((int)id));
					facetsAdapter.notifyDataSetChanged();
					refreshFacets();
				}
			}
		});
	}
	/**
	 * A cancelled task never reaches onPostExecute, so an older response cannot overwrite a newer
	 * one. The filters are set before the URI is built, so the URI reflects the current applied
	 * values.
	 */
	private void refreshFacets() {
		if (mUpdatePrecuesTask != null)
			mUpdatePrecuesTask.cancel(true);

		c.mQuery.setFilters(c.getFacetsValue());
		mUpdatePrecuesTask = new UpdatePrecuesTask();
		mUpdatePrecuesTask.execute(c.mQuery.getFacetsUri());
	}

	/**
	 * Each option reads as the value's label followed by its precue text. If the JSON lacks name
	 * or values, the error is logged and the dialog opens without a title or without items.
	 */
	public void showOptionDialog(final JSONObject jsonView) {
		String[] option = null;
		String title = "";
		try {
			title = jsonView.getString("name");
			int length = jsonView.getJSONArray("values").length();
			option = new String[length];
			for (int i = 0; i < length; i++) {
				option[i] = jsonView.getJSONArray("values").getJSONObject(i)
						.getString("label")
						+ jsonView.getJSONArray("values").getJSONObject(i)
								.getString("precue");
			}
		} catch (Exception e) {
			Log.e("refineAcDialog", e.getMessage());
		}
		// Reset for each dialog so an earlier choice is not reused.
		pos = -1;
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setSingleChoiceItems(option, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pos = which;
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// If nothing was chosen, pos is -1 and getJSONObject throws.
								// Nothing is added, but facets are still refetched and the dialog
								// closes.
								HashMap<String, String> map = new HashMap<String, String>();
								try {
									map.put("facetName", jsonView
											.getString("name"));
									map.put("facetId", jsonView.getString("id"));
									map.put("valueId", jsonView
											.getJSONArray("values")
											.getJSONObject(pos).getString("id"));
									map.put("valueLabel", jsonView
											.getJSONArray("values")
											.getJSONObject(pos)
											.getString("label"));
									c.addFacetsValue(map);
									facetsAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									Log.e("AlertDialog", e.getMessage());
								}
								refreshFacets();
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(applyBtn)) {
			// Records the current screen on the Cache stack before moving to products.
			c.push(c.getId(), "Product Search");
			c.addFacetsNext();
			AicoIntents.launchProducts(this);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return MenuHelper.onCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHelper.onOptionsItemSelected(this, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both this method and onBackPressed send back to onBack; returning true stops the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * Pops the navigation stack, drops the last applied facet entry when applied values exist,
	 * then returns to products.
	 */
	public void onBack() {
		c.pop();
		if (c.getFacetsValue() != null)
			c.removeLastFacets();
		AicoIntents.launchProducts(this);
	}

	private class UpdatePrecuesTask extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... urls) {
			// Exactly one URI is expected, which is what refreshFacets passes.
			if (urls.length != 1)
				throw new RuntimeException("urls.length != 1");
			CachingRestClient client = c.getHttpClient();
			JSONArray array = null;
			try {
				// Fetches with the client's AGE_1_HOUR age limit.
				String json = client.getString(urls[0], CachingRestClient.AGE_1_HOUR);

				if (json != null) {
					// Stores the result count in the Cache before parsing facets from the same
					// text.
					c.setAmount(Json.getAmount(json));
					JSONObject jsonObj = new JSONObject(json);
					array = jsonObj.getJSONArray("facets");
				}
			} catch (NetworkException e) {
				Log.e(TAG, "Loading facets failed", e);
			} catch (JSONException e) {
				Log.e(TAG,e.getMessage());
			}
			// Null when the request fails, the response is null, or the JSON has no facets array.
			return array;

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(JSONArray facets) {
			// A failed fetch shows the unavailable dialog and leaves the current list as it was.
			if (facets == null)
				showDialog(Dialogs.DIALOG_UNAVAILABLE);
			else {
				c.setFacets(facets);
				refresh();
			}

		}
	}
}
