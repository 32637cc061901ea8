/*
 * All three constructors end in init, which styles the view in code, so a layout needs only size
 * and position for the badge. init scales its sizes by the screen density and keeps any background
 * that the layout already set.
 */
package com.jalribex.limicampus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Small red unread badge: white count on a red pill. Callers set the count with setText and show
 * or hide it with setVisibility.
 */
public class MyDropFake extends AppCompatTextView {

    public MyDropFake(Context context) {
        super(context);
        init();
    }

    public MyDropFake(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyDropFake(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // size is 16dp in pixels, e.g. 32 on a density of 2.0. Width and height are both at least
        // size and the corner radius is half of it, so a one-digit count draws as a circle and
        // longer text as a rounded pill.
        int size = (int) (16 * density);
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#FF3B30"));
            background.setCornerRadius(size / 2f);
            setBackground(background);
        }
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth(size);
        setMinHeight(size);
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        setIncludeFontPadding(false);
        setMaxLines(1);
    }
}
