package com.jalribex.limicampus.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.model.MomentItem;

import java.util.List;

/**
 * Moment list; each row is a MomentView of the given type bound to its item.
 */
public class MomentListAdapter extends BaseAdapter {
    private List<MomentItem> list;

    /**
     * Keeps the caller's list reference without copying it, and does not notify.
     */
    public void bindData(List<MomentItem> list) {
        this.list = list;
    }

    BaseActivity baseActivity;
    MomentView.TYPE type;

    public MomentListAdapter(BaseActivity baseActivity, MomentView.TYPE type) {
        this.baseActivity = baseActivity;
        this.type = type;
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
        MomentView momentView;
        if (null == convertView) {
            // A recycled row keeps the callback it was created with.
            momentView = new MomentView(baseActivity, list.get(position), type, new MomentView.OnNeedRefresh() {
                @Override
                public void onRefresh(String userId, String actionId) {
                    // MomentView reports a deleted moment with the literal userId "notusehahaha";
                    // any other userId is a blocked user whose moments all go.
                    if ("notusehahaha".equals(userId)) {
                        noShowMoment(actionId);
                    } else {
                        noShowUser(userId);
                    }
                }
            });
        } else {
            momentView = (MomentView) convertView;
            momentView.refreshInfo(list.get(position));
        }
        return momentView;
    }

    /**
     * Applies an item changed elsewhere (e.g. in CommentsActivity): a blocked author removes all
     * the author's moments, a deleted moment is removed, otherwise the item with the same moment id
     * is replaced.
     */
    public void refreshItemById(MomentItem momentItem) {
        if (momentItem != null && list != null) {
            if (momentItem.isDefriend()) {
                noShowUser(momentItem.getUserId());
                return;
            } else if (momentItem.isDelete()) {
                noShowMoment(momentItem.getMomentId());
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMomentId().equals(momentItem.getMomentId())) {
                    list.set(i, momentItem);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    private void noShowUser(String userId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserId().equals(userId)) {
                list.remove(i);
                // stay on the same index, the next item has moved into it
                i--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item with this moment id.
     */
    private void noShowMoment(String momentId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMomentId().equals(momentId)) {
                list.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
