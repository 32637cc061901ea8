package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow tied to the activity it shows over.
 */
public class BasePopupWindow extends PopupWindow {

    private View.OnKeyListener onKeyListener;

    public BasePopupWindow(Activity activity) {
        super(activity);
    }

    /**
     * Hands the back key to the listener instead of closing the popup. The popup's own window
     * takes back (and a touch outside) before the content sees it and calls dismiss(), so with a
     * listener added, dismiss() gives it a back key and the popup stays.
     */
    public void addKeyListener(View.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    @Override
    public void dismiss() {
        if (onKeyListener == null) {
            super.dismiss();
        } else {
            onKeyListener.onKey(getContentView(), KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }
}
