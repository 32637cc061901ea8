/*
 * Shows a popup with an order number and a hint text. Part of that text is a tappable link in the
 * theme colour that opens the phone dialer with a fixed number. show(ordername) builds the whole
 * view each time, and call() starts the dial intent from the activity passed to the constructor.
 * The close button is the only other control and just dismisses the window.
 */
package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;

public class OrderPopupWindow extends BasePopupWindow implements View.OnClickListener {

    Activity activity;
    ImageView btnClose;
    TextView tvHint;

    public OrderPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void show(String ordername) {
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_order_window, null);
        this.setContentView(contentView);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        btnClose = (ImageView) contentView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        tvHint = (TextView) contentView.findViewById(R.id.tv_hint);
        // The span offsets 14 to 24 index this combined string, which starts with the
        // two-character prefix, then the order name and a newline. With a 6-character name, the
        // hint text begins at index 9. The string must be at least 24 characters long, or setSpan
        // throws.
        SpannableStringBuilder spannable = new SpannableStringBuilder("订单" + ordername + "\n" + activity.getString(R.string.order_hint));
        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpan.
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                call("4000000000");
            }

            // Overriding without calling super sets only the colour, so the default link underline
            // is not drawn.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(activity.getResources().getColor(R.color.app_main_theme));
            }

        }, 14, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvHint.setText(spannable);
        this.showAtLocation(contentView, Gravity.FILL, 0, 0);
    }

    private void call(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(phoneIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

}
