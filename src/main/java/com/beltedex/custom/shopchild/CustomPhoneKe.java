/*
 * Lists phone-case templates in a grid. A model filter fetches again from the server, while a
 * price filter works locally on the last fetched list. FrishTask loads templates for the current
 * category_id and, until it succeeds once, the model list too. Its onPostExecute stores them in
 * data and phoneCategory and calls show. show rebuilds the adapter's list from data, keeping only
 * prices within beginMoney..endMoney. Tapping a template opens CustomPhoning, but only after the
 * login and network checks pass.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.adapter.PhoneAdapter;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.entity.Category;
import com.beltedex.custom.entity.Money;
import com.beltedex.custom.entity.Phone;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机壳定制的模板列表（parent_id "1"）：按型号（服务器分类）重新获取，按价格在本地筛选；
 * 点一个模板进入 CustomPhoning，传 category_id、stuff_id、pName（型号名）。
 */
public class CustomPhoneKe extends Activity {
	private static final String parent_id = "1";
	private GridView gridview_id;
	private TextView txt_xilei, txt_moneyxilei;
	/**
	 * Unfiltered templates from the last successful fetch; show always filters from here, so
	 * changing the price range needs no new request.
	 */
	private ArrayList<Phone> data = new ArrayList<Phone>();
	private ArrayList<Category> phoneCategory; // 型号列表，首项为“全部类型”
	private PhoneAdapter adapter;
	/**
	 * Starts at "0", the same id that the first entry of the model list carries.
	 */
	private String category_id = "0";
	/**
	 * The default range equals the first price option, 0 to 5000.
	 */
	private float beginMoney = 0, endMoney = 5000;
	/**
	 * Loading dialog of the most recent FrishTask; each task overwrites it in onPreExecute.
	 */
	private Dialog dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_phoneke);
		gridview_id = (GridView) findViewById(R.id.phone_gridview_id);
		txt_xilei = (TextView) findViewById(R.id.txt_dzphone_xilei);
		txt_moneyxilei = (TextView) findViewById(R.id.txt_dzphone_moneyxilei);
		gridview_id.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhoneAdapter(this, new ArrayList<Phone>());
		gridview_id.setAdapter(adapter);
		gridview_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the adapter, not from data, because the grid shows the
				// price-filtered list.
				if (AppGlobal.checkLoginAndNet(CustomPhoneKe.this)) {
					Phone p = adapter.getItem(position);
					Intent intent = new Intent(CustomPhoneKe.this, CustomPhoning.class);
					intent.putExtra("category_id", p.getCategory_id());
					intent.putExtra("stuff_id", p.getId());
					intent.putExtra("pName", p.getCategory_name());
					startActivity(intent);
				}
			}
		});
		if (AppGlobal.isNetworkConnected(getApplicationContext())) {
			new FrishTask().execute(category_id);
		} else {
			AppGlobal.showToast(getApplicationContext(), "网络异常，请检查您的网络！", Toast.LENGTH_LONG);
		}
	}

	public void back(View view) {
		finish();
	}

	public void ltest(View v) {
		switch (v.getId()) {
		case R.id.Linear_dzphone_xilei: // 选择型号
			// The model list exists only after a fetch has returned categories; until then,
			// tapping the model row does nothing.
			if (phoneCategory != null) {
				showListDialog("选择型号", new ArrayAdapter<Category>(this,
						android.R.layout.simple_list_item_1, phoneCategory), new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Category c = (Category) parent.getItemAtPosition(position);
						category_id = c.getCategory();
						txt_xilei.setText(c.getCategory_name());
						// The current price range is kept, so the new result is filtered by it in
						// onPostExecute.
						new FrishTask().execute(category_id);
					}
				});
			}
			break;
		case R.id.Linear_dzphone_moneyxilei: // 选择价钱范围
			ArrayAdapter<Money> priceRanges = new ArrayAdapter<Money>(this, android.R.layout.simple_list_item_1);
			// Bounds are inclusive in show; for example, a price of 29.9 still falls in the
			// 9.9..29.9 range.
			priceRanges.add(new Money(0, 5000));
			priceRanges.add(new Money(9.9f, 29.9f));
			priceRanges.add(new Money(30f, 69.9f));
			priceRanges.add(new Money(70f, 149.9f));
			priceRanges.add(new Money(150f, 249.9f));
			showListDialog("选择价钱范围", priceRanges, new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Money money = (Money) parent.getItemAtPosition(position);
					txt_moneyxilei.setText(money.toString());
					beginMoney = money.begin;
					endMoney = money.end;
					show();
				}
			});
			break;
		}
	}

	/** 列表对话框：选中一项后先关闭对话框再执行 listener */
	private void showListDialog(String title, ArrayAdapter<?> items, final AdapterView.OnItemClickListener listener) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_select_phone);
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((TextView) dialog.findViewById(R.id.txt_tel)).setText(title);
		ListView lv = (ListView) dialog.findViewById(R.id.phone_listview);
		lv.setAdapter(items);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is closed before the caller's listener runs.
				dialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		dialog.show();
	}

	/** 按价格范围筛选已加载的模板 */
	private void show() {
		ArrayList<Phone> shown = new ArrayList<Phone>();
		for (Phone p : data) {
			// Example: with the range 30..69.9, a template priced "69.9" is shown and one priced
			// "70" is not.
			float price = Float.parseFloat(p.getMoney());
			if (price >= beginMoney && price <= endMoney) {
				shown.add(p);
			}
		}
		// Hands the adapter a new list rather than editing data, so data stays the unfiltered
		// source.
		adapter.setData(shown);
		adapter.notifyDataSetChanged();
	}

	/** 获取模板(getMoBan)，首次同时获取型号(getCategory) */
	class FrishTask extends AsyncTask<String, Void, ArrayList<Phone>> {
		/**
		 * Filled on the worker thread and copied to phoneCategory only in onPostExecute on the
		 * main thread.
		 */
		private ArrayList<Category> categories;

		protected void onPreExecute() {
			dg = new Dialog(CustomPhoneKe.this, R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			((TextView) dg.findViewById(R.id.text)).setText("正在加载中...");
			dg.show();
		}

		protected ArrayList<Phone> doInBackground(String... param) {
			try {
				// The model list is requested again on every run until one run has stored it.
				if (phoneCategory == null) {
					JSONObject jc = InterManage.getCategory(parent_id);
					// If the category request returns null, the model list stays unset and the
					// templates still load.
					if (jc != null) {
						categories = new ArrayList<Category>();
						Category all = new Category();
						all.setCategory("0");
						all.setCategory_name("全部类型");
						categories.add(all);
						JSONArray ja = jc.getJSONArray("list");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jp = ja.getJSONObject(i);
							Category c = new Category();
							c.setCategory(jp.getString("category_id"));
							c.setCategory_name(jp.getString("name"));
							categories.add(c);
						}
					}
				}
				JSONObject js = InterManage.getMoBan(param[0], parent_id);
				if (js == null) {
					// A null response means the request failed; onPostExecute then shows an error
					// toast and keeps the previous data.
					return null;
				}
				ArrayList<Phone> list = new ArrayList<Phone>();
				JSONArray ja = js.getJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jp = ja.getJSONObject(i);
					Phone p = new Phone();
					p.setId(jp.getString("stuff_id"));
					p.setCategory_id(jp.getString("category_id"));
					p.setMoney(jp.getString("price"));
					p.setStylename(jp.getString("img_title"));
					p.setPictureUrl(jp.getString("img_url"));
					p.setCategory_name(jp.getString("category_name"));
					list.add(p);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(ArrayList<Phone> result) {
			dg.dismiss();
			// Saved even when the template request failed, so the model picker works after a
			// failed first load.
			if (categories != null) {
				phoneCategory = categories;
			}
			if (result == null) {
				AppGlobal.showToast(getApplicationContext(), "获取数据异常，请重试！", Toast.LENGTH_SHORT);
				return;
			}
			data = result;
			show();
		}
	}
}
