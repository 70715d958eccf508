/*
 * Feeds exchange or withdrawal rows into conver_item views from its own LinkedList, which starts
 * as a copy of the caller's list. add and addFirst change only that list, so the caller must call
 * notifyDataSetChanged afterwards for new rows to appear.
 */
package com.beltedex.custom.homechild;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltedex.custom.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 兑换 / 提现记录列表（conver_item）：add 加在末尾，addFirst 加在最前
 */
public class ExchangeHistoryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final LinkedList<ExchangeHistory> data = new LinkedList<ExchangeHistory>();

	/**
	 * @param list 初始数据，可以为 null
	 */
	public ExchangeHistoryAdapter(Context context, List<ExchangeHistory> list) {
		this.inflater = LayoutInflater.from(context);
		if (list != null) {
			data.addAll(list);
		}
	}

	public void add(ExchangeHistory item) {
		data.add(item);
	}

	public void addFirst(ExchangeHistory item) {
		data.addFirst(item);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as is; all three texts are set on every call, so no text
			// from an earlier row remains.
			convertView = inflater.inflate(R.layout.conver_item, parent, false);
		}
		ExchangeHistory item = data.get(position);
		((TextView) convertView.findViewById(R.id.duihuan_time)).setText(item.time);
		((TextView) convertView.findViewById(R.id.duihuan_number)).setText(item.number);
		((TextView) convertView.findViewById(R.id.duihuan_money)).setText(item.money);
		return convertView;
	}
}
