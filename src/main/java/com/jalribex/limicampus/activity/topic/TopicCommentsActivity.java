/*
 * Shows one topic post as a list header above a paged list of its comments, and lets the user add
 * comments. onCreate reads the TopicItem passed in, fills the header and loads the first page;
 * pulling up from the end loads the next page. getCommentList appends each non-empty page and
 * advances curCommentPage. A counter in commentRequest makes it drop replies to requests that have
 * since been replaced. On leaving, the header's current TopicItem is returned to the caller as the
 * result.
 */
package com.jalribex.limicampus.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.CommentListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.TopicView;
import com.jalribex.limicampus.view.model.CommentItem;
import com.jalribex.limicampus.view.model.TopicItem;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class TopicCommentsActivity extends BaseActivity implements View.OnClickListener {
    PullToRefreshListView listView;
    List<CommentItem> commentList = new ArrayList<>();
    CommentListAdapter commentListAdapter;
    TitleBar titleBar;
    EmojiconEditText tvComments;
    ImageView btnSend;
    ImageView btnEmoji;
    TopicItem topicItem;
    TopicView topicView;
    private View rootView;
    private LinearLayout headView;
    /**
     * Pages are numbered from 1. curCommentPage is the next page to fetch, not the last page
     * shown.
     */
    private final int START_PAGE = 1;
    int curCommentPage = START_PAGE;
    /** Counts the requests for the comment list, so that only the newest one's reply is shown. */
    private int commentRequest;

    @Override
    protected void initView() {
        rootView = findViewById(R.id.root);
        listView = (PullToRefreshListView) findViewById(R.id.comment_scroll);
        tvComments = (EmojiconEditText) findViewById(R.id.tv_comment);
        btnEmoji = (ImageView) findViewById(R.id.emoji);
        btnEmoji.setOnClickListener(this);
        btnSend = (ImageView) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        // Inflated without a parent. initPullToRefreshView adds it as the list header before
        // setAdapter is called below.
        headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.topic_comment_head, null);

        // Connects the emoji panel to the root view, the comment field and the emoji button, and
        // sets the keyboard and emoji icon drawables for that button.
        EmojIconActions emojIcon = new EmojIconActions(this, rootView, tvComments, btnEmoji);
        emojIcon.ShowEmojIcon();
        emojIcon.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.pl_icon_pre);

        initPullToRefreshView();
        commentListAdapter = new CommentListAdapter(this);
        commentListAdapter.bindData(commentList);
        listView.setAdapter(commentListAdapter);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTextColor(R.color.black);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.show(null, "评论", null);
        titleBar.setLeftIco(R.drawable.hb_btn_back);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });
    }

    /**
     * Adds the measured height of every row the adapter reports, plus one divider between each
     * pair of rows. Because a header view is attached, that count includes the header. Example:
     * three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304.
     */
    private void setListViewHeightBasedOnChildren(PullToRefreshListView listView) {
        if (listView == null) return;

        ListAdapter listAdapter = listView.getRefreshableView().getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Zero specs are UNSPECIFIED in both directions, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getRefreshableView().getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_topic_comments;
    }

    @Override
    protected void exitActivity() {
        // Reads the header's current item, so that changes such as a raised comment count reach
        // the caller. This relies on topicView having been set in initTopicMomentInfo.
        topicItem = topicView.getTopicItem();
        Intent intent = new Intent();
        intent.putExtra("REQUEST_COMMENT_CHANGE", topicItem);
        // The item is sent under the extra key "REQUEST_COMMENT_CHANGE", and the constant of the
        // same name is used as the result code.
        setResult(REQUEST_COMMENT_CHANGE, intent);
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark();
        topicItem = (TopicItem) getIntent().getSerializableExtra("topicItem");
        // Without an item, only a toast is shown and no header or comments are loaded.
        if (topicItem == null) {
            DialogUtils.showShortToast("用户未找到");
        } else {
            initTopicMomentInfo();
            getCommentList();
        }
    }

    /**
     * Becomes true once the header has an item with a non-empty college. Until then, the first
     * successful list reply replaces topicItem with the server's "action" object.
     */
    private boolean hasCompleteInfo = false;

    private void initTopicMomentInfo() {
        topicView = (TopicView) headView.findViewById(R.id.topic);
        topicView.setOnComment(new TopicView.OnComment() {
            @Override
            public void onComment() {
                tvComments.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tvComments, InputMethodManager.SHOW_FORCED);
            }
        });
        // Any refresh request from the header closes the screen and returns the item; the ids it
        // passes are not used.
        topicView.setOnNeedRefresh(new TopicView.OnNeedRefresh() {
            @Override
            public void onRefresh(String userId, String actionId) {
                exitActivity();
            }
        });
        topicView.setType(TopicView.TYPE.comment);
        topicView.refreshInfo(topicItem);
        if (!topicItem.getCollege().equals("")) {
            hasCompleteInfo = true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_send:
                sendComment();
                break;

        }
    }

    private void sendComment() {
        // Posts the field's raw text for this post's action id. topicItem.getComment() must hold a
        // decimal integer, because the success path parses it with Integer.parseInt.
        DataProviderCenter.getInstance().postTopicComment(topicItem.getTopicActionId(), tvComments.getText().toString(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    // Resetting to page 1 before reloading makes the reply replace the list, since
                    // page 1 clears it, instead of appending to it.
                    curCommentPage = START_PAGE;
                    getCommentList();
                    tvComments.setText("");
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    // Raises the count shown in the header locally without refetching it, for
                    // example "4" becomes "5".
                    int num = Integer.parseInt(topicItem.getComment());
                    topicItem.setComment(String.valueOf(num + 1));
                    topicView.refreshInfo(topicItem);
                }
            }
        });
    }

    private void initPullToRefreshView() {
        // Only pulling from the end is enabled, so the gesture loads more comments and never
        // reloads from the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getRefreshableView().addHeaderView(headView);
        listView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载...");
        listView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests curCommentPage. The spinner is stopped after a fixed 500 ms, whether or
                // not the reply has arrived.
                getCommentList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        listView.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    private void maybeShowNoCommentView() {
        commentListAdapter.notifyDataSetChanged();

    }

    private void getCommentList() {
        // Each call takes a new number, and onComplete ignores a reply whose number is no longer
        // the latest. For example, a load-more still pending when sendComment reloads page 1
        // cannot append its rows afterwards.
        final int request = ++commentRequest;
        DataProviderCenter.getInstance().getTopicCommentList(curCommentPage, topicItem.getTopicActionId(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                maybeShowNoCommentView();
            }

            @Override
            public void onComplete(Object content) {
                if (request != commentRequest) {
                    return;
                }
                if (!JsonUtils.isSuccess(content.toString())) {
                    maybeShowNoCommentView();
                } else {
                    // The "data" node carries both the post ("action") and its comments
                    // ("discuss").
                    String data = JsonUtils.getJsonFromNode(content.toString(), "data");
                    TopicItem item = JsonUtils.getObjectFromNode(data, "action", TopicItem.class);
                    if (item != null) {
                        if (!hasCompleteInfo) {
                            topicView.refreshInfoInComment(item);
                            topicItem = item;
                            hasCompleteInfo = true;
                        }
                    }
                    List<CommentItem> commentItems = JsonUtils.getObjectListFromNode(data, "discuss", CommentItem.class);
                    // A missing "discuss" list and an empty one both leave curCommentPage
                    // unchanged. On page 1 this is silent; on later pages a toast says there is
                    // nothing more.
                    if (commentItems == null) {
                        if (curCommentPage != START_PAGE)
                            DialogUtils.showShortToast("没有更多");
                        maybeShowNoCommentView();
                    } else {
                        // The list is cleared for page 1 only when a "discuss" list came back, so
                        // a reply without one keeps the old rows.
                        if (curCommentPage == START_PAGE)
                            commentList.clear();
                        if (commentItems.size() == 0) {
                            if (curCommentPage != START_PAGE)
                                DialogUtils.showShortToast("没有更多");
                            commentListAdapter.notifyDataSetChanged();
                        } else {
                            // The page number advances only when rows arrived, so after an empty
                            // page the next pull asks for the same page again.
                            curCommentPage++;
                            commentList.addAll(commentItems);
                            commentListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
}
