/*
 * Composes a post for an existing topic from free text and at most one picked photo. After layout,
 * initView puts an add tile in the photo grid. Tapping the tile opens the image picker. The
 * picker's result is merged into mediaUrls, and showPhotos redraws the grid from it. photoNum
 * follows mediaUrls.size() and decides both which send path runs and whether the add tile opens
 * the picker. A post with a photo uploads the image first, then posts the returned names joined by
 * commas. A text-only post is sent directly. Either success sets RESULT_OK and closes the screen.
 */
package com.jalribex.limicampus.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dmcbig.mediapicker.entity.Media;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.QiNiuUploadManager;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class NewTopicMomentActivity extends BaseActivity implements View.OnClickListener {
    TitleBar titleBar;
    EditText tvDetail;
    /**
     * Overwritten in onCreate by the "topicId" intent extra, which is null if the caller did not
     * supply it.
     */
    String topicId = "";
    /**
     * Holds the picker's latest result only until showPhotos copies it into mediaUrls and clears
     * it.
     */
    ArrayList<Media> select = new ArrayList<>();
    List<String> mediaUrls = new ArrayList<>();
    private GridLayout gridLayout;

    @Override
    protected void initView() {
        gridLayout = (GridLayout) findViewById(R.id.photo_container);
        // The tile is sized from the grid's width, which is known once the grid is laid out.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                showAddPhotoBtn();
            }
        });
        tvDetail = (EditText) findViewById(R.id.tv_detail);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Left is cancel, centre is the title and right is send; presses on the sides arrive in
        // onLeft and onRight below.
        titleBar.show("取消", "添加话题", "发送");
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.setTextColor(R.color.black);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                setResult(RESULT_CANCELED);
                exitActivity();

            }

            @Override
            public void onRight() {
                uploadTopicAction();
            }
        });
    }

    /**
     * A post needs text or a photo. Once a photo is attached the image path is taken even with
     * empty text, so an image-only post sends an empty detail.
     */
    private void uploadTopicAction() {
        String detail = tvDetail.getText().toString();
        if ("".equals(detail) && photoNum == 0) {
            DialogUtils.showShortToast("写点什么吧");
            return;
        } else if (photoNum > 0) {
            uploadImageText();
        } else uploadText();


    }

    private void uploadText() {
        String detail = tvDetail.getText().toString();
        // Passes "" for the image list, the same argument that uploadImageText fills with the
        // uploaded names.
        DataProviderCenter.getInstance().newTopicMoment(topicId, detail, "", new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                    NewTopicMomentActivity.this.setResult(RESULT_OK);
                    exitActivity();
                }
            }
        });
    }

    private void uploadImageText() {
        // Uploads every entry of mediaUrls; only after onSuccess delivers the uploaded names is
        // the post itself sent.
        QiNiuUploadManager.uploadImages(NewTopicMomentActivity.this, mediaUrls, new QiNiuUploadManager.OnImagesComplete() {
            @Override
            public void onSuccess(List<String> images) {
                DialogUtils.showShortToast("照片上传完成");
                String imgs = "";
                // Each name is followed by a comma, and the last comma is then cut off. For ["a",
                // "b"], "a,b," becomes "a,b". An empty list leaves imgs as "", which the length
                // check skips.
                for (int i = 0; i < images.size(); i++) {
                    imgs += images.get(i) + ",";
                }
                if (imgs.length() > 1)
                    imgs = imgs.substring(0, imgs.length() - 1);
                String detail = tvDetail.getText().toString();
                DataProviderCenter.getInstance().newTopicMoment(topicId, detail, imgs, new HttpDataCallBack() {
                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onComplete(Object content) {
                        if (JsonUtils.isSuccess(content.toString())) {
                            DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                            NewTopicMomentActivity.this.setResult(RESULT_OK);
                            exitActivity();
                        }
                    }
                });


            }

            @Override
            public void onError() {
                DialogUtils.showShortToast("图片上传失败");
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_new_topic_moment;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.UP_DOWN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark(titleBar);
        topicId = getIntent().getStringExtra("topicId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageUtils.IMAGES_REQUEST_CODE:
                // Photos are read only when this request code comes back with the picker's
                // expected result code and non-null data. Any other result leaves the attached
                // photos as they were.
                if (resultCode == 19901026 && data != null) {
                    select = data.getParcelableArrayListExtra("select_result");
                    showPhotos();
                }
                break;
        }
    }

    /**
     * Copies each picked path into mediaUrls unless it is already there, then empties the grid and
     * rebuilds it: one tile per path, followed by the add tile. Clearing the grid first keeps the
     * add tile from appearing twice.
     */
    private void showPhotos() {
        int size = select.size();
        for (int i = 0; i < size; i++) {
            String str = "file://" + select.get(i).path;
            if (!mediaUrls.contains(str) && mediaUrls.size() <= 9)
                mediaUrls.add(str);
        }
        photoNum = mediaUrls.size();
        select.clear();
        gridLayout.removeAllViews();
        // With no photos (the picker's back button returns none) the grid holds the add tile alone.
        if (mediaUrls.size() == 0) {
            showAddPhotoBtn();
            return;
        }
        gridLayout.setVisibility(View.VISIBLE);
        gridLayout.setRowCount(3);
        gridLayout.setColumnCount(3);
        // All photo tiles share this one params object. Its size is read from getItemWidth at this
        // moment, so it depends on the grid's current width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getItemWidth(), getItemWidth());
        lp.setMargins(7, 7, 7, 7);
        int total = mediaUrls.size();
        for (int i = 0; i < total; i++) {
            final String path = mediaUrls.get(i);
            final View convertView = LayoutInflater.from(this).inflate(R.layout.photo_item, null);

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            FrameLayout btnDelete = (FrameLayout) convertView.findViewById(R.id.btn_delete);
            ImageView imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
            imgPlay.setVisibility(View.GONE);
            convertView.setLayoutParams(lp);

            // Deleting removes only this tile and its path. The add tile stays, and photoNum drops
            // so the tile will open the picker again.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gridLayout.removeView(convertView);
                    mediaUrls.remove(path);
                    photoNum = mediaUrls.size();
                }
            });
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.showPhoto(NewTopicMomentActivity.this, path, R.drawable.loading, img);
            gridLayout.addView(convertView);

        }
        // Appended after the photos, so the add tile is always the grid's last child.
        showAddPhotoBtn();
    }

    /**
     * Returns a third of the grid width minus 20 px; a 720 px grid gives 720 / 3 - 20 = 220. The
     * fixed 100 is used only when the grid field has not been assigned yet.
     */
    private int getItemWidth() {
        int size;
        if (gridLayout == null) {
            size = 100;
        } else {
            int width = gridLayout.getWidth();
            size = (width / 3 - 20);
        }
        return size;
    }

    /**
     * Number of attached photos; it is set to mediaUrls.size() after each merge and each delete.
     */
    private int photoNum = 0;

    /**
     * Builds the add tile from the same item layout as a photo, with the play badge hidden and the
     * delete button's background cleared.
     */
    private void showAddPhotoBtn() {
        final View addPhotoBtn = LayoutInflater.from(NewTopicMomentActivity.this).inflate(R.layout.photo_item, null);
        ImageView img = (ImageView) addPhotoBtn.findViewById(R.id.img);
        FrameLayout btnDelete = (FrameLayout) addPhotoBtn.findViewById(R.id.btn_delete);
        ImageView imgPlay = (ImageView) addPhotoBtn.findViewById(R.id.img_play);
        imgPlay.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getItemWidth(), getItemWidth());
        lp.setMargins(7, 7, 7, 7);
        // Here the size goes on the inner image, whereas showPhotos sets it on the tile's root
        // view.
        img.setLayoutParams(lp);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setBackground(getResources().getDrawable(R.drawable.fb_btn_tianjia));

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows a single photo. With one attached, a toast is shown; with none, the
                // picker is opened asking for one image.
                if (photoNum >= 1) {
                    DialogUtils.showShortToast("最多只能选择1张照片");
                } else if (photoNum == 0) {
                    ImageUtils.selectImages(NewTopicMomentActivity.this, 1);
                }
            }
        });

        btnDelete.setBackground(null);
        gridLayout.addView(addPhotoBtn);
    }


}
