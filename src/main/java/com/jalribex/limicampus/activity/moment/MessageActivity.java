/*
 * Shows comment and favor notifications as two paged lists, each in a pull-to-refresh list that
 * serves as one page of a ViewPager, with a tab indicator that follows the pager while it scrolls.
 * Each list is fetched one page at a time through DataProviderCenter. Setting the page counter
 * back to START_PAGE before a fetch makes the reply replace the list, while any other fetch
 * appends to it. Fetches start from pulls, from unread-count callbacks from UnreadMsgManager, from
 * a new intent, and after all messages are cleared on the server. On each resume, the "page"
 * intent extra picks which tab to show after a 500 ms delay.
 */
package com.jalribex.limicampus.activity.moment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.CommentMsgAdapter;
import com.jalribex.limicampus.adapter.FavorMsgAdapter;
import com.jalribex.limicampus.adapter.HomePagerAdapter;
import com.jalribex.limicampus.application.UnreadMsgManager;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.LogUtils;
import com.jalribex.limicampus.view.MyDropFake;
import com.jalribex.limicampus.view.ViewPagerTab;
import com.jalribex.limicampus.view.model.CommentMsgItem;
import com.jalribex.limicampus.view.model.FavorMsgItem;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener{

    ImageView btnBack;
    TextView  btnClear;
    MyDropFake tvUnreadComment, tvUnreadFavor;
    ViewPagerTab frameTab;
    TextView btnFavor, btnComment;
    PullToRefreshListView commentView, favorView;

    CommentMsgAdapter commentsAdapter;
    FavorMsgAdapter favorAdapter;

    /**
     * Holds the pager's pages in a fixed order: index 0 is the comment list and index 1 is the
     * favor list. onClick, onPageSelected and scrollToIntentPage all rely on this order.
     */
    List<View> pagers = new ArrayList<View>();
    ViewPager msgPager;
    HomePagerAdapter msgPagerAdapter;
    List<CommentMsgItem> commentMsgList;
    List<FavorMsgItem> favorMsgList;

    private final int START_PAGE = 1;
    /**
     * Next page number to request for each list. A counter goes up only after a reply that brings
     * items, so after an empty page the next pull-up asks for the same number again.
     */
    int curCommentPage = START_PAGE, curFavorPage = START_PAGE;
    /** Counts the requests for the comment list, so that only the newest one's reply is shown. */
    private int commentRequest;
    /** Counts the requests for the favor list, so that only the newest one's reply is shown. */
    private int favorRequest;

    @Override
    public void onResume() {
        super.onResume();
        // Android calls onNewIntent before onResume when the activity is reused, so the delayed
        // scroll reads the intent stored there.
        scrollToIntentPage();
    }

    private void getCommentList(){
        // The counter is raised before the request is sent, and this call keeps its own value. Any
        // later call raises the counter again, so this call's reply no longer matches and is
        // ignored.
        final int request = ++commentRequest;
        DataProviderCenter.getInstance().getCommentMsgList(curCommentPage, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object content) {
                // Drops replies that have been superseded. For example, a pull-down starts request
                // 3 while request 2 (page 2) is still pending. When reply 2 arrives, 2 != 3, so it
                // cannot append old rows to the list that was just reset.
                if (request != commentRequest) {
                    return;
                }
                if (!JsonUtils.isSuccess(content.toString())) {
                    return;
                }
                // A null parse result is treated as an empty page, so the branches below cover
                // both cases.
                List<CommentMsgItem> commentList = JsonUtils.getObjectListFromNode(content.toString(), "data", CommentMsgItem.class);
                if (commentList == null) {
                    commentList = new ArrayList<CommentMsgItem>();
                }

                // Reads the page counter when the reply arrives. That is consistent because every
                // reset of the counter is followed by a new request, which makes older replies
                // stale.
                if (curCommentPage == START_PAGE) {
                    if (commentMsgList == null) {
                        commentMsgList = new ArrayList<CommentMsgItem>();
                    }
                    //reset
                    commentMsgList.clear();
                    // Binds the adapter to the same list instance that the addAll below fills. On
                    // the first load this also connects the newly created list.
                    commentsAdapter.bindData(commentMsgList);
                }
                // An empty first page leaves the list cleared with no toast. An empty later page
                // shows the no-more toast and leaves the counter where it is.
                if (commentList.size() == 0) {
                    if (curCommentPage != START_PAGE)
                        DialogUtils.showShortToast("没有更多");
                    commentsAdapter.notifyDataSetChanged();
                } else {
                    commentMsgList.addAll(commentList);
                    commentsAdapter.notifyDataSetChanged();
                    // Jumps back to the top only after a fresh reload, not after an append.
                    if (curCommentPage == START_PAGE) {
                        commentView.getRefreshableView().setSelection(0);
                    }
                    // Example: page 1 returns rows, so the counter becomes 2 and the next pull-up
                    // requests page 2.
                    curCommentPage++;
                }
            }
        });
    }

    /**
     * Works the same way as getCommentList, using the favor list, its adapter, its page counter
     * and favorRequest.
     */
    private void getFavortList(){
        final int request = ++favorRequest;
        DataProviderCenter.getInstance().getFavorMsgList(curFavorPage, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object content) {
                if (request != favorRequest) {
                    return;
                }
                if (!JsonUtils.isSuccess(content.toString())) {
                    return;
                }
                List<FavorMsgItem> dataList = JsonUtils.getObjectListFromNode(content.toString(), "data", FavorMsgItem.class);
                if (dataList == null) {
                    dataList = new ArrayList<FavorMsgItem>();
                }

                if (curFavorPage == START_PAGE) {
                    if (favorMsgList == null) {
                        favorMsgList = new ArrayList<FavorMsgItem>();
                    }
                    //reset
                    favorMsgList.clear();
                    favorAdapter.bindData(favorMsgList);
                }
                if (dataList.size() == 0) {
                    if (curFavorPage != START_PAGE)
                        DialogUtils.showShortToast("没有更多");
                    favorAdapter.notifyDataSetChanged();
                } else {
                    favorMsgList.addAll(dataList);
                    favorAdapter.notifyDataSetChanged();
                    if (curFavorPage == START_PAGE) {
                        favorView.getRefreshableView().setSelection(0);
                    }
                    curFavorPage++;
                }
            }
        });
    }

    @Override
    protected void initView() {
        btnBack = (ImageView) findViewById(R.id.title_bar_back);
        btnBack.setOnClickListener(this);

        btnClear = (TextView) findViewById(R.id.tv_clear);
        btnClear.setOnClickListener(this);

        tvUnreadComment = (MyDropFake) findViewById(R.id.unread_comment);
        tvUnreadFavor = (MyDropFake) findViewById(R.id.unread_favor);

        // On every unread-count update, the badge is shown for a count above 0 and hidden at 0.
        // The comment list is then reloaded from the first page so new notifications appear.
        UnreadMsgManager.setOnRefreshComment(new UnreadMsgManager.OnRefreshComment() {
            @Override
            public void onRefresh(int count) {
                tvUnreadComment.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                tvUnreadComment.setText(String.valueOf(count));
                curCommentPage = START_PAGE;
                getCommentList();
            }
        });

       UnreadMsgManager.setOnRefreshFavor(new UnreadMsgManager.OnRefreshFavor() {
            @Override
            public void onRefresh(int count) {
                tvUnreadFavor.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                tvUnreadFavor.setText(String.valueOf(count));
                curFavorPage = START_PAGE;
                getFavortList();
            }
        });

        frameTab = (ViewPagerTab) findViewById(R.id.frame_tab);
        btnFavor = (TextView) findViewById(R.id.tv_favor);
        btnFavor.setOnClickListener(this);

        btnComment = (TextView) findViewById(R.id.tv_comment);
        btnComment.setOnClickListener(this);

        // The list views are built in code rather than taken from the layout, and then handed to
        // the pager as its pages.
        commentsAdapter = new CommentMsgAdapter(this);
        favorAdapter = new FavorMsgAdapter(this);

        commentView = new PullToRefreshListView(this);
        favorView = new PullToRefreshListView(this);
        commentView.setAdapter(commentsAdapter);
        favorView.setAdapter(favorAdapter);
        pagers.add(commentView);
        pagers.add(favorView);

        initPullToRefreshView();

        msgPager = (ViewPager) findViewById(R.id.home_pager);
        msgPagerAdapter = new HomePagerAdapter(pagers);
        msgPager.setAdapter(msgPagerAdapter);
        // The page-change listener is attached only after this point, so the unread count for the
        // first page shown is cleared here directly.
        UnreadMsgManager.clearComment();

        msgPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // With exactly two pages, any position other than 0 is the favor page.
                if (pos == 0) {
                    UnreadMsgManager.clearComment();
                } else {
                    UnreadMsgManager.clearFavor();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is the index of the left page of the pair being scrolled, so between
                // the two tabs it is 0. Example: comment tab left = 0, favor tab left = 200,
                // offset 0.5 gives 100, so the indicator's left edge goes to 100. At position 1
                // the pager has settled on the favor page and the indicator is not moved.
                if (position != 1) {
                    int offset = (int) ((btnFavor.getLeft() - btnComment.getLeft()) * positionOffset);
                    frameTab.layout(offset + btnComment.getLeft(), frameTab.getTop(), offset + btnComment.getLeft() + frameTab.getWidth(), frameTab.getBottom());
                } else {
                    LogUtils.e("position==1");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initPullToRefreshView(){

        // BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        commentView.setMode(PullToRefreshBase.Mode.BOTH);
        favorView.setMode(PullToRefreshBase.Mode.BOTH);
        commentView.getRefreshableView().setDivider(null);
        favorView.getRefreshableView().setDivider(null);

        // getLoadingLayoutProxy(true, false) sets the header labels for pull-down, and (false,
        // true) sets the footer labels for pull-up.
        commentView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        commentView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        commentView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

        commentView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        commentView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        commentView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");


        favorView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        favorView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        favorView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

        favorView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        favorView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        favorView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

        commentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting before the fetch makes the reply replace the list instead of appending
                // to it.
                curCommentPage = START_PAGE;
                getCommentList();
                // This toast appears at once, before any reply, whatever the result turns out to
                // be.
                DialogUtils.showShortToast("已是最新");
                // The refresh indicator closes after a fixed 500 ms, whether or not the reply has
                // arrived. Error replies are ignored.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        commentView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset here: this requests curCommentPage, which the last non-empty reply
                // already moved forward.
                getCommentList();
                // 刷新完毕
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        commentView.onRefreshComplete();
                    }
                }, 500);
            }
        });

        // Uses the same pull handling as the comment list, applied to the favor list and its
        // counter.
        favorView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    curFavorPage = START_PAGE;
                    getFavortList();
                DialogUtils.showShortToast("已是最新");
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        favorView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFavortList();
                // 刷新完毕
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        favorView.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only switch pages when the other page is showing. The indicator then moves
        // through onPageScrolled.
        switch (v.getId()) {
            case R.id.title_bar_back:
                exitActivity();
                break;
            case R.id.tv_clear:
                clearAllMsg();
                break;
            case R.id.tv_comment:
                if (msgPager.getCurrentItem() == 1) {
                    msgPager.setCurrentItem(0, true);
                }
                break;
            case R.id.tv_favor:
                if (msgPager.getCurrentItem() == 0) {
                    msgPager.setCurrentItem(1, true);
                }
                break;
            default:
                break;
        }
    }

    private void clearAllMsg(){
        // After confirmation the server clear is sent. On success both lists reload from page 1
        // and both unread counts are cleared. Cancel, error replies and failed results change
        // nothing.
        DialogUtils.showDialog(this, "确认清空所有评论和点赞通知?", new DialogUtils.DialogCallBack() {
            @Override
            public void onOk() {
                DataProviderCenter.getInstance().clearMessage(new HttpDataCallBack() {
                    @Override
                    public void onError(int errorCode) {
                    }

                    @Override
                    public void onComplete(Object content) {
                        if (JsonUtils.isSuccess(content.toString())) {
                            curCommentPage = START_PAGE;
                            getCommentList();
                            curFavorPage = START_PAGE;
                            getFavortList();
                            UnreadMsgManager.clearCommentFavor();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_message;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark();
    }

    private void scrollToIntentPage(){
        // The extra is read when the runnable runs, so it sees the latest intent stored by
        // onNewIntent. A missing extra gives -1, which matches neither branch and keeps the
        // current page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int page = getIntent().getIntExtra("page", -1);
                if (page == 1) {
                    if (msgPager.getCurrentItem() == 0) {
                        msgPager.setCurrentItem(1, true);
                        // The indicator is placed straight at the target tab's left edge, so it
                        // lines up even without a scroll callback.
                        frameTab.layout(btnFavor.getLeft(), frameTab.getTop(), btnFavor.getLeft() + frameTab.getWidth(), frameTab.getBottom());
                    }
                } else {
                    if (page == 0) {
                        if (msgPager.getCurrentItem() == 1) {
                            msgPager.setCurrentItem(0, true);
                            frameTab.layout(btnComment.getLeft(), frameTab.getTop(), btnComment.getLeft() + frameTab.getWidth(), frameTab.getBottom());
                        }
                    }
                }
            }
        },500);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that scrollToIntentPage, which runs from the following
        // onResume, reads its "page" extra.
        setIntent(intent);
        // Both lists reload from the first page, so a reused activity shows current notifications.
        curCommentPage = START_PAGE;
        getCommentList();
        curFavorPage = START_PAGE;
        getFavortList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
