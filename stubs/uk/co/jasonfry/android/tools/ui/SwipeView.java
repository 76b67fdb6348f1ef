// Stands in for jasonfry's uk.co.jasonfry.android.tools.ui.SwipeView, which no registry serves: a
// horizontal scroller of pages as wide as itself. A swipe past a quarter of a page moves one page
// that way, and every page change is reported to the OnPageChangedListener.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeView extends HorizontalScrollView {

	public interface OnPageChangedListener {
		public void onPageChanged(int oldPage, int newPage);
	}

	private LinearLayout mLinearLayout;
	private int mCurrentPage = 0;
	private int mPageWidth = 0;
	private OnPageChangedListener mOnPageChangedListener;

	public SwipeView(Context context) {
		super(context);
		initSwipeView();
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSwipeView();
	}

	private void initSwipeView() {
		setHorizontalScrollBarEnabled(false);
		mLinearLayout = new LinearLayout(getContext());
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(mLinearLayout, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds a page at the end.
	 */
	@Override
	public void addView(View child) {
		mLinearLayout.addView(child, new LinearLayout.LayoutParams(mPageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		mOnPageChangedListener = onPageChangedListener;
	}

	public int getPageCount() {
		return mLinearLayout.getChildCount();
	}

	public void scrollToPage(int page) {
		scrollTo(page * mPageWidth, 0);
		pageChanged(page);
	}

	public void smoothScrollToPage(int page) {
		smoothScrollTo(page * mPageWidth, 0);
		pageChanged(page);
	}

	private void pageChanged(int page) {
		int oldPage = mCurrentPage;
		mCurrentPage = page;
		if (mOnPageChangedListener != null && oldPage != page) {
			mOnPageChangedListener.onPageChanged(oldPage, page);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every page is as wide as this view.
		mPageWidth = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			mLinearLayout.getChildAt(i).getLayoutParams().width = mPageWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(mCurrentPage * mPageWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPageWidth > 0) {
			int offset = getScrollX() - mCurrentPage * mPageWidth;
			int page = mCurrentPage;
			if (offset > mPageWidth / 4) {
				page++;
			} else if (offset < -mPageWidth / 4) {
				page--;
			}
			page = Math.max(0, Math.min(page, getPageCount() - 1));
			smoothScrollToPage(page);
		}
		return result;
	}
}
