/*
 * Feeds a list view with topic entries. bindData takes the caller's list and inserts a header item
 * built from the brief detail at index 0, so the header is always row 0. Each row is a TopicView,
 * created with a removal callback on first use and refreshed with the new item when reused.
 * Removal requests from that callback and from refreshItemById drop entries by user id or by topic
 * action id, then redraw.
 */
package com.jalribex.limicampus.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.view.TopicView;
import com.jalribex.limicampus.view.model.TopicBriefItem;
import com.jalribex.limicampus.view.model.TopicItem;

import java.util.List;

public class TopicListAdapter extends BaseAdapter{
	private List<TopicItem> list;
	/**
	 * The header goes into the list passed in, so the caller's list grows by one item. A null list
	 * or detail throws NullPointerException.
	 */
	public void bindData(List<TopicItem> list,TopicBriefItem detail){
			this.list = list;
			TopicItem top = new TopicItem();
			top.setTitle(true);
			top.setName(detail.getTitle());
			top.setDetail(detail.getDetail());
			top.setHead_pic(detail.getHead_pic());
			top.setTopicActionId(detail.getTopicId());
			top.setUserId(detail.getUserId());
			// The college field carries a recommendation line built around the detail's name.
			top.setCollege("基于“"+detail.getName()+"”推荐");
			list.add(0, top);
	}
	
	BaseActivity baseActivity;
	
	public TopicListAdapter(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
	}
	
	@Override
	public int getCount() {
		return null == list?0:list.size();
	}

	@Override
	public Object getItem(int param) {
		return null == list?null:list.get(param);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TopicView topicView ;
		if(null == convertView){
			// Only a newly created TopicView receives the callback; a reused view keeps the one it
			// was built with, which acts on this adapter's list.
			topicView = new TopicView(baseActivity, list.get(position),TopicView.TYPE.list,new TopicView.OnNeedRefresh() {
				
				@Override
				public void onRefresh(String userId, String momentId) {
					// A userId equal to this literal routes to removal by moment id; any other
					// value removes every entry from that user.
					if("notusehahaha".equals(userId)){
						noShowTopicAction(momentId);
					}else{
						noShowUser(userId);
					}
					
				}
			});
		}
		else {
			topicView = (TopicView)convertView;
			topicView.refreshInfo(list.get(position));
		}
		return topicView;
	}
	
	/**
	 * A blocked user loses all their entries and a deleted item loses its entry, each through a
	 * helper that redraws. Otherwise the entry with the same topic action id is replaced in place.
	 * A null argument does nothing.
	 */
	public void refreshItemById(TopicItem topicInfo){
		if(topicInfo != null ){
			/**对其他人设置了不显示自己的内容*/
			if(topicInfo.isDefriend()){
				noShowUser(topicInfo.getUserId());
				return;
			}/**内容被删除 重新刷新显示*/
			else if(topicInfo.isDelete()){
				/**从list列表中删除这个内容*/
				noShowTopicAction(topicInfo.getTopicActionId());
				return ;
			}
			for (int i = 0; i < list.size(); i++) {
				/**点赞、我去等 刷新显示*/
                if (list.get(i).getTopicActionId().equals(topicInfo.getTopicActionId())) {
                	list.remove(i);
                	list.add(i, topicInfo);
                    break;
                }
            }
			notifyDataSetChanged();
		}
	}
	
	private void noShowUser(String userId){
		// Removes every match: with entries from users A, A, B, both A rows go and B ends at index
		// 0.
		for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserId().equals(userId)) {
            	list.remove(i);
            	// stay on the same index, the next item has moved into it
            	i--;
            }
        }
		notifyDataSetChanged();
	}
	private void noShowTopicAction(int position){
		list.remove(position);
		notifyDataSetChanged();
	}
	private void noShowTopicAction(String momentId){
		// Removes only the first entry with this id.
		for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTopicActionId().equals(momentId)) {
            	list.remove(i);
            	break;
            }
        }
		notifyDataSetChanged();
	}

}
