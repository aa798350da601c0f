/*
 * Horizontal scroll view whose scrolling can be switched off at run time, starting enabled.
 */
package com.pelvodex.paymentcenter.ui.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/** 
 * 描述：可控制是否滑动的隐藏式滚动
 */
public class ScrollTabView extends HorizontalScrollView {

	public ScrollTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean mScrollable = true;
	
	public void setIsScrollable(boolean isScrollable){
		mScrollable = isScrollable;
	}
	
	public boolean getIsScrollable(){
		return mScrollable;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled it never intercepts, so child views still receive taps and drags.
		if(mScrollable) {
			return super.onInterceptTouchEvent(ev);
		}else{
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When false, drags that no child takes do not scroll this view either.
		return mScrollable && super.onTouchEvent(ev);
	}
}
