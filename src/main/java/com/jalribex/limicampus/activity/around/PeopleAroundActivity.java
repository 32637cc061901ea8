/*
 * Shows nearby users in a pull-to-refresh grid and pages through results from
 * DataProviderCenter.getPeopleAround. On create, the permissions dispatcher checks location
 * permission and then calls getLocation or gpsDenied. Each of these tries one location fix and
 * then calls getpeopleList, whether the fix succeeds or fails. getpeopleList sends the gender
 * filter, the current page and the coordinates held in LocationUtils, then merges each reply into
 * peopleList. The menu, the pull gestures and the callbacks share curPeoplePage, gender and the
 * request counter. On every resume the user's signature is fetched, and an edit popup opens if it
 * is empty.
 */
package com.jalribex.limicampus.activity.around;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.PeopleListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.LocationUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.model.AroundPeopleItem;
import com.jalribex.limicampus.view.popup.EditSignPopupWindow;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PeopleAroundActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    TitleBar titleBar;
    PullToRefreshGridView peopleGridView;
    PeopleListAdapter peopleAdapter;
    List<AroundPeopleItem> peopleList;
    private View noPeopleView;
    String sign;
    /**
     * Filter for the people request. Its ordinal is sent as the gender parameter, so GIRL sends 0,
     * BOY 1 and ALL 2. Reordering the constants changes what the server receives.
     */
    GENDER gender = GENDER.ALL;

    enum GENDER {
        GIRL,
        BOY,
        ALL
    }


    /**
     * Handles the title-bar popup menu. Each gender choice resets to the first page, so the reply
     * replaces the current list instead of appending to it. The clear item wipes the stored
     * location and closes the screen. Returns false for every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sign:
                showEditSign(true);
                break;

            case R.id.girl:
                gender = GENDER.GIRL;
                curPeoplePage = START_PAGE;
                getpeopleList();
                break;
            case R.id.boy:
                gender = GENDER.BOY;
                curPeoplePage = START_PAGE;
                getpeopleList();
                break;
            case R.id.all:
                gender = GENDER.ALL;
                curPeoplePage = START_PAGE;
                getpeopleList();
                break;

            case R.id.clear:
                LocationUtils.clearLocation();
                exitActivity();
                break;
        }
        return false;
    }

    /**
     * Fetches the saved signature into sign. With force false (from onResume) the popup opens only
     * when the fetched signature is the empty string. With force true (from the menu) it opens
     * whenever the reply is successful. Errors and unsuccessful replies show nothing.
     */
    private void showEditSign(final boolean force) {
        DataProviderCenter.getInstance().getSign(new HttpDataCallBack() {
            @Override
            public void onError(int msgCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    sign = JsonUtils.getValue(content.toString(), "data");
                    if(force || "".equals(sign)) {
                        EditSignPopupWindow popupWindow = new EditSignPopupWindow(PeopleAroundActivity.this, sign);
                        popupWindow.show();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("back", "附近的人", null);
        titleBar.setRightIco(R.drawable.nav_btn_jubao);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {
                // The popup is rebuilt on each tap, themed through a ContextThemeWrapper with
                // R.style.menu and anchored to the right icon. Item clicks go to onMenuItemClick.
                Context wrapper = new ContextThemeWrapper(PeopleAroundActivity.this, R.style.menu);
                PopupMenu popup = new PopupMenu(wrapper, titleBar.getIco_right());
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.around_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(PeopleAroundActivity.this);
                popup.show();
            }
        });

        // Inflated without a parent. It only appears once maybeShownoPeopleView sets it as the
        // grid's empty view, and its getParent check is how that state is detected.
        noPeopleView = LayoutInflater.from(this).inflate(R.layout.action_mine_null, null);

        // The adapter starts with no data. bindData is only called when a first page of results
        // arrives in getpeopleList.
        peopleAdapter = new PeopleListAdapter(PeopleAroundActivity.this);
        peopleGridView = (PullToRefreshGridView) findViewById(R.id.people_list);
        peopleGridView.setAdapter(peopleAdapter);
        initPullToRefreshView();
    }


    private void initPullToRefreshView() {
        // BOTH enables pull-down, which reloads from the first page, and pull-up, which loads the
        // next page. The two loading-layout proxies label the start and end indicators separately.
        peopleGridView.setMode(PullToRefreshBase.Mode.BOTH);
        peopleGridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        peopleGridView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");// 刷新时
        peopleGridView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示松开刷新
        peopleGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        peopleGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
        peopleGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");// 下来达到一定距离时，显示松开刷新
        peopleGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting the page makes the reply replace the list. The toast and the 500 ms
                // refresh completion do not wait for the request, so the indicator closes even
                // while the reply is still pending.
                curPeoplePage = START_PAGE;
                getpeopleList();
                DialogUtils.showShortToast("已是最新");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        peopleGridView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Requests curPeoplePage as left by the last non-empty reply. For example, it is 2
                // after the first page has loaded, so this asks for the next page.
                getpeopleList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        peopleGridView.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_people_around;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }


    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Location is requested before any list load. The first getpeopleList call comes from
        // getLocation or gpsDenied.
        PeopleAroundActivityPermissionsDispatcher.getLocationWithPermissionCheck(this);
    }


    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    public void getLocation() {
        // GPS off: the dialog either opens system settings with request code REQUEST_GPS, handled in
        // onActivityResult, or falls back to gpsDenied.
        if (!LocationUtils.checkGPSIsOpen()) {
            //定位设置
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showDialog(PeopleAroundActivity.this, "建议开启GPS定位", new DialogUtils.DialogCallBack() {
                        @Override
                        public void onOk() {
                            //转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_GPS); //设置完成后返回到原来的界面
                        }

                        @Override
                        public void onCancel() {
                            gpsDenied();
                        }
                    });
                }
            });
        } else {
            // Both outcomes stop location updates, dismiss any waiting dialog opened in
            // onActivityResult and load the list. getpeopleList reads LocationUtils.latitude and
            // longitude, not the callback arguments.
            LocationUtils.getOnceLocation(new LocationUtils.OnLocate() {
                @Override
                public void onSuccess(String latitude, String longitude) {
                    LocationUtils.stopLocation();
                    DialogUtils.dismissWaitingDialog();
                    getpeopleList();
                }

                @Override
                public void onFailed(String error) {
                    if(DebugUtils.toastDebug)DialogUtils.showShortToast(error);
                    DialogUtils.dismissWaitingDialog();
                    DialogUtils.showShortToast("暂未获取到位置信息,请稍后再试");
                    getpeopleList();
                    LocationUtils.stopLocation();
                }
            });
        }
    }

    /**
     * Reached when the dispatcher reports a permission denial or when the GPS dialog is cancelled.
     * It runs the same single location attempt as getLocation, so the list still loads after
     * success or failure.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    public void gpsDenied() {
        LocationUtils.getOnceLocation(new LocationUtils.OnLocate() {
            @Override
            public void onSuccess(String latitude, String longitude) {
                LocationUtils.stopLocation();
                DialogUtils.dismissWaitingDialog();
                getpeopleList();
            }

            @Override
            public void onFailed(String error) {
                if(DebugUtils.toastDebug)DialogUtils.showShortToast(error);
                DialogUtils.dismissWaitingDialog();
                DialogUtils.showShortToast("暂未获取到位置信息,请稍后再试");
                getpeopleList();
                LocationUtils.stopLocation();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can route it to getLocation or gpsDenied.
        PeopleAroundActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_GPS matches the settings request in getLocation. If GPS is now on, a waiting dialog
        // shows for 3000 ms before the recheck; the location callbacks dismiss it. If GPS is still
        // off, the recheck runs at once and shows the GPS dialog again.
        if (REQUEST_GPS == requestCode) {
            if (LocationUtils.checkGPSIsOpen()) {
                DialogUtils.showWaitingDialog(this, "提示", "等待GPS，请稍后...", true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PeopleAroundActivityPermissionsDispatcher.getLocationWithPermissionCheck(PeopleAroundActivity.this);
                    }
                }, 3000);
            } else {
                PeopleAroundActivityPermissionsDispatcher.getLocationWithPermissionCheck(PeopleAroundActivity.this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not forced, so on resume the signature popup only opens when no signature is stored.
        // This runs on every resume, including the return from location settings.
        showEditSign(false);
    }

    /**
     * Sets the placeholder as the empty view only when it is not already attached and there is
     * nothing to show. A list that already has items keeps them even after a failed request.
     */
    private void maybeShownoPeopleView() {
        if (noPeopleView.getParent() == null && (peopleList == null || peopleList.size() == 0)) {
            peopleGridView.setEmptyView(noPeopleView);
        }
    }

    /**
     * Detaches the placeholder, if it was attached, before new items are shown.
     */
    private void removenoPeopleView() {
        if (noPeopleView.getParent() != null) {
            peopleGridView.setEmptyView(null);
        }
    }

    /**
     * Pages are numbered from 1. curPeoplePage holds the page the next request will ask for.
     */
    private final int START_PAGE = 1;
    int curPeoplePage = START_PAGE;
    /** Counts the requests for this list, so that only the newest one's reply is shown. */
    private int peopleRequest;

    private void getpeopleList() {
        // In debug location mode, fixed coordinates overwrite LocationUtils before every request.
        if (DebugUtils.locationDebug) {
            LocationUtils.latitude = "30.548617";
            LocationUtils.longitude = "104.068376";
        }

        // Incremented before the call, so a reply whose number no longer matches peopleRequest is
        // dropped. Errors are not checked against it.
        final int request = ++peopleRequest;
        DataProviderCenter.getInstance().getPeopleAround(gender.ordinal(), curPeoplePage, LocationUtils.latitude, LocationUtils.longitude, new HttpDataCallBack() {
            @Override
            public void onError(int msgCode) {
                maybeShownoPeopleView();
            }

            @Override
            public void onComplete(Object content) {
                if (request != peopleRequest) {
                    return;
                }
                if (!JsonUtils.isSuccess(content.toString())) {
                    maybeShownoPeopleView();
                    return;
                }
                List<AroundPeopleItem> aroundPeopleItemList = JsonUtils.getObjectListFromNode(content.toString(), "data", AroundPeopleItem.class);

                // An empty first page empties the list; past it the list stays and "no more" is shown.
                if (aroundPeopleItemList == null || aroundPeopleItemList.size() == 0) {
                    if (curPeoplePage != START_PAGE) DialogUtils.showShortToast("没有更多");
                    else if (peopleList != null) peopleList.clear();
                    peopleAdapter.notifyDataSetChanged();
                    maybeShownoPeopleView();
                    return;
                }
                removenoPeopleView();

                // The first page replaces the list: it is created on first use, cleared and bound
                // to the adapter. The page counter advances only for non-empty replies. For
                // example, page 1 with 20 items leaves curPeoplePage at 2. An empty page 2 leaves
                // it at 2, so the next pull-up asks for page 2 again.
                if (curPeoplePage == START_PAGE) {
                    if (peopleList == null) peopleList = new ArrayList<>();
                    peopleList.clear();
                    peopleAdapter.bindData(peopleList);
                }
                ++curPeoplePage;
                peopleList.addAll(aroundPeopleItemList);
                peopleAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Implements the click listener interface but handles no view ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
