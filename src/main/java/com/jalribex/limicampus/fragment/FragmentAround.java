/*
 * Shows trip summaries in a list under a header holding three entry buttons and an image banner.
 * initView inflates the header, attaches it to the pull-to-refresh list and binds the adapter to
 * tripList, and onActivityCreated starts the first load. getTripList fills tripList from the data
 * provider callback, using curTripPage to choose between replacing and appending. The banner
 * autoplays between onResume and onStop, and the header buttons open other screens.
 */
package com.jalribex.limicampus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stx.xhb.xbanner.XBanner;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.around.PeopleAroundActivity;
import com.jalribex.limicampus.activity.around.TripActivity;
import com.jalribex.limicampus.activity.topic.TopicListActivity;
import com.jalribex.limicampus.adapter.TripBriefListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.around.TripItem;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边页面
 */

public class FragmentAround extends BaseFragment implements View.OnClickListener {
    ImageView btnAround;
    ImageView btnTopic;
    ImageView btnWeekend;
    PullToRefreshListView listView;
    /**
     * This same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    List<TripItem> tripList = new ArrayList<TripItem>();
    List<String> imgList;
    private final int START_PAGE = 1;
    /**
     * Starts at START_PAGE (1) and rises by one after each non-empty result; while it equals
     * START_PAGE a result replaces tripList, and after that results are appended.
     */
    int curTripPage = START_PAGE;

    XBanner mBanner;
    //列表头View
    private LinearLayout headView;


    TripBriefListAdapter tripBriefListAdapter;

    @Override
    protected int getViewLayoutId() {
        return R.layout.around_fragment;
    }

    @Override
    protected void initView() {
        //初始化上拉刷新listView
        listView = (PullToRefreshListView) getView().findViewById(R.id.around_list);
        // Inflated with no parent so it can be added as a list header; initPullToRefreshView adds
        // it before setAdapter, which older ListView versions require.
        headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_around_head, null);
        initPullToRefreshView();
        tripBriefListAdapter = new TripBriefListAdapter(getBaseActivity());
        tripBriefListAdapter.bindData(tripList);
        listView.setAdapter(tripBriefListAdapter);

        btnAround = (ImageView) headView.findViewById(R.id.btn_around);
        btnAround.setOnClickListener(this);
        btnWeekend = (ImageView) headView.findViewById(R.id.btn_weekend);
        btnWeekend.setOnClickListener(this);
        btnTopic = (ImageView) headView.findViewById(R.id.btn_topic);
        btnTopic.setOnClickListener(this);

        mBanner = (XBanner) headView.findViewById(R.id.around_banner);
        // The banner data and the loader below both go through getImageUrlData, which caches its
        // list, so position always indexes the same three URIs.
        mBanner.setData(getImageUrlData(), null);//第二个参数为提示文字资源集合
        mBanner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                RequestOptions options = new RequestOptions().centerCrop();
                Glide.with(FragmentAround.this.getActivity())
                        .load(getImageUrlData().get(position))
                        .apply(options)
                        .into((ImageView) view);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTripList();
    }

    /**
     * 初始化上拉刷新的listView
     */
    private void initPullToRefreshView() {
        //设置上拉刷新模式为设置不可以
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().addHeaderView(headView);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
        // Reloads through getTripList and ends the refresh indicator after a fixed 500 ms, whether
        // or not the request has returned by then.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            //正在加载的时候回调此方法
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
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
        DataProviderCenter.getInstance().getTripBriefList(new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onComplete(Object content) {
                //处理返回数据
                if (JsonUtils.isSuccess(content.toString())) {
                    String data = JsonUtils.getJsonFromNode(content.toString(), "data");
                    List<TripItem> tripItems = JsonUtils.getObjectList(data, TripItem.class);
                    // A null list is ignored silently on the first page; on later pages a toast is
                    // shown and the list is kept.
                    if (tripItems == null) {
                        //没有数据/请求失败
                        if (curTripPage != START_PAGE) {
                            DialogUtils.showShortToast("没有更多");
                        }
                    } else {
                        // The clear runs before the size check, so an empty first-page result
                        // still empties the list and refreshes the adapter. Example: on page 1,
                        // ten items replace the list and the page becomes 2; if the next call
                        // returns zero items, a toast is shown, the list keeps its ten items and
                        // the page stays 2.
                        if (curTripPage == START_PAGE) {
                            tripList.clear();
                        }
                        if (tripItems.size() == 0) {
                            //没有数据/请求失败
                            if (curTripPage != START_PAGE) {
                                DialogUtils.showShortToast("没有更多");
                            }
                            tripBriefListAdapter.notifyDataSetChanged();
                        } else {
                            // The page advances only when items arrive, so a repeated empty result
                            // never moves it further.
                            curTripPage++;
                            tripList.addAll(tripItems);
                            tripBriefListAdapter.notifyDataSetChanged();
                        }
                    }


                }

            }
        });
    }

    /**
     * bannner轮播设置
     */
    private List<String> getImageUrlData() {
        // Built once on first use, so every later call returns the same three drawable URIs.
        if (imgList != null) {
            return imgList;
        }
        imgList = new ArrayList<>();
        imgList.add(ImageUtils.getDrawableUri(getActivity(), R.drawable.banner1).toString());
        imgList.add(ImageUtils.getDrawableUri(getActivity(), R.drawable.banner2).toString());
        imgList.add(ImageUtils.getDrawableUri(getActivity(), R.drawable.banner3).toString());
        return imgList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_around:
                // People-around opens only when hasUserChecked returns true; the topic and weekend
                // buttons open their screens without that check.
                if (getBaseActivity().hasUserChecked()) {
                    getBaseActivity().startWithAnim(PeopleAroundActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }
                break;
            case R.id.btn_topic:
                getBaseActivity().startWithAnim(TopicListActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            case R.id.btn_weekend:
                getBaseActivity().startWithAnim(TripActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers onStop arriving before initView has assigned the banner.
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts autoplay each time the fragment resumes, pairing with the stop in onStop.
        if (mBanner != null) {
            mBanner.startAutoPlay();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The status text is set light only when the fragment becomes visible; hiding it changes
        // nothing.
        if (!hidden) {
            getBaseActivity().setStatusTextColorLight();
        }
    }
}
