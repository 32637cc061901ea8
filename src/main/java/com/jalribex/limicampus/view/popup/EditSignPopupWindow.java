/*
 * Shows a centered popup with a text field prefilled with the current signature and sends the
 * edited text to the server. The constructor only stores the activity and the starting text.
 * show() inflates the layout, wires both buttons to onClick and displays the window, so it must
 * run before any click can be handled. On confirm the text goes through
 * DataProviderCenter.uploadSign, and the popup closes only when JsonUtils.isSuccess accepts the
 * response.
 */
package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;

public class EditSignPopupWindow extends BasePopupWindow implements View.OnClickListener {

    Activity context;
    ImageView btnClose;
    TextView btnOk;
    EditText tvSign;
    String sign;

    public EditSignPopupWindow(Activity context, String sign) {
        super(context);
        this.context = context;
        this.sign = sign;
    }

    public void show() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_edit_sign_window, null);
        this.setContentView(contentView);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        // Outside touches are swallowed only while the window is not focusable. Since
        // setFocusable(true) runs just before this, events here fall through to the default
        // handling.
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !isFocusable()) {
                    return true;
                }
                return false;
            }
        });
        // The views are looked up again on every show() call because the layout is re-inflated
        // each time, which replaces the previous references.
        btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnClose = (ImageView) contentView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        tvSign = (EditText) contentView.findViewById(R.id.tv_sign);
        tvSign.setText(sign);
        this.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_ok:
                String sign = tvSign.getText().toString();
                // Only an exactly empty string is rejected with the "write something" toast; text
                // made only of spaces is uploaded as is.
                if ("".equals(sign)) {
                    DialogUtils.showShortToast("写点什么吧");
                    return;
                }
                // An error callback or a non-success response does nothing, so the popup stays
                // open with the typed text for another try.
                DataProviderCenter.getInstance().uploadSign(sign, new HttpDataCallBack() {
                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onComplete(Object content) {
                        if (JsonUtils.isSuccess(content.toString())) {
                            DialogUtils.showShortToast("修改成功");
                            dismiss();
                        }
                    }
                });
                break;
        }
    }
}
