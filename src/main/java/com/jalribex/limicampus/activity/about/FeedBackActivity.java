/*
 * Collects a feedback report: a type picked from three toggle labels, a required description, an
 * optional contact and up to nine photos. Photos return from the media picker in onActivityResult
 * and are merged into mediaUrls. The grid is then rebuilt with one tile per photo plus a trailing
 * add tile, and photoNum is reset to mediaUrls.size() after each change. On submit, an empty
 * description is refused with a toast. With photos, QiNiuUploadManager uploads them first and the
 * resulting URLs go comma-joined with the text through DataProviderCenter.feedBack; otherwise the
 * text goes alone with an empty image string, and a successful response shows the server's msg and
 * closes the screen.
 */
package com.jalribex.limicampus.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initView() {
        tvDetail = (EditText)findViewById(R.id.tv_detail);

        tvPhone = (EditText)findViewById(R.id.tv_phone);

        btnSubmit = (TextView)findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        type1 = (TextView)findViewById(R.id.type1);
        type1.setOnClickListener(this);
        type2 = (TextView)findViewById(R.id.type2);
        type2.setOnClickListener(this);
        type3 = (TextView)findViewById(R.id.type3);
        type3.setOnClickListener(this);


        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.show(null,"用户反馈",null);
        titleBar.setTextColor(R.color.black);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.setLeftIco(R.drawable.hb_btn_back);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });

        gridLayout = (GridLayout)findViewById(R.id.photo_container);
        // The tile is sized from the grid's width, which is known once the grid is laid out.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                showAddPhotoBtn();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark(titleBar);
    }

    /**
     * Tile side in pixels is a third of the grid width minus 20, so a 1080-wide grid gives 340,
     * and before the grid exists it falls back to 100. It must run after layout, because getWidth
     * is 0 before that and the result would be -20.
     */
    private int getItemWidth() {
        int w;
        if (gridLayout == null){
            w = 100;
        }else{
            int width = gridLayout.getWidth() ;
            w = width/3 - 20;
        }
        return w;
    }

    private GridLayout gridLayout;
    /**
     * Appends the add tile as the last grid cell, with the delete frame's background cleared. Its
     * image takes the click and asks the picker only for the remaining slots: holding 4 photos
     * allows 9-4 = 5 more, and at 9 or more a toast refuses.
     */
    private void showAddPhotoBtn() {
        final View convertView = LayoutInflater.from(this).inflate(R.layout.photo_item,null);

        final ImageView imageView = (ImageView)convertView.findViewById(R.id.img);
        final FrameLayout btnDelete = (FrameLayout)convertView.findViewById(R.id.btn_delete);
        ImageView img_play = (ImageView)convertView.findViewById(R.id.img_play);
        img_play.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getItemWidth(),getItemWidth());
        params.setMargins(7,7,7,7);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.fb_btn_tianjia);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoNum >= 9){
                    DialogUtils.showShortToast("最多只能选择9张照片");
                }else {
                    if (photoNum>=0 && photoNum<9)
                        ImageUtils.selectImages(FeedBackActivity.this, 9-mediaUrls.size());
                }
            }
        });
        btnDelete.setBackground(null);
        gridLayout.addView(convertView);
    }

    /**
     * Picks the path by photoNum: 1 to 9 photos go through uploadImages, and 0 sends text only.
     * The description check is exact equality with the empty string, so a description of only
     * spaces passes.
     */
    private void uploadFeedback() {
        String detailText = tvDetail.getText().toString();
        if ("".equals(detailText)) {
            DialogUtils.showShortToast("写点什么吧");
        }else if (photoNum > 0 && photoNum <= 9) {
            uploadImages();
        }else{
            uploadText();
        }
    }

    /**
     * Sends curType, description and contact with an empty image string. A non-success response or
     * an error leaves the screen open with no message.
     */
    private void uploadText() {
        String contact = tvPhone.getText().toString();
        String detailText = tvDetail.getText().toString();
        DataProviderCenter.getInstance().feedBack(curType, detailText, "", contact, new HttpDataCallBack() {

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    DialogUtils.showShortToast(JsonUtils.getValue(content.toString(),"msg"));
                    exitActivity();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageUtils.IMAGES_REQUEST_CODE:
                // result of the media picker
                if (resultCode == 19901026) {
                    if (data != null){
                        select = data.getParcelableArrayListExtra("select_result");
                        showPhotos();
                    }
                }
                break;
        }
    }

    private void showPhotos() {
        int num = select.size();
        for (int i=0; i<num; i++) {
            String temp = "file://"+select.get(i).path;
            if (!mediaUrls.contains(temp) && mediaUrls.size() <= 9) {
                mediaUrls.add(temp);
            }
        }
        photoNum = mediaUrls.size();
        select.clear();
        gridLayout.removeAllViews();
        if (mediaUrls.size() != 0) {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.setRowCount(3);
            gridLayout.setColumnCount(3);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getItemWidth(),getItemWidth());
            params.setMargins(7,7,7,7);

            int count = mediaUrls.size();
            for (int i=0; i<count; i++) {
                final String path = mediaUrls.get(i);
                final View convertView = LayoutInflater.from(this).inflate(R.layout.photo_item,null);

                final ImageView imageView = (ImageView)convertView.findViewById(R.id.img);
                FrameLayout btnDelete = (FrameLayout)convertView.findViewById(R.id.btn_delete);
                ImageView img_play = (ImageView)convertView.findViewById(R.id.img_play);

                img_play.setVisibility(View.GONE);
                convertView.setLayoutParams(params);
                // Deleting removes both the tile and its path and resyncs photoNum. The grid is
                // not rebuilt, so the remaining tiles and the add tile keep their places.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridLayout.removeView(convertView);
                        mediaUrls.remove(path);

                        photoNum = mediaUrls.size();
                    }
                });
                ImageUtils.showRoundCornerPhoto(this,path,R.drawable.loading,imageView);
                gridLayout.addView(convertView);
            }

            showAddPhotoBtn();
        }
    }

    /**
     * Submits in two steps: every path in mediaUrls is uploaded first, and feedBack is sent only
     * from the success callback. An upload failure shows a toast and sends nothing.
     */
    private void uploadImages() {
        QiNiuUploadManager.uploadImages(this, mediaUrls, new QiNiuUploadManager.OnImagesComplete() {
            @Override
            public void onSuccess(List<String> imageUrls) {
                // Joins the returned URLs with commas and cuts the trailing one, so [a, b] becomes
                // a,b, and then a,b. An empty list leaves an empty string.
                String imgs = "";
                for (int i=0; i<imageUrls.size(); i++) {
                    imgs = imgs + imageUrls.get(i)+",";
                }
                if (imgs.length() > 1){
                    imgs = imgs.substring(0,imgs.length()-1);
                }
                String detailText = tvDetail.getText().toString();
                String contact = tvPhone.getText().toString();
                DataProviderCenter.getInstance().feedBack(curType, detailText, imgs, contact, new HttpDataCallBack() {

                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onComplete(Object content) {
                        if (JsonUtils.isSuccess(content.toString())) {
                            DialogUtils.showShortToast(JsonUtils.getValue(content.toString(),"msg"));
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

    /**
     * Each type label sets curType to 1, 2 or 3, and clicking the type already selected does
     * nothing. Otherwise unfocusedAll resets all three before the new one is highlighted, so after
     * a click exactly one shows the focused style.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit://反馈
                uploadFeedback();
                break;
            case R.id.type1:
                if (curType != 1){
                    curType = 1;
                    unfocusedAll();
                    type1.setBackground(getResources().getDrawable(R.drawable.feedback_type_bg_focused));
                    type1.setTextColor(getResources().getColor(R.color.app_main_theme));
                }

                break;
            case R.id.type2:
                if (curType != 2){
                    curType = 2;
                    unfocusedAll();
                    type2.setBackground(getResources().getDrawable(R.drawable.feedback_type_bg_focused));
                    type2.setTextColor(getResources().getColor(R.color.app_main_theme));
                }
                break;
            case R.id.type3:
                if (curType != 3){
                    curType = 3;
                    unfocusedAll();
                    type3.setBackground(getResources().getDrawable(R.drawable.feedback_type_bg_focused));
                    type3.setTextColor(getResources().getColor(R.color.app_main_theme));
                }
                break;
        }
    }

    private void unfocusedAll() {
        type1.setBackground(getResources().getDrawable(R.drawable.feedback_type_bg));
        type1.setTextColor(getResources().getColor(R.color.app_text_hint));

        type2.setBackground(getResources().getDrawable(R.drawable.feedback_type_bg));
        type2.setTextColor(getResources().getColor(R.color.app_text_hint));

        type3.setBackground(getResources().getDrawable(R.drawable.feedback_type_bg));
        type3.setTextColor(getResources().getColor(R.color.app_text_hint));
    }

   //拍照上传、本地上传
    ArrayList<Media> select = new ArrayList<>();
    List<String> mediaUrls = new ArrayList<>();

    TextView btnSubmit;

    //反馈类型
    TextView type1;
    TextView type2;
    TextView type3;
    /**
     * Defaults to 1, so feedback submitted without touching a type label is sent as type 1.
     */
    int curType = 1;

    /**
     * Kept equal to mediaUrls.size() by showPhotos and tile deletion. uploadFeedback and the add
     * tile read this count instead of the list.
     */
    int photoNum = 0;//照片数量

    private EditText tvDetail;
    private EditText tvPhone;

    TitleBar titleBar;
}
