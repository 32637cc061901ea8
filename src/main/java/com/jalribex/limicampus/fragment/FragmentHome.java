package com.jalribex.limicampus.fragment;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.moment.MessageActivity;
import com.jalribex.limicampus.adapter.HomePagerAdapter;
import com.jalribex.limicampus.adapter.MomentListAdapter;
import com.jalribex.limicampus.application.UnreadMsgManager;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.HttpParam;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.MyDropFake;
import com.jalribex.limicampus.view.SelectDrawer;
import com.jalribex.limicampus.view.model.MomentItem;
import com.jalribex.limicampus.view.model.MomentSelectItem;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Pager index 0 holds the skill list and index 1 the action list. The page listener, the tab
 * clicks and onNewMomentRefreshList all rely on that order, which is set by the order views are
 * added to pagers in initView.
 */
@RuntimePermissions
public class FragmentHome extends BaseFragment implements View.OnClickListener {

    List<View> pagers = new ArrayList<View>();

    List<MomentItem> skillList;
    MomentListAdapter skillAdapter;

    List<MomentItem> actionList;
    MomentListAdapter actionAdapter;

    PullToRefreshListView skillView;
    PullToRefreshListView actionView;
    HomePagerAdapter homePagerAdapter;
    ViewPager homePager;

    TextView btnAction;
    TextView btnSkill;
    FrameLayout frameTab;

    ImageView btnMsg;

    ImageView btnSelect;
    SelectDrawer selectDrawer;

    MyDropFake tvUnread;

    String collegeId;
    String majorId;
    String gradeId;
    String gender;
    String skillId;

    /**
     * Page number sent for a fresh load. When a counter equals it, the list is cleared and
     * replaced rather than appended to.
     */
    private final int START_PAGE = 1;
    int curSkillPage = START_PAGE;
    int curActionPage = START_PAGE;
    /** Counts the requests for the skill list, so that only the newest one's reply is shown. */
    private int skillRequest;
    /** Counts the requests for the action list, so that only the newest one's reply is shown. */
    private int actionRequest;
    private View noActionView;
    private View noSkillView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page of both lists. The response handlers use the adapters and list
        // views that initView creates.
        resetActionPage();
        resetSkillPage();

        selectDrawer = new SelectDrawer(getActivity(), new SelectDrawer.OnDrawerClose() {
            @Override
            public void onSelect(List<MomentSelectItem> selectItems) {
                // Every filter is cleared first, so a category missing from selectItems is dropped
                // from the query. If one tag appears twice, the last item wins.
                collegeId = null;
                majorId = null;
                gradeId = null;
                gender = null;
                skillId = null;
                for (int i = 0; i < selectItems.size(); i++) {

                    if (selectItems.get(i).getTag() == MomentSelectItem.TYPE.COLLEGE) {
                        collegeId = selectItems.get(i).getId();
                    }
                    if (selectItems.get(i).getTag() == MomentSelectItem.TYPE.MAJOR) {
                        majorId = selectItems.get(i).getId();
                    }
                    if (selectItems.get(i).getTag() == MomentSelectItem.TYPE.GRADE) {
                        gradeId = selectItems.get(i).getId();
                    }
                    if (selectItems.get(i).getTag() == MomentSelectItem.TYPE.GENDER) {
                        gender = selectItems.get(i).getId();
                    }
                    if (selectItems.get(i).getTag() == MomentSelectItem.TYPE.SKILL) {
                        skillId = selectItems.get(i).getId();
                    }
                }

                // 根据条件刷新 skillList actionList
                curSkillPage = START_PAGE;
                getSkillList();
                curActionPage = START_PAGE;
                getActionList();

                selectDrawer.closeDrawer(Gravity.END);
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        if (getBaseActivity() != null) {
            getBaseActivity().setStatusTextColorDark();
        }

        UnreadMsgManager.refreshHomeDot();

        // The storage permissions are requested again on each resume until granted. getPermissions
        // runs only once both are held.
        FragmentHomePermissionsDispatcher.getPermissionsWithPermissionCheck(this);

    }


    @NeedsPermission(value = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void getPermissions() {


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must be forwarded so that getPermissions runs when the user grants the request.
        FragmentHomePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing a fragment through hide/show does not call onResume, so the dot and status bar
        // colour are refreshed here as well.
        if (!hidden) {
            UnreadMsgManager.refreshHomeDot();
            if (getBaseActivity() != null) {
                getBaseActivity().setStatusTextColorDark();
            }
        }
    }

    /**
     * 刷新列表中对应的动态
     */
    public void refreshMomentItem(MomentItem momentItem) {
        // The adapters exist only after initView. Before that the update is skipped.
        if (skillView != null) {
            skillAdapter.refreshItemById(momentItem);
        }
        if (actionAdapter != null) {
            actionAdapter.refreshItemById(momentItem);
        }
    }


    /**
     * 发布了新的 moment 后，刷新列表
     */
    public void onNewMomentRefreshList() {
        curSkillPage = START_PAGE;
        getSkillList();
        curActionPage = START_PAGE;
        getActionList();

        // After posting, the action page (index 1) is brought to the front if the skill page is
        // showing.
        if (homePager.getCurrentItem() == 0) {
            homePager.setCurrentItem(1, true);
        }
    }


    /**
     * noSkillView is inflated without a parent, so a null parent means it is not yet a header.
     * This check keeps it from being added twice.
     */
    private void maybeShowNoSkillView() {
        if (noSkillView.getParent() == null) {
            if (skillList == null || skillList.size() == 0) {
                skillView.getRefreshableView().addHeaderView(noSkillView);
            }
        }
    }

    private void removeNoSkillView() {
        if (noSkillView.getParent() != null) {
            skillView.getRefreshableView().removeHeaderView(noSkillView);
        }
    }


    private void maybeShowNoActionView() {
        if (noActionView.getParent() == null) {
            if (actionList == null || actionList.size() == 0) {
                actionView.getRefreshableView().addHeaderView(noActionView);
            }
        }
    }

    private void removeNoActionView() {
        if (noActionView.getParent() != null) {
            actionView.getRefreshableView().removeHeaderView(noActionView);
        }
    }


    /**
     * 获取 skill 动态
     */
    private void getSkillList() {
        // On error or an unsuccessful reply the current list is left as it is, and only the empty
        // placeholder may appear.
        final int request = ++skillRequest;
        DataProviderCenter.getInstance().getMomentsFilter(curSkillPage, HttpParam.MOMENT_TYPE.skill, collegeId, majorId, gradeId, gender, skillId, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                maybeShowNoSkillView();
            }

            @Override
            public void onComplete(Object content) {
                if (request != skillRequest) {
                    return;
                }
                if (JsonUtils.isSuccess(content.toString())) {
                    List<MomentItem> momentList = JsonUtils.getObjectListFromNode(content.toString(), "data", MomentItem.class);
                    if (momentList == null) {
                        DialogUtils.showShortToast("动态解析失败");
                        maybeShowNoSkillView();
                    } else {
                        // A first-page load clears and rebinds the list before appending. An empty
                        // first page therefore leaves an empty list with the placeholder shown.
                        if (curSkillPage == START_PAGE) {
                            if (skillList == null) {
                                skillList = new ArrayList<>();
                            }
                            skillList.clear();
                            skillAdapter.bindData(skillList);
                        }
                        if (momentList.size() == 0) {
                            // "没有更多" is shown only for later pages. An empty first page just shows
                            // the placeholder.
                            if (curSkillPage != START_PAGE) {
                                DialogUtils.showShortToast("没有更多");
                            }
                            maybeShowNoSkillView();
                        } else {
                            skillList.addAll(momentList);
                            skillAdapter.notifyDataSetChanged();
                            if (curSkillPage == START_PAGE) {
                                skillView.getRefreshableView().setSelection(0);
                            }
                            removeNoSkillView();
                            // The counter advances only after a non-empty page. The next pull-up
                            // asks for the following page, and an empty page is asked for again
                            // next time.
                            curSkillPage++;
                        }
                    }
                } else {
                    maybeShowNoSkillView();
                }
            }
        });
    }


    /**
     * 获取 action 动态
     */
    private void getActionList() {
        // Same flow as getSkillList for the action type. Keep the two in step.
        final int request = ++actionRequest;
        DataProviderCenter.getInstance().getMomentsFilter(curActionPage, HttpParam.MOMENT_TYPE.action, collegeId, majorId, gradeId, gender, skillId, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                maybeShowNoActionView();
            }

            @Override
            public void onComplete(Object content) {
                if (request != actionRequest) {
                    return;
                }
                if (JsonUtils.isSuccess(content.toString())) {
                    List<MomentItem> momentList = JsonUtils.getObjectListFromNode(content.toString(), "data", MomentItem.class);
                    if (momentList == null) {
                        DialogUtils.showShortToast("动态解析失败");
                        maybeShowNoActionView();
                    } else {
                        if (curActionPage == START_PAGE) {
                            if (actionList == null) {
                                actionList = new ArrayList<>();
                            }
                            actionList.clear();
                            actionAdapter.bindData(actionList);
                        }
                        if (momentList.size() == 0) {
                            if (curActionPage != START_PAGE) {
                                DialogUtils.showShortToast("没有更多");
                            }
                            maybeShowNoActionView();
                        } else {
                            actionList.addAll(momentList);
                            actionAdapter.notifyDataSetChanged();
                            if (curActionPage == START_PAGE) {
                                actionView.getRefreshableView().setSelection(0);
                            }
                            removeNoActionView();
                            curActionPage++;
                        }
                    }
                } else {
                    maybeShowNoActionView();
                }
            }
        });
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected void initView() {

        // Inflated with a null parent. getParent() stays null until the view is added as a list
        // header, and the maybe/remove helpers rely on that.
        noActionView = LayoutInflater.from(getActivity()).inflate(R.layout.action_home_null, null);
        noSkillView = LayoutInflater.from(getActivity()).inflate(R.layout.skill_home_null, null);

        frameTab = (FrameLayout) getActivity().findViewById(R.id.frame_tab);

        btnAction = (TextView) getActivity().findViewById(R.id.tv_action);
        btnAction.setOnClickListener(this);
        btnSelect = (ImageView) getActivity().findViewById(R.id.select);
        btnSelect.setOnClickListener(this);
        btnMsg = (ImageView) getActivity().findViewById(R.id.msg);
        btnMsg.setOnClickListener(this);
        btnSkill = (TextView) getActivity().findViewById(R.id.tv_skill);
        btnSkill.setOnClickListener(this);


        skillAdapter = new MomentListAdapter(getBaseActivity(), MomentView.TYPE.home);
        actionAdapter = new MomentListAdapter(getBaseActivity(), MomentView.TYPE.home);

        skillView = new PullToRefreshListView(getActivity());
        actionView = new PullToRefreshListView(getActivity());
        skillView.setAdapter(skillAdapter);
        actionView.setAdapter(actionAdapter);
        pagers.add(skillView);
        pagers.add(actionView);
        initPullToRefreshView();

        tvUnread = (MyDropFake) getView().findViewById(R.id.unread);

        UnreadMsgManager.setOnRefreshFavorComment(new UnreadMsgManager.OnRefreshFavorComment() {
            @Override
            public void onRefresh(int count) {
                // The badge is hidden when the count is zero or less.
                tvUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                tvUnread.setText(String.valueOf(count));
            }
        });


        homePager = (ViewPager) getActivity().findViewById(R.id.home_pager);
        homePagerAdapter = new HomePagerAdapter(pagers);
        homePager.setAdapter(homePagerAdapter);

        // The home screen opens on the action list.
        homePager.setCurrentItem(1);
        homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator slides from the skill tab toward the action tab as page 0 scrolls.
                // For example, with skill left 100, action left 300 and offset 0.5, its left edge
                // is 200. With only two pages, position 1 means the action page is fully shown, so
                // nothing moves.
                if (position != 1) {
                    int offset = (int) ((btnAction.getLeft() - btnSkill.getLeft()) * positionOffset);
                    frameTab.layout(btnSkill.getLeft() + offset, frameTab.getTop(), btnSkill.getLeft() + offset + frameTab.getWidth(), frameTab.getBottom());
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    btnAction.setTextColor(getResources().getColor(R.color.app_text));
                    btnSkill.setTextColor(getResources().getColor(R.color.app_main_theme));
                } else {
                    btnSkill.setTextColor(getResources().getColor(R.color.app_text));
                    btnAction.setTextColor(getResources().getColor(R.color.app_main_theme));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing
            }
        });
    }


    private void initPullToRefreshView() {

        // both 表示 上拉下拉都可以
        skillView.setMode(PullToRefreshBase.Mode.BOTH);
        actionView.setMode(PullToRefreshBase.Mode.BOTH);

        skillView.getRefreshableView().setDivider(null);
        actionView.getRefreshableView().setDivider(null);

        // Empty labels hide the loading text. (true, false) targets the pull-down header, and
        // (false, true) targets the pull-up footer.
        skillView.getLoadingLayoutProxy(true, false).setPullLabel(""); // 刚下拉时，显示的提示
        skillView.getLoadingLayoutProxy(true, false).setRefreshingLabel("");
        skillView.getLoadingLayoutProxy(true, false).setReleaseLabel("");
        skillView.getLoadingLayoutProxy(false, true).setPullLabel("");
        skillView.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
        skillView.getLoadingLayoutProxy(false, true).setReleaseLabel("");

        actionView.getLoadingLayoutProxy(true, false).setPullLabel("");
        actionView.getLoadingLayoutProxy(true, false).setRefreshingLabel("");
        actionView.getLoadingLayoutProxy(true, false).setReleaseLabel("");
        actionView.getLoadingLayoutProxy(false, true).setPullLabel("");
        actionView.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
        actionView.getLoadingLayoutProxy(false, true).setReleaseLabel("");

        skillView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the first page. "已是最新" is shown whatever the request returns.
                resetSkillPage();
                DialogUtils.showShortToast("已是最新");
                // The spinner closes after 500 ms, whether or not the request has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skillView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up fetches curSkillPage. After a successful load, this is already the next
                // page.
                getSkillList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skillView.onRefreshComplete();
                    }
                }, 500);

            }
        });

        actionView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetActionPage();
                DialogUtils.showShortToast("已是最新");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getActionList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionView.onRefreshComplete();
                    }
                }, 500);

            }
        });
    }

    public void resetActionPage() {
        curActionPage = START_PAGE;
        getActionList();
    }

    public void resetSkillPage() {
        curSkillPage = START_PAGE;
        getSkillList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg:
                // The message screen opens only when hasUserChecked() is true. Otherwise the tap
                // does nothing here.
                if (getBaseActivity().hasUserChecked()) {
                    getBaseActivity().startWithAnim(MessageActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }
                break;
            case R.id.tv_action:
                // Each tab switches pages only when the other page is showing.
                if (homePager.getCurrentItem() == 0) {
                    homePager.setCurrentItem(1, true);
                }
                break;
            case R.id.tv_skill:
                if (homePager.getCurrentItem() == 1) {
                    homePager.setCurrentItem(0, true);
                }
                break;
            case R.id.select:
                selectDrawer.openDrawer(Gravity.END);
                break;
        }

    }


}
