/*
 * Shows the user's transaction records in a pull-to-refresh list that loads one page from the
 * server at a time. onCreate loads the first page, pulling down resets curPage to START_PAGE and
 * reloads, and pulling up asks for curPage. Each non-empty success reply adds 1 to curPage, so
 * curPage names the next page to fetch. The first page replaces the shared list and later pages
 * are appended to it before the adapter is notified. An empty-state header is added while nothing
 * has been loaded and removed once rows arrive, and recordRequest makes sure that only the newest
 * call's success reply is applied.
 */
package com.jalribex.limicampus.activity.cash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.CashRecordAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.cash.TransactionRecord;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录
 */
public class TransactionRecordActivity extends BaseActivity implements View.OnClickListener {
    //页面标题栏
    TitleBar titleBar;
    /**
     * Pulling works in both directions: down to reload the first page, up to load the next one.
     */
    PullToRefreshListView listView;
    //交易记录适配器
    CashRecordAdapter cashRecordAdapter;
    //交易记录
    List<TransactionRecord> transactionRecordList = new ArrayList<>();

    //开始页码
    private int START_PAGE = 1;
    //当前页码
    int curPage = START_PAGE;
    /** Counts the requests for this list, so that only the newest one's reply is shown. */
    private int recordRequest;

    /**
     * Empty-state view; whether it is attached as a list header is judged by getParent().
     */
    View noRecordView;

    @Override
    protected void initView() {

        listView = (PullToRefreshListView) findViewById(R.id.list_record);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Proxy (true, false) sets the labels of the pull-down header and proxy (false, true)
        // those of the pull-up footer.
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

        // Inflated with no parent, so getParent() stays null until it is added as a header.
        noRecordView = LayoutInflater.from(TransactionRecordActivity.this).inflate(R.layout.record_null,null);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //从第一页开始下拉刷新数据
                curPage = START_PAGE;
                // curPage was just reset, so this call loads page 1 and its reply replaces the
                // list.
                getRecord();
                //显示已是最新
                DialogUtils.showShortToast("已是最新");
                // The refresh indicator is closed after a fixed 500 ms, not when the reply
                // arrives.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉刷新,加载数据
                getRecord();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }
        });

        //绑定适配器
        cashRecordAdapter = new CashRecordAdapter(this);
        listView.setAdapter(cashRecordAdapter);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("back", "交易记录", null);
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
    //没有记录的View
    private void maybeShowNoRecordView() {

        // The header is added only if it is not already attached and the list is empty, so
        // repeated failures can't add it twice and loaded rows are never covered.
        if (noRecordView.getParent() == null && transactionRecordList.size() == 0) {
            listView.getRefreshableView().addHeaderView(noRecordView);
        }
    }
    private void removeNoRecordView() {
        // Only an attached header is removed; when it is not shown, nothing happens.
        if (noRecordView.getParent() == null) {
        } else {
            listView.getRefreshableView().removeHeaderView(noRecordView);
        }
    }

    //接口获取交易记录
    private void getRecord() {

        // Each call takes the next number and keeps its own copy. If a pull-up (request 2) replies
        // after a later pull-down (request 3) was started, its reply is dropped.
        final int request = ++recordRequest;
        DataProviderCenter.getInstance().getCashRecordList(curPage, new HttpDataCallBack() {
            @Override
            public void onError(int status) {
                //网络原因或者服务器原因,导致的获取失败
                maybeShowNoRecordView();
            }

            @Override
            public void onComplete(Object obj) {
                if (request != recordRequest) {
                    return;
                }
                //接口调取成功
                if (!JsonUtils.isSuccess(obj.toString())) {
                    //没有成功获取到交易记录数据
                    maybeShowNoRecordView();
                    return;
                }

                // The "data" node is parsed into TransactionRecord objects.
                List<TransactionRecord> list = JsonUtils.getObjectListFromNode(obj.toString(), "data", TransactionRecord.class);

                // A null or empty list counts as no data. Existing rows are kept, and "没有更多" is shown only
                // when loading more.
                if (list == null || list.size() == 0) {
                    //已经没有更多的交易记录了
                    if (curPage != START_PAGE) {
                        DialogUtils.showShortToast("没有更多");
                    }
                    //没有交易记录
                    maybeShowNoRecordView();
                } else {
                    //有交易记录
                    removeNoRecordView();
                    //如果是刷新，则移除所有记录，如果是加载更多，则加到列表的最后面
                    if (curPage == START_PAGE) {
                        //刷新数据
                        if (transactionRecordList == null) {
                            transactionRecordList = new ArrayList<TransactionRecord>();
                        }
                        transactionRecordList.clear();
                        cashRecordAdapter.bindData(transactionRecordList);
                    }

                    if (list.size() == 0) {
                        //没有更多数据了,不需要做任何改变
                        if (curPage != START_PAGE) {
                            DialogUtils.showShortToast("没有更多");
                        }
                    } else {
                        //当前页码+1
                        curPage++;
                        //刷新界面
                        transactionRecordList.addAll(list);
                        cashRecordAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_transaction_record;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load runs at creation with curPage at START_PAGE, which is 1.
        getRecord();
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled here, so every click falls through to default.
        switch (v.getId()) {

            default:
                break;
        }
    }
}
