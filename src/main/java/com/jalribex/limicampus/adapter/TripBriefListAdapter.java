package com.jalribex.limicampus.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.around.TripDetailActivity;
import com.jalribex.limicampus.http.bean.around.TripItem;
import com.jalribex.limicampus.util.ImageUtils;

import java.util.List;

/**
 * Trips of the Around tab as short rows: picture, name, feature and price. A tap opens the
 * trip's detail.
 */
public class TripBriefListAdapter extends BaseAdapter {
    private List<TripItem> list;

    public void bindData(List<TripItem> list) {
        this.list = list;
    }

    BaseActivity activity;
    private int rowLayout;

    public TripBriefListAdapter(BaseActivity activity) {
        this(activity, R.layout.trip_brief_item);
    }

    TripBriefListAdapter(BaseActivity activity, int rowLayout) {
        this.activity = activity;
        this.rowLayout = rowLayout;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(rowLayout, null);
            viewHolder.imgTrip = (ImageView) convertView.findViewById(R.id.img_trip);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_trip_name);
            viewHolder.tvFeature = (TextView) convertView.findViewById(R.id.tv_trip_feature);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_trip_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final TripItem item = list.get(position);
        viewHolder.tvName.setText(item.getName());
        viewHolder.tvFeature.setText(item.getFeature());
        viewHolder.tvPrice.setText(String.format("￥%.2f", item.getPrice()));
        ImageUtils.showPhoto(activity, item.getImage(), R.drawable.loading_img, viewHolder.imgTrip);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TripDetailActivity.class);
                intent.putExtra("tripId", item.getId());
                activity.startWithAnim(intent, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        ImageView imgTrip;
        TextView tvName;
        TextView tvFeature;
        TextView tvPrice;
    }
}
