// Stands in for the AmazingListView library's com.foound.widget.AmazingListView, which no registry
// serves: a ListView for an AmazingAdapter that shows a loading view at the foot of the list while
// the adapter may have more pages.
package com.foound.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {

	private View loadingView;
	private boolean loadingViewAttached = false;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof AmazingAdapter) {
			((AmazingAdapter) adapter).listView = this;
		}
		super.setAdapter(adapter);
	}

	void mayHaveMoreResults() {
		if (!loadingViewAttached && loadingView != null) {
			addFooterView(loadingView);
			loadingViewAttached = true;
		}
	}

	void noMoreResults() {
		if (loadingViewAttached) {
			removeFooterView(loadingView);
			loadingViewAttached = false;
		}
	}
}
