/*
 * Image tab that lays out normally, except that it refuses to snap back to the left edge once it
 * has been placed further right.
 */
package com.jalribex.limicampus.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalribex.limicampus.util.LogUtils;

public class ViewPagerTab extends AppCompatImageView
{

    int lastLeft = 0;

    public ViewPagerTab(@NonNull Context context)
    {
        super(context);
    }

    public ViewPagerTab(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ViewPagerTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * lastLeft records the last applied left edge. For example, after layout(300, ...), a call to
     * layout(0, ...) is dropped, while layout(50, ...) is applied and sets lastLeft to 50.
     */
    @Override
    public void layout(int l, int t, int r, int b)
    {
        if (lastLeft > 100 && l == 0)
        {
            // ignore a jump back to the left edge once the tab has moved past 100px
        } else
        {
            lastLeft = l;
            LogUtils.e("left=" + l);
            super.layout(l, t, r, b);
        }


    }


}
