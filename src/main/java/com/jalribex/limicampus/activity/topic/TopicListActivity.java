/*
 * Shows all topics as one paged pull-to-refresh list that is refetched from page 1 each time the
 * activity resumes. getTopicList requests curTopicPage; its reply rebuilds the list on page 1 or
 * appends on later pages, and advances the page only when items arrive. A request counter drops
 * replies that a newer request has overtaken, and an empty or failed load adds a placeholder
 * header. The title bar's right button opens topic creation for a checked user.
 */
package com.jalribex.limicampus.activity.topic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.adapter.TopicBriefListAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.model.TopicBriefItem;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {

	PullToRefreshListView topicListView;
	List<TopicBriefItem> topicList;
	TopicBriefListAdapter topicAdapter;

	TitleBar titleBar;

	private final int START_PAGE = 1;
	int curTopicPage = START_PAGE;
	/** Counts the requests for the topic list, so that only the newest one's reply is shown. */
	private int topicRequest;
	private View noTopicView;

	@Override
	protected int getContentView() {
		return R.layout.activity_topic_list;
	}

	@Override
	protected void exitActivity() {
		finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Resetting to page 1 here means the list is refetched whenever the activity returns to the
	 * front, for example after NewTopicActivity closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		curTopicPage = START_PAGE;
		getTopicList();
	}

	@Override
	protected void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.show("back", "话题圈", "创建");
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			@Override
			public void onLeft() {
				exitActivity();
			}

			@Override
			public void onRight() {
				if (hasUserChecked()) {
					startWithAnim(NewTopicActivity.class,
							CHANGE_MODE.LEFT_RIGHT);
				}
			}
		});
		// Inflated without a parent so it can be attached as a list header later.
		noTopicView = LayoutInflater.from(this).inflate(
				R.layout.action_mine_null, null);
		topicAdapter = new TopicBriefListAdapter(this);
		topicListView = (PullToRefreshListView) findViewById(R.id.topic_list);
		topicListView.setAdapter(topicAdapter);
		initPullToRefreshView();

	}

	private void initPullToRefreshView() {
		topicListView.setMode(PullToRefreshBase.Mode.BOTH);
		topicListView.getRefreshableView().setDivider(null);
		topicListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		topicListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		topicListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"释放开始刷新");
		topicListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		topicListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		topicListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多");

		topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts paging from page 1.
				curTopicPage = START_PAGE;
				getTopicList();
				DialogUtils.showShortToast("已是最新");
				// The spinner closes after a fixed 500 ms, independent of the reply.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						topicListView.onRefreshComplete();
					}
				}, 500);

			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// curTopicPage already points past the last loaded page, so this requests the next
				// one.
				getTopicList();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						topicListView.onRefreshComplete();
					}
				}, 500);
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * Added only when the list is missing or has no items, and never twice because of the
	 * getParent check.
	 */
	private void maybeShowNoTopicView() {
		if (noTopicView.getParent() == null
				&& (topicList == null || topicList.size() == 0)) {
			topicListView.getRefreshableView().addHeaderView(noTopicView);
		}
	}

	private void removeNoTopicView() {
		if (noTopicView.getParent() != null) {
			topicListView.getRefreshableView().removeHeaderView(noTopicView);
		}
	}

	/**
	 * The request number taken here is compared with topicRequest in onComplete, so only the
	 * newest request's reply is applied.
	 */
	private void getTopicList() {
		final int request = ++topicRequest;
		DataProviderCenter.getInstance().getAllTopics(curTopicPage,
				new HttpDataCallBack() {
					@Override
					public void onError(int errorCode) {
						maybeShowNoTopicView();
					}

					@Override
					public void onComplete(Object content) {
						if (request != topicRequest) {
							return;
						}
						if (!JsonUtils.isSuccess(content.toString())) {
							maybeShowNoTopicView();
						} else {
							List<TopicBriefItem> topicBriefItemList = JsonUtils
									.getObjectListFromNode(
											content.toString(), "data",
											TopicBriefItem.class);
							// A null or empty page leaves the list and the page counter unchanged.
							if (topicBriefItemList == null
									|| topicBriefItemList.size() == 0) {
								if (curTopicPage != START_PAGE) {
									DialogUtils.showShortToast("没有更多");
								}
								maybeShowNoTopicView();
							} else {
								// The placeholder is removed first; page 1 then clears and rebinds
								// the list, and curTopicPage advances, for example from 1 to 2,
								// before the items are appended.
								removeNoTopicView();
								if (curTopicPage == START_PAGE) {
									if (topicList == null) {
										topicList = new ArrayList<TopicBriefItem>();
									}
									topicList.clear();
									topicAdapter.bindData(topicList);
								}
								curTopicPage++;
								topicList.addAll(topicBriefItemList);
								topicAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}
}
