// Stands in for JazzyViewPager's com.jfeinstein.jazzyviewpager.JazzyViewPager, which no registry
// serves: a support-v4 ViewPager that turns the two pages in view while scrolling between them.
// The adapter registers each page with setObjectForPosition so the pager can find its view.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard,
		CubeOut,
		FlipHorizontalOther
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		PagerAdapter a = getAdapter();
		if (o == null || a == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);

		switch (mEffect) {
		case CubeOut:
			// The pages turn like two faces of a cube seen from outside.
			if (left != null) {
				left.setPivotX(left.getWidth());
				left.setPivotY(left.getHeight() * 0.5f);
				left.setRotationY(-90.0f * positionOffset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setPivotY(right.getHeight() * 0.5f);
				right.setRotationY(90.0f * (1 - positionOffset));
			}
			break;
		case FlipHorizontalOther:
			// The page flips over in place; its back half is the next page.
			if (left != null) {
				float rotation = 180.0f * positionOffset;
				left.setVisibility(rotation > 90.0f ? View.INVISIBLE : View.VISIBLE);
				left.setPivotX(left.getWidth() * 0.5f);
				left.setPivotY(left.getHeight() * 0.5f);
				left.setTranslationX(positionOffsetPixels);
				left.setRotationY(rotation);
			}
			if (right != null) {
				float rotation = -180.0f * (1 - positionOffset);
				right.setVisibility(rotation < -90.0f ? View.INVISIBLE : View.VISIBLE);
				right.setPivotX(right.getWidth() * 0.5f);
				right.setPivotY(right.getHeight() * 0.5f);
				right.setTranslationX(-getWidth() - getPageMargin() + positionOffsetPixels);
				right.setRotationY(rotation);
			}
			break;
		default:
			break;
		}

		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}
}
