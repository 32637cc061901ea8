package com.jalribex.limicampus.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of a user's moment lists; works as HomePagerAdapter.
 */
public class FriendPagerAdapter extends HomePagerAdapter {

    public FriendPagerAdapter(List<View> views) {
        super(views);
    }
}
