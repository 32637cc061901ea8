/*
 * Feeds a list view with order rows. bindData stores the caller's list by reference, and getCount
 * and getItem read that list. getView fills a recycled or freshly inflated order_item row from the
 * entry at the given position, showing its status label, time, trip name with feature, quantity,
 * total and trip image. Each row gets two click handlers: the row opens the trip detail screen,
 * and the status button opens a popup for paid or completed orders. bindData itself does not call
 * notifyDataSetChanged.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.around.TripDetailActivity;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.view.model.OrderItem;
import com.jalribex.limicampus.view.popup.OrderPopupWindow;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	/**
	 * Null until bindData runs; getCount then returns 0, so no rows are requested.
	 */
	private List<OrderItem> list;

	public void bindData(List<OrderItem> list) {
		this.list = list;
	}

	BaseActivity baseActivity;

	public OrderListAdapter(BaseActivity baseActivity) {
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
		// The ViewHolder keeps the child views on the row's tag, so a recycled row skips the
		// findViewById lookups.
		final ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout params on the row's XML root are not
			// applied; the lint warning for this is suppressed above.
			convertView = LayoutInflater.from(baseActivity).inflate(
					R.layout.order_item, null);
			viewHolder.tvTripNameFeature = (TextView) convertView
					.findViewById(R.id.tv_order_name_feature);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			viewHolder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			viewHolder.tvAmount = (TextView) convertView
					.findViewById(R.id.tv_order_amount);
			viewHolder.imgTrip = (ImageView) convertView
					.findViewById(R.id.img_trip);
			viewHolder.item = (RelativeLayout) convertView
					.findViewById(R.id.item_order);
			viewHolder.btnStatus = (TextView) convertView
					.findViewById(R.id.btn_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OrderListAdapter.ViewHolder) convertView.getTag();
		}
		// Status codes 0 to 4 pick one of five labels. Any other value sets no text, so a recycled
		// row keeps the label it showed before.
		final int finalStatus = list.get(position).getStatus();
		switch (finalStatus) {
		case 0:// 未支付
			viewHolder.btnStatus.setText("未支付");
			break;
		case 1:// 已支付
			viewHolder.btnStatus.setText("已支付");
			break;
		case 2:// 交易完成
			viewHolder.btnStatus.setText("交易完成");
			break;
		case 3:// 交易关闭
			viewHolder.btnStatus.setText("交易关闭");
			break;
		case 4:// 已经退款
			viewHolder.btnStatus.setText("已经退款");
			break;
		}
		viewHolder.tvTime.setText(list.get(position).getTime());
		viewHolder.tvTripNameFeature.setText(list.get(position).getTripName()
				+ " | " + list.get(position).getFeature());
		viewHolder.tvNum.setText("数量：" + list.get(position).getNum());
		viewHolder.tvAmount.setText("总价：￥" + list.get(position).getAmount());
		ImageUtils.showPhoto(baseActivity, list.get(position).getImage(),
				viewHolder.imgTrip);
		// Listeners are set again on every call because a recycled row still holds handlers that
		// captured an earlier position.
		viewHolder.item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The trip id is sent as a String extra under the key tripId, converted with
				// String.valueOf.
				intent.putExtra("tripId", String.valueOf(list.get(position)
						.getTripId()));
				intent.setClass(baseActivity, TripDetailActivity.class);
				baseActivity.startWithAnim(intent,
						BaseActivity.CHANGE_MODE.LEFT_RIGHT);
			}
		});
		viewHolder.btnStatus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderPopupWindow popupWindow = new OrderPopupWindow(baseActivity);
				// Only status 1 or 2 shows the popup; for any other status the popup is built but
				// not shown.
				if (finalStatus == 1) {
					popupWindow.show("已支付");
				} else if (finalStatus == 2) {
					popupWindow.show("已完成");
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView tvTripNameFeature;
		TextView tvTime;
		TextView tvNum;
		TextView tvAmount;
		ImageView imgTrip;
		RelativeLayout item;
		TextView btnStatus;
	}

}
