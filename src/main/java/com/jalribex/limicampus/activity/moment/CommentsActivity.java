/*
 * Shows one moment with its comment list and lets the user post a comment. The moment arrives as a
 * serialized MomentItem extra and is drawn by a MomentView inside a list header. Comments load
 * page by page into commentList, which the adapter shows directly. Pulling up at the list end
 * loads the next page. Posting a comment resets to the first page, reloads, and raises the
 * moment's comment count by one. Leaving returns the current MomentItem as the activity result.
 * commentRequest drops replies that are not from the newest list request. curCommentPage moves on
 * only when a page brought comments.
 */
package com.jalribex.limicampus.activity.moment;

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
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.CommentListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.model.CommentItem;
import com.jalribex.limicampus.view.model.MomentItem;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends BaseActivity implements View.OnClickListener{
    EmojiconEditText tvComments;
    PullToRefreshListView listView;
    ImageView btnEmoji, btnSend;
    CommentListAdapter commentListAdapter;
    MomentView momentView;
    TitleBar titleBar;
    List<CommentItem> commentList = new ArrayList<>();
    private final int START_PAGE = 1;
    /**
     * The page the next getCommentList asks for; it passes a page only after that page returned
     * items.
     */
    int curCommentPage = START_PAGE;
    /** Counts the requests for the comment list, so that only the newest one's reply is shown. */
    private int commentRequest;
    private LinearLayout headView;
    MomentItem momentItem;
    /**
     * Once true, "action" data in later list replies no longer replaces momentItem or redraws the
     * header.
     */
    private boolean hasCompleteInfo= false;
    private RelativeLayout inputPanel;
    private View rootView;

    @Override
    protected void initView() {
        rootView = findViewById(R.id.root);
        inputPanel = (RelativeLayout) findViewById(R.id.edit_comment);
        listView = (PullToRefreshListView) findViewById(R.id.comment_scroll);
        tvComments = (EmojiconEditText) findViewById(R.id.tv_comment);
        btnEmoji = (ImageView) findViewById(R.id.emoji);
        btnEmoji.setOnClickListener(this);
        btnSend = (ImageView) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        // Inflated without a parent and later added as the list header; the MomentView is looked
        // up inside it.
        headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.comment_head, null);

        // The emoji button switches the comment field between the emoji panel and the keyboard,
        // with the two icons set below.
        EmojIconActions emojIcon = new EmojIconActions(this, rootView, tvComments,btnEmoji);
        emojIcon.ShowEmojIcon();
        //Set icons
        emojIcon.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.pl_icon_pre);

        // The header is added here, before setAdapter below; older Android ListViews accept
        // headers only before an adapter is set.
        initPullToRefreshView();

        commentListAdapter = new CommentListAdapter(this);
        // The adapter shows commentList itself, so getCommentList only changes that list and calls
        // notifyDataSetChanged.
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

    private void setListViewHeightBasedOnChildren(PullToRefreshListView listView) {
        // 获取listview的adapter
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getRefreshableView().getAdapter();
        if (adapter == null) {
            return;
        }
        // 固定列表高度
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // adapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getRefreshableView().getDividerHeight() * (adapter
                .getCount() - 1));
        // getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_comments;
    }

    @Override
    protected void exitActivity() {
        // The item is read back from momentView, so changes made there or by sendComment go back
        // to the caller under "REQUEST_COMMENT_CHANGE".
        momentItem = momentView.getMomentItem();
        Intent intent = new Intent();
        intent.putExtra("REQUEST_COMMENT_CHANGE", momentItem);
        setResult(REQUEST_COMMENT_CHANGE, intent);
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark();

        // Without the "momentItem" extra, only a toast is shown; no moment or comments are loaded.
        momentItem = (MomentItem)getIntent().getSerializableExtra("momentItem");
        if (momentItem == null){
            DialogUtils.showShortToast("用户未找到");
        }else {
            initMomentInfo();
            getCommentList();
            autoScrollView(rootView,inputPanel);
        }
    }

    private void initMomentInfo() {
        momentView = (MomentView)headView.findViewById(R.id.moment);
        momentView.setOnComment(new MomentView.OnComment() {
            @Override
            public void onComment() {
                // Tapping comment on the moment focuses the input and forces the soft keyboard
                // open.
                tvComments.requestFocus();
                InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tvComments, InputMethodManager.SHOW_FORCED);
            }
        });
        momentView.setOnNeedRefresh(new MomentView.OnNeedRefresh() {
            @Override
            public void onRefresh(String userId, String actionId) {
                // When the moment view asks for a refresh, the screen closes and returns the item
                // so the caller can update.
                exitActivity();
            }
        });
        momentView.setType(MomentView.TYPE.comment);
        momentView.refreshInfo(momentItem);
        // A moment that already has a college counts as complete, so the server's "action" object
        // will not overwrite it.
        if (!momentItem.getCollege().equals("")){
            hasCompleteInfo = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                sendComment();
                break;
        }
    }

    private void sendComment(){
        DataProviderCenter.getInstance().postComment(momentItem.getMomentId(), tvComments.getText().toString(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())){
                    // Going back to page 1 makes the reply clear the list and reload from the top,
                    // so the new comment appears.
                    curCommentPage = START_PAGE;
                    getCommentList();
                    tvComments.setText("");
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(CommentsActivity.this.getWindow().getDecorView().getWindowToken(), 0);


                    // The count is stored as a string: parsed, raised by one and stored back, e.g.
                    // "3" becomes "4", then the header is redrawn.
                    int commentNum = Integer.parseInt(momentItem.getComment());
                    momentItem.setComment(String.valueOf(commentNum + 1));
                    momentView.refreshInfo(momentItem);
                }

            }
        });
    }

    private void initPullToRefreshView() {
        // 设置刷新模式，此处为上拉加载
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // 在第一个条目前加入头部
        listView.getRefreshableView().addHeaderView(headView);

        // 设置刷新标签
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            // Asks for curCommentPage, which already points past the last page that brought items.
            getCommentList();
            // The loading indicator is cleared after a fixed 500 ms, whether or not the reply has
            // arrived.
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
        // Only redraws the list with its current contents; the list is not cleared.
        commentListAdapter.notifyDataSetChanged();
    }

    private void getCommentList(){
        // Each request takes a new number. A reply whose number is no longer the newest is
        // ignored, e.g. a page-2 reply arriving after a comment post started a page-1 reload.
        final int request = ++commentRequest;
        DataProviderCenter.getInstance().getCommentList(curCommentPage, momentItem.getMomentId(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                maybeShowNoCommentView();
            }

            @Override
            public void onComplete(Object content) {
                if (request != commentRequest) {
                    return;
                }
                if (!JsonUtils.isSuccess(content.toString())){
                    maybeShowNoCommentView();
                }else{
                    // The "data" node holds the moment under "action" and the comments under
                    // "discuss".
                    String dataStr = JsonUtils.getJsonFromNode(content.toString(), "data");
                    MomentItem incompleteMomentItem = JsonUtils.getObjectFromNode(dataStr, "action", MomentItem.class);
                    if (incompleteMomentItem != null && !hasCompleteInfo){
                        momentItem = incompleteMomentItem;
                        momentView.refreshInfoInComment(incompleteMomentItem);
                        hasCompleteInfo = true;
                    }
                    List<CommentItem> commentItems = JsonUtils.getObjectListFromNode(dataStr, "discuss", CommentItem.class);
                    // A missing "discuss" list means no more comments; the "no more" toast appears
                    // only past the first page.
                    if (commentItems == null) {
                        //no more data
                        if (curCommentPage != START_PAGE){
                            DialogUtils.showShortToast("没有更多");
                        }
                        maybeShowNoCommentView();
                    }else{
                        // Page 1 replaces the list, later pages append; the clear happens even
                        // when page 1 is empty.
                        if (curCommentPage == START_PAGE){
                            commentList.clear();
                        }
                        if (commentItems.size() == 0) {
                            //no more data
                            if (curCommentPage != START_PAGE){
                                DialogUtils.showShortToast("没有更多");
                            }
                            commentListAdapter.notifyDataSetChanged();
                        }else{
                            // The page moves on only when items came, so an empty page is asked
                            // for again on the next pull.
                            ++curCommentPage;
                            commentList.addAll(commentItems);
                            commentListAdapter.notifyDataSetChanged();
                        }
                    }

                }

            }
        });
    }
}
