/*
 * Renders each Address as a plain TextView built in code and highlights rows whose selected flag
 * is set. The selection lives on the Address objects themselves. As a result, setselect changes
 * the caller's list, and addAll adopts the given list as it is.
 */
package com.beltedex.custom.mechild;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择列表：每行显示一个地区名，选中的一行加底色
 */
public class AddressAdapter extends BaseAdapter {
	private static final int SELECTED_COLOR = 0xFFDDDDDD;
	private final Context context;
	private List<Address> data;

	/**
	 * @param data 初始数据，可以为 null（空列表）
	 */
	public AddressAdapter(Context context, List<Address> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * 用 list 替换全部行并刷新
	 */
	public void addAll(ArrayList<Address> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	/**
	 * 只标记 position 这一行为选中，并刷新
	 */
	public void setselect(int position) {
		for (int i = 0; i < getCount(); i++) {
			// Sets every row's flag, so at most one row stays selected; a position outside
			// 0..count-1 leaves none selected.
			data.get(i).selected = i == position;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// Converts 10dp to pixels; for example, density 2.0 gives 20 px.
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
		}
		Address address = data.get(position);
		tv.setText(address.addr);
		// Set on every bind, including recycled views, so a reused row never keeps an old
		// highlight.
		tv.setBackgroundColor(address.selected ? SELECTED_COLOR : Color.TRANSPARENT);
		return tv;
	}
}
