/*
 * Shows a grid of photo items fetched from the server and lets the user narrow it by category and
 * by price. init sets the default filter (parent "2", category "0", prices 0 to 5000) and starts
 * FrishTask. FrishTask fetches the item list and the category list in the background. On the UI
 * thread it turns the items into Photo objects in data, replaces photoCategory, and then either
 * fills the grid or refilters through selectDataAndShow. Picking a category reloads from the
 * server, picking a price range only refilters data in memory, and tapping an item opens
 * Customphotoing with that item's ids.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.adapter.PhotoAdapter;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.entity.Money;
import com.beltedex.custom.entity.Photo;
import com.beltedex.custom.entity.PhotoCategory;
import com.beltedex.custom.entity.PhotoListModle;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomphotoKe extends Activity {
	private TextView category_title;
	private GridView gridview_id;
	/**
	 * Every item from the latest successful load, unfiltered; selectDataAndShow always builds the
	 * shown subset from this list, so it stays the full set.
	 */
	private ArrayList<Photo> data;
	private ListView listview; // 选择列表
	private Dialog dg; // 读取对话框
	private Dialog priceDialog;
	private String parent_id;
	private String category_id; // 表示类型id
	private String stuff_id;	//表示存货ID
	/**
	 * Inclusive price bounds used by selectDataAndShow; they persist across reloads, so a new
	 * category load still respects the chosen range.
	 */
	private float beginMoney;
	private float endMoney;
	private ArrayList<PhotoCategory> photoCategory;
	private TextView txt_dzphoto_stylexilei; // 风格和细类
	private TextView txt_dzphoto_xilei; // 风格和细类
	private TextView txt_dzphoto_moneyxilei; // 价钱范围
	/**
	 * Null until the grid is first filled; whether it is null decides if a finished load shows
	 * every item or applies the filters.
	 */
	private PhotoAdapter adapter;
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayAdapter<Money> priceRanges = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_photoke);
		init();
		gridview_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The next screen opens only when the login and network check returns true;
				// otherwise the tap does nothing here.
				if (AppGlobal.checkLoginAndNet(CustomphotoKe.this)) {
					Intent intent = new Intent(CustomphotoKe.this,
							Customphotoing.class);
					Photo p = (Photo)parent.getAdapter().getItem(position);
					// The clicked item's category goes to the designer; the screen's filter stays.
					String category_id = p.getCategory_id();
					// The tapped item's id is also kept in the stuff_id field before being passed
					// on.
					stuff_id = p.getId();
					intent.putExtra("category_id", category_id);
					intent.putExtra("stuff_id", stuff_id);
					startActivity(intent);
				}
			}
		});

	}

	public void init() {
		gridview_id = (GridView) findViewById(R.id.photo_gridview_id);
		txt_dzphoto_xilei = (TextView) findViewById(R.id.txt_dzphoto_xilei);
		txt_dzphoto_moneyxilei = (TextView) findViewById(R.id.txt_dzphoto_moneyxilei);
		// This uses the same view id as txt_dzphoto_xilei, so both fields point to the one
		// category label.
		category_title = (TextView)findViewById(R.id.txt_dzphoto_xilei);
		gridview_id.setSelector(new ColorDrawable(Color.TRANSPARENT));	//去掉点击时的选中背景
		
		((TextView) findViewById(R.id.txt_dzphoto_xilei)).setText("A型石板画");
		// Defaults: parent "2", every price (the "全部价格" range, 0 to 5000), and category "0",
		// which selectDataAndShow treats as every category.
		parent_id = "2";
		beginMoney = 0;
		endMoney = 5000;
		category_id = "0";
		//从网上获取数据
		Log.i("photoke",
				"isNetworkConnected" + AppGlobal.isNetworkConnected(getApplicationContext()));
		if (AppGlobal.isNetworkConnected(getApplicationContext())) {
			// Arguments go in as category id then parent id, matching param[0] and param[1] in
			// doInBackground.
			new FrishTask().execute(category_id, parent_id);
		} else {
			AppGlobal.showToast(getApplicationContext(),
					"网络异常，请检查您的网络！",Toast.LENGTH_LONG);
		}

	}




	public void back(View view) {
		finish();
	}

	/**
	 * Click handler for the two filter rows, chosen by view id; any other id falls through and
	 * does nothing.
	 */
	public void ltest(View v) {
		switch (v.getId()) {
		// 显示风格和细类
		case R.id.Linear_dzphoto_xilei:
			// Stays null until the first load ends. After that it is a list, possibly empty if the
			// category request failed.
			if (photoCategory != null) {
				ShowCategoryDialog("选择类型", photoCategory);
			}
			break;
		// 显示价钱选择的范围
		case R.id.Linear_dzphoto_moneyxilei:
			// A fresh price dialog and adapter are built on every tap, and the field is cleared
			// after a pick.
			priceDialog = new Dialog(this, R.style.MyDialog);
			priceDialog.setContentView(R.layout.dialog_select_phone);
			ImageButton cancel = (ImageButton) priceDialog
					.findViewById(R.id.button_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					priceDialog.dismiss();
				}
			});
			((TextView) priceDialog.findViewById(R.id.txt_tel)).setText("选择价钱范围");
			listview = (ListView) priceDialog.findViewById(R.id.phone_listview);
			priceRanges = new ArrayAdapter<Money>(this,
					android.R.layout.simple_list_item_1, new ArrayList<Money>());
			// 全部价格
			priceRanges.add(new Money(0, 5000));
			priceRanges.add(new Money(9.9f, 29.9f));
			priceRanges.add(new Money(30f, 69.9f));
			priceRanges.add(new Money(70f, 149.9f));
			priceRanges.add(new Money(150f, 249.9f));
			listview.setAdapter(priceRanges);
			priceDialog.show();
			// listview的点击事件的监听
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Money money = priceRanges.getItem(position);
					txt_dzphoto_moneyxilei.setText(money.toString());
					// Both bounds are inclusive, so an item priced 29.9 shows under the 9.9 to
					// 29.9 range.
					beginMoney = money.begin;
					endMoney = money.end;
					// Only the already loaded data is refiltered with the current category; no
					// network request is made.
					selectDataAndShow(category_id, beginMoney, endMoney);
					if (priceDialog != null) {
						priceDialog.dismiss();
					}
					priceDialog = null;
				}
			});
			break;
		}
	}

	// 显示对话框，第一个参数为对话框标题，第二个参数为列表数据
	private void ShowCategoryDialog(String title, final ArrayList<PhotoCategory> item) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_select_photo);
		// 取消按钮事件监听
		ImageButton cancel = (ImageButton) dialog
				.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置标题
		((TextView) dialog.findViewById(R.id.txt_tel)).setText(title);
		listview = (ListView) dialog.findViewById(R.id.photo_listview);
		ArrayAdapter<PhotoCategory> categoryAdapter = new ArrayAdapter<PhotoCategory>(this,
				android.R.layout.simple_list_item_1, item);
		Log.i("photoke", "listview:  " + listview);
		listview.setAdapter(categoryAdapter);

		// listview的点击事件的监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 PhotoCategory ps = (PhotoCategory)parent.getItemAtPosition(position);
				 category_id = ps.getCategory();
				 dialog.dismiss();
				 category_title.setText(ps.getCategory_name());
				// Unlike a price pick, a category pick reloads from the server with the new
				// category and the same parent, then filters by the kept price range.
				new FrishTask().execute(category_id, parent_id);
			}
		});
		dialog.show();

	}

	/**
	 * 根据细类选择和金额范围选择筛选数据
	 * 
	 * @param category_id
	 * @param beginmoney
	 * @param endmoney
	 */
	private void selectDataAndShow(String category_id, float beginmoney,
			float endmoney) {
		// A new list is built so data stays complete; if data is null, the grid is given an empty
		// list.
		ArrayList<Photo> shown = new ArrayList<Photo>();
		if (data != null) {
			// Category "0" skips the category match. For example, with range 30 to 69.9, an item
			// priced "45" is kept in any category, but with category "5" it also needs category_id
			// "5".
			if (category_id.equals("0")) {
				for (int i = 0; i < data.size(); i++) {
					// Prices are stored as strings and parsed at each comparison.
					if (beginmoney <= Float.parseFloat(data.get(i).getMoney())
							&& endmoney >= Float.parseFloat(data.get(i)
									.getMoney())) {
						shown.add(data.get(i));
					}
				}
			} else {
				for (int i = 0; i < data.size(); i++) {
					if (category_id.equals(data.get(i).getCategory_id())
							&& beginmoney <= Float.parseFloat(data.get(i).getMoney())
							&& endmoney >= Float.parseFloat(data.get(i)
									.getMoney())) {
						shown.add(data.get(i));
					}
				}
			}
			for (int i = 0; i < data.size(); i++) {
				Log.i("photoke", "data:" + data.get(i).getStylename()
						+ "    begin: " + beginmoney + "  end:" + endmoney);
			}
		}
		if (adapter == null) {
			Log.i("photoke", "adapter==null");
			adapter = new PhotoAdapter(this, shown);
			gridview_id.setAdapter(adapter);
		} else {
			Log.i("photoke", "adapter!=null");
			// The adapter switches to the new filtered list instead of data itself.
			adapter.setData(shown);
			adapter.notifyDataSetChanged();
		}

	}
	
	
	/**
	 * A single load: it shows the loading dialog, fetches off the UI thread, then publishes on it.
	 * onPostExecute dismisses the dialog whatever the outcome.
	 */
	class FrishTask extends AsyncTask<String, Void, Boolean>
	{
		

		protected void onPreExecute() {
			super.onPreExecute();
			// 加载圈
			dg = new Dialog(CustomphotoKe.this, R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			((TextView) dg.findViewById(R.id.text)).setText("正在加载中...");
			dg.show();
		}

		/** This load's lists: filled off the UI thread, handed to the screen in onPostExecute. */
		private final ArrayList<PhotoListModle> PhotoList = new ArrayList<PhotoListModle>();
		private final ArrayList<PhotoCategory> photoCategory = new ArrayList<PhotoCategory>();

		/** Runs off the UI thread and fills only this task's lists. */
		protected Boolean doInBackground(String... param) {
			
			boolean result;
			JSONObject js = InterManage.getMoBan(param[0], param[1]);//获取存货列表
			// The category request uses the activity's parent_id field rather than a task
			// argument.
			JSONObject js_category = InterManage.getCategory(parent_id); //根据parent_id获取相应的类型
			try {

				// When the category response is null, the list stays empty and the dialog will
				// show no rows. The "全部类型" entry with id "0" is added first only when a response
				// came back.
				if (js_category != null) {
					JSONArray js_category_array = js_category .getJSONArray("list");
					PhotoCategory pc1 = new PhotoCategory();
					pc1.setCategory("0");
					pc1.setCategory_name("全部类型");
					photoCategory.add(pc1);
					for (int i = 0; i < js_category_array.length(); i++) {
						PhotoCategory pc = new PhotoCategory();
						JSONObject jp = (JSONObject) js_category_array.get(i);
						pc.setCategory(jp.getString("category_id"));
						pc.setCategory_name(jp.getString("name"));
						photoCategory.add(pc);
					}
				}
				// The result depends only on the item list: true when it parsed, false when it is
				// null. A JSON error in either part also gives false, though any categories parsed
				// before it are still published.
				if (js != null) {
					JSONArray ja = js.getJSONArray("list");
					for (int i = 0; i < ja.length(); i++) {
						PhotoListModle pm = new PhotoListModle();
						JSONObject jp = (JSONObject) ja.get(i);
						pm.setPrice_id(jp.getString("price_id"));
						pm.setCategory_id(jp.getString("category_id"));
						pm.setStuff_id(jp.getString("stuff_id"));
						pm.setColor_id(jp.getString("color_id"));
						pm.setPrice(jp.getString("price"));
						pm.setImg_url(jp.getString("img_url"));
						pm.setImg_title(jp.getString("img_title"));
						pm.setCategory_name(jp.getString("category_name"));
						if(pm!=null)
						PhotoList.add(pm);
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

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// This assignment happens before the result check, so the category list updates even
			// when the item load failed.
			CustomphotoKe.this.photoCategory = photoCategory;

			if (result) {
				//采用适配器
				if (data == null)
				{
					data = new ArrayList<Photo>();
				}
				// The list is cleared so a reload replaces the items rather than appending to
				// them.
				data.clear();
				for(int i=0;i<PhotoList.size();i++)
				{
						 Photo p = new Photo();
					     p.setMoney(PhotoList.get(i).getPrice());
					     p.setStylename(PhotoList.get(i).getImg_title());
					     p.setPictureUrl(PhotoList.get(i).getImg_url());
					     p.setCategory_id(PhotoList.get(i).getCategory_id());
					     p.setId(PhotoList.get(i).getStuff_id());
					     p.setCategory_name(PhotoList.get(i).getCategory_name());
						 data.add(p);
				}
					
				// On the first load the grid shows every item. Later loads apply the current
				// category and price filter.
				if (adapter == null) {
					// On the first load the adapter gets data itself, unfiltered; later loads pass
					// it filtered copies through setData.
					adapter = new PhotoAdapter(CustomphotoKe.this, data);
					gridview_id.setAdapter(adapter);
				} else
					selectDataAndShow(category_id, beginMoney, endMoney);

				
			} else {
				// After a failed load, data and the grid keep whatever the previous load showed.
				Toast.makeText(getApplicationContext(), "获取数据异常，请重试！",
						Toast.LENGTH_SHORT).show();
			}
			dg.dismiss();
		}

	}
}
