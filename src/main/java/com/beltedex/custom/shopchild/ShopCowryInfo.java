/*
 * Shows one design's details, image carousel, material and colour options and related designs, and
 * adds the chosen option to a cart stored in preferences. request runs a network call on a new
 * thread and posts the JSON to handle, with what 1 for details and 2 for a like. showInfo fills
 * the screen and sets info, styles and chosen. The like button, the material dialog, the cart and
 * the detail page all depend on those fields. chosen always refers to a row of styles.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.homechild.SeeCommentsActivity;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品详情（extra "id" = design_id）。store/view 返回 status "1" 和 name、category_name、designer、
 * good、price、images[]（相对地址，最多3张）、url（详情页相对地址）、
 * style[]{stuff_id, stuff_name, color_id, color_name, price, price_id}（可选材质/颜色及价格id）、
 * related[]{design_id, img_url_thumb, price}（相关作品）。
 * 加入购物车写 SharedPreferences "shop_car" 的 "cids"：逗号分隔的 design_id@price_id@数量，
 * 同一 design_id@price_id 再加一次则数量加一；AppGlobal.shopCarList 与之同步。
 */
public class ShopCowryInfo extends Activity {
	private static final int[] IMGS = { R.id.good_image_holder_iv1, R.id.good_image_holder_iv2,
			R.id.good_image_holder_iv3 };
	private String design_id;
	private JSONObject info;
	private JSONArray styles;
	private JSONObject chosen; // 选中的材质/颜色行
	/**
	 * imgCount is how many of the three image views received a URL; imgIndex is the visible one,
	 * kept below imgCount.
	 */
	private int imgCount = 0, imgIndex = 0;

	/**
	 * Created on the main thread, so replies posted from request's worker threads are handled
	 * there.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jb = (JSONObject) msg.obj;
			// Only the details request opened the loading dialog, so only its reply closes it.
			if (msg.what == 1) {
				AppGlobal.dismissLoadDialog();
			}
			// A null reply means the network call failed, whichever request it was.
			if (jb == null) {
				AppGlobal.showToast(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
				return;
			}
			try {
				if (msg.what == 1) {
					showInfo(jb);
				} else if (jb.getString("status").equals("1")) { // 点赞
					((TextView) findViewById(R.id.btnxin)).setText("♥ " + jb.getString("good"));
					// On success, the count from the reply replaces the shown count and the button
					// is disabled.
					findViewById(R.id.btnxin).setEnabled(false);
					AppGlobal.showToast(getApplicationContext(), "点赞成功！", Toast.LENGTH_SHORT);
				} else {
					AppGlobal.showToast(getApplicationContext(), "点赞失败，请重试！", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_cowryinfo);
		design_id = getIntent().getStringExtra("id");
		// A right swipe steps back one image and a left swipe steps forward, wrapping around in
		// showImage.
		SmartImageView.SmartTouchListener swipe = new SmartImageView.SmartTouchListener() {
			public void onTouchRightListener(SmartImageView view) {
				showImage(-1);
			}

			public void onTouchLeftListener(SmartImageView view) {
				showImage(1);
			}
		};
		for (int id : IMGS) {
			((SmartImageView) findViewById(id)).setSmartTouchListener(swipe);
		}
		AppGlobal.showLoadDialog(this, "正在加载...");
		request(1);
	}

	/** what 1 详情，2 点赞 */
	private void request(final int what) {
		new Thread() {
			public void run() {
				JSONObject jb = what == 1 ? InterManage.getCinfo(design_id) : InterManage.addGood(design_id);
				// The message carries what and the JSON, and the handler tells the two replies
				// apart by what.
				handle.obtainMessage(what, jb).sendToTarget();
			}
		}.start();
	}

	private void showInfo(JSONObject jb) throws JSONException {
		// A status other than "1" leaves info null, which keeps the like and detail-page taps
		// inert.
		if (!jb.getString("status").equals("1")) {
			AppGlobal.showToast(getApplicationContext(), "该作品不存在或已下架", Toast.LENGTH_SHORT);
			return;
		}
		info = jb;
		((TextView) findViewById(R.id.pname)).setText(jb.getString("name"));
		((TextView) findViewById(R.id.ptype)).setText(jb.getString("category_name"));
		((TextView) findViewById(R.id.good_tv_user_icon)).setText("设计师：" + jb.getString("designer"));
		((TextView) findViewById(R.id.btnxin)).setText("♥ " + jb.getString("good"));
		((TextView) findViewById(R.id.txt_money)).setText("￥" + jb.getString("price"));
		JSONArray images = jb.getJSONArray("images");
		// Image paths beyond the three views are ignored; with none, showImage returns without
		// changing any view.
		imgCount = Math.min(images.length(), IMGS.length);
		for (int i = 0; i < imgCount; i++) {
			((SmartImageView) findViewById(IMGS[i])).setImageUrl(AppGlobal.SERVER_IP + images.getString(i));
		}
		showImage(0);
		styles = jb.getJSONArray("style");
		if (styles.length() > 0) {
			// The first style row becomes the default and overwrites the design price shown above
			// with that row's price. With no rows, chosen stays null and addCart refuses.
			choose(styles.getJSONObject(0));
		}
		// 相关作品，点击再打开详情
		LinearLayout gv = (LinearLayout) findViewById(R.id.gv);
		gv.removeAllViews();
		JSONArray related = jb.getJSONArray("related");
		for (int i = 0; i < related.length(); i++) {
			final JSONObject r = related.getJSONObject(i);
			View item = getLayoutInflater().inflate(R.layout.shop_owryinfo_item, gv, false);
			((SmartImageView) item.findViewById(R.id.img1)).setImageUrl(AppGlobal.SERVER_IP + r.getString("img_url_thumb"));
			((TextView) item.findViewById(R.id.money2)).setText("￥" + r.getString("price"));
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ShopCowryInfo.this, ShopCowryInfo.class);
					// Opens another instance of this activity for the related design, on top of
					// the current one.
					intent.putExtra("id", r.optString("design_id"));
					startActivity(intent);
				}
			});
			gv.addView(item);
		}
	}

	/** 图片轮换：delta 为 0 时显示第一张 */
	private void showImage(int delta) {
		if (imgCount == 0) {
			return;
		}
		// Adding imgCount before the modulo keeps the index non-negative. With 3 images, index 0
		// and delta -1 give (0-1+3)%3 = 2, the last image.
		imgIndex = delta == 0 ? 0 : (imgIndex + delta + imgCount) % imgCount;
		for (int i = 0; i < IMGS.length; i++) {
			findViewById(IMGS[i]).setVisibility(i == imgIndex ? View.VISIBLE : View.GONE);
		}
	}

	private void choose(JSONObject row) throws JSONException {
		// Also updates the main price text, so once a row is chosen the price shown is that row's
		// price.
		chosen = row;
		((TextView) findViewById(R.id.txt_caizhi)).setText(row.getString("stuff_name"));
		((TextView) findViewById(R.id.txt_Colors)).setText(row.getString("color_name"));
		((TextView) findViewById(R.id.txt_money)).setText("￥" + row.getString("price"));
	}

	public void back(View view) {
		finish();
	}

	public void click(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.t_view_select1:
			showImage(-1);
			break;
		case R.id.t_view_select2:
			showImage(1);
			break;
		case R.id.btnxin:
			if (info != null) {
				request(2);
			}
			break;
		case R.id.Linear_caizhi:
			showCaizhiDialog();
			break;
		case R.id.add_shop_car:
			addCart();
			break;
		case R.id.shop_cowry_cart:
			startActivity(new Intent(this, ShopCartActivity.class));
			break;
		case R.id.pinglun:
			intent = new Intent(this, SeeCommentsActivity.class);
			intent.putExtra("design_id", design_id);
			startActivity(intent);
			break;
		case R.id.xiangqing:
			if (info != null) {
				intent = new Intent(this, MyWebView.class);
				intent.putExtra("url", AppGlobal.SERVER_IP + info.optString("url"));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/** 加入购物车：design_id@price_id@数量；已在购物车里的不再加，数量在购物车里改 */
	private void addCart() {
		if (chosen == null) {
			AppGlobal.showToast(getApplicationContext(), "该作品暂时不能购买", Toast.LENGTH_SHORT);
			return;
		}
		// Key prefix is design_id@price_id@, for example "12@3@"; the count after it is not parsed
		// here.
		String key = design_id + "@" + chosen.optString("price_id") + "@";
		SharedPreferences sp = getSharedPreferences("shop_car", MODE_PRIVATE);
		ArrayList<String> list = new ArrayList<String>();
		boolean found = false;
		// An empty preference splits into one empty string, which is skipped, so a new cart starts
		// with just this entry.
		for (String s : sp.getString("cids", "").split(",")) {
			// Matched by prefix, so an entry with any count counts as already present, and the
			// list is written back unchanged.
			found |= s.startsWith(key);
			if (!s.equals("")) {
				list.add(s);
			}
		}
		if (!found) {
			list.add(key + "1");
		}
		// commit writes synchronously; the in-memory copy is then rebuilt from the same list in
		// the same order.
		sp.edit().putString("cids", TextUtils.join(",", list)).commit();
		AppGlobal.shopCarList.clear();
		AppGlobal.shopCarList.addAll(list);
		AppGlobal.showToast(getApplicationContext(), "已加入购物车", Toast.LENGTH_SHORT);
	}

	/** 选择材质和颜色：材质为 style[] 中不同的 stuff_id，颜色为该材质下的各行 */
	private void showCaizhiDialog() {
		if (styles == null || styles.length() == 0) {
			AppGlobal.showToast(getApplicationContext(), "该作品暂无可选材质", Toast.LENGTH_SHORT);
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_select_caizhi);
		((TextView) dialog.findViewById(R.id.shopinfo_title)).setText(info.optString("name"));
		final TextView price = (TextView) dialog.findViewById(R.id.shopcowrinfo_price);
		final RadioGroup caizhi = (RadioGroup) dialog.findViewById(R.id.Caizhi);
		final RadioGroup colors = (RadioGroup) dialog.findViewById(R.id.Colors);
		// A one-element array lets the radio listeners change the pending pick. It reaches chosen
		// only when confirm is pressed, so closing the dialog any other way keeps the old choice.
		final JSONObject[] pick = { chosen };
		final ArrayList<String> stuffs = new ArrayList<String>();
		for (int i = 0; i < styles.length(); i++) {
			JSONObject row = styles.optJSONObject(i);
			if (!stuffs.contains(row.optString("stuff_id"))) {
				stuffs.add(row.optString("stuff_id"));
				// Material buttons get the id 1000 plus their index in stuffs, so a checked id
				// maps back to a stuff_id.
				caizhi.addView(radio(1000 + stuffs.size() - 1, row.optString("stuff_name"), null));
			}
		}
		colors.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != -1) {
					// Each colour button's tag is its style row, so the pick and the dialog price
					// follow the checked colour.
					pick[0] = (JSONObject) group.findViewById(checkedId).getTag();
					price.setText("￥" + pick[0].optString("price"));
				}
			}
		});
		caizhi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Example: the second distinct material has id 1001, which gives stuffs.get(1).
				String stuff = stuffs.get(checkedId - 1000);
				// Clearing first fires the colour listener with -1, which it ignores, before the
				// old buttons are removed.
				colors.clearCheck();
				colors.removeAllViews();
				int check = -1;
				for (int i = 0; i < styles.length(); i++) {
					JSONObject row = styles.optJSONObject(i);
					if (row.optString("stuff_id").equals(stuff)) {
						// Colour ids are 2000 plus the row's index in styles, so each row has its
						// own id.
						colors.addView(radio(2000 + i, row.optString("color_name"), row));
						// The material's first colour is checked, unless the current pick is one
						// of its rows, in which case that row is checked.
						if (check == -1 || row == pick[0]) {
							check = 2000 + i;
						}
					}
				}
				colors.check(check);
			}
		});
		// chosen is non-null here because styles has rows, so checking its material fills the
		// colours and preselects its colour.
		caizhi.check(1000 + stuffs.indexOf(chosen.optString("stuff_id")));
		dialog.findViewById(R.id.shopcowrinfo_curfirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					choose(pick[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private RadioButton radio(int id, String text, Object tag) {
		RadioButton rb = new RadioButton(this);
		rb.setId(id);
		rb.setText(text);
		rb.setTag(tag);
		return rb;
	}
}
