// Stands in for the AmazingListView library's com.foound.widget.AmazingAdapter, which no registry
// serves: a sectioned list adapter whose rows come from getAmazingView. Each row is told whether it
// starts a section (bindSectionHeader). Once notifyMayHaveMorePages is called, showing the last row
// asks for the next page and the list shows its loading view until notifyNoMorePages.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	private int page = 1;
	private boolean automaticNextPageLoading = false;
	AmazingListView listView;

	public void notifyMayHaveMorePages() {
		automaticNextPageLoading = true;
		if (listView != null) listView.mayHaveMoreResults();
	}

	public void notifyNoMorePages() {
		automaticNextPageLoading = false;
		if (listView != null) listView.noMoreResults();
	}

	public void nextPage() {
		page++;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);

		if (position == getCount() - 1 && automaticNextPageLoading) {
			onNextPageRequested(page + 1);
		}

		int section = getSectionForPosition(position);
		bindSectionHeader(view, position, getPositionForSection(section) == position);

		return view;
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
