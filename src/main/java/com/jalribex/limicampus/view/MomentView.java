/*
 * Shows one moment as a card: author avatar, name, college, gender, text, a photo grid or a video
 * preview, counts, a favor icon and an optional red envelope icon. Each constructor inflates the
 * layout through initView; refreshInfo then binds a MomentItem into the widgets. It reads the type
 * field, so the type has to be set before binding. Taps arrive at onClick and open the comments or
 * profile screens, send a favor request, or show a popup menu whose choices reach postFunction.
 * Both network callbacks keep the item that was asked for, because the view may be bound to
 * another moment by the time they run.
 */
package com.jalribex.limicampus.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.VideoActivity;
import com.jalribex.limicampus.activity.moment.CommentsActivity;
import com.jalribex.limicampus.activity.moment.FriendDetailActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.HttpParam;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.PhoneUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.model.MomentItem;
import com.jalribex.limicampus.view.popup.RedEnvelopPopupWindow;

import java.util.List;

/**
 * The view registers itself as the click listener for its own buttons and as the listener for its
 * popup menu, so onClick and onMenuItemClick dispatch by id.
 */
public class MomentView extends RelativeLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Every constructor casts its context, so the view can only be created from a BaseActivity;
     * any other context makes the cast throw.
     */
    BaseActivity baseActivity;
    LinearLayout btnComment;
    LinearLayout btnFavor;

    /**
     * Called instead of opening the comments screen, and only when type is comment.
     */
    OnComment onComment;

    /**
     * Mirrors the favor flag of the bound item, where "1" means favored. refreshInfo sets it and a
     * successful addFavor flips it.
     */
    boolean isFavored = false;

    public void setOnComment(OnComment onComment) {
        this.onComment = onComment;
    }


    /**
     * Lets the comments page handle the comment button itself while this card is shown there.
     */
    public interface OnComment {
        void onComment();
    }

    /**
     * friend hides college, gender and the more button and turns off the avatar tap; mine hides
     * college and gender; comment sends the comment button to OnComment.
     */
    public enum TYPE {
        home, friend, comment, mine,//comment: the view is shown inside the comments page
    }

    /**
     * Stays null unless set. A null type takes the default branch in refreshInfo, opens the
     * comments screen and keeps the avatar tap enabled.
     */
    TYPE type;
    ImageView btnMore, imComment, imFavor, imVideo, imPortrait, imRedEnvelop;
    TextView tvDetail, tvName, tvTime, tvSkill, tvCollege, tvFavor, tvComment, tvWatch;
    ImageView imGender;
    GridLayout imageContainer;
    MomentItem momentItem;
    FrameLayout videoContainer;
    private RelativeLayout detailContainer;

    OnNeedRefresh onNeedRefresh;

    public void setOnNeedRefresh(OnNeedRefresh onNeedRefresh) {
        this.onNeedRefresh = onNeedRefresh;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    /**
     * The three layout-style constructors leave momentItem null, so refreshInfo must run before
     * any tap that reads the item.
     */
    public MomentView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
        initView(context);
    }

    public MomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseActivity = (BaseActivity) context;

        initView(context);

    }

    public MomentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseActivity = (BaseActivity) context;

        initView(context);
    }

    /**
     * Type and listener are stored before initView and refreshInfo, because refreshInfo reads type
     * while it binds.
     */
    public MomentView(Context context, MomentItem momentItem, TYPE type, OnNeedRefresh onNeedRefresh) {
        super(context);
        baseActivity = (BaseActivity) context;

        this.type = type;
        this.onNeedRefresh = onNeedRefresh;
        initView(context);
        refreshInfo(momentItem);
    }

    public MomentItem getMomentItem() {
        return momentItem;
    }

    /**
     * Can be called again on the same view; every widget that depends on the item is rewritten,
     * except the cases noted below that leave a widget as it was.
     */
    public void refreshInfo(MomentItem momentItem) {
        this.momentItem = momentItem;

        if (type == TYPE.friend) {
            tvCollege.setVisibility(GONE);
            imGender.setVisibility(INVISIBLE);
            btnMore.setVisibility(GONE);
        } else if (type == TYPE.mine) {
            tvCollege.setVisibility(GONE);
            imGender.setVisibility(INVISIBLE);

        } else {
            tvCollege.setVisibility(VISIBLE);
            imGender.setVisibility(VISIBLE);
            btnMore.setVisibility(VISIBLE);
        }

        ImageUtils.showRoundPhoto(baseActivity, momentItem.getHead_pic(), R.drawable.touxiang, imPortrait);

        // Only an exact empty string counts as no video. A null URL is not equal to "", so it goes
        // to showVideo too.
        if (!"".equals(momentItem.getVideoUrl())) {
            //这是只有视频视屏
            showVideo();

        } else {
            //有图片
            showPhotos();

        }
        // The tests compare with the empty string only. A null skill or detail counts as present
        // and is passed to setText.
        if ("".equals(momentItem.getSkill()) && "".equals(momentItem.getDetail())) {
            detailContainer.setVisibility(View.GONE);
        } else {
            detailContainer.setVisibility(View.VISIBLE);
            if ("".equals(momentItem.getSkill())) {
                tvSkill.setVisibility(View.GONE);
            } else {
                tvSkill.setVisibility(VISIBLE);
                tvSkill.setText(momentItem.getSkill());
            }
            if ("".equals(momentItem.getDetail())) {
                tvDetail.setVisibility(GONE);
            } else {
                tvDetail.setVisibility(VISIBLE);
                tvDetail.setText(momentItem.getDetail());
            }
        }

        tvName.setText(momentItem.getName());
        tvWatch.setText(momentItem.getWatch());
        tvTime.setText(momentItem.getTime());
        tvFavor.setText(momentItem.getFavor());
        tvComment.setText(momentItem.getComment());
        tvCollege.setText(momentItem.getCollege() + " | " + momentItem.getMajor());
        // Only a gender equal to that literal gets the boy icon; any other value, null or empty
        // included, gets the girl icon.
        if ("男".equals(momentItem.getGender())) {
            imGender.setImageResource(R.drawable.xb_ic_boy);
        } else {
            imGender.setImageResource(R.drawable.xb_ic_girl);
        }
        // Only the string "1" counts as favored, so null, "0" and any other text all show the
        // unfavored icon.
        if ("1".equals(momentItem.getIsFavored())) {
            isFavored = true;

            imFavor.setImageResource(R.drawable.btn_zan_pre);
        } else {
            isFavored = false;

            imFavor.setImageResource(R.drawable.btn_zan_nor);
        }

        //红包类型
        if ("null".equals(momentItem.getRedEnvelopType())) {
            // The literal text "null" hides the icon. Types 3, 4 and 5 share one image. A value
            // matching no branch, such as an empty string, leaves the icon's visibility and image
            // as the previous bind set them.
            imRedEnvelop.setVisibility(View.GONE);
        } else if ("0".equals(momentItem.getRedEnvelopType())) {
            imRedEnvelop.setVisibility(View.VISIBLE);
            imRedEnvelop.setImageResource(R.drawable.hb_ic_girl);
        } else if ("1".equals(momentItem.getRedEnvelopType())) {
            imRedEnvelop.setVisibility(View.VISIBLE);
            imRedEnvelop.setImageResource(R.drawable.hb_ic_noy);
        } else if ("2".equals(momentItem.getRedEnvelopType())) {
            imRedEnvelop.setVisibility(View.VISIBLE);
            imRedEnvelop.setImageResource(R.drawable.hb_ic_pin);
        } else if ("3".equals(momentItem.getRedEnvelopType())) {
            imRedEnvelop.setVisibility(View.VISIBLE);
            imRedEnvelop.setImageResource(R.drawable.hb_ic_kong);
        } else if ("4".equals(momentItem.getRedEnvelopType())) {
            imRedEnvelop.setVisibility(View.VISIBLE);
            imRedEnvelop.setImageResource(R.drawable.hb_ic_kong);
        } else if ("5".equals(momentItem.getRedEnvelopType())) {
            imRedEnvelop.setVisibility(View.VISIBLE);
            imRedEnvelop.setImageResource(R.drawable.hb_ic_kong);
        }

    }

    /**
     * 刷新内容面板
     */
    public void refreshInfoInComment(MomentItem momentItem) {
        this.momentItem = momentItem;

        // Does the same work as calling refreshInfo directly.
        refreshInfo(momentItem);
    }

    /**
     * The photo grid is hidden and the video preview is loaded into imVideo with the same loader
     * used for photos.
     */
    private void showVideo() {
        imageContainer.setVisibility(GONE);
        videoContainer.setVisibility(VISIBLE);
        ImageUtils.showPhoto(baseActivity, momentItem.getVideoUrl(), R.drawable.loading_img, imVideo);
        // The listener reads the field at tap time, so after a rebind a tap plays the video of the
        // moment shown now.
        imVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("path", momentItem.getVideoUrl());
                intent.setClass(baseActivity, VideoActivity.class);
                baseActivity.startWithAnim(intent, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
            }
        });
    }


    private void showPhotos() {
        imageContainer.setVisibility(VISIBLE);
        videoContainer.setVisibility(GONE);
        // Cells from an earlier bind are removed first; without this, rebinding would append new
        // photos after the old ones.
        imageContainer.removeAllViews();

        final List<String> list = momentItem.getPhotolist();
        // A null list hides the grid. An empty list, or one holding only "" entries, reaches size
        // 0 below and is hidden the same way.
        if (list == null) {
            imageContainer.setVisibility(View.GONE);
        } else {
            // Counts non-blank entries. A null entry is not equal to "", so it counts as a photo.
            int size = 0;
            for (int i = 0; i < list.size(); i++) {
                if (!"".equals(list.get(i))) {
                    size++;
                }
            }
            if (size == 0) {
                imageContainer.setVisibility(View.GONE);
            } else {
                imageContainer.setVisibility(View.VISIBLE);

                PhoneUtils.getScreenWidthPixels();
                int margin = ScreenUtil.dip2px(3);

                LinearLayout.LayoutParams params;

                // 1 photo gets a single wide cell, 2 or 3 a single row, 4 a 2x2 grid, and 5 or
                // more a 3x3 grid. Example: with a 1080 px screen and 1 photo, width is 1080 + 12
                // = 1092 and height is 1092 / 4 * 3 = 273 * 3 = 819 in integer arithmetic.
                switch (size) {
                    case 1:
                        imageContainer.setRowCount(1);
                        imageContainer.setColumnCount(1);
                        params = new LinearLayout.LayoutParams(getAveItemWidth(1, 0), getAveItemWidth(1, 0) / 4 * 3);
                        break;
                    case 2:
                        imageContainer.setRowCount(1);
                        imageContainer.setColumnCount(2);
                        params = new LinearLayout.LayoutParams(getAveItemWidth(2, margin), getAveItemWidth(2, margin));
                        break;
                    case 3:
                        imageContainer.setRowCount(1);
                        imageContainer.setColumnCount(3);
                        params = new LinearLayout.LayoutParams(getAveItemWidth(3, margin), getAveItemWidth(3, margin));
                        break;

                    case 4:
                        imageContainer.setRowCount(2);
                        imageContainer.setColumnCount(2);
                        params = new LinearLayout.LayoutParams(getAveItemWidth(2, margin), getAveItemWidth(2, margin));
                        break;

                    default:
                        imageContainer.setRowCount(3);
                        imageContainer.setColumnCount(3);
                        params = new LinearLayout.LayoutParams(getAveItemWidth(3, margin), getAveItemWidth(3, margin));
                        break;
                }
                // cell counts the photos placed; i walks the list past its blank entries.
                for (int i = 0, cell = 0; cell < size; i++) {
                    if ("".equals(list.get(i))) {
                        continue;
                    }
                    params = setMargin(size, cell++, params, margin);
                    ImageView imageView = new ImageView(baseActivity);
                    imageView.setLayoutParams(params);
                    // index is the position in the full list, blanks included, because the dialog
                    // is handed the whole list, not just the placed cells.
                    final int index = i;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowImagesDialog dialog = new ShowImagesDialog(baseActivity, list, index);
                            dialog.showImages();
                        }
                    });

                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageUtils.showPhoto(baseActivity, list.get(i), R.drawable.loading_img, imageView);
                    imageContainer.addView(imageView);
                }

            }
        }
    }

    /**
     * i is the cell number counted from 0. A cell gets a right margin unless it ends its row and a
     * bottom margin unless it sits in the last row; rows hold 2 cells for sizes 2 and 4, and 3
     * cells otherwise. Example: with 5 photos, cell 2 ends the first row and gets only a bottom
     * margin, while cell 3 starts the second row and gets only a right margin. Sizes 1 and above 9
     * match no case, so the params come back unchanged.
     */
    private LinearLayout.LayoutParams setMargin(int size, int i, LinearLayout.LayoutParams params, int margin) {
        switch (size) {
            case 2:
                if (i == 0) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 1) {
                    params.setMargins(0, 0, 0, 0);
                }
                break;
            case 3:
                if (i == 0) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 1) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 2) {
                    params.setMargins(0, 0, 0, 0);
                }
                break;
            // Cells 0 and 1 form the top row, so both get a bottom margin; cells 0 and 2 are left
            // of the column gap, so both get a right margin.
            case 4:
                if (i == 0) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 1) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 2) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 3) {
                    params.setMargins(0, 0, 0, 0);
                }
                break;
            case 5:
                if (i == 0) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 1) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 2) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 3) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 4) {
                    params.setMargins(0, 0, 0, 0);
                }
                break;
            case 6:
                if (i == 0) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 1) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 2) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 3) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 4) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 5) {
                    params.setMargins(0, 0, 0, 0);
                }
                break;
            // Seven cells need three rows, so cells 3 to 5 also get a bottom margin, and cell 6
            // sits alone in the last row.
            case 7:
                if (i == 0) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 1) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 2) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 3) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 4) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 5) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 6) {
                    params.setMargins(0, 0, 0, 0);
                }
                break;
            // Cell 7 keeps a right margin because the third column of the last row is empty after
            // it.
            case 8:
                if (i == 0) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 1) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 2) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 3) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 4) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 5) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 6) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 7) {
                    params.setMargins(0, 0, margin, 0);
                }
                break;
            case 9:
                if (i == 0) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 1) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 2) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 3) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 4) {
                    params.setMargins(0, 0, margin, margin);
                } else if (i == 5) {
                    params.setMargins(0, 0, 0, margin);
                } else if (i == 6) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 7) {
                    params.setMargins(0, 0, margin, 0);
                } else if (i == 8) {
                    params.setMargins(0, 0, 0, 0);
                }
                break;
        }
        return params;
    }

    /**
     * Folds grid sizes into columns the same way showPhotos does: 4 becomes 2 and 5 or more
     * becomes 3. It subtracts the gap for num - 1 gutters, converted by dip2px, from the screen
     * width, divides by the column count, truncates, and then adds 12 px. With num 1 the gap term
     * is zero, so the result is screen width + 12.
     */
    private int getAveItemWidth(int num, int margin) {
        if (num == 4) {
            num = 2;
        }
        if (num >= 5) {
            num = 3;
        }
        int screenWidth = PhoneUtils.getScreenWidthPixels();
        int w = (int) (1.0 * (screenWidth - ScreenUtil.dip2px((num - 1) * margin)) / num);
        return w + 12;
    }

    private void initView(Context context) {

        // Inflates into this view as root, so every findViewById below searches the card's own
        // tree.
        LayoutInflater.from(context).inflate(R.layout.moment_item, this);

        detailContainer = (RelativeLayout) findViewById(R.id.detail);
        btnMore = (ImageView) findViewById(R.id.btn_more);
        // The avatar, red envelope, favor and comment views all share this view as listener, and
        // onClick tells them apart by id.
        btnMore.setOnClickListener(this);
        tvCollege = (TextView) findViewById(R.id.college);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvDetail = (TextView) findViewById(R.id.detail_txt);
        tvFavor = (TextView) findViewById(R.id.tv_favor);
        tvName = (TextView) findViewById(R.id.name);
        tvTime = (TextView) findViewById(R.id.time);
        tvSkill = (TextView) findViewById(R.id.skill);
        tvWatch = (TextView) findViewById(R.id.tv_watch);
        imComment = (ImageView) findViewById(R.id.icon_comment);
        imFavor = (ImageView) findViewById(R.id.icon_favor);
        imPortrait = (ImageView) findViewById(R.id.img_portrait);
        imPortrait.setOnClickListener(this);

        imGender = (ImageView) findViewById(R.id.gender);
        imageContainer = (GridLayout) findViewById(R.id.photo_container);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        imVideo = (ImageView) findViewById(R.id.img_video);
        imRedEnvelop = (ImageView) findViewById(R.id.hongbao);
        imRedEnvelop.setOnClickListener(this);


        btnComment = (LinearLayout) findViewById(R.id.btn_comment);
        btnFavor = (LinearLayout) findViewById(R.id.btn_favor);

        btnFavor.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        tvCollege.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment: {
                // In the comments page the card is already shown there, so the tap goes to the
                // callback. Elsewhere it opens CommentsActivity with the item and
                // REQUEST_COMMENT_CHANGE, so the calling activity can tell the result apart.
                if (type == TYPE.comment) {
                    if (onComment != null) {
                        onComment.onComment();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(baseActivity, CommentsActivity.class);
                    intent.putExtra("momentItem", momentItem);
                    baseActivity.startForResultWithAnim(intent, BaseActivity.REQUEST_COMMENT_CHANGE, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }
            }
            break;
            case R.id.btn_favor:
                addFavor();
                break;
            case R.id.btn_more: {
                // The menu is inflated in full and then trimmed: on the user's own moment only
                // delete stays, and on anyone else's moment every item except delete stays.
                Context wrapper = new ContextThemeWrapper(baseActivity, R.style.menu);
                PopupMenu popup = new PopupMenu(wrapper, btnMore);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.more, popup.getMenu());
                if (LiMiCampusApplication.getUserId_2().equals(momentItem.getUserId())) {
                    popup.getMenu().removeItem(R.id.sendmsg);
                    popup.getMenu().removeItem(R.id.black);
                    popup.getMenu().removeItem(R.id.report);
                } else {
                    popup.getMenu().removeItem(R.id.delete);
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();
            }
            break;
            case R.id.hongbao:
                // Nothing happens unless hasUserChecked returns true.
                if (baseActivity.hasUserChecked()) {
                    RedEnvelopPopupWindow.RedEnvelop redEnvelop = new RedEnvelopPopupWindow.RedEnvelop(momentItem.getRedEnvelopToken(), momentItem.getName(), momentItem.getHead_pic(), momentItem.getRedEnvelopType(), momentItem.getRedEnvelopIsOver());
                    RedEnvelopPopupWindow envelopPopupWindow = new RedEnvelopPopupWindow(baseActivity, redEnvelop, new RedEnvelopPopupWindow.OnRedEnvelopOpen() {
                        @Override
                        public void onOpen(int state) {
                            imRedEnvelop.setImageResource(R.drawable.hb_ic_kong);
                            if (!momentItem.getRedEnvelopType().equals("3")) {
                                momentItem.setRedEnvelopType(String.valueOf(state));
                            }
                        }
                    });
                    envelopPopupWindow.show();
                }
                break;
            case R.id.img_portrait:
                // In friend mode the avatar tap does nothing, while every other type opens the
                // author's detail screen with this item.
                if (type != TYPE.friend) {
                    Intent intent = new Intent();
                    intent.setClass(baseActivity, FriendDetailActivity.class);
                    intent.putExtra("momentItem", momentItem);
                    baseActivity.startWithAnim(intent, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }
                break;
        }
    }

    /**
     * The favor state, icon and count change only when the server reports success. On error
     * nothing changes. If the view shows another moment by then, the moment asked for takes the
     * change and the view is shown again from the one it holds.
     */
    private void addFavor() {
        // asked keeps the item tapped; momentItem is read again in the callback because a rebind
        // may have replaced it.
        final MomentItem asked = momentItem;
        DataProviderCenter.getInstance().favor(momentItem.getMomentId(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    // Same moment id means the item still shown is updated; otherwise the change
                    // goes to the item that was asked for.
                    MomentItem item = asked.getMomentId().equals(momentItem.getMomentId()) ? momentItem : asked;
                    // The new state is the opposite of the item's own flag, not of the isFavored
                    // field, so it stays correct after a rebind.
                    isFavored = !"1".equals(item.getIsFavored());
                    String favoredFlag = "0";
                    if (isFavored) {
                        favoredFlag = "1";
                    }
                    item.setIsFavored(favoredFlag);

                    if (isFavored) {
                        imFavor.setImageResource(R.drawable.btn_zan_pre);
                    } else {
                        imFavor.setImageResource(R.drawable.btn_zan_nor);
                    }
                    String num = item.getFavor();
                    // The count changes by one only when the stored text is numeric; otherwise it
                    // keeps its old value. Example: "12" becomes "13" when favoring and "11" when
                    // unfavoring.
                    if (StringUtils.isNumeric(num)) {
                        if (isFavored) {
                            num = String.valueOf(Integer.valueOf(num) + 1);
                            item.setFavor(num);
                            tvFavor.setText(num);
                        } else {
                            num = String.valueOf(Integer.valueOf(num) - 1);
                            item.setFavor(num);
                            tvFavor.setText(num);
                        }
                    }
                    // The icon and count above were written to this card's widgets even for an
                    // item no longer shown, so rebinding the current item puts its own values
                    // back.
                    if (item != momentItem) {
                        refreshInfo(momentItem);
                    }
                }
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Block and report go to the server at once, delete only after the confirm dialog's OK,
        // and send message opens a chat only while the chat client is logged in. Returning false
        // tells PopupMenu the click was not consumed here.
        switch (item.getItemId()) {
            case R.id.black:
                postFunction(HttpParam.MORE.black);
                break;
            case R.id.delete:
                DialogUtils.showDialog(baseActivity, "删除动态后，将无法恢复此动态", new DialogUtils.DialogCallBack() {
                    @Override
                    public void onOk() {
                        postFunction(HttpParam.MORE.delete);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.report:
                postFunction(HttpParam.MORE.report);
                break;
            case R.id.sendmsg:
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    NimUIKit.startP2PSession(baseActivity, momentItem.getUserId());
                } else {
                    if (!baseActivity.hasUserChecked()) {
                    }
                }
                break;
        }
        return false;
    }

    /**
     * The item and its ids are captured before the request, so the callback marks and reports the
     * item that was acted on even if the view is rebound to another moment meanwhile.
     */
    private void postFunction(final HttpParam.MORE type) {
        // The author id and moment id are read now, so the request and the refresh callback both
        // use the ids of the moment tapped.
        final MomentItem asked = momentItem;
        final String userId = momentItem.getUserId();
        final String actionId = momentItem.getMomentId();
        DataProviderCenter.getInstance().moreFuntion(userId, actionId, type, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    MomentItem item = actionId.equals(momentItem.getMomentId()) ? momentItem : asked;
                    String msg = JsonUtils.getValue(content.toString(), "msg");
                    DialogUtils.showShortToast(msg);
                    // Delete and block mark the item and tell the listener; report only shows the
                    // server's message. Delete passes a fixed literal in the user id slot with the
                    // moment id, while block passes the author's id and the moment id.
                    if (type == HttpParam.MORE.delete) {
                        item.setDelete(true);
                        if (onNeedRefresh != null) {
                            onNeedRefresh.onRefresh("notusehahaha", actionId);
                        }
                    }
                    if (type == HttpParam.MORE.black) {
                        item.setDefriend(true);
                        if (onNeedRefresh != null) {
                            onNeedRefresh.onRefresh(userId, actionId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fired after a successful delete or block, with the ids captured when the request was sent.
     */
    public interface OnNeedRefresh {
        void onRefresh(String userId, String actionId);
    }
}
