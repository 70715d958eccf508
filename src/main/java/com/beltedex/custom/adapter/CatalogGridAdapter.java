/*
 * Base for grid adapters whose cells show a server image, a title, a price and a category. A
 * subclass passes the cell layout and four view ids to the constructor and implements the four
 * getters for its item type. getView inflates a cell only when no recycled view is offered, caches
 * the looked-up views in a ViewHolder kept as the view's tag, and then fills them from the item at
 * that position.
 */
package com.beltedex.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.loopj.image.SmartImageView;

import java.util.ArrayList;

/**
 * 定制模板网格（水杯、相册共用）：每格显示图片、名称、价格和分类
 * 子类给出格子的布局、控件 id，以及从一条数据里取这四样的方法
 */
public abstract class CatalogGridAdapter<T> extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Each id must exist in layoutId, with imageId on a SmartImageView and the rest on TextViews,
	 * or the casts in getView fail.
	 */
	private final int layoutId, imageId, titleId, moneyId, categoryId;
	private ArrayList<T> data;

	protected CatalogGridAdapter(Context context, ArrayList<T> data, int layoutId,
			int imageId, int titleId, int moneyId, int categoryId) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.layoutId = layoutId;
		this.imageId = imageId;
		this.titleId = titleId;
		this.moneyId = moneyId;
		this.categoryId = categoryId;
	}

	//图片的相对地址
	protected abstract String getImageUrl(T item);

	protected abstract String getTitle(T item);

	protected abstract String getMoney(T item);

	protected abstract String getCategory(T item);

	/**
	 * Only swaps the list; the grid redraws after the caller invokes notifyDataSetChanged.
	 */
	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot false lets the parent's layout params apply while the grid itself adds
			// the view.
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.image = (SmartImageView) convertView.findViewById(imageId);
			holder.title = (TextView) convertView.findViewById(titleId);
			holder.money = (TextView) convertView.findViewById(moneyId);
			holder.category = (TextView) convertView.findViewById(categoryId);
			convertView.setTag(holder);
		} else {
			// A recycled view carries its ViewHolder in the tag, so findViewById runs once per
			// inflated cell.
			holder = (ViewHolder) convertView.getTag();
		}
		T item = getItem(position);
		// The relative path is appended to AppGlobal.SERVER_IP with no separator added, e.g.
		// "img/a.png" becomes SERVER_IP + "img/a.png".
		holder.image.setImageUrl(AppGlobal.SERVER_IP + getImageUrl(item));
		holder.title.setText(getTitle(item));
		// The price string is shown after a ￥ sign, e.g. "39" becomes "￥39".
		holder.money.setText("￥" + getMoney(item));
		holder.category.setText(getCategory(item));
		return convertView;
	}

	private static class ViewHolder {
		SmartImageView image;
		TextView title, money, category;
	}
}
