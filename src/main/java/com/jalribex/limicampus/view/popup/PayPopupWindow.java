/*
 * Collects a six-digit payment password through a custom on-screen keypad and hands it to the
 * caller's OnComplete. show(amount) hides the system keyboard, blocks screenshots on the host
 * activity, builds the view with the formatted amount and six mask cells, and wires the keypad
 * through initKeyboard(). Keypad events push entries into or pop them from plist, and
 * refreshPView() mirrors its size as asterisks. Reaching six entries triggers checkPAndPay(),
 * which joins the digits, reports them and dismisses the window. Dismissing by any route runs the
 * dismiss listener, which lifts the screenshot block again.
 */
package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.view.PasswordKeyboard;

import java.util.ArrayList;
import java.util.List;

public class PayPopupWindow extends BasePopupWindow implements View.OnClickListener {

    Activity activity;
    /**
     * Holds the entered keys in order, and its size drives the mask cells. It is cleared only by
     * clearP(), which runs when show() builds a new view.
     */
    List<String> plist = new ArrayList<String>();
    ImageView btnClose;
    PasswordKeyboard passwordKeyboard;
    TextView tvPayAmount; //支付金额
    TextView p0, p1, p2, p3, p4, p5;
    OnComplete onComplete;

    public PayPopupWindow(Activity activity, OnComplete onComplete) {
        super(activity);
        this.activity = activity;
        this.onComplete = onComplete;
    }

    public void show(String amount) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_pay_window, null);
        this.setContentView(contentView);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        // 设置禁止截屏
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Screenshots are allowed again once the popup is gone.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
        btnClose = (ImageView) contentView.findViewById(R.id.btn_pay_close);
        btnClose.setOnClickListener(this);
        tvPayAmount = (TextView) contentView.findViewById(R.id.tv_pay_amount);
        // The amount must parse as a double, otherwise Double.valueOf throws; for example "12.5"
        // is shown as 12.50.
        tvPayAmount.setText(String.format("%.2f", Double.valueOf(amount)));
        p0 = (TextView) contentView.findViewById(R.id.p0);
        p1 = (TextView) contentView.findViewById(R.id.p1);
        p2 = (TextView) contentView.findViewById(R.id.p2);
        p3 = (TextView) contentView.findViewById(R.id.p3);
        p4 = (TextView) contentView.findViewById(R.id.p4);
        p5 = (TextView) contentView.findViewById(R.id.p5);
        // Must run after p0 to p5 are found, because initKeyboard clears the list and refreshPView
        // writes to all six cells.
        initKeyboard(contentView);
        this.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void initKeyboard(View contentView) {
        clearP();
        passwordKeyboard = (PasswordKeyboard) contentView.findViewById(R.id.keyboard);
        passwordKeyboard.setIOnKeyboardListener(new PasswordKeyboard.IOnKeyboardListener() {
            @Override
            public void onInsertKeyEvent(String text) {
                // Each insert appends one entry. At the sixth entry the password is submitted at
                // once, with no separate confirm step.
                plist.add(text);
                refreshPView();
                if (plist.size() == 6) {
                    checkPAndPay();//任务完成
                }
            }

            @Override
            public void onDeleteKeyEvent() {
                // Delete on an empty list does nothing except redraw the blank cells.
                if (plist.size() > 0) {
                    plist.remove(plist.size() - 1);
                }
                refreshPView();
            }
        });
    }

    private void checkPAndPay() {
        //提交密码
        String p = "";
        // Joins the entries in order: for example, keys 1, 2, 3, 4, 5, 6 give "123456", which is
        // passed to the callback before the window closes.
        for (int i = 0; i < plist.size(); i++) {
            p += plist.get(i);
        }
        onComplete.onComplete(p);
        dismiss();
    }

    private void clearP() {
        plist.clear();
        refreshPView();
    }

    private void refreshPView() {
        // Cell i shows an asterisk when i is below the count. With 3 entries, p0 to p2 are masked
        // and p3 to p5 are blank. Any count outside 0 to 6 blanks all cells.
        int num = plist.size();
        switch (num) {
            case 0:
                p0.setText("");
                p1.setText("");
                p2.setText("");
                p3.setText("");
                p4.setText("");
                p5.setText("");
                break;
            case 1:
                p0.setText("*");
                p1.setText("");
                p2.setText("");
                p3.setText("");
                p4.setText("");
                p5.setText("");
                break;
            case 2:
                p0.setText("*");
                p1.setText("*");
                p2.setText("");
                p3.setText("");
                p4.setText("");
                p5.setText("");
                break;
            case 3:
                p0.setText("*");
                p1.setText("*");
                p2.setText("*");
                p3.setText("");
                p4.setText("");
                p5.setText("");
                break;
            case 4:
                p0.setText("*");
                p1.setText("*");
                p2.setText("*");
                p3.setText("*");
                p4.setText("");
                p5.setText("");
                break;
            case 5:
                p0.setText("*");
                p1.setText("*");
                p2.setText("*");
                p3.setText("*");
                p4.setText("*");
                p5.setText("");
                break;
            case 6:
                p0.setText("*");
                p1.setText("*");
                p2.setText("*");
                p3.setText("*");
                p4.setText("*");
                p5.setText("*");
                break;
            default:
                p0.setText("");
                p1.setText("");
                p2.setText("");
                p3.setText("");
                p4.setText("");
                p5.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay_close:
                dismiss();
                break;
        }
    }

    /**
     * Receives the joined digit string once six keys have been entered.
     */
    public interface OnComplete {
        public void onComplete(String pwd);
    }

}
