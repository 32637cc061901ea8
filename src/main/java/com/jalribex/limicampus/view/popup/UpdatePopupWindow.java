/*
 * Shows a centred app-update prompt with the version number in the title and the update notes
 * joined one per line. In normal mode there is a button row that can start a download or close the
 * popup. In forced mode there is a single download button, and releasing the back key calls
 * AppUtils.exitApp. If updateInfo is null, show() builds the views but never displays the window.
 */
package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.http.bean.update.UpdateInfo;
import com.jalribex.limicampus.util.AppUtils;

import java.util.List;

public class UpdatePopupWindow extends BasePopupWindow implements View.OnClickListener {
    //上下文对象
    Activity context;

    UpdateInfo updateInfo;
    //布局对象
    TextView    tvTitle;
    TextView    tvDetail;

    TextView    btnOk;
    TextView    btnCancle;
    TextView    btnForce;
    LinearLayout btnContainer;

    public UpdatePopupWindow(Activity context, UpdateInfo updateInfo) {
        super(context);
        this.context = context;
        this.updateInfo = updateInfo;
    }

    /**
     * Expects the update content list to have at least one entry, because its last element is read
     * without a size check.
     */
    public void show(boolean isForceUpdate) {
        //设置popupwindow window的宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_update_window, null);
        //绑定布局的view
        setContentView(contentView);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOutsideTouchable(false);

        //设置可以获得焦点
        setFocusable(true);

        // Swallows outside touches only while the popup is not focusable. Because
        // setFocusable(true) was just called, outside touches pass on here.
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !isFocusable()) {
                    return true;
                }

                return false;
            }
        });

        btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCancle = (TextView) contentView.findViewById(R.id.btn_cancle);
        btnCancle.setOnClickListener(this);
        btnForce = (TextView) contentView.findViewById(R.id.btn_force);
        btnForce.setOnClickListener(this);
        btnContainer = (LinearLayout) contentView.findViewById(R.id.btn_container);

        if (updateInfo != null) {
            tvTitle = (TextView) contentView.findViewById(R.id.tv_update_title);
            tvDetail = (TextView) contentView.findViewById(R.id.tv_update_detail);

            tvTitle.setText("版本升级 " + updateInfo.getVersion());
            List<String> infos = updateInfo.getContent();
            String info = "";
            // Puts a newline after every entry but the last. For example, ["a", "b", "c"] becomes
            // "a\nb\nc", and a single entry is used as it is.
            for(int i = 0;i<infos.size()-1;i++){
                info += infos.get(i);
                info += "\n";
            }
            info += infos.get(infos.size()-1);
            tvDetail.setText(info);

            if (isForceUpdate) {
                btnForce.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.GONE);
                //强制升级
                addKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    AppUtils.exitApp(context);
                                }
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves every key event, back included, unconsumed for
                        // further handling.
                        return false;
                    }
                });
            } else {
                btnForce.setVisibility(View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
            }

            showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }

    }

    @Override
    public void onClick(View v) {
        // The OK and force buttons both start the download without dismissing the popup. Only
        // cancel closes it, and that button is hidden in forced mode.
        switch (v.getId()) {
            case R.id.btn_ok:
                //去下载
                AppUtils.downloadAPK(context,updateInfo.getUpdate_url());
                break;
            case R.id.btn_cancle:
                dismiss();
                break;
            case R.id.btn_force:
                AppUtils.downloadAPK(context,updateInfo.getUpdate_url());
                break;
        }
    }
}
