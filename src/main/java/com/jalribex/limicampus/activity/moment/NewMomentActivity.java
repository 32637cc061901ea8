package com.jalribex.limicampus.activity.moment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dmcbig.mediapicker.entity.Media;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.cash.EditRedEnvelopActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.QiNiuUploadManager;
import com.jalribex.limicampus.http.bean.moment.Skill;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.popup.LabelPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class NewMomentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the media tiles followed by the add tile; each rebuild removes all children and
     * appends the add tile last.
     */
    private GridLayout gridLayout;
    TextView tvCash, tvTag;
    EditText tvDetail;
    RelativeLayout btnCash, btnTag;
    TitleBar titleBar;
    LabelPopupWindow labelPopupWindow;
    /**
     * Tag chosen in the label popup; its id is passed to every newMoment call.
     */
    Skill skill = new Skill();
    /**
     * Raw picker result, read in onActivityResult and cleared once its paths are copied into
     * mediaUrls.
     */
    ArrayList<Media> select = new ArrayList<>();
    List<String> mediaUrls = new ArrayList<>();
    /**
     * Value stored in photoNum for video mode. Because it is negative it fails every photoNum > 0
     * and photoNum >= 0 check, so the video and photo branches never overlap.
     */
    final int VIDEO = -9999;
    /**
     * Media mode: 0 for none, the photo count for photos, or VIDEO. Delete buttons reset it to
     * mediaUrls.size(), so deleting the video tile brings it back to 0.
     */
    int photoNum = 0;
    /**
     * An empty string means no red envelope. It is set from EditRedEnvelopActivity's result and
     * cleared after a successful cancel.
     */
    String redToken = "";

    @Override
    protected int getContentView() {
        return R.layout.activity_new_moment;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.UP_DOWN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark(titleBar);
    }

    @Override
    protected void initView() {
        // Choosing a label replaces the stored skill and shows its name in the tag row.
        labelPopupWindow = new LabelPopupWindow(this, new LabelPopupWindow.OnLabelSelect() {
            @Override
            public void onSelect(Skill skill) {
                NewMomentActivity.this.skill = skill;
                tvTag.setText(skill.getName());
                labelPopupWindow.dismiss();
            }
        });
        gridLayout = (GridLayout) findViewById(R.id.photo_container);
        // The tile is sized from the grid's width, which is known once the grid is laid out.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                showAddPhotoBtn();
            }
        });
        tvCash = (TextView) findViewById(R.id.tv_cash);
        tvDetail = (EditText) findViewById(R.id.tv_detail);
        tvTag = (TextView) findViewById(R.id.tv_tag);
        btnCash = (RelativeLayout) findViewById(R.id.btn_cash);
        btnTag = (RelativeLayout) findViewById(R.id.btn_tag);
        btnTag.setOnClickListener(this);
        btnCash.setOnClickListener(this);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("取消", "新动态", "发送");
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setTextColor(R.color.black);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                // With no red envelope the screen closes at once. With one, the user confirms and
                // the envelope is cancelled first; if the cancel fails, the screen still closes
                // after a toast.
                if ("".equals(redToken)) {
                    setResult(RESULT_CANCELED);
                    exitActivity();
                } else {
                    DialogUtils.showDialog(NewMomentActivity.this, "取消发布动态后，红包将退还至你的现金中", new DialogUtils.DialogCallBack() {
                        @Override
                        public void onOk() {
                            cancelRedEnvelop(new OnCancelRedEnvelop() {
                                @Override
                                public void onSuccess() {
                                    setResult(RESULT_CANCELED);
                                    exitActivity();
                                }

                                @Override
                                public void onFail() {
                                    DialogUtils.showShortToast("红包取消失败");
                                    setResult(RESULT_CANCELED);
                                    exitActivity();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void onRight() {
                uploadMoment();
            }
        });
    }

    /**
     * Asks the server to cancel the envelope for redToken. On a success response it clears
     * redToken and resets the cash label before calling onSuccess, so callers see the no-envelope
     * state. A transport error or an unsuccessful response leaves redToken unchanged and calls
     * onFail.
     */
    private void cancelRedEnvelop(final OnCancelRedEnvelop onCancelRedEnvelop) {
        DataProviderCenter.getInstance().cancelRedEnvelop(redToken, new HttpDataCallBack() {
            @Override
            public void onError(int code) {
                onCancelRedEnvelop.onFail();
            }

            @Override
            public void onComplete(Object json) {
                if (!JsonUtils.isSuccess(json.toString())) {
                    onCancelRedEnvelop.onFail();
                } else {
                    redToken = "";
                    tvCash.setText(R.string.no_redenvelop);
                    onCancelRedEnvelop.onSuccess();
                }
            }
        });
    }

    private interface OnCancelRedEnvelop {
        void onSuccess();

        void onFail();
    }

    /**
     * Picks the upload path from photoNum. Empty text with no media only shows a toast, VIDEO
     * uploads the single video, 1 to 9 uploads photos, and any other value posts text only.
     * Example: text "hi" with photoNum 0 reaches uploadText.
     */
    private void uploadMoment() {
        String detail = tvDetail.getText().toString();
        if ("".equals(detail) && photoNum == 0) {
            DialogUtils.showShortToast("写点什么吧");
        } else if (photoNum == VIDEO) {
            uploadVideo();
        } else if (photoNum > 0 && photoNum <= 9) {
            uploadImages();
        } else {
            uploadText();
        }
    }

    private void uploadText() {
        String detail = tvDetail.getText().toString();
        // Text-only post, with empty strings in both media arguments. The screen closes with
        // RESULT_OK only when the response reports success.
        DataProviderCenter.getInstance().newMoment(detail, redToken, skill.getId(), "", "", new HttpDataCallBack() {
            @Override
            public void onError(int code) {

            }

            @Override
            public void onComplete(Object json) {
                if (JsonUtils.isSuccess(json.toString())) {
                    DialogUtils.showShortToast(JsonUtils.getValue(json.toString(), "msg"));
                    setResult(RESULT_OK);
                    exitActivity();
                }
            }
        });
    }

    private void uploadImages() {
        // Uploads every URI in mediaUrls first. The moment is created only in the success
        // callback, with the images argument filled and the video argument empty.
        QiNiuUploadManager.uploadImages(this, mediaUrls, new QiNiuUploadManager.OnImagesComplete() {
            @Override
            public void onSuccess(List<String> images) {
                DialogUtils.showShortToast("照片上传完成");
                // Joins the returned strings with commas, then drops the trailing comma. For
                // example, ["a","b"] builds "a,b," and ends as "a,b"; with no images the string
                // stays empty.
                String imgs = "";
                for (int i = 0; i < images.size(); i++) {
                    imgs += images.get(i) + ",";
                }
                if (imgs.length() > 1) {
                    imgs = imgs.substring(0, imgs.length() - 1);
                }
                String detail = tvDetail.getText().toString();
                DataProviderCenter.getInstance().newMoment(detail, redToken, skill.getId(), imgs, "", new HttpDataCallBack() {
                    @Override
                    public void onError(int code) {
                    }

                    @Override
                    public void onComplete(Object json) {
                        if (JsonUtils.isSuccess(json.toString())) {
                            DialogUtils.showShortToast(JsonUtils.getValue(json.toString(), "msg"));
                            setResult(RESULT_OK);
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

    private void uploadVideo() {
        // Uploads only mediaUrls.get(0), then posts the moment with the returned string as the
        // video argument and an empty images argument.
        QiNiuUploadManager.uploadVideo(this, mediaUrls.get(0), new QiNiuUploadManager.OnVideoComplete() {
            @Override
            public void onSuccess(String video) {
                DialogUtils.showShortToast("视频上传完成");
                String detail = tvDetail.getText().toString();
                DataProviderCenter.getInstance().newMoment(detail, redToken, skill.getId(), "", video, new HttpDataCallBack() {
                    @Override
                    public void onError(int code) {
                    }

                    @Override
                    public void onComplete(Object json) {
                        if (JsonUtils.isSuccess(json.toString())) {
                            DialogUtils.showShortToast(JsonUtils.getValue(json.toString(), "msg"));
                            setResult(RESULT_OK);
                            exitActivity();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                DialogUtils.showShortToast("视频上传失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cash:
                // An existing envelope must be cancelled before a new one is made, so the editor
                // opens only after the cancel succeeds. A failed cancel keeps the old envelope and
                // shows a toast.
                if (!"".equals(redToken)) {
                    DialogUtils.showDialog(this, "确认重新塞钱进红包？之前的红包将退还至你的现金中", new DialogUtils.DialogCallBack() {
                        @Override
                        public void onOk() {
                            cancelRedEnvelop(new OnCancelRedEnvelop() {
                                @Override
                                public void onSuccess() {
                                    startForResultWithAnim(EditRedEnvelopActivity.class, REQUEST_CASH_AMOUNT, CHANGE_MODE.LEFT_RIGHT);
                                }

                                @Override
                                public void onFail() {
                                    DialogUtils.showShortToast("红包无法修改");
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    startForResultWithAnim(EditRedEnvelopActivity.class, REQUEST_CASH_AMOUNT, CHANGE_MODE.LEFT_RIGHT);
                }
                break;
            case R.id.btn_tag:
                labelPopupWindow.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are accepted only with result code 19901026 and non-null data. The cash
        // result is read whenever data is present: it replaces redToken and shows the amount with
        // "元" appended.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageUtils.VIDEO_REQUEST_CODE:
                if (resultCode == 19901026 && data != null) {
                    select = data.getParcelableArrayListExtra("select_result");
                    // Only the video path sets photoNum to VIDEO. An empty list (the picker's back
                    // button) changes nothing.
                    if (select.size() > 0) {
                        photoNum = VIDEO;
                        showVideo();
                    }
                }
                break;
            case ImageUtils.IMAGES_REQUEST_CODE:
                if (resultCode == 19901026 && data != null) {
                    // showPhotos merges these photos into the existing list instead of replacing
                    // it.
                    select = data.getParcelableArrayListExtra("select_result");
                    showPhotos();
                }
                break;
            case REQUEST_CASH_AMOUNT:
                if (data != null) {
                    String amount = data.getStringExtra("amount");
                    redToken = data.getStringExtra("redToken");
                    tvCash.setText(amount + "元");
                }
                break;
        }
    }

    /**
     * Replaces any earlier media with the first picked video's URI, then rebuilds the grid as that
     * one tile plus the add tile. After this the add tile only shows a toast, because photoNum is
     * VIDEO.
     */
    private void showVideo() {
        mediaUrls.clear();
        String str = "file://" + select.get(0).path;
        mediaUrls.add(str);
        select.clear();
        gridLayout.removeAllViews();
        if (mediaUrls.size() != 0) {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.setRowCount(3);//设置行数
            gridLayout.setColumnCount(3);//设置列数
            // The tile size comes from getItemWidth, so it depends on the grid having been laid
            // out.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getItemWidth(), getItemWidth());
            params.setMargins(5, 5, 5, 5);
            final String path = mediaUrls.get(0);
            final View convertView = LayoutInflater.from(this).inflate(R.layout.photo_item, null);
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
            final FrameLayout btnDelete = (FrameLayout) convertView.findViewById(R.id.btn_delete);
            convertView.setLayoutParams(params);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the tile without rebuilding the grid. photoNum becomes
                    // mediaUrls.size(), which is 0 here, so the next tap on the add tile offers
                    // the pickers again.
                    gridLayout.removeView(convertView);
                    mediaUrls.remove(path);
                    photoNum = mediaUrls.size();
                }
            });
            ImageUtils.showRoundCornerPhoto(this, path, R.drawable.loading, imageView);
            gridLayout.addView(convertView);
            showAddPhotoBtn();
        }
    }

    /**
     * Splits the grid width into three columns and subtracts 20 px for margins; for example, a 960
     * px grid gives 960 / 3 - 20 = 300. A null grid falls back to 100.
     */
    private int getItemWidth() {
        int itemWidth = 100;
        if (gridLayout == null) {
            itemWidth = 100;
        } else {
            int gridWidth = gridLayout.getWidth();
            itemWidth = gridWidth / 3 - 20;
        }
        return itemWidth;
    }

    /**
     * Adds newly picked paths to mediaUrls and skips any already present, so repeated picks don't
     * duplicate tiles. It then rebuilds every tile from the merged list and appends the add tile.
     * photoNum is set to the list size before the rebuild, so the add tile's checks see the new
     * count.
     */
    private void showPhotos() {
        int size = select.size();
        for (int i = 0; i < size; i++) {
            String str = "file://" + select.get(i).path;
            if (!mediaUrls.contains(str) && mediaUrls.size() <= 9) {
                mediaUrls.add(str);
            }
        }
        photoNum = mediaUrls.size();
        select.clear();
        // All children, including the old add tile, are removed so that the add tile ends up last
        // again.
        gridLayout.removeAllViews();
        if (mediaUrls.size() != 0) {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.setRowCount(3);//设置行数
            gridLayout.setColumnCount(3);//设置列数
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getItemWidth(), getItemWidth());
            params.setMargins(7, 7, 7, 7);
            int mediaCount = mediaUrls.size();
            for (int i = 0; i < mediaCount; i++) {
                final String path = mediaUrls.get(i);
                final View convertView = LayoutInflater.from(NewMomentActivity.this).inflate(R.layout.photo_item, null);
                final ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
                final FrameLayout btnDelete = (FrameLayout) convertView.findViewById(R.id.btn_delete);
                final ImageView imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
                // Photo tiles hide the play overlay.
                imgPlay.setVisibility(View.GONE);
                convertView.setLayoutParams(params);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridLayout.removeView(convertView);
                        // remove(Object) drops the first equal URI. The contains check in the loop
                        // above keeps URIs unique, so only this tile's entry is removed.
                        mediaUrls.remove(path);
                        photoNum = mediaUrls.size();
                    }
                });
                ImageUtils.showRoundCornerPhoto(this, path, R.drawable.loading, imageView);
                gridLayout.addView(convertView);
            }
        }
        showAddPhotoBtn();
    }

    private void showAddPhotoBtn() {
        // Builds the trailing add tile from the same photo_item layout. The play overlay is
        // hidden, the delete button's background is cleared, and the image view gets the add icon
        // and the tile size.
        View convertView = LayoutInflater.from(this).inflate(R.layout.photo_item, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
        FrameLayout btnDelete = (FrameLayout) convertView.findViewById(R.id.btn_delete);
        final ImageView imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
        imgPlay.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getItemWidth(), getItemWidth());
        params.setMargins(7, 7, 7, 7);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.fb_btn_tianjia);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap checks photoNum first: a video, or nine or more photos, only shows a
                // toast. Otherwise a dialog offers photo or video.
                if (photoNum == VIDEO) {
                    DialogUtils.showShortToast("只能选择一个视频");
                } else if (photoNum >= 9) {
                    DialogUtils.showShortToast("最多只能选择9张照片");
                } else {
                    //未选视频且照片不足9张时，询问添加照片还是视频
                    DialogUtils.showDialog(NewMomentActivity.this, "添加照片或视频？", "照片", "视频", new DialogUtils.DialogCallBack() {
                        @Override
                        public void onOk() {
                            // onOk opens the video picker, which is allowed only while nothing has
                            // been picked.
                            if (photoNum == 0) {
                                ImageUtils.selectVideo(NewMomentActivity.this);
                            } else if (photoNum == VIDEO) {
                                DialogUtils.showShortToast("只能选择一个视频");
                            } else if (photoNum > 0) {
                                DialogUtils.showShortToast("添加照片后不能再添加视频");
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (photoNum >= 0 && photoNum < 9) {
                                // The image picker's limit is what remains of nine; for example,
                                // with 4 photos picked it allows 5 more.
                                ImageUtils.selectImages(NewMomentActivity.this, 9 - mediaUrls.size());
                            } else if (photoNum == VIDEO) {
                                DialogUtils.showShortToast("添加视频后不能再添加图片");
                            }
                        }
                    });
                }
            }
        });
        btnDelete.setBackground(null);
        gridLayout.addView(convertView);
    }

}
