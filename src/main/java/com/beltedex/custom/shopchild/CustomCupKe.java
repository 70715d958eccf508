/*
 * Shows a grid of cup products fetched from the server and lets the user narrow it by category and
 * by price range. init starts FrishTask with category "0" and parent "3"; the task fetches the
 * category list and the product list off the UI thread, then rebuilds data, the full unfiltered
 * list. Picking a category fetches again from the server, while picking a price range only filters
 * the data already held, through selectDataAndShow. Both paths share the category_id, beginMoney
 * and endMoney fields, so the latest choice of each carries over to later loads. Tapping a grid
 * item opens Customcuping with that item's ids once the login and network checks pass.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.adapter.CupAdapter;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.entity.Cup;
import com.beltedex.custom.entity.CupCategory;
import com.beltedex.custom.entity.CupListModle;
import com.beltedex.custom.entity.Money;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定做水杯列表页
 */
public class CustomCupKe extends Activity {

	private GridView gridview_id;
	private ListView listview;
	private CupAdapter adapter;
	/**
	 * Full product list from the last successful fetch; the grid is given filtered copies of it,
	 * not this list, after the first load.
	 */
	private ArrayList<Cup> data;
	private String stuff_id;
	private String category_id;
	private String parent_id;
	/**
	 * Rebuilt on every fetch; when the category request succeeds, its first entry is "全部类型" with
	 * id "0".
	 */
	private ArrayList<CupCategory> cupCategory;//水杯分类

	private Dialog dg;
	private TextView txt_dzcup_xilei, txt_dzcup_moneyxilei;
	private TextView category_title;

	private int id1;
	private int id2;

	/**
	 * Raw rows filled in doInBackground and turned into Cup objects in onPostExecute.
	 */
	private ArrayList<CupListModle> CupList;// 水杯列表
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Inclusive price bounds, kept so that a later category fetch is filtered by the last chosen
	 * range.
	 */
	private float beginMoney;
	private float endMoney;
	private Dialog priceDialog;

	private ArrayAdapter<Money> priceRanges = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_cupke);
		init();

		gridview_id.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AppGlobal.checkLoginAndNet(CustomCupKe.this)) {
					Intent intent = new Intent(CustomCupKe.this, Customcuping.class);
					// The item comes from the grid's adapter rather than from data, because after
					// filtering the position indexes the shown subset.
					Cup p = (Cup) parent.getAdapter().getItem(position);
					stuff_id = p.getId();
					category_id = p.getCategory_id();
					intent.putExtra("category_id", category_id);
					// The stuff id is sent under the key "staff_id".
					intent.putExtra("staff_id", stuff_id);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 初始化控件，传递参数
	 */
	public void init() {
		gridview_id = (GridView) findViewById(R.id.cup_gridview_id);
		txt_dzcup_xilei = (TextView) findViewById(R.id.txt_dzcup_xilei);
		txt_dzcup_moneyxilei = (TextView) findViewById(R.id.txt_dzcup_moneyxilei);
		category_title = (TextView) findViewById(R.id.txt_dzcup_xilei);

		gridview_id.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Defaults are all categories ("0") and prices 0 to 300, but the first successful load
		// shows every row unfiltered, because the adapter is created there.
		parent_id = "3";
		beginMoney=0.00f;
		endMoney=300.00f;
		category_id = "0";
		if (AppGlobal.isNetworkConnected(getApplicationContext()))
			new FrishTask().execute(category_id, parent_id);
		else {
			AppGlobal.showToast(getApplicationContext(), "网络异常，请检查您的网络！", Toast.LENGTH_LONG);
		}
	}

	public void back(View view) {
		CustomCupKe.this.finish();
	}

	public void ltest(View v) {
		switch (v.getId()) {
		case R.id.Linear_dzcup_xilei:
			// The dialog opens only after a fetch has filled the categories, and its title is the
			// first entry's name, "全部类型" after a successful category load.
			if (cupCategory != null && !cupCategory.isEmpty())
				ShowCategoryDialog(cupCategory.get(0).getCategory_name() + "", cupCategory);
			break;
		case R.id.Linear_dzcup_moneyxilei:
			priceDialog = new Dialog(CustomCupKe.this, R.style.MyDialog);
			priceDialog.setContentView(R.layout.dialog_select_phone);
			ImageButton cancel = (ImageButton) priceDialog.findViewById(R.id.button_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					priceDialog.dismiss();
				}
			});
			TextView title = (TextView) priceDialog.findViewById(R.id.txt_tel);
			title.setText("选择价钱范围");
			listview = (ListView) priceDialog.findViewById(R.id.phone_listview);
			// A fresh adapter is built on every open, and the first range, 0 to 5000, lets nearly
			// any price through.
			priceRanges = new ArrayAdapter<Money>(this, android.R.layout.simple_list_item_1, new ArrayList<Money>());
			priceRanges.add(new Money(0.00f, 5000.00f));
			priceRanges.add(new Money(9.90f, 29.90f));
			priceRanges.add(new Money(30.0f, 69.90f));
			priceRanges.add(new Money(70.0f, 149.90f));
			priceRanges.add(new Money(150.00f, 249.90f));

			listview.setAdapter(priceRanges);
			priceDialog.show();

			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Money money = priceRanges.getItem(position);
					txt_dzcup_moneyxilei.setText(money.toString());
					beginMoney = money.begin;
					endMoney = money.end;
					// Filters locally, with no request; choosing 30.0–69.9 keeps a cup priced
					// "49.9" and drops one priced "70".
					selectDataAndShow(category_id, beginMoney, endMoney);
					if (priceDialog != null) {
						priceDialog.dismiss();
					}
					priceDialog = null;

				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 水杯类型对话框
	 * 
	 * @param title
	 * @param item
	 */
	private void ShowCategoryDialog(String title, final ArrayList<CupCategory> item) {
		final Dialog dialog = new Dialog(CustomCupKe.this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_select_cup);
		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView titletxt = (TextView) dialog.findViewById(R.id.txt_tel);
		titletxt.setText(title);
		listview = (ListView) dialog.findViewById(R.id.cup_listview);

		// Wraps the same list as cupCategory, and each row's label comes from CupCategory's
		// toString.
		ArrayAdapter<CupCategory> categoryAdapter = new ArrayAdapter<CupCategory>(this, android.R.layout.simple_list_item_1, item);
		Log.i("CupDebug", "listview:  " + listview);

		listview.setAdapter(categoryAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CupCategory ps = (CupCategory) parent.getItemAtPosition(position);
				// A category choice triggers a new server fetch; because the adapter already
				// exists, onPostExecute reapplies the current price range.
				category_id = ps.getCategory();
				dialog.dismiss();
				category_title.setText(ps.getCategory_name());
				if (AppGlobal.isNetworkConnected(getApplicationContext()))
					new FrishTask().execute(category_id, parent_id);
				else {
					AppGlobal.showToast(getApplicationContext(), "网络异常，请检查您的网络！", Toast.LENGTH_LONG);
				}
			}
		});

		dialog.show();
	}

	/**
	 * 按分类和价钱范围筛选数据并显示
	 * 
	 * @param category_id 分类，"0" 表示全部
	 * @param beginmoney 最低价
	 * @param endmoney 最高价
	 */
	private void selectDataAndShow(String category_id, float beginmoney, float endmoney) {
		// A new list on each call, so the adapter never holds data itself once filtering has run.
		ArrayList<Cup> shown = new ArrayList<Cup>();
		if (data != null) {
			int i = 0;
			// "0" matches every category, and both bounds are inclusive; prices are parsed from
			// strings, so a non-numeric price throws NumberFormatException.
			if (category_id.equals("0")) {
				for (i = 0; i < data.size(); i++) {
					if (beginmoney <= Float.parseFloat(data.get(i).getMoney())
							&& endmoney >= Float.parseFloat(data.get(i).getMoney()))
						shown.add(data.get(i));
				}
			} else {
				for (i = 0; i < data.size(); i++) {
					if (category_id.equals(data.get(i).getCategory_id()) && beginmoney <= Float.parseFloat(data.get(i).getMoney())
							&& endmoney >= Float.parseFloat(data.get(i).getMoney()))
						shown.add(data.get(i));
				}
			}
			for (i = 0; i < data.size(); i++) {
				Log.i("CupDebug", "data:" + data.get(i).getStylename() + "    begin: " + beginmoney + "  end:" + endmoney);
			}
		}
		// The adapter is null only when no fetch has succeeded yet; here it is created already
		// holding the filtered list.
		if (adapter == null) {
			Log.i("CupDebug", "adapter==null");
			adapter = new CupAdapter(CustomCupKe.this, shown);
			gridview_id.setAdapter(adapter);
		} else {
			Log.i("CupDebug", "adapter!=null");
			adapter.setData(shown);
			adapter.notifyDataSetChanged();
		}

	}

	public class FrishTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is kept in dg and dismissed in onPostExecute, whether the fetch
			// succeeded or failed.
			dg = new Dialog(CustomCupKe.this, R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			TextView txt = (TextView) dg.findViewById(R.id.text);
			txt.setText("正在加载中...");
			dg.show();
		}

		@Override
		protected Boolean doInBackground(String... param) {
			boolean result = false;
			// 刷新列表数据
			CupList = new ArrayList<CupListModle>();
			cupCategory = new ArrayList<CupCategory>();
			// param[0] is the category and param[1] the parent, but the category request reads the
			// parent_id field instead.
			JSONObject js = InterManage.getMoBan(param[0], param[1]);
			JSONObject js_category = InterManage.getCategory(parent_id);

			try {
				// A failed category request leaves cupCategory empty without changing result,
				// which depends only on the product list.
				if (js_category != null) {
					JSONArray js_category_array = js_category.getJSONArray("list");
					// 添加全部类型
					CupCategory pc1 = new CupCategory();
					pc1.setCategory("0");
					pc1.setCategory_name("全部类型");
					cupCategory.add(pc1);
					for (int i = 0; i < js_category_array.length(); i++) {
						CupCategory pc = new CupCategory();
						JSONObject jp = (JSONObject) js_category_array.get(i);
						pc.setCategory(jp.getString("category_id"));
						pc.setCategory_name(jp.getString("name"));
						cupCategory.add(pc);
					}
				}
				if (js != null) {
					JSONArray ja = js.getJSONArray("list");
					for (int i = 0; i < ja.length(); i++) {
						CupListModle pm = new CupListModle();
						JSONObject jp = (JSONObject) ja.get(i);
						pm.setPrice_id(jp.getString("price_id"));
						pm.setCategory_id(jp.getString("category_id"));
						pm.setStuff_id(jp.getString("stuff_id"));
						pm.setColor_id(jp.getString("color_id"));
						pm.setPrice(jp.getString("price"));
						pm.setImg_url(jp.getString("img_url"));
						pm.setImg_title(jp.getString("img_title"));
						pm.setCategory_name(jp.getString("category_name"));
						if (pm != null) {
							CupList.add(pm);
						}
					}
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// data is cleared and reused so that each fetch replaces the old rows instead of
				// adding to them.
				if (data == null)
					data = new ArrayList<Cup>();
				data.clear();// data中原来就有数据，如果在点击分类的时候也会访问这个方法的话，就需要将原来的数据先清空
				for (int i = 0; i < CupList.size(); i++) {
					Cup p = new Cup();
					p.setMoney(CupList.get(i).getPrice());
					p.setStylename(CupList.get(i).getImg_title());
					p.setPictureUrl(CupList.get(i).getImg_url());
					p.setCategory_id(CupList.get(i).getCategory_id());
					p.setId(CupList.get(i).getStuff_id());
					p.setCategory_name(CupList.get(i).getCategory_name());
					data.add(p);
				}
				// The first successful load shows all rows; later loads go through
				// selectDataAndShow, which applies the current category and price range.
				if (adapter == null) {
					adapter = new CupAdapter(CustomCupKe.this, data);
					gridview_id.setAdapter(adapter);
				} else {
					selectDataAndShow(category_id, beginMoney, endMoney);
				}
			} else {
				Toast.makeText(getApplicationContext(), "获取数据异常，请重试！", Toast.LENGTH_SHORT).show();
			}
			dg.dismiss();
		}
	}
}
