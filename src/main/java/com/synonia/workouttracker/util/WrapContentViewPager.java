/*
 * Extends ViewPager so that, when its parent gives no exact height, its height comes from its
 * tallest child. It also ignores touches while setSwipeMode has turned swiping off.
 */
package com.synonia.workouttracker.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose height wraps its tallest page, and whose swiping by touch can be blocked.
 */
public class WrapContentViewPager extends ViewPager {

	private boolean isSwipeEnabled = true;

	public WrapContentViewPager(Context context) {
		super(context);
	}

	public WrapContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeMode(boolean isSwipeEnabled) {
		this.isSwipeEnabled = isSwipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With swiping off, the short-circuit skips the pager's drag handling, and touches go on
		// to the page's children.
		return isSwipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isSwipeEnabled && super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact height from the parent is kept unchanged.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Each child is measured with an unspecified height to get its natural height:
				// pages of 300 and 450 px make the pager 450 px tall.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
