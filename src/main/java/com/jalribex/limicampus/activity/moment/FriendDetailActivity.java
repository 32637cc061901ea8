/*
 * Shows one user's profile page with two paged moment lists, action and skill, each loaded from
 * the server one page at a time. onCreate takes the user either from a serialized MomentItem in
 * the intent, which fills the header at once, or from a plain userId string, and then asks for the
 * first page of both lists. The user's details can come back with either list's reply, and the
 * first reply that carries them rewrites the header once. A pull-up on a list asks for its next
 * page, and an empty list gets a placeholder header view. The tab labels, the sliding indicator
 * frame and the ViewPager are kept in step by the click handler and the page-change listener.
 */
package com.jalribex.limicampus.activity.moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.FriendPagerAdapter;
import com.jalribex.limicampus.adapter.MomentListAdapter;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.HttpParam;
import com.jalribex.limicampus.http.bean.user.FriendDetail;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.MyListView;
import com.jalribex.limicampus.view.ShowImagesDialog;
import com.jalribex.limicampus.view.model.MomentItem;

import java.util.ArrayList;
import java.util.List;

public class FriendDetailActivity extends BaseActivity implements
		OnClickListener, PopupMenu.OnMenuItemClickListener {

	private ImageView btnBack, btnLiao, btnMore;
	private ImageView imgPortrait, imgHead, imgGender;
	private TextView tvCollege,tvName;
	private TextView btnSkill, btnAction;
	private FrameLayout frameTab;
	private ViewPager homePager;
	
	private View headView;
	private FriendPagerAdapter friendPagerAdapter;
	/**
	 * These are the backing lists handed to the adapters. When the page being loaded is START_PAGE
	 * they are cleared and bound again, and later pages are appended to them.
	 */
	List<MomentItem> skillList = new ArrayList<MomentItem>();
	List<MomentItem> actionList = new ArrayList<MomentItem>();
	MomentListAdapter skillAdapter, actionAdapter;
	MyListView skillView, actionView;
	/**
	 * Action sits at index 0 and skill at index 1. The tab click cases and onPageSelected depend
	 * on this order.
	 */
	List<View> pagers = new ArrayList<View>();

	/**
	 * Stays null when the intent carries neither extra, and then no list is requested.
	 */
	private String userId = null;
	private MomentItem momentItem; //更新头部信息

	/**
	 * Each page counter starts at 1 and goes up by one only after a page returns at least one
	 * moment. An empty or failed reply leaves the same page to be asked for on the next pull.
	 */
	private final int START_PAGE = 1;
	int curSkillPage = START_PAGE;
	int curActionPage = START_PAGE;
	/** Counts the requests for the skill list, so that only the newest one's reply is shown. */
	private int skillRequest;
	/** Counts the requests for the action list, so that only the newest one's reply is shown. */
	private int actionRequest;

	private View noActionView,noSkillView;

	
	/**
	 * Set once the header has been rewritten from server details. Whichever list first replies
	 * with a non-null user fills the header, and the later reply leaves it alone.
	 */
	private boolean hasRefreshUserInfo=false;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_friend_detail;
	}

	@Override
	protected void exitActivity() {
		finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
	}

	@Override
	protected void initView() {
		// The placeholders are inflated with no parent. Their getParent() result is what tells
		// whether they are attached as a list header.
		noActionView=LayoutInflater.from(this).inflate(R.layout.action_friend_null, null);
		noSkillView=LayoutInflater.from(this).inflate(R.layout.skill_friend_null, null);
		imgGender=(ImageView)findViewById(R.id.img_gender);
		
		imgPortrait=(ImageView)findViewById(R.id.img_portrait);
		imgPortrait.setOnClickListener(this);
		imgHead=(ImageView)findViewById(R.id.img_head);
		tvCollege=(TextView)findViewById(R.id.tv_major_grade);
		tvName = (TextView) findViewById(R.id.tv_name);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnMore = (ImageView) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		btnLiao = (ImageView) findViewById(R.id.btn_liao);
		btnLiao.setOnClickListener(this);
		frameTab = (FrameLayout) findViewById(R.id.frame_tab);
		btnAction = (TextView) findViewById(R.id.tv_action);
		btnAction.setOnClickListener(this);
		btnSkill = (TextView) findViewById(R.id.tv_skill);
		btnSkill.setOnClickListener(this);

		skillAdapter = new MomentListAdapter(this, MomentView.TYPE.friend);
		actionAdapter = new MomentListAdapter(this, MomentView.TYPE.friend);
		skillView = new MyListView(this);
		actionView = new MyListView(this);
		
		// Turns on nested scrolling for the inner ListViews so their scrolling reaches the
		// CoordinatorLayout around them.
		ViewCompat.setNestedScrollingEnabled(skillView.getRefreshableView(), true);
        ViewCompat.setNestedScrollingEnabled(actionView.getRefreshableView(), true);
        
		skillView.setAdapter(skillAdapter);
		actionView.setAdapter(actionAdapter);

		pagers.add(actionView);
		pagers.add(skillView);
		
		initPullToRefreshView();

		CoordinatorLayout.LayoutParams params=new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
		skillView.setLayoutParams(params);
		homePager = (ViewPager) findViewById(R.id.friend_pager);
		friendPagerAdapter = new FriendPagerAdapter(pagers);
		homePager.setAdapter(friendPagerAdapter);

		homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// With two pages, only positions 0 to 1 need the indicator to slide. Its left edge
				// is btnAction's left plus positionOffset times the distance between the tabs. For example,
				// tabs at 60 and 300 with positionOffset 0.5 put it at 60 + 0.5 * 240 = 180.
				if (position != 1) {
					int tabDistance = btnSkill.getLeft() - btnAction.getLeft();
					float offset = (positionOffset) * tabDistance;
					frameTab.layout((int) offset + btnAction.getLeft(),
							frameTab.getTop(), (int) offset + btnAction.getLeft()
									+ frameTab.getWidth(),
							frameTab.getBottom());

				}
			}

			@Override
			public void onPageSelected(int pos) {
				// Page 1 is the skill list. The selected tab takes the theme color and the other
				// tab goes back to app_text.
				if (pos == 1) {
					btnAction.setTextColor(getResources().getColor(
							R.color.app_text));
					btnSkill.setTextColor(getResources().getColor(
							R.color.app_main_theme));
				} else {
					btnSkill.setTextColor(getResources().getColor(
							R.color.app_text));
					btnAction.setTextColor(getResources().getColor(
							R.color.app_main_theme));
				}
			}
		});
	}

	private void maybeShowNoSkillView(){
		// Adds the placeholder only when it is not attached and the list is empty. The parent
		// check stops the same header from being added twice.
		if(noSkillView.getParent() ==null && (skillList==null || skillList.size()==0)){
			skillView.getRefreshableView().addHeaderView(noSkillView);
		}
	}

	private void removeNoSkillView(){
		// Removing is skipped when the placeholder is not attached, so calling this repeatedly is
		// harmless.
		if(noSkillView.getParent()!=null){
			skillView.getRefreshableView().removeHeaderView(noSkillView);
		}
	}

	private void maybeShowNoActionView(){
		if(noActionView.getParent()==null && actionList.size()==0){
			actionView.getRefreshableView().addHeaderView(noActionView);
		}
	}

	private void removeNoActionView(){
		if(noActionView.getParent()!=null){
			actionView.getRefreshableView().removeHeaderView(noActionView);
		}
	}

	private void initPullToRefreshView(){
		// PULL_FROM_END lets only a pull-up at the bottom start loading. The (false, true) proxies
		// below set the labels of that end loading layout.
		skillView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actionView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		skillView.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载");
		skillView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		skillView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多");

		actionView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		actionView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		actionView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多");


		skillView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getSkillList();
				// The spinner is stopped after a fixed 500 ms whether or not the request has
				// returned. The reply updates the list on its own when it arrives.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						skillView.onRefreshComplete();
					}

				}, 500);
			}
		});
		actionView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getActionList();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						actionView.onRefreshComplete();
					}

				}, 500);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusTextColorDark();
		Intent intent = getIntent();
		// When the item is present, userId comes from it and the header is filled right away.
		// Otherwise the "userId" extra is used and the header waits for the server reply.
		momentItem = (MomentItem) intent.getSerializableExtra("momentItem");
		if (momentItem != null) {
			userId = momentItem.getUserId();
			initHeadInfo();
		} else {
			userId = intent.getStringExtra("userId");
		}

		//判断是不是自己家
		if (LiMiCampusApplication.getUserId_2().equals(userId)) {
			btnMore.setVisibility(View.GONE);
			btnLiao.setVisibility(View.GONE);
		}

		// With no user id a toast is shown and neither list is requested, so both lists stay
		// empty.
		if (userId == null) {
			DialogUtils.showShortToast("没有该用户");
			btnMore.setVisibility(View.GONE);
		} else {
			getSkillList();
			getActionList();
		}
	}

	//初始化头部信息
	private void initHeadInfo() {
		ImageUtils.showRoundPhoto(this, momentItem.getHead_pic(),
				R.drawable.touxiang, imgPortrait);
		imgHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tvName.setText(momentItem.getName());
		// Shows "college | major" here. refreshHeadInfo later replaces it with "college | grade
		// major".
		tvCollege.setText(momentItem.getCollege()+ " | " + momentItem.getMajor());
		if("男".equals(momentItem.getGender())) {
		    imgGender.setImageResource(R.drawable.xb_ic_boy);
		} else {
			imgGender.setImageResource(R.drawable.xb_ic_girl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			exitActivity();
			break;
		case R.id.btn_liao:
			NimUIKit.startP2PSession(this, userId);
			break;
		case R.id.btn_more:
			showMore();
			break;
		case R.id.img_portrait:
			// The full-size portrait opens only when momentItem exists. It either came from the
			// intent or was built by refreshHeadInfo.
			if (momentItem == null) {
				break;
			}
			List<String> list = new ArrayList<String>();
			list.add(momentItem.getHead_pic());
			ShowImagesDialog dialog = new ShowImagesDialog(this, list, 0);
			dialog.showImages();
			break;
		case R.id.tv_action:
			// A tab switches pages only from the other page. The smooth scroll lets onPageScrolled
			// slide the indicator across.
			if (homePager.getCurrentItem() == 1) {
				homePager.setCurrentItem(0, true);
			}
			break;
		case R.id.tv_skill:
			if (homePager.getCurrentItem() == 0) {
				homePager.setCurrentItem(1, true);
			}
			break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.black:
			// Blocking and reporting both go through postFunction with the chosen type.
			postFunction(HttpParam.MORE.black);
			break;
		case R.id.report:
			postFunction(HttpParam.MORE.report);
			break;
		case R.id.sendmsg:
			// Opens the chat only while the NIM client reports LOGINED.
			if (NIMClient.getStatus() == StatusCode.LOGINED) {
				NimUIKit.startP2PSession(this, userId);
			} else if (hasUserChecked()) {
			} else {
			}
			break;
		}
		return false;
	}

	private void postFunction(HttpParam.MORE type) {
		// The moment id is filled only when a momentItem exists.
		String actionId = "";
		if (momentItem!= null) {
			actionId = momentItem.getMomentId();
		}
		DataProviderCenter.getInstance().moreFuntion(userId, actionId, type,
				new HttpDataCallBack() {
					@Override
					public void onError(int errCode) {
					}

					@Override
					public void onComplete(Object content) {
						// A toast appears only on a successful reply and shows the server's "msg"
						// field.
						if (JsonUtils.isSuccess(content.toString())) {
							String msg = JsonUtils.getValue(content.toString(),
									"msg");
							DialogUtils.showShortToast(msg);
						}
					}

				});
	}

	private void showMore() {
		// The popup uses the menu style through the wrapper and is anchored to btnMore. The delete
		// entry is removed from the inflated menu before it is shown.
		Context wrapper = new ContextThemeWrapper(this, R.style.menu);
		PopupMenu popup = new PopupMenu(wrapper, btnMore);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.more, popup.getMenu());
		popup.getMenu().removeItem(R.id.delete);
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	private void getSkillList() {
		// The pre-increment gives each call its own number. For example, two quick pulls get 1 and
		// 2, and if reply 1 arrives after that, it fails the check in onComplete and is dropped.
		final int request = ++skillRequest;
		DataProviderCenter.getInstance().getUserMomentList(curSkillPage,
				HttpParam.MOMENT_TYPE.skill, userId, new HttpDataCallBack() {
					@Override
					public void onError(int errCode) {
						maybeShowNoSkillView();
					}

					@Override
					public void onComplete(Object content) {
						if (request != skillRequest) {
							return;
						}
						if(!JsonUtils.isSuccess(content.toString())){
							maybeShowNoSkillView();
							return;
						}
						// The "data" node holds both the "user" details and the "action_list"
						// moments read below.
						String data = JsonUtils.getJsonFromNode(
								content.toString(), "data");

						FriendDetail friendDetail = JsonUtils
									.getObjectFromNode(data, "user",
											FriendDetail.class);
							// The header is updated only until hasRefreshUserInfo is set. A
							// missing user object shows a toast and leaves the flag false so the
							// next reply can try again.
							if (!hasRefreshUserInfo) {
								if (friendDetail == null) {
									DialogUtils.showShortToast("信息获取失败");
								} else {
									hasRefreshUserInfo=true;
									refreshHeadInfo(friendDetail);
								}
							}
						List<MomentItem> momentList = JsonUtils
									.getObjectListFromNode(data, "action_list",
 MomentItem.class);
						if (momentList == null) {
							DialogUtils.showShortToast("动态解析失败");
							maybeShowNoSkillView();
						} else {
								// The friendDetail check sits in the loop condition, so without
								// details no fields are copied. With details, each moment takes
								// the profile's college, major and gender.
								for (int i = 0; friendDetail != null && i < momentList.size(); i++) {
									momentList.get(i).setCollege(
										friendDetail.getCollege());
									momentList.get(i).setMajor(
								                                        friendDetail.getMajor());
									momentList.get(i).setGender(
										friendDetail.getGender());
								}

								// A first-page load replaces the whole list. Later pages only
								// append to it.
								if (curSkillPage == START_PAGE) {
									if (skillList == null) {
										skillList = new ArrayList<MomentItem>();
									}
									skillList.clear();
								skillAdapter.bindData(skillList);
							}
							// An empty later page shows a toast and leaves the page number
							// unchanged. For example, if page 3 comes back empty, curSkillPage
							// stays 3. The placeholder appears only if the list is still empty.
							if(momentList.size()==0){
								if(curSkillPage!=START_PAGE){
									DialogUtils.showShortToast("没有更多");
								}
								maybeShowNoSkillView();
							} else {
								// The counter moves on before appending. A first page of 10
								// moments sets curSkillPage to 2, so the next pull asks for page
								// 2.
								curSkillPage++;
								skillList.addAll(momentList);
								skillView.setFocusable(false);
								skillAdapter.notifyDataSetChanged();
								removeNoSkillView();
							}
						}
						}
				});

	}

	/**
	 * Builds a momentItem when none came with the intent, so the portrait tap has a picture to
	 * open. It fills only the head picture and user id.
	 */
	private void refreshHeadInfo(FriendDetail friendDetail) {
		if(momentItem==null){
			momentItem=new MomentItem();
		}
		momentItem.setHead_pic(friendDetail.getPortrait());
		momentItem.setUserId(userId);
		ImageUtils.showRoundPhoto(this, friendDetail.getPortrait(),
				R.drawable.touxiang, imgPortrait);
		tvName.setText(friendDetail.getName());
		// Shows, for example, "college | grade major", with a space between grade and major.
		tvCollege.setText(friendDetail.getCollege()+" | "+friendDetail.getGrade()+" "+friendDetail.getMajor());
		if("男".equals(friendDetail.getGender())) {
			imgGender.setImageResource(R.drawable.xb_ic_boy);
		} else {
			imgGender.setImageResource(R.drawable.xb_ic_girl);
		}
	}

	private void getActionList() {
		// Follows the same flow as getSkillList, using actionRequest, curActionPage and the action
		// placeholder.
		final int request = ++actionRequest;
		DataProviderCenter.getInstance().getUserMomentList(curActionPage,
				HttpParam.MOMENT_TYPE.action, userId, new HttpDataCallBack() {
					@Override
					public void onError(int errCode) {
						maybeShowNoActionView();
					}

					@Override
					public void onComplete(Object content) {
						if (request != actionRequest) {
							return;
						}
						if(!JsonUtils.isSuccess(content.toString())){
							maybeShowNoActionView();
							return;
						}
						String data = JsonUtils.getJsonFromNode(
								content.toString(), "data");
						FriendDetail friendDetail = JsonUtils
									.getObjectFromNode(data, "user",
											FriendDetail.class);
						// Shares the hasRefreshUserInfo flag with the skill reply, so whichever
						// reply comes first with user details sets the header.
						if (!hasRefreshUserInfo) {
								if (friendDetail == null) {
									DialogUtils.showShortToast("信息获取失败");
								} else {
									hasRefreshUserInfo=true;
									refreshHeadInfo(friendDetail);
								}
							}
							List<MomentItem> momentList = JsonUtils
									.getObjectListFromNode(data, "action_list",
 MomentItem.class);
							if (momentList == null) {
								DialogUtils.showShortToast("动态解析失败");
								maybeShowNoActionView();
							} else {
								for (int i = 0; friendDetail != null && i < momentList.size(); i++) {
									momentList.get(i).setCollege(
									        friendDetail.getCollege());
									momentList.get(i).setMajor(
									        friendDetail.getMajor());
									momentList.get(i).setGender(
									        friendDetail.getGender());
								}

								// On the first action page the list is cleared and bound again
								// before new moments are added.
								if (curActionPage == START_PAGE) {
									if (actionList == null) {
										actionList = new ArrayList<MomentItem>();
									}
									actionList.clear();
								actionAdapter.bindData(actionList);
							}
							if(momentList.size()==0){
								if(curActionPage!=START_PAGE){
									DialogUtils.showShortToast("没有更多");
								}
								maybeShowNoActionView();
							} else {
								// The page moves on only when moments arrived, and adding them
								// removes the placeholder.
								curActionPage++;
								actionList.addAll(momentList);
								actionAdapter.notifyDataSetChanged();
								removeNoActionView();
							}

						}
					}
				});
	}
}
