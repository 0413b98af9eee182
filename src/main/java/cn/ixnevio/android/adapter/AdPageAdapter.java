/*
 * Shows a fixed list of ready-made views as pager pages. Each page's key object is the view
 * itself, so instantiateItem attaches the view at that position and destroyItem detaches it again.
 */
package cn.ixnevio.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 以现成的 View 作为页面的 PagerAdapter
 */
public class AdPageAdapter extends PagerAdapter {

	private LinkedList<View> views;

	public AdPageAdapter(LinkedList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the view itself as the page
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
