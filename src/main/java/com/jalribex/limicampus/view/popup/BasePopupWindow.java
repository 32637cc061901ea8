package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow tied to the activity it shows over.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Activity activity) {
        super(activity);
    }

    /**
     * Hands the key events of the shown content (back, for instance) to the listener. Call it after
     * setContentView.
     */
    public void addKeyListener(View.OnKeyListener onKeyListener) {
        View contentView = getContentView();
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(onKeyListener);
    }
}
