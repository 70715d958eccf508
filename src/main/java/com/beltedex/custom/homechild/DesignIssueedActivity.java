/*
 * Lists the user's published designs by review status in three tabs, ten rows per page. click
 * picks a tab, resets page and rows and calls load, which fetches on a background thread and tags
 * the reply with the status it asked for. handle runs on the main thread, drops replies for a tab
 * no longer shown, appends rows and decides whether the load-more footer appears. The adapter
 * reads the shared rows list and the current status to draw each row and its button.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.shopchild.ShopCowryInfo;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发布：按状态分三页（0 审核中，1 已通过，2 未通过），product/publish/myDesign 每页10条，
 * list[]{design_id, name, img_url_thumb, create_time, buy_num}。满10条时底部出现“加载更多”。
 */
public class DesignIssueedActivity extends Activity {
	/**
	 * The four arrays are parallel: index i of STATUS, TABS, TEXTS and LINES is the same tab, so
	 * they must keep the same length and order.
	 */
	private static final String[] STATUS = { "0", "1", "2" };
	private static final int[] TABS = { R.id.iss_item1, R.id.iss_item2, R.id.iss_item3 };
	private static final int[] TEXTS = { R.id.iss_t1, R.id.iss_t2, R.id.iss_t3 };
	private static final int[] LINES = { R.id.iss_l1, R.id.iss_l2, R.id.iss_l3 };
	/**
	 * Empty at start, so the first click from onCreate never matches and always loads tab 0.
	 */
	private String status = "";
	private int page = 1;
	/**
	 * Set by load and cleared by handle; it stops the footer button from starting a second page
	 * while one is pending.
	 */
	private boolean loading = false;
	private ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
	private IssuedAdapter adapter = new IssuedAdapter();
	private Button more;
	private ListView lv;

	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			// Only page 1 comes from click, which shows the loading dialog, so only it dismisses
			// the dialog.
			if (page == 1) {
				AppGlobal.dismissLoadDialog();
			}
			loading = false;
			more.setText("加载更多");
			// 切换了状态页，丢弃旧请求的结果
			if (!status.equals(msg.getData().getString("status"))) {
				return;
			}
			JSONObject jb = (JSONObject) msg.obj;
			if (jb == null) {
				AppGlobal.showToast(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
				return;
			}
			try {
				JSONArray ja = jb.getJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					rows.add(ja.getJSONObject(i));
				}
				// Removing first keeps at most one footer. A full page of 10 re-adds it and a
				// shorter page leaves it off. With exactly 20 rows the footer shows after page 2,
				// and page 3 comes back empty and removes it.
				lv.removeFooterView(more);
				if (ja.length() >= 10) {
					lv.addFooterView(more);
				}
				if (rows.size() == 0) {
					AppGlobal.showToast(getApplicationContext(), "暂无作品", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.design_issued);
		lv = (ListView) findViewById(R.id.list);
		more = new Button(this);
		more.setText("加载更多");
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!loading) {
					page++;
					more.setText("正在加载...");
					load();
				}
			}
		});
		lv.addFooterView(more); // 先加再设适配器，旧系统才允许之后增删
		lv.setAdapter(adapter);
		// The footer is removed at once; handle adds it back only after a full page.
		lv.removeFooterView(more);
		click(findViewById(R.id.iss_item1));
	}

	public void back(View view) {
		finish();
	}

	/** 切换状态页 */
	public void click(View view) {
		for (int i = 0; i < TABS.length; i++) {
			boolean sel = TABS[i] == view.getId();
			((TextView) findViewById(TEXTS[i])).setTextColor(sel ? Color.parseColor("#F56525") : Color.GRAY);
			findViewById(LINES[i]).setVisibility(sel ? View.VISIBLE : View.INVISIBLE);
			if (sel) {
				// A tap on the tab already shown returns here with no reload.
				if (status.equals(STATUS[i])) {
					return;
				}
				status = STATUS[i];
			}
		}
		// A real switch restarts at page 1 with an empty list, refreshed now so old rows vanish
		// before the reply.
		page = 1;
		rows.clear();
		lv.removeFooterView(more);
		adapter.notifyDataSetChanged();
		AppGlobal.showLoadDialog(this, "正在获取...");
		load();
	}

	private void load() {
		loading = true;
		// Status and page are copied before the thread starts, so a later tab switch cannot change
		// what this request asks for or how its reply is tagged.
		final String st = status;
		final String pg = page + "";
		final String uid = ((CusAppliction) getApplication()).getUid();
		new Thread() {
			public void run() {
				Message msg = handle.obtainMessage(1, InterManage.getDesignd(uid, st, pg));
				msg.getData().putString("status", st);
				handle.sendMessage(msg);
			}
		}.start();
	}

	class IssuedAdapter extends BaseAdapter {
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.design_issued_item, parent, false);
			}
			JSONObject jb = rows.get(position);
			final String design_id = jb.optString("design_id");
			((SmartImageView) convertView.findViewById(R.id.portrait)).setImageUrl(AppGlobal.SERVER_IP
					+ jb.optString("img_url_thumb"));
			((TextView) convertView.findViewById(R.id.name)).setText(jb.optString("name"));
			((TextView) convertView.findViewById(R.id.time)).setText(jb.optString("create_time"));
			((TextView) convertView.findViewById(R.id.count)).setText("已售" + jb.optString("buy_num") + "件");
			Button edit = (Button) convertView.findViewById(R.id.edit);
			// 已通过的可查看详情，未通过的可重新发布，审核中不可操作
			edit.setVisibility(status.equals("0") ? View.GONE : View.VISIBLE);
			// Status 1 shows 查看, which opens ShopCowryInfo with design_id. Status 2 shows 重新发布,
			// which opens IDemandDesignActivity with no extras.
			edit.setText(status.equals("1") ? "查看" : "重新发布");
			edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent;
					if (status.equals("1")) {
						intent = new Intent(DesignIssueedActivity.this, ShopCowryInfo.class);
						intent.putExtra("id", design_id);
					} else {
						intent = new Intent(DesignIssueedActivity.this, IDemandDesignActivity.class);
					}
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
