package com.jalribex.limicampus.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.application.UnreadMsgManager;
import com.jalribex.limicampus.nim.IMUserManager;
import com.jalribex.limicampus.view.TitleBar;

public class FragmentMessage extends BaseFragment implements View.OnClickListener {

    TitleBar titleBar;
    RecentContactsFragment recentContactsFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Forwards IM login and logout so the recent-contacts list follows the session. The
        // callbacks use recentContactsFragment, which initView looks up.
        IMUserManager.setObserveUser(new IMUserManager.ObserveUser() {
            @Override
            public void onIMLogin() {
                recentContactsFragment.onLogin();
            }

            @Override
            public void onIMLogout() {
                recentContactsFragment.onLogout();
            }
        });
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.message_fragment;
    }

    @Override
    protected void initView() {
        // The recent-contacts list is a child fragment declared in message_fragment and found by
        // its id.
        recentContactsFragment = (RecentContactsFragment) getChildFragmentManager().findFragmentById(R.id.recent_contacts_fragment);

        titleBar = (TitleBar) getView().findViewById(R.id.title_bar);
        // The left slot is empty, and the right one reads "忽略未读".
        titleBar.show(null, "消息", "忽略未读");
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // The right title button clears the IM unread counts.
                UnreadMsgManager.clearIM();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide/show does not call onResume. The dot and list are refreshed here, and the status
        // bar gets light text, unlike the dark text on the home page.
        if (!hidden) {
            UnreadMsgManager.refreshMsgDot();
            getBaseActivity().setStatusTextColorLight();
            recentContactsFragment.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the conversation list and the message dot each time the screen resumes.
        recentContactsFragment.notifyDataSetChanged();
        UnreadMsgManager.refreshMsgDot();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }

    }
}
