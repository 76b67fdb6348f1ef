// Stands in for the AmazingListView library's com.foound.widget.AmazingAdapter, which no registry
// serves: a sectioned list adapter whose rows come from getAmazingView. Each row is told whether it
// starts a section (bindSectionHeader).
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// This stub never calls onNextPageRequested, unlike the library, which requests the next
		// page when the last row is shown.
		View view = getAmazingView(position, convertView, parent);

		int section = getSectionForPosition(position);
		bindSectionHeader(view, position, getPositionForSection(section) == position);

		return view;
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
