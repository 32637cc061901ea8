package com.jalribex.limicampus.adapter;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.around.TripActivity;

/**
 * Weekend trips as cards: picture, name, feature and price. A tap opens the trip's detail.
 */
public class TripListAdapter extends TripBriefListAdapter {

    public TripListAdapter(TripActivity activity) {
        super(activity, R.layout.trip_item);
    }
}
