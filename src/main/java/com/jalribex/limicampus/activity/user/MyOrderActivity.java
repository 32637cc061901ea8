/*
 * Shows orders in a pull-to-refresh list that is loaded from the server one page at a time. Each
 * return to the screen and each pull-down resets to the first page and reloads it, while each
 * pull-up asks for the page after the last one that returned items. One response handler serves
 * every request: it replaces the list for page one, appends for later pages, and adds an
 * empty-state header when the list ends up with no orders. A no-permission error closes the
 * screen.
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
import com.jalribex.limicampus.adapter.OrderListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.ErrorCode;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
    TitleBar titleBar;
    PullToRefreshListView orderListView;
    OrderListAdapter orderAdapter;

    private View noOrderView;
    /**
     * Stays null until the first page returns items, and is reused after that; the empty checks
     * below allow for the null.
     */
    List<OrderItem> orderList;

    private final int START_PAGE = 1;
    /**
     * Page that the next request asks for. It moves forward only after a page returns items, so a
     * pull-up past the end asks for the same page again. Example: after pages 1 and 2 load it is
     * 3, and an empty reply for page 3 leaves it at 3.
     */
    int curOrderPage = START_PAGE;

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on the first start, so every return to the screen rebuilds the list
        // from page one instead of keeping pages loaded earlier.
        curOrderPage = START_PAGE;
        getOrderList();
    }

    //如果没有noOrderView进行添加noOrderView
    private void maybeShowNoOrderView() {
        // The getParent check stops the header from being added twice. If orders are already
        // listed nothing is added, so an empty later page leaves the list as it was.
        if (noOrderView.getParent() == null && (orderList == null || orderList.size() == 0)) {
            orderListView.getRefreshableView().addHeaderView(noOrderView);
        }
    }

    //删除添加的noOrderView
    private void removeNoOrderView() {
        if (noOrderView.getParent() != null) {
            orderListView.getRefreshableView().removeHeaderView(noOrderView);
        }
    }

    //获取订单列表信息
    private void getOrderList() {
        DataProviderCenter.getInstance().getOrderList(curOrderPage, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                // Only the no-permission code leaves the screen. Other errors keep whatever is
                // listed and show the empty view only if nothing is listed.
                if (errorCode == ErrorCode.CODE_NO_PERMISSION) {
                    exitActivity();
                } else {
                    maybeShowNoOrderView();
                }
            }

            @Override
            public void onComplete(Object content) {
                if (!JsonUtils.isSuccess(content.toString())) {
                    maybeShowNoOrderView();
                } else {
                    List<OrderItem> orderItemList = JsonUtils.getObjectListFromNode(content.toString(), "data", OrderItem.class);
                    if (orderItemList == null || orderItemList.size() == 0) {
                        // An empty first page shows no toast but empties the list. The toast only
                        // appears when paging past the last page.
                        if (curOrderPage != START_PAGE) {
                            DialogUtils.showShortToast("没有更多");
                        } else if (orderList != null) {
                            orderList.clear();
                            orderAdapter.notifyDataSetChanged();
                        }
                        maybeShowNoOrderView();
                    } else {
                        removeNoOrderView();
                        // Page one replaces the contents: the list is cleared and handed to the
                        // adapter before the new items are added, so a reload does not duplicate
                        // orders.
                        if (curOrderPage == START_PAGE) {
                            if (orderList == null) {
                                orderList = new ArrayList<>();
                            }
                            orderList.clear();
                            orderAdapter.bindData(orderList);
                        }
                        // This is the only place the page advances, so the next pull-up asks for
                        // the page after this one.
                        curOrderPage++;

                        orderList.addAll(orderItemList);
                        orderAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTextColor(R.color.black);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.show(null, "我的订单", null);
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

        // Inflated once with no parent and reused. It appears by being added as a list header, so
        // it scrolls with the list.
        noOrderView = LayoutInflater.from(this).inflate(R.layout.record_null, null);

        orderAdapter = new OrderListAdapter(this);
        orderListView = (PullToRefreshListView) findViewById(R.id.order_list);
        orderListView.setAdapter(orderAdapter);

        initPullToRefreshView();
    }

    private void initPullToRefreshView() {
        // BOTH turns on pull-down at the header and pull-up at the footer. The proxies below label
        // each end separately: (true, false) is the header and (false, true) is the footer.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        //刷新提示文字
        orderListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        orderListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        orderListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

        orderListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        orderListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        orderListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The reset makes the request below fetch page one, which replaces the list. The
                // toast appears at once, before the reply arrives.
                curOrderPage = START_PAGE;
                getOrderList();
                DialogUtils.showShortToast("已是最新");

                // The refresh indicator closes after a fixed 500 ms, whether or not the request
                // has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderListView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                //请求更多
                getOrderList();
                // The page is not reset here, so the request uses curOrderPage as last advanced.
                // The indicator again closes on the 500 ms timer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderListView.onRefreshComplete();
                    }
                }, 500);
            }

        });
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_order;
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
}
