/*
 * Slides up a bottom popup that lists skill labels fetched from the server in a grid and reports a
 * tapped label to the caller's OnLabelSelect. The constructor builds the window and adapter in
 * initView() before starting the request in getLabelList(). That order is needed because the
 * response callback calls notifyDataSetChanged on the adapter. The adapter reads the labelList
 * field on every call, so replacing the field with the parsed list is enough for the grid to show
 * the new data. show() and dismiss() only forward to the wrapped BasePopupWindow, and tapping a
 * label does not close it.
 */
package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.moment.Skill;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelPopupWindow {

    Activity context;
    PopupWindow popupWindow;
    View contentView;
    GridView gridView;
    /**
     * Starts empty so the grid shows no cells until the response arrives. After a parse failure it
     * can become null, which the adapter treats as zero items.
     */
    List<Skill> labelList = new ArrayList<>();
    OnLabelSelect onLabelSelect;
    LabelAdapter labelAdapter;

    public LabelPopupWindow(Activity context, OnLabelSelect onLabelSelect) {
        this.context = context;
        this.onLabelSelect = onLabelSelect;
        initView();
        getLabelList();
    }

    private void getLabelList() {
        DataProviderCenter.getInstance().getSkillLabel(new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                // Errors and non-success responses leave the list unchanged. Only a successful
                // response replaces it, and a null parse result shows the "skill list failed"
                // toast instead of refreshing the grid.
                if (JsonUtils.isSuccess(content.toString())) {
                    labelList = JsonUtils.getObjectListFromNode(content.toString(), "data", Skill.class);
                    if (labelList == null) {
                        DialogUtils.showShortToast("技能列表获取失败");
                    } else {
                        labelAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initView() {
        // The null check keeps an existing window, but the content view is still re-inflated and
        // reset each time this runs.
        if (popupWindow == null) {
            popupWindow = new BasePopupWindow(context);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_label_window, null);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.pop_from_buttom_anim);
        gridView = (GridView) contentView.findViewById(R.id.label_container);
        FrameLayout btnClose = (FrameLayout) contentView.findViewById(R.id.btn_close_pop);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        labelAdapter = new LabelAdapter();
        gridView.setAdapter(labelAdapter);
    }

    public void show() {
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnLabelSelect {
        public void onSelect(Skill label);
    }

    private class LabelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null-guarded because the parsed list can be null. With null, getCount returns 0, so
            // getView is never asked for a position.
            return labelList == null ? 0 : labelList.size();
        }

        @Override
        public Object getItem(int position) {
            return labelList == null ? null : labelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Reuses the recycled cell when the grid passes one. Every cell this adapter creates
            // is a plain TextView, so the cast holds for views it made.
            if (convertView == null) {
                textView = new TextView(context);
                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }
            // Sizes are given in dp and scaled by density: at a density of 2.0 a cell is 60 pixels
            // high and 128 pixels wide.
            float scale = PhoneUtils.getScreenDensity();
            textView.setText(labelList.get(position).getName());
            textView.setTextSize(14);
            textView.setTextColor(context.getResources().getColor(R.color.app_main_theme));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.label_item);
            textView.setHeight((int) (30.0f * scale));
            textView.setWidth((int) (64.0f * scale));
            // A new listener is set on each bind, so a recycled cell reports the label at its
            // current position rather than the one it showed before.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLabelSelect.onSelect(labelList.get(position));
                }
            });
            return convertView;
        }
    }

}
