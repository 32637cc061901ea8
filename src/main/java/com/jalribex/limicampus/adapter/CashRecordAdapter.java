package com.jalribex.limicampus.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.cash.TransactionRecordActivity;
import com.jalribex.limicampus.http.bean.cash.TransactionRecord;

import java.util.List;

/**
 * Balance records: what it was, when, and the signed amount (money out in the plain text colour,
 * money in in red).
 */
public class CashRecordAdapter extends BaseAdapter {
    private List<TransactionRecord> list;

    public void bindData(List<TransactionRecord> list) {
        this.list = list;
    }

    TransactionRecordActivity activity;

    public CashRecordAdapter(TransactionRecordActivity activity) {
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.cash_record_item, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_record_title);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_record_time);
            viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_record_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TransactionRecord record = list.get(position);
        viewHolder.tvTitle.setText(record.getTitle());
        viewHolder.tvTime.setText(record.getTime());
        viewHolder.tvMoney.setText(record.getMoney());
        boolean isOut = record.getMoney() != null && record.getMoney().startsWith("-");
        viewHolder.tvMoney.setTextColor(activity.getResources().getColor(isOut ? R.color.app_text : R.color.red_cash));
        return convertView;
    }

    public class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvMoney;
    }
}
