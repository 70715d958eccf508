/*
 * Shows the signed-in user's adoption summary and a paged list of adopted designs. onCreate builds
 * a tagged footer view, requests list page 1, and starts a separate thread for the summary. Both
 * worker threads store their JSON in fields and post a message to handle, which runs on the main
 * thread. The handler fills the header (what 2), appends inflated item views to listvs (what 3) or
 * shows an error (what 1). The adapter serves the prebuilt views, and binding the footer requests
 * the next page, with page and isLoading tracking the paging state.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 交易设计的设计领养我的作品库 */
public class DesignAdopt extends Activity {
	/**
	 * The dialog is created only by a page-"1" load, and the handler dismisses it when a response
	 * arrives.
	 */
	Dialog dg;
	ShopAdapter sa;
	/**
	 * Holds the finished item views in order, plus loadingtxt at the end while more pages may
	 * exist.
	 */
	List<View> listvs = new ArrayList<View>();
	/**
	 * Written by worker threads and read by the handler only after the matching message is sent.
	 */
	JSONObject json,listJson;
	/**
	 * The page number is 1-based, matching the first loadAdoptions call.
	 */
	int page = 1;
	/** True while a later page is on its way, so the footer bound again asks for no other. */
	boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGlobal.checkLogin(this);
		setContentView(R.layout.design_adopt);
		loadingtxt = new TextView(this);
		loadingtxt.setGravity(Gravity.CENTER);
		loadingtxt.setText("正在加载...");
		loadingtxt.setPadding(0, 10, 0, 10);
		// getView treats any view with a non-null tag as the load-more footer.
		loadingtxt.setTag("1");
		// Messages are handled on the main thread, which is still inside onCreate here, so sa is
		// assigned before any case 3 runs.
		loadAdoptions(((CusAppliction) getApplication()).getUid(), "1", "1");
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setFocusable(false);
		lv.setOnItemClickListener(null);
		sa = new ShopAdapter();
		lv.setAdapter(sa);
		new Thread() {
			public void run() {
				JSONObject jb = InterManage.getAdopt(((CusAppliction) getApplicationContext()).getUid());
				Message msg = Message.obtain();
				if (jb == null) {
					msg.what = 1;
					msg.getData().putString("msg", "网络异常");
					handle.sendMessage(msg);
				} else {
					// A JSONException here is only printed, so no message is sent for this
					// request.
					try {
						if (jb.getString("status").equals("1")) {
							json = jb;
							msg.what = 2;
							handle.sendMessage(msg);
						} else {
							msg.what = 1;
							msg.getData().putString("msg", "异常");
							handle.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	// 加载我的领养
	public void loadAdoptions(final String uid, final String status, final String page) {
		// Only the first page shows a dialog, and later pages rely on the footer text instead.
		if (page.equals("1")) {
			dg = new Dialog(DesignAdopt.this, R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			((TextView) dg.findViewById(R.id.text)).setText("正在获取...");
			dg.show();
		}
		new Thread() {
			public void run() {
				// A null response sends what 1 with an error text. Any non-null response is passed
				// on as a batch, whatever its status.
				JSONObject jb = InterManage.getAdoptItem(uid, status, page);
				if (jb == null) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.getData().putString("msg", "网络错误");
					handle.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 3;
					listJson = jb;
					handle.sendMessage(msg);
				}

			}
		}.start();
	}

	public class ShopAdapter extends BaseAdapter {
		public int getCount() {
			return listvs.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Views are prebuilt in listvs, so convertView is ignored. A tagged view is the load-more
		 * footer, and binding it while no page is on its way advances page and requests the next
		 * batch with status "1".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = listvs.get(position);
			if (view.getTag() != null && !isLoading) {
				isLoading = true;
				// For example, when page 1 returns 10 items the footer is appended. Scrolling it
				// into view sets page to 2 and requests "2", and isLoading stays true until the
				// handler gets what 1 or 3.
				page++;
				loadAdoptions(((CusAppliction) getApplication()).getUid(), "1", page + "");
			}
			return view;
		}
	}

	TextView loadingtxt;
	/**
	 * A what of 1 carries an error text in the message data. A what of 2 means the summary in json
	 * is ready, and 3 means a list batch in listJson is ready.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Clearing the flag lets the footer request again the next time it is bound.
					isLoading = false;
					dg.dismiss();
					String st = msg.getData().getString("msg");
					if (st != null) {
						AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
					}
					break;
				case 2:
					try {
						((TextView) findViewById(R.id.txt_allbuynum)).setText(json.getString("all_buy_num"));
						((TextView) findViewById(R.id.txt_allcommission)).setText(json.getString("all_commission"));
						((TextView) findViewById(R.id.txt_rmbtake)).setText(json.getString("rmb_take"));
						((TextView) findViewById(R.id.txt_rmb)).setText(json.getString("rmb"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dg.dismiss();
					break;
				case 3:
					isLoading = false;
					if (dg != null) {
						dg.dismiss();
					}
					// Page 1 replaces the whole list, and later pages append to it.
					if (page == 1) {
						listvs.clear();
					}
					LayoutInflater inflater = getLayoutInflater();
					try {
						JSONArray ja = listJson.getJSONArray("list");
						// An empty batch removes the footer, which stops further requests. On page
						// 1 the list was just cleared, so it stays empty.
						if (ja.length() < 1) {
							if (listvs.contains(loadingtxt)) {
								// 如果含有刷新标识
								listvs.remove(loadingtxt);
							}
							sa.notifyDataSetChanged();
							return;
						}
						if (ja.length() <= 0) {
							Button bt = new Button(getApplicationContext());
							bt.setBackgroundColor(Color.TRANSPARENT);
							bt.setText(Html.fromHtml("亲！你还未发布任何产品哦," + "<font color='#ff0000'>" + "点击去发布产品！" + "</font>"));
							LinearLayout ll = (LinearLayout) findViewById(R.id.list_parent);
							bt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(DesignAdopt.this, IDemandDesignActivity.class);
									startActivity(intent);
								}
							});
							ll.addView(bt);
							return;
						}

						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							final String design_id = jb.getString("design_id");
							String img_url_thumb = jb.getString("img_url_thumb");
							String buy_num = jb.getString("buy_num");
							View vitem = inflater.inflate(R.layout.design_adoptitem, null);
							((TextView) vitem.findViewById(R.id.sptime)).setText(buy_num);
							SmartImageView sm = ((SmartImageView) vitem.findViewById(R.id.adopt_item_layout_product_img));
							// The thumbnail path from the response is appended to
							// AppGlobal.SERVER_IP.
							sm.setImageUrl(AppGlobal.SERVER_IP + img_url_thumb);
							vitem.findViewById(R.id.splook).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(DesignAdopt.this, ShopCowryInfo.class);
									// Each click handler captures its own item's design_id.
									intent.putExtra("id", design_id);
									startActivity(intent);
								}
							});
							listvs.add(vitem);
						}
						// 重新在末尾放置加载更多控件
						if (listvs.contains(loadingtxt)) {
							listvs.remove(loadingtxt);
						}
						if (ja != null && ja.length() >= 10) {
							listvs.add(loadingtxt);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The adapter is also refreshed after a JSONException, so any items added
					// before the failure are shown.
					sa.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * These take a View so they can serve directly as click handlers.
	 */
	public void back(View view) {
		finish();
	}

	public void share(View view) {
		Intent intent = new Intent(this, Share.class);
		startActivity(intent);
	}
}
