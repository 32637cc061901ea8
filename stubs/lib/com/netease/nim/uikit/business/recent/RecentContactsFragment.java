// Stand-in for the NetEase UI kit's RecentContactsFragment (not served by any registry): the IM service
// holds no chats here, so the recent-chats list is always empty and the view says so.
package com.netease.nim.uikit.business.recent;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

public class RecentContactsFragment extends Fragment {

    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setTextSize(15);
        notifyDataSetChanged();
        return emptyView;
    }

    public void onLogin() {
        notifyDataSetChanged();
    }

    public void onLogout() {
        notifyDataSetChanged();
    }

    /**
     * Redraws the (empty) list for the current IM login state.
     */
    public void notifyDataSetChanged() {
        if (emptyView != null) {
            emptyView.setText(NIMClient.getStatus() == StatusCode.LOGINED ? "暂无聊天记录" : "聊天未登录");
        }
    }
}
