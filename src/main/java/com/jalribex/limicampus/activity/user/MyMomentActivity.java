/*
 * Shows the user's own moments in a pull-to-refresh list that is paged from the server. Each
 * onResume and each pull-down reset to the first page and reload, while a pull-up asks for the
 * page after the last non-empty reply. Replies are checked against a request counter so that a
 * late reply cannot overwrite newer data. A first page replaces the list, later pages append to
 * it, and an empty result shows a placeholder header.
 */
package com.jalribex.limicampus.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.MomentListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.ErrorCode;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.model.MomentItem;

import java.util.ArrayList;
import java.util.List;

public class MyMomentActivity extends BaseActivity implements View.OnClickListener {

    PullToRefreshListView momentListView;
    MomentListAdapter momentAdapter;
    TitleBar titleBar;

    /**
     * Pages are numbered from 1. curMomentPage always holds the page to request next.
     */
    private final int START_PAGE = 1;

    int curMomentPage = START_PAGE;
    private View noMomentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen starts from page 1, so the list is rebuilt with fresh data.
        curMomentPage = START_PAGE;
        getActionList();
    }

    private void maybeShowNoActionView() {
        // The parent check keeps the placeholder from being added twice. It is shown only while
        // the list is null or empty.
        if (noMomentView.getParent() == null && (momentList == null || momentList.size() == 0)) {
            momentListView.getRefreshableView().addHeaderView(noMomentView);
        }
    }

    private void removeNoActionView() {
        if (noMomentView.getParent() != null) {
            momentListView.getRefreshableView().removeHeaderView(noMomentView);
        }
    }

    /**
     * The list is created lazily on the first non-empty first page and handed to the adapter.
     * Later pages are appended to that same list.
     */
    List<MomentItem> momentList;

    /**
     * Counts the requests for this list, so that only the newest one's reply is shown.
     */
    private int momentRequest;

    private void getActionList() {
        // For example, a pull-up sends request 3 and a resume then sends request 4. When request
        // 3's reply arrives late, it no longer matches and is dropped.
        final int request = ++momentRequest;
        DataProviderCenter.getInstance().getMyMomentList(curMomentPage, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                // A no-permission error closes the screen. Any other error only shows the
                // placeholder when nothing is listed.
                if (errorCode == ErrorCode.CODE_NO_PERMISSION) {
                    exitActivity();
                } else {
                    maybeShowNoActionView();
                }

            }

            @Override
            public void onComplete(Object content) {
                if (request != momentRequest) {
                    return;
                }
                if (!JsonUtils.isSuccess(content.toString())) {
                    maybeShowNoActionView();
                } else {
                    List<MomentItem> momentItemList = JsonUtils.getObjectListFromNode(content.toString(), "data", MomentItem.class);
                    if (momentItemList != null && momentItemList.size() != 0) {
                        for (int i = 0; i < momentItemList.size(); i++) {
                            // Every item gets college, major and gender from the cached user info,
                            // which keeps them in line with the latest edits.
                            momentItemList.get(i).setCollege(CacheUtils.getCollege().getName());
                            momentItemList.get(i).setMajor(CacheUtils.getMajor().getName());
                            momentItemList.get(i).setGender(CacheUtils.getGender());
                        }
                        removeNoActionView();
                        //如果是第一页，需要清除页面的内容，用刷新的数据来替换
                        if (curMomentPage == START_PAGE) {
                            if (momentList == null) {
                                momentList = new ArrayList<>();
                            }
                            momentList.clear();
                            momentAdapter.bindData(momentList);
                        }
                        // The page advances only after a non-empty reply. After page 1 loads, the
                        // next pull-up asks for page 2, while an empty page leaves the counter
                        // alone so the same page is tried again.
                        curMomentPage++;
                        momentList.addAll(momentItemList);
                        momentAdapter.notifyDataSetChanged();
                    } else {
                        // "没有更多" is shown only when paging past the first page. An empty first
                        // page empties the list and shows the placeholder.
                        if (curMomentPage != START_PAGE) {
                            DialogUtils.showShortToast("没有更多");
                        } else if (momentList != null) {
                            momentList.clear();
                            momentAdapter.notifyDataSetChanged();
                        }
                        maybeShowNoActionView();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("back", "我的动态", null);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });
        // The view is inflated without a parent so it can be attached and removed as a list
        // header.
        noMomentView = LayoutInflater.from(this).inflate(R.layout.action_mine_null, null);
        momentAdapter = new MomentListAdapter(this, MomentView.TYPE.mine);
        momentListView = (PullToRefreshListView) findViewById(R.id.moment_list);
        momentListView.setAdapter(momentAdapter);
        initPullToRefreshView();
    }

    /**
     * 初始化PullToRefreshView
     */
    private void initPullToRefreshView() {
        // BOTH turns on pull-down refresh and pull-up paging. The next lines set the labels for
        // each end separately.
        momentListView.setMode(PullToRefreshBase.Mode.BOTH);//同时添加下拉和上拉
        //设置下拉刷新的文本提示
        momentListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");//下拉时提示的文本内容
        momentListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");//刷新时显示的加载状态
        momentListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");//松开时提示的文本内容
        //设置上拉加载的文本提示
        momentListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");//上拉时提示的文本内容
        momentListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");//加载时显示的加载状态
        momentListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");//松开时提示的文本内容

        //刷新监听
        momentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting before the fetch makes the reply replace the list rather than extend
                // it.
                curMomentPage = START_PAGE;
                getActionList();
                //下拉刷新时
                DialogUtils.showShortToast("已是最新");
                // The refresh indicator is closed after a fixed 500 ms, whether or not the reply
                // has arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        momentListView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset is done here, so the request uses the page left by the last non-empty
                // reply.
                getActionList();
                //上拉加载时
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        momentListView.onRefreshComplete();
                    }
                }, 500);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_moment;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
    }


}
