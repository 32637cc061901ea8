/*
 * Feeds a list view with cash rows from the list passed to bindData. Each row comes from
 * cash_detail, is held in a ViewHolder for reuse, and shows an amount, a name and a round
 * portrait.
 */
package com.jalribex.limicampus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.http.bean.cash.RedEnvelopDetail;
import com.jalribex.limicampus.util.ImageUtils;

import java.util.List;

public class RedEnvelopAdapter extends BaseAdapter {
	private List<RedEnvelopDetail> list;
	Activity activity;

	public void bindData(List<RedEnvelopDetail> list) {
		this.list = list;
	}

	public RedEnvelopAdapter(Activity activity){
		this.activity = activity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.cash_detail, null);
			viewHolder.tvCash = (TextView) convertView.findViewById(R.id.tv_cash);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String cash = list.get(position).getMoney();
		// The money string is parsed and printed with two decimals plus 元, so 3.5 becomes 3.50元.
		// String.format uses the default locale, so the decimal separator follows the device. A
		// string parseDouble rejects throws NumberFormatException, and null throws
		// NullPointerException.
		viewHolder.tvCash.setText(String.format("%.2f",Double.parseDouble(cash))+"元");
		viewHolder.tvName.setText(list.get(position).getTrue_name());
		// The round portrait falls back to the touxiang drawable.
		ImageUtils.showRoundPhoto(activity, list.get(position).getHead_pic(), R.drawable.touxiang, viewHolder.imgPortrait);

		return convertView;
	}

	public class ViewHolder {
		TextView tvCash ;
		TextView tvName;
		ImageView imgPortrait;
	}

}
