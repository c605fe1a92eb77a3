/*
 * Pages through a prebuilt list of views, using each view itself as its page key so
 * isViewFromObject is a plain identity test; mPageName travels with the adapter but paging never
 * reads it.
 */
package com.lorvetec.aico;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The pages of one Handy Facts topic. */
public class HandyFactsPagerAdapter extends PagerAdapter {
	private List<View> mListViews;
	public String mPageName;

	public HandyFactsPagerAdapter(List<View> listViews, String pageName) {
		mListViews = listViews;
		mPageName = pageName;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object is handed out each time, so destroyItem must detach it first;
		// otherwise addView throws because the view already has a parent.
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
