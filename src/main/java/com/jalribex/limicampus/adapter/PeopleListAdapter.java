/*
 * Feeds a list view with people rows from a list that bindData keeps by reference rather than
 * copying. getView inflates around_people_item once per recycled row and keeps its views in a
 * ViewHolder on the tag. It then fills the name, distance, signature, portrait and gender icon for
 * the position. Tapping the portrait opens the friend detail screen for that person's user id.
 */
package com.jalribex.limicampus.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.moment.FriendDetailActivity;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.view.model.AroundPeopleItem;

import java.util.List;

public class PeopleListAdapter extends BaseAdapter {
	/**
	 * Null until bindData runs, which makes getCount return 0.
	 */
	private List<AroundPeopleItem> list;

	public void bindData(List<AroundPeopleItem> list) {
		this.list = list;
	}

	BaseActivity baseActivity;

	public PeopleListAdapter(BaseActivity baseActivity) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(baseActivity).inflate(
					R.layout.around_people_item, null);
			viewHolder.tvSign = (TextView) convertView
					.findViewById(R.id.tv_sign);
			viewHolder.tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.imPortrait = (ImageView) convertView
					.findViewById(R.id.img_portrait);
			viewHolder.imGender = (ImageView) convertView
					.findViewById(R.id.im_gender);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(list.get(position).getName());
		viewHolder.tvDistance.setText(list.get(position).getDistance());
		viewHolder.tvSign.setText(list.get(position).getSign());
		// The portrait uses the top-rounded-corner loader, with the touxiang drawable as its
		// fallback image.
		ImageUtils.showTopRoundCornerPhoto(baseActivity, list.get(position)
				.getProtrait(), R.drawable.touxiang, 10,
				viewHolder.imPortrait);
		// Gender 1 selects the boy icon; every other value, including 0, shows the girl icon.
		if (list.get(position).getGender() == 1) {
			viewHolder.imGender.setImageResource(R.drawable.xb_ic_boy);
		} else {
			viewHolder.imGender.setImageResource(R.drawable.xb_ic_girl);
		}
		// The listener is registered again on each bind, since a recycled row carries a listener
		// that captured the position it showed earlier.
		viewHolder.imPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseActivity,
						FriendDetailActivity.class);
				intent.putExtra("userId", list.get(position).getUserId());
				baseActivity.startWithAnim(intent,
						BaseActivity.CHANGE_MODE.LEFT_RIGHT);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView imPortrait;
		TextView tvName;
		TextView tvDistance;
		TextView tvSign;
		ImageView imGender;
	}
}
