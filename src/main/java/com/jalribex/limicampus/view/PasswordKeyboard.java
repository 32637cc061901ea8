/*
 * initView builds the grid in code from KEYS, one horizontal row per inner array. Each key with
 * text carries that text as its tag and sends its clicks to onClick, which turns the tag into a
 * delete or an insert call on the listener. Nothing is reported until setIOnKeyboardListener has
 * been called.
 */
package com.jalribex.limicampus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Digit keypad for the payment password: rows 1-3, 4-6, 7-9, then an empty key, 0 and 删除.
 * Keys report to the IOnKeyboardListener.
 */
public class PasswordKeyboard extends LinearLayout implements View.OnClickListener {

    public interface IOnKeyboardListener {
        void onInsertKeyEvent(String text);

        void onDeleteKeyEvent();
    }

    private static final String DELETE = "删除";
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"", "0", DELETE}};

    IOnKeyboardListener listener;

    public PasswordKeyboard(Context context) {
        super(context);
        initView(context);
    }

    public PasswordKeyboard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PasswordKeyboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setIOnKeyboardListener(IOnKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Keys are laid on a grey background with 1px gaps, which draw as the grid lines.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#DDDDDD"));
        // 54dp in pixels, e.g. 108 on a density of 2.0; every row gets this height and splits its
        // width equally among its keys.
        int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54,
                getResources().getDisplayMetrics());
        for (String[] row : KEYS) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight);
            rowParams.topMargin = 1;
            addView(rowView, rowParams);
            for (int i = 0; i < row.length; i++) {
                TextView key = new TextView(context);
                key.setText(row[i]);
                key.setGravity(Gravity.CENTER);
                key.setTextColor(Color.parseColor("#333333"));
                key.setTextSize(TypedValue.COMPLEX_UNIT_SP, DELETE.equals(row[i]) ? 16 : 22);
                LayoutParams keyParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                // Only keys after the first in a row get the left gap, so each row's outer edges
                // stay flush with the keyboard.
                if (i > 0) {
                    keyParams.leftMargin = 1;
                }
                rowView.addView(key, keyParams);
                // The blank cell gets a flat tint, no pressed state, no tag and no listener, so
                // tapping it reports nothing.
                if ("".equals(row[i])) {
                    key.setBackgroundColor(Color.parseColor("#F2F2F2"));
                } else {
                    // The pressed state is added first because a StateListDrawable uses the first
                    // state set that matches, and the empty set matches every state.
                    StateListDrawable background = new StateListDrawable();
                    background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#D0D0D0")));
                    background.addState(new int[]{}, new ColorDrawable(Color.WHITE));
                    key.setBackground(background);
                    key.setTag(row[i]);
                    key.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped, not queued.
        if (listener == null) {
            return;
        }
        // The tag is the key's text, "0" to "9" or 删除. Only tagged keys have this listener, so the
        // cast always sees a String.
        String text = (String) v.getTag();
        if (DELETE.equals(text)) {
            listener.onDeleteKeyEvent();
        } else {
            listener.onInsertKeyEvent(text);
        }
    }
}
