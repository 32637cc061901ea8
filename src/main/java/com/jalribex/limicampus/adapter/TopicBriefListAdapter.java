package com.jalribex.limicampus.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.view.TopicBriefView;
import com.jalribex.limicampus.view.model.TopicBriefItem;

import java.util.List;

/**
 * Topic list; each row is a TopicBriefView. A topic marked "not interested" leaves the list.
 */
public class TopicBriefListAdapter extends BaseAdapter {
    private List<TopicBriefItem> list;

    public void bindData(List<TopicBriefItem> list) {
        this.list = list;
    }

    BaseActivity baseActivity;

    public TopicBriefListAdapter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int param) {
        return null == list ? null : list.get(param);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicBriefView topicBriefView;
        if (null == convertView) {
            topicBriefView = new TopicBriefView(baseActivity, list.get(position), new TopicBriefView.OnNeedRefresh() {
                @Override
                public void onRefresh(String userId, String topicId) {
                    noShowTopic(topicId);
                }
            });
        } else {
            topicBriefView = (TopicBriefView) convertView;
            topicBriefView.refreshInfo(list.get(position));
        }
        return topicBriefView;
    }

    /**
     * Removes only the first topic with this id.
     */
    private void noShowTopic(String topicId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTopicId().equals(topicId)) {
                list.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
