package com.jalribex.limicampus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of ShowImagesDialog. A pinch in a PhotoView can make ViewPager's intercept throw
 * IllegalArgumentException (pointer index out of range); such an event is not intercepted.
 */
public class ImagesViewPager extends ViewPager {

    public ImagesViewPager(Context context) {
        super(context);
    }

    public ImagesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
