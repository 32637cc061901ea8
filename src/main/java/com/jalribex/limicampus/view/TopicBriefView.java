/*
 * A card for a recommended topic, inflated from topic_brief_item and bound to a TopicBriefItem by
 * refreshInfo. Binding shows up to three photos in a one-row grid, or the detail text when there
 * are none. The source line and portrait depend on whether the item's status equals the SYSTEM
 * index. Taps on the card, photos or detail text open TopicDetailActivity, and a portrait tap
 * opens FriendDetailActivity for non-system topics. The more button's menu sends a disincline
 * request, and on success the card tells OnNeedRefresh. Clicks read the bound item, so refreshInfo
 * must run before any tap.
 */
package com.jalribex.limicampus.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.moment.FriendDetailActivity;
import com.jalribex.limicampus.activity.topic.TopicDetailActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.HttpParam;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.PhoneUtils;
import com.jalribex.limicampus.view.model.TopicBriefItem;

import java.util.List;

public class TopicBriefView extends RelativeLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {


    /**
     * Every constructor casts the context to BaseActivity, so any other Context fails with
     * ClassCastException; the activity is also used for image loading and for startWithAnim.
     */
    BaseActivity baseActivity;
    RelativeLayout topicContainer;
    ImageView imPortrait;
    TextView tvTopicName;
    TextView tvFrom;
    TextView tvDetail;
    ImageView btnMore;
    GridLayout imageContainer;
    /**
     * Only the four-argument constructor sets this; with the other constructors a successful
     * disincline only shows the toast.
     */
    OnNeedRefresh onNeedRefresh;

    /**
     * Receives the user and topic ids once the server accepts the disincline, so the owner can
     * drop or reload this card.
     */
    public interface OnNeedRefresh {
        public void onRefresh(String userId, String topicId);
    }

    TopicBriefItem topicBriefItem;

    public TopicBriefView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
        initView(context);

    }


    public TopicBriefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseActivity = (BaseActivity) context;
        initView(context);
    }

    public TopicBriefView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseActivity = (BaseActivity) context;
        initView(context);
    }

    /**
     * The listener is stored before initView and refreshInfo run, so the card is fully set up when
     * the constructor returns.
     */
    public TopicBriefView(Context context, TopicBriefItem topicBriefItem, OnNeedRefresh onNeedRefresh) {
        super(context);
        baseActivity = (BaseActivity) context;
        this.onNeedRefresh = onNeedRefresh;
        initView(context);
        refreshInfo(topicBriefItem);

    }

    public TopicBriefItem getTopicBriefItem() {
        return topicBriefItem;
    }

    /**
     * The field must be assigned first because showPhotos reads it rather than the parameter.
     */
    public void refreshInfo(TopicBriefItem topicBriefItem) {
        this.topicBriefItem = topicBriefItem;
        // Photos and detail text never show together: the detail text appears only when showPhotos
        // returns false.
        if (showPhotos()) {
            tvDetail.setVisibility(GONE);
        } else {
            tvDetail.setVisibility(VISIBLE);
            tvDetail.setText(topicBriefItem.getDetail());
        }
        // The status string goes through Integer.valueOf, so a non-numeric status throws
        // NumberFormatException. System topics get a fixed official label and a bundled avatar;
        // other topics get a label quoting getName() and the item's head picture.
        if (Integer.valueOf(topicBriefItem.getStatus()) == HttpParam.TOPIC_STATUS.SYSTEM.getIndex()) {
            tvFrom.setText("官方推荐");
            ImageUtils.showRoundPhoto(baseActivity, ImageUtils.getDrawableUri(baseActivity, R.drawable.ic_touxiang).toString(), R.drawable.touxiang, imPortrait);
        } else {
            tvFrom.setText("基于\"" + topicBriefItem.getName() + "\"推荐");
            ImageUtils.showRoundPhoto(baseActivity, topicBriefItem.getHead_pic(), R.drawable.touxiang, imPortrait);
        }
        tvTopicName.setText(topicBriefItem.getTitle());
    }

    private boolean showPhotos() {
        // The grid is cleared first so that rebinding the same card does not stack the old images.
        imageContainer.removeAllViews();

        List<String> photoString = topicBriefItem.getPhotolist();

        // A null list and an empty list both hide the grid and return false, which makes
        // refreshInfo show the detail text.
        if (photoString == null) {
            imageContainer.setVisibility(GONE);

            return false;
        }
        if (photoString.size() == 0) {
            imageContainer.setVisibility(GONE);
            return false;
        } else {
            imageContainer.setVisibility(VISIBLE);
        }
        // The grid is one row of three columns; the loop below adds at most the first three
        // photos.
        imageContainer.setRowCount(1);
        imageContainer.setColumnCount(3);
        // All image views share one square LayoutParams, whose side comes from getAveItemWidth,
        // with 6 px margins on every side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAveItemWidth(), getAveItemWidth());
        layoutParams.setMargins(6, 6, 6, 6);
        layoutParams.gravity = Gravity.CENTER;
        int imageCount = photoString.size();
        if (imageCount > 3) {
            imageCount = 3;
        }
        for (int i = 0; i < imageCount; i++) {


            final ImageView imageView = new ImageView(baseActivity);

            imageView.setLayoutParams(layoutParams);

            ImageUtils.showRoundCornerPhoto(baseActivity, photoString.get(i), R.drawable.loading_img, imageView);
            imageContainer.addView(imageView);

        }
        return true;
    }

    private int getAveItemWidth() {
        int width = PhoneUtils.getScreenWidthPixels();
        // Screen width minus dip2px(18), split three ways; for example, on a 1080 px screen where
        // dip2px(18) returns 54, each side is (1080 - 54) / 3 = 342 px.
        int aveWidth = (width - ScreenUtil.dip2px(18)) / 3;
        return aveWidth;
    }

    private void initView(Context context) {


        LayoutInflater.from(context).inflate(R.layout.topic_brief_item, this);
        topicContainer = (RelativeLayout) findViewById(R.id.topic_container);
        topicContainer.setOnClickListener(this);
        tvDetail = (TextView) findViewById(R.id.detail_txt);
        tvDetail.setOnClickListener(this);
        imPortrait = (ImageView) findViewById(R.id.img_portrait);
        imPortrait.setOnClickListener(this);
        tvFrom = (TextView) findViewById(R.id.tv_from);
        tvTopicName = (TextView) findViewById(R.id.tv_topic_name);
        btnMore = (ImageView) findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);
        imageContainer = (GridLayout) findViewById(R.id.photo_container);
        imageContainer.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        // A new Intent is built on every tap, but only the portrait and detail branches use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_more:
                // The themed wrapper makes the popup menu use the R.style.menu style.
                Context wrapper = new ContextThemeWrapper(baseActivity, R.style.menu);
                PopupMenu popup = new PopupMenu(wrapper, btnMore);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.topic_more, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;
            case R.id.img_portrait:
                // Portrait taps on system topics do nothing, because only non-system items get a
                // user page here.
                if (Integer.valueOf(topicBriefItem.getStatus()) != HttpParam.TOPIC_STATUS.SYSTEM.getIndex()) {
                    intent.setClass(baseActivity, FriendDetailActivity.class);
                    intent.putExtra("userId", topicBriefItem.getUserId());
                    baseActivity.startWithAnim(intent, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }

                break;
            case R.id.topic_container:
            // Taps on the card, photo grid and detail text fall through to one launch that passes
            // the whole bound item as the "topicBriefItem" extra.
            case R.id.photo_container:

            case R.id.detail_txt:
                intent.setClass(baseActivity, TopicDetailActivity.class);
                intent.putExtra("topicBriefItem", topicBriefItem);
                baseActivity.startWithAnim(intent, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.disincline:
                setTopicDisincline();

                break;
            default:
                break;
        }
        return false;
    }

    private void setTopicDisincline() {
        // The request is asynchronous and onError is empty, so a failure leaves the card unchanged
        // with no message.
        DataProviderCenter.getInstance().setTopicDisincline(topicBriefItem.getTopicId(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                // Only a response that JsonUtils.isSuccess accepts shows the toast and passes this
                // item's user and topic ids to the listener.
                if (JsonUtils.isSuccess(content.toString())) {
                    DialogUtils.showShortToast("不再显示该话题");
                    if (onNeedRefresh != null) {
                        onNeedRefresh.onRefresh(topicBriefItem.getUserId(), topicBriefItem.getTopicId());
                    }
                }
            }
        });
    }
}
