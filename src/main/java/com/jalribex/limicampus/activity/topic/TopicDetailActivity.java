/*
 * Shows one topic, passed in as a serialized TopicBriefItem, as two paged pull-to-refresh lists of
 * its posts inside a ViewPager: latest at index 0 and hottest at index 1. Each list has its own
 * page counter, request counter, backing list and adapter. getLatestList and getHottestList fetch
 * one page; the reply either rebuilds the list on page 1 or appends to it, and advances the page
 * counter only when items arrive. Both replies also copy the topic's title and content onto the
 * shared TopicBriefItem. The first load, a pull-down and a newly created post all reset to page 1,
 * while a pull-up asks for the next page.
 */
package com.jalribex.limicampus.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.HomePagerAdapter;
import com.jalribex.limicampus.adapter.TopicListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.HttpParam;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.LogUtils;
import com.jalribex.limicampus.view.ViewPagerTab;
import com.jalribex.limicampus.view.model.TopicBriefItem;
import com.jalribex.limicampus.view.model.TopicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the add, back and two tab buttons, which initView wires to this listener.
 */
public class TopicDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The two pager pages, latest first and hottest second; onClick, onNewTopicRefreshList and the
	 * page listener all rely on this order.
	 */
	List<View> pagers = new ArrayList<View>();

	TextView btnLatest;
	TextView btnHottest;
	PullToRefreshListView latestView;
	PullToRefreshListView hottestView;
	TopicListAdapter latestAdapter;
	TopicListAdapter hottestAdapter;
	List<TopicItem> latestList;
	List<TopicItem> hottestList;
	TopicBriefItem topicBriefItem;

	/**
	 * Page 1 replaces a list's content; any later page is appended to it.
	 */
	private final int START_PAGE = 1;

	ImageView btnAdd;
	ImageView btnBack;
	ViewPagerTab frameTab;
	ViewPager topicPager;

	/**
	 * Next page to request for the latest list; it advances only after a non-empty page is added,
	 * so after an empty page the next pull-up asks for the same page again.
	 */
	int curLatestPage = START_PAGE;
	int curHottestPage = START_PAGE;
	/** Counts the requests for the latest list, so that only the newest one's reply is shown. */
	private int latestRequest;
	/** Counts the requests for the hottest list, so that only the newest one's reply is shown. */
	private int hottestRequest;

	HomePagerAdapter topicPagerAdapter;

	private View noHottestView;
	private View noLatestView;

	/**
	 * Title and content last parsed from either list's reply; whichever reply comes last
	 * overwrites both.
	 */
	String topicTitle = "";
	String topicAbstract = "";

	int last = 0;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_topic_detail;
	}

	@Override
	protected void exitActivity() {
		finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
	}

	/**
	 * Without a TopicBriefItem extra the activity shows a toast and finishes before any request,
	 * since both fetches read its topic id; otherwise both lists load from page 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topicBriefItem = (TopicBriefItem) getIntent().getSerializableExtra(
				"topicBriefItem");
		if (topicBriefItem == null) {
			DialogUtils.showShortToast("没有找到该话题");
			exitActivity();
			return;
		}
		curLatestPage = START_PAGE;
		getLatestList();
		curHottestPage = START_PAGE;
		getHottestList();

	}

	/**
	 * Passes the changed item to both adapters, since the same post can appear in both lists.
	 */
	public void refreshTopicItem(TopicItem topicItem) {
		latestAdapter.refreshItemById(topicItem);
		hottestAdapter.refreshItemById(topicItem);
	}

	/**
	 * Reloads both lists from page 1 and then switches back to the latest page (index 0) if the
	 * hottest page is showing.
	 */
	public void onNewTopicRefreshList() {
		curLatestPage = START_PAGE;
		getLatestList();

		curHottestPage = START_PAGE;
		getHottestList();

		if (topicPager.getCurrentItem() == 1) {
			topicPager.setCurrentItem(0, true);
		}
	}

	/**
	 * Adds the placeholder as a list header only if it is not already attached and the list is
	 * missing or holds at most one item; the getParent check keeps it from being added twice.
	 */
	private void maybeShowNoLatestView() {
		if (noLatestView.getParent() == null
				&& (latestList == null || latestList.size() <= 1)) {
			latestView.getRefreshableView().addHeaderView(noLatestView);
		}
	}

	/**
	 * getParent is non-null only while the header is attached, so removal is skipped otherwise.
	 */
	private void removeNoLatestView() {
		if (noLatestView.getParent() != null) {
			latestView.getRefreshableView().removeHeaderView(noLatestView);
		}
	}

	private void maybeShowNoHottestView() {
		if (noHottestView.getParent() == null
				&& (hottestList == null || hottestList.size() <= 1)) {
			hottestView.getRefreshableView().addHeaderView(noHottestView);
		}
	}

	private void removeNoHottestView() {
		if (noHottestView.getParent() != null) {
			hottestView.getRefreshableView().removeHeaderView(noHottestView);
		}
	}

	/**
	 * Fetches curLatestPage of the latest list. The request number taken here is compared with
	 * latestRequest in onComplete, so a reply to an older request, for example a page-2 load
	 * overtaken by a pull-down refresh, is dropped.
	 */
	private void getLatestList() {
		final int request = ++latestRequest;
		DataProviderCenter.getInstance().getTopicList(
				topicBriefItem.getTopicId(),
				HttpParam.TOPIC_LIST_TYPE.LATEST.getTag(), curLatestPage,
				new HttpDataCallBack() {
					@Override
					public void onError(int errorCode) {
						maybeShowNoLatestView();
					}

					@Override
					public void onComplete(Object content) {
						if (request != latestRequest) {
							return;
						}
						// An unsuccessful reply leaves the list as it is and only adds the
						// placeholder if the list is missing or nearly empty.
						if (!JsonUtils.isSuccess(content.toString())) {
							maybeShowNoLatestView();
						} else {
							String data = JsonUtils.getJsonFromNode(
									content.toString(), "data");
							String topic = JsonUtils.getJsonFromNode(data,
									"topic");
							topicTitle = JsonUtils.getValue(topic, "title");
							topicAbstract = JsonUtils.getValue(topic, "content");
							// Updates the shared TopicBriefItem, which is also handed to the
							// adapter when page 1 is bound below.
							topicBriefItem.setTitle(topicTitle);
							topicBriefItem.setDetail(topicAbstract);							
							List<TopicItem> momentList = JsonUtils
									.getObjectListFromNode(data, "actionList",
											TopicItem.class);
							// A null list means actionList could not be parsed; the current items
							// are kept.
							if (momentList == null) {
								DialogUtils.showShortToast("动态解析失败");
								maybeShowNoLatestView();
							} else {
								// On page 1 the old items are cleared before new ones are
								// appended, and the adapter is rebound to this same list object.
								if (curLatestPage == START_PAGE) {
									if (latestList == null) {
										latestList = new ArrayList<TopicItem>();
									}
									latestList.clear();
									latestAdapter.bindData(latestList,topicBriefItem);
								}

								// An empty page leaves curLatestPage unchanged; the "no more"
								// toast is shown only for pages after the first.
								if (momentList.size() == 0) {
									if (curLatestPage != START_PAGE) {
										DialogUtils.showShortToast("没有更多");
									}
									latestAdapter.notifyDataSetChanged();
									maybeShowNoLatestView();
								} else {
									latestList.addAll(momentList);
									latestAdapter.notifyDataSetChanged();
									// After a page-1 load the list scrolls back to its first item.
									if (curLatestPage == START_PAGE) {
										latestView
												.getRefreshableView()
												.setSelection(0);
									}

									removeNoLatestView();
									// Example: after page 1 loads with items the counter becomes
									// 2, so the next pull-up asks for page 2.
									curLatestPage++;
								}
							}
						}
					}
				});
	}

	/**
	 * Same flow as getLatestList for the hottest list, with its own page and request counters; its
	 * reply also overwrites topicTitle and topicAbstract.
	 */
	private void getHottestList() {
		final int request = ++hottestRequest;
		DataProviderCenter.getInstance().getTopicList(
				topicBriefItem.getTopicId(),
				HttpParam.TOPIC_LIST_TYPE.HOTTEST.getTag(), curHottestPage,
				new HttpDataCallBack() {
					@Override
					public void onError(int errorCode) {
						maybeShowNoHottestView();
					}

					@Override
					public void onComplete(Object content) {
						if (request != hottestRequest) {
							return;
						}
						if (!JsonUtils.isSuccess(content.toString())) {
							maybeShowNoHottestView();
						} else {
							String data = JsonUtils.getJsonFromNode(
									content.toString(), "data");
							String topic = JsonUtils.getJsonFromNode(data,
									"topic");
							topicTitle = JsonUtils.getValue(topic, "title");
							topicAbstract = JsonUtils.getValue(topic, "content");
							topicBriefItem.setTitle(topicTitle);
							topicBriefItem.setDetail(topicAbstract);				
							List<TopicItem> momentList = JsonUtils
									.getObjectListFromNode(data, "actionList",
											TopicItem.class);
							if (momentList == null) {
								DialogUtils.showShortToast("动态解析失败");
								maybeShowNoHottestView();
							} else {
								if (curHottestPage == START_PAGE) {
									if (hottestList == null) {
										hottestList = new ArrayList<TopicItem>();
									}
									hottestList.clear();
									hottestAdapter.bindData(hottestList,topicBriefItem);
								}

								if (momentList.size() == 0) {
									if (curHottestPage != START_PAGE) {
										DialogUtils.showShortToast("没有更多");
									}
									hottestAdapter.notifyDataSetChanged();
									maybeShowNoHottestView();
								} else {
									hottestList.addAll(momentList);
									hottestAdapter.notifyDataSetChanged();
									if (curHottestPage == START_PAGE) {
										hottestView.getRefreshableView()
												.setSelection(0);
									}
									removeNoHottestView();
									curHottestPage++;
								}
							}
						}
					}
				});
	}

	@Override
	protected void initView() {
		btnBack = (ImageView) findViewById(R.id.title_bar_back);
		btnBack.setOnClickListener(this);
		btnAdd = (ImageView) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		noHottestView = LayoutInflater.from(this).inflate(
				R.layout.action_home_null, null);
		noLatestView = LayoutInflater.from(this).inflate(
				R.layout.skill_home_null, null);
		frameTab = (ViewPagerTab) findViewById(R.id.frame_tab);
		btnHottest = (TextView) findViewById(R.id.tv_hottest);
		btnHottest.setOnClickListener(this);
		btnLatest = (TextView) findViewById(R.id.tv_latest);
		btnLatest.setOnClickListener(this);
		latestAdapter = new TopicListAdapter(this);
		hottestAdapter = new TopicListAdapter(this);
		latestView = new PullToRefreshListView(this);
		hottestView = new PullToRefreshListView(this);
		latestView.setAdapter(latestAdapter);
		hottestView.setAdapter(hottestAdapter);
		pagers.add(latestView);
		pagers.add(hottestView);
		initPullToRefreshView();
		topicPager = (ViewPager) findViewById(R.id.home_pager);
		topicPagerAdapter = new HomePagerAdapter(pagers);
		topicPager.setAdapter(topicPagerAdapter);

		topicPager.setCurrentItem(0);
		topicPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			// While swiping between the two pages, position is 0 and positionOffset runs from 0 to
			// 1, so the indicator moves linearly from the latest button to the hottest one.
			// Example: latest at left 0 and hottest at left 300 with offset 0.5 give an offset of
			// 150. With position 1 the indicator is not moved.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (position == 1) {
					LogUtils.e("position==1");

				} else {
					// move the tab indicator along with the swipe
					int offset = (int) ((btnHottest.getLeft() - btnLatest
							.getLeft()) * positionOffset);
					frameTab.layout(btnLatest.getLeft() + offset,
							frameTab.getTop(), btnLatest.getLeft() + offset
									+ frameTab.getWidth(),
							frameTab.getBottom());

				}
			}
		});
	}

	private void initPullToRefreshView() {
		// Both modes allow pull-down, which reloads page 1, and pull-up, which loads the next
		// page.
		latestView.setMode(PullToRefreshBase.Mode.BOTH);
		hottestView.setMode(PullToRefreshBase.Mode.BOTH);

		latestView.getRefreshableView().setDivider(null);
		hottestView.getRefreshableView().setDivider(null);

		latestView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		latestView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		latestView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

		latestView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		latestView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		latestView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

		hottestView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		hottestView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		hottestView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

		hottestView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		hottestView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		hottestView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

		latestView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				curLatestPage = START_PAGE;
				getLatestList();
				DialogUtils.showShortToast("已是最新");
				// The refresh spinner closes after a fixed 500 ms, independent of when the reply
				// arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						latestView.onRefreshComplete();
					}
				}, 500);

			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// curLatestPage is not reset here, so this asks for the page after the last
				// non-empty one.
				getLatestList();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						latestView.onRefreshComplete();
					}
				}, 500);
			}

		});

		hottestView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				curHottestPage = START_PAGE;
				getHottestList();
				DialogUtils.showShortToast("已是最新");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hottestView.onRefreshComplete();
					}
				}, 500);

			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				getHottestList();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hottestView.onRefreshComplete();
					}
				}, 500);
			}

		});

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The post editor opens only if hasUserChecked passes; its result returns under
		// REQUEST_NEW_TOPIC in onActivityResult.
		case R.id.btn_add:
			if (hasUserChecked()) {
				Intent intent = new Intent();
				intent.setClass(this, NewTopicMomentActivity.class);
				intent.putExtra("topicId", topicBriefItem.getTopicId());
				startForResultWithAnim(intent, REQUEST_NEW_TOPIC,
						BaseActivity.CHANGE_MODE.UP_DOWN);
			}
			break;
		case R.id.title_bar_back:
			exitActivity();
			break;
		case R.id.tv_hottest:
			// Each tab button switches pages only when the other page is showing.
			if (topicPager.getCurrentItem() == 0) {
				topicPager.setCurrentItem(1, true);
			}
			break;
		case R.id.tv_latest:
			if (topicPager.getCurrentItem() == 1) {
				topicPager.setCurrentItem(0, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The changed TopicItem is read from the extras under the same key as the request code.
		case REQUEST_COMMENT_CHANGE:
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					TopicItem topicItem = (TopicItem) b
							.getSerializable("REQUEST_COMMENT_CHANGE");
					refreshTopicItem(topicItem);
				}
			}
			break;
		case REQUEST_NEW_TOPIC:
			// Both lists reload only when the editor reports RESULT_OK.
			if(resultCode==RESULT_OK){
				onNewTopicRefreshList();	
			}		
			break;
		}

	}
}
