/*
 * Shows a weekend trip list under a header holding an auto-playing three-image banner, loading
 * pages from DataProviderCenter.getTripList. onCreate loads the first page. After that only
 * pull-up loads more, with each reply appended and curTripPage advanced. tripRequest discards
 * replies that are no longer the newest. The banner plays between onResume and onStop.
 */
package com.jalribex.limicampus.activity.around;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stx.xhb.xbanner.XBanner;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.TripListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.around.TripItem;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class TripActivity extends BaseActivity implements View.OnClickListener {
    TitleBar titleBar;
    PullToRefreshListView listView;
    TripListAdapter tripListAdapter;
    XBanner mBanner;
    List<String> imgList;
    final int bannerNum = 3;
    /**
     * Created eagerly and bound to the adapter in initView. Later loads clear and refill this same
     * instance rather than replacing it.
     */
    List<TripItem> tripList = new ArrayList<>();
    private final int START_PAGE = 1;

    int curTripPage = START_PAGE;
    /** Counts the requests for this list, so that only the newest one's reply is shown. */
    private int tripRequest;

    private LinearLayout headView;


    @Override
    protected void initView() {
        // The header is inflated before initBanner and initPullToRefreshView, which both use it.
        // This order also adds the header to the list before setAdapter runs below.
        listView = (PullToRefreshListView) findViewById(R.id.list);
        headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.trip_head, null);
        initBanner();
        initPullToRefreshView();
        tripListAdapter = new TripListAdapter(this);
        tripListAdapter.bindData(tripList);
        listView.setAdapter(tripListAdapter);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        /**设置左边按钮、标题、右边按钮颜色**/
        titleBar.setTextColor(R.color.black);
        /**设置整个标题背景**/
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.show(null, "周末游", null);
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

    @Override
    protected int getContentView() {
        return R.layout.activity_trip;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark(titleBar);
        getTripList();
    }

    /**
     * Banner images come from getImageUrlData. loadBanner uses Glide to load the URI at the given
     * position into each page's ImageView.
     */
    private void initBanner() {
        mBanner = (XBanner) headView.findViewById(R.id.trip_banner);
        mBanner.setData(getImageUrlData(), null);
        mBanner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                Glide.with(TripActivity.this).load(getImageUrlData().get(position)).into((ImageView) view);
            }
        });

        mBanner.setPageChangeDuration(1000);// 单位ms

    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动轮播
        if (mBanner != null) mBanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //结束自动轮播
        if (mBanner != null) mBanner.stopAutoPlay();
    }

    /**
     * Builds the three drawable URIs once and returns the cached list afterwards, so every
     * loadBanner call reuses the same list.
     */
    private List<String> getImageUrlData() {
        if (imgList != null) {
            return imgList;
        }
        imgList = new ArrayList<>();
        imgList.add(ImageUtils.getDrawableUri(this, R.drawable.banner1).toString());
        imgList.add(ImageUtils.getDrawableUri(this, R.drawable.banner2).toString());
        imgList.add(ImageUtils.getDrawableUri(this, R.drawable.banner3).toString());
        return imgList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    private void initPullToRefreshView() {
        // Only pull-from-end is enabled and there is no pull-down reload, so the first page is
        // loaded only from onCreate.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        ListView tripListView = listView.getRefreshableView();
        // The banner header sits on the inner ListView, so it scrolls with the items.
        tripListView.addHeaderView(headView);

        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");// 下来达到一定距离时，显示松开刷新

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests curTripPage, the page after the last non-empty reply. The 500 ms
                // completion does not wait for the reply.
                getTripList();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }

        });
    }

    private void getTripList() {
        // Replies whose number no longer matches tripRequest are dropped. Errors and unsuccessful
        // replies leave the list unchanged.
        final int request = ++tripRequest;
        DataProviderCenter.getInstance().getTripList(curTripPage, new HttpDataCallBack() {
            @Override
            public void onError(int msgCode) {
            }

            @Override
            public void onComplete(Object content) {
                if (request != tripRequest) {
                    return;
                }
                if (!JsonUtils.isSuccess(content.toString())) {

                    return;
                }
                String dataBlock = JsonUtils.getJsonFromNode(content.toString(), "data");
                List<TripItem> tripItemList = JsonUtils.getObjectList(dataBlock, TripItem.class);
                // A null parse result leaves the list untouched and only shows a toast past the
                // first page.
                if (tripItemList == null) {
                    if(curTripPage != START_PAGE) DialogUtils.showShortToast("没有更多");
                    return;
                }
                // The first page clears the list before the empty check, so an empty first page
                // shows an empty list.
                if (curTripPage == START_PAGE) tripList.clear();
                if (tripItemList.size() == 0) {
                    if(curTripPage != START_PAGE) DialogUtils.showShortToast("没有更多");
                    tripListAdapter.notifyDataSetChanged();
                    return;
                }
                // Advances only after items arrive. Page 1 with 10 items gives 10 entries and
                // curTripPage 2. An empty page 2 keeps it at 2, so the next pull-up asks for page
                // 2 again.
                ++curTripPage;
                tripList.addAll(tripItemList);
                tripListAdapter.notifyDataSetChanged();
            }
        });
    }

}
