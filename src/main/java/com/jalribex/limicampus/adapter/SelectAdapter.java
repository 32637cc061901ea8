/*
 * Shows a grid of selectable text chips drawn from a full item list, exposing only its first N
 * items to the view; fold and unfold switch N between the default count and the full size. At most
 * one item is focused at a time: selectPosition records it and a click toggles it. Items tagged
 * COLLEGE report each change through the OnCollegeChanged listener. getAllHeight gives the pixel
 * height the visible items need at three per row, and getSelectItem and clearSelect let the owner
 * read or reset the choice.
 */
package com.jalribex.limicampus.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.view.model.MomentSelectItem;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {
	/**
	 * Holds the visible prefix of listAll. getView and getSelectItem index this list while the
	 * click handler indexes listAll; the two agree because setMaxShowNum, the only writer, always
	 * copies listAll's first SHOW_NUM_MAX items in order.
	 */
	private List<MomentSelectItem> list = new ArrayList<MomentSelectItem>();
	private List<MomentSelectItem> listAll;
	private Activity activity;
	private int selectPosition;
	private int NOT_SELECT = -1;
	/**
	 * The default visible count, which fold restores.
	 */
	private int DEF_SHOW_NUM;
	private int SHOW_NUM_MAX;
	private float scale;

	public SelectAdapter(Activity activity, List<MomentSelectItem> list,
			int defShowNum) {
		this.activity = activity;
		this.listAll = list;
		this.selectPosition = NOT_SELECT;
		this.DEF_SHOW_NUM = defShowNum;
		// listAll must already be set, because setMaxShowNum clamps against listAll.size(); a null
		// list throws here.
		setMaxShowNum(DEF_SHOW_NUM);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The density turns the dp sizes used in getView and getAllHeight into pixels.
		scale = dm.density;
	}

	public interface OnCollegeChanged {
		public void onChanged(String college);
	}

	OnCollegeChanged onCollegeChanged;

	public void setOnCollegeChengedListener(OnCollegeChanged collegeChengedListener) {
		this.onCollegeChanged = collegeChengedListener;
	}

	/**
	 * Clamps the count to listAll's size, so a default of 6 over 4 items shows 4. It then rebuilds
	 * the visible prefix from scratch and redraws.
	 */
	private void setMaxShowNum(int num) {
		SHOW_NUM_MAX = num;
		if (SHOW_NUM_MAX > listAll.size()) {
			SHOW_NUM_MAX = listAll.size();
		}
		list.clear();
		for (int i = 0; i < SHOW_NUM_MAX; i++) {
			list.add(listAll.get(i));
		}
		notifyDataSetChanged();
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
			convertView = new TextView(activity);
			viewHolder.tvName = (TextView) convertView;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each chip is 90 by 44 dp scaled by density, so at density 2.0 it is 180 by 88 px.
		viewHolder.tvName.setWidth((int)(90 * scale));
		viewHolder.tvName.setHeight((int)(44 * scale));
		viewHolder.tvName.setText(list.get(position).getName());
		viewHolder.tvName.setTextSize(12);
		viewHolder.tvName.setMaxLines(2);
		viewHolder.tvName.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		viewHolder.tvName.setGravity(Gravity.CENTER);
		// The look follows the item's own focused flag, not selectPosition.
		if (list.get(position).isFocused()) {
			viewHolder.tvName.setBackgroundResource(R.drawable.selected_moment_item);
			viewHolder.tvName.setTextColor(activity.getResources().getColor(R.color.white));
		} else {
			viewHolder.tvName.setBackgroundResource(R.drawable.select_moment_item);
			viewHolder.tvName.setTextColor(activity.getResources().getColor(R.color.black_text333333));
		}
		viewHolder.tvName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the old focus first means a click on the selected item leaves nothing
				// focused, and a click on another item moves the focus there.
				if (selectPosition != NOT_SELECT)
					listAll.get(selectPosition).setFocused(false);
				if (selectPosition == position) {
					// Deselecting a COLLEGE item reports null; selecting one reports its id after
					// the redraw.
					if(listAll.get(selectPosition).getTag()==MomentSelectItem.TYPE.COLLEGE &&onCollegeChanged != null ){
						onCollegeChanged.onChanged(null);
					}
					selectPosition = NOT_SELECT;
					notifyDataSetChanged();
					return;
				}else{
					selectPosition = position;
					listAll.get(selectPosition).setFocused(true);
					notifyDataSetChanged();
					if(listAll.get(selectPosition).getTag()==MomentSelectItem.TYPE.COLLEGE && onCollegeChanged != null ){
						onCollegeChanged.onChanged(listAll
						.get(selectPosition).getId());
					}
				}
				
				
			}

		});
		return convertView;
	}

	public MomentSelectItem getSelectItem() {
		// The bounds check against the visible list covers a selection made while unfolded that
		// fold has since hidden; that case returns null.
		return this.selectPosition != NOT_SELECT && this.selectPosition < this.list.size() ? this.list
				.get(this.selectPosition) : null;
	}

	public int getAllHeight() {
		// Rows hold three chips at 49 dp each, so 7 visible items give ceil(7/3.0) = 3 rows, and
		// at density 2.0 that is 98 * 3 = 294 px.
		int num = (int) Math.ceil(SHOW_NUM_MAX / 3.0);
		return (int)(49*scale) * num;
	}

	public class ViewHolder {
		TextView tvName;
	}

	/**
	 * Folding keeps selectPosition, so an item beyond the default count can stay focused in
	 * listAll while hidden.
	 */
	public void fold() {
		setMaxShowNum(DEF_SHOW_NUM);
	}

	public void unfold() {
		setMaxShowNum(listAll.size());
	}

	public void clearSelect() {
		if(selectPosition==NOT_SELECT)return;
		// The size check keeps the index inside listAll before the focus flag is cleared.
		if(selectPosition < listAll.size())
			listAll.get(selectPosition).setFocused(false);
		selectPosition = NOT_SELECT;
		notifyDataSetChanged();
	}

}
