// Stands in for the AmazingListView library's com.foound.widget.AmazingListView, which no registry
// serves: a ListView for an AmazingAdapter that holds the loading view it is given.
package com.foound.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AmazingListView extends ListView {

	private View loadingView;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view is only stored and never added to the list, unlike the library, which shows it
	 * while more pages load.
	 */
	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}
}
