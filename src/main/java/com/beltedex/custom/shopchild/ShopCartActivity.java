/*
 * Shows the signed-in user's shopping cart: delivery details, one row per item, a running total,
 * an optional coupon and the payment choice. Network calls run on worker threads and post numbered
 * messages to `handle`, which updates the views on the main thread. Rows the user ticks go into
 * `listTxt`. `getSum` totals those rows and subtracts the coupon amount `dingzhiquan`. `submit`
 * sends the ticked rows as an order, and the reply leads either to Alipay or to a success dialog.
 * The coupon dialog loads usable coupons into `pList` for `PAdapter` and checks the chosen code
 * through message 6.
 */
package com.beltedex.custom.shopchild;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.alipay.AlipayTools;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.mechild.Me_MyAddressActivity;
import com.beltedex.custom.mechild.Me_MyConsume;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 购物车页面
public class ShopCartActivity extends FragmentActivity {

	/**
	 * Set by `getdata`'s worker thread before it sends message 2; case 2 reads `ship_name`,
	 * `phone`, `address` and `rmb` from it.
	 */
	JSONObject CarInfo;
	private TextView car_name;
	private TextView car_name_phone;
	private TextView txt_address;
	/**
	 * Loading dialog, replaced by a new one in `onCreate`, `onRestart` and `submit`; handler cases
	 * close whichever one was shown last.
	 */
	Dialog dg;
	/**
	 * Total of the ticked rows (price times quantity) minus `dingzhiquan`, never below 0; written
	 * by `getSum`, and still 0 when the rows are first built.
	 */
	float sum = 0;
	/**
	 * Item-list reply fetched together with `CarInfo`; case 2 builds the rows from its `list`
	 * array.
	 */
	JSONObject shopitems;
	float balance = 0;
	/**
	 * Ticked row views in the order they were ticked; read by `getSum`, by `submit` and by case 4.
	 */
	List<View> listTxt = new ArrayList<View>();
	Dialog dzqDialog;
	/**
	 * Maps each row's `design_id` to its `price_id`, which `submit` puts into the order string; a
	 * repeated `design_id` keeps the last `price_id`.
	 */
	Map<String, String> typeId = new HashMap<String, String>();
	private ListView shop_cart_dzq_listview;
	/**
	 * Coupon amount taken off the total, set by case 6 when a code is valid and reset to 0 when it
	 * is refused or cancelled.
	 */
	float dingzhiquan = 0F;

	/**
	 * Message codes: 1 failure with optional toast, 2 first load, 3 refreshed delivery details, 4
	 * order needing payment, 5 order already paid, 6 coupon check reply.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Used by every failed request; the toast shows only when the message carries a `msg`
			// string.
			case 1:
				dg.dismiss();
				String st = msg.getData().getString("msg");
				if (st != null) {
					AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				}
				break;
			case 2:
				try {
					String cname = CarInfo.getString("ship_name");
					String phone = CarInfo.getString("phone");
					String address = CarInfo.getString("address");
					String rmb = CarInfo.getString("rmb");
					TextView cartzhanghumoney = (TextView) findViewById(R.id.car_zhanghumoney);
					cartzhanghumoney.setText(rmb);
					balance = Float.parseFloat(rmb);
					car_name.setText(cname);
					car_name_phone.setText(phone);
					txt_address.setText(address);
					// `length()` counts keys, so any non-empty reply must hold a `list` array;
					// otherwise the `JSONException` skips the rows and totals, but the dialog
					// still closes below.
					if (shopitems != null && shopitems.length() > 0) {
						JSONArray ja = shopitems.getJSONArray("list");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							String id = jb.getString("design_id");
							String name = jb.getString("name");
							String img_url_thumb = jb.getString("img_url_thumb");
							String price = jb.getString("price");
							String stuff = jb.getString("stuff");
							String color = jb.getString("color");
							String price_id = jb.getString("price_id");
							typeId.put(id, price_id);
							LinearLayout linearlayout = (LinearLayout) findViewById(R.id.shop_item);
							View item = getLayoutInflater().inflate(R.layout.shop_cart_item, null);
							SmartImageView iv = (SmartImageView) item.findViewById(R.id.cart_item_layout_product_img);
							iv.setImageUrl(System.getProperty("server", "https://203.0.113.1/") + img_url_thumb);
							// A non-empty `stuff` shows as material and colour, e.g. "leather" and
							// "red" give "leather(red)"; an empty one gets the default-material
							// label.
							if (!stuff.equals("")) {

								TextView cz = (TextView) item.findViewById(R.id.cz);
								cz.setText(stuff + "(" + color + ")");// (颜色)
							} else {
								TextView cz = (TextView) item.findViewById(R.id.cz);
								cz.setText(stuff + "材质(默认)");
							}
							TextView nameView = (TextView) item.findViewById(R.id.name);
							nameView.setText(name);
							TextView priceView = (TextView) item.findViewById(R.id.pice);
							priceView.setText(price);

							// The row's tag is its `design_id`; `submit` reads it back to build
							// the order.
							item.setTag(id);
							// Rows start unticked (select button tag null), so they are not in
							// `listTxt` and add nothing to the sum until ticked.
							setlistener(item);

							linearlayout.addView(item);
						}

					}
					TextView tv = (TextView) findViewById(R.id.sum);
					tv.setText(sum + "");
					tv = (TextView) findViewById(R.id.totalMoney);
					tv.setText(sum + "");

					// The rows now hold the item data, so the reply is dropped.
					shopitems = null;
				} catch (JSONException je) {
					je.printStackTrace();
				}
				dg.dismiss();
				break;
			// Sent by `onRestart`: only name, phone and address are refreshed, while rows, balance
			// and totals stay as they are.
			case 3:
				dg.dismiss();
				JSONObject reply = (JSONObject) msg.obj;
				try {
					String cname = reply.getString("ship_name");
					String phone = reply.getString("phone");
					String address = reply.getString("address");
					car_name.setText(cname);
					car_name_phone.setText(phone);
					txt_address.setText(address);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				dg.dismiss();
				String payment_method = msg.getData().getString("payment_method");
				// Payment method "1" means the server refused a balance payment; the cart stays
				// untouched so the user can switch to Alipay.
				if (payment_method.equals("1")) {
					AppGlobal.showToast(ShopCartActivity.this, "您的余额不足，请选择支付宝支付", Toast.LENGTH_LONG);
				} else {
					SharedPreferences sp = getSharedPreferences("shop_car", MODE_PRIVATE);
					sp.edit().clear().commit();
					AppGlobal.shopCarList.clear();
					((LinearLayout) findViewById(R.id.shop_item)).removeAllViews();
					AlipayTools at = new AlipayTools(ShopCartActivity.this);
					at.isShowDialog = 1;
					// Read before `listTxt` is cleared below. `submit` only gets this far with
					// `sum` above 0, which `getSum` gives only when at least one row is ticked.
					TextView tv = (TextView) listTxt.get(0).findViewById(R.id.name);
					at.toAlipay(msg.getData().getString("pay_price"), msg.getData().getString("order_id"), tv.getText() + "....");
					listTxt.clear();
					getSum();
				}
				break;
			case 5:
				// Reached when the order's price is 0.01 or less: the stored cart, the shared list
				// and the rows are all cleared without any payment step.
				dg.dismiss();
				SharedPreferences sp = getSharedPreferences("shop_car", MODE_PRIVATE);
				sp.edit().clear().commit();
				AppGlobal.shopCarList.clear();
				((LinearLayout) findViewById(R.id.shop_item)).removeAllViews();
				listTxt.clear();
				getSum();
				showSucceed();
				break;
			// 点击后校验定制券结果的msg
			case 6:
				// A null reply comes from a failed `selectDzq` call or from `dzq_click`'s empty
				// message 6. A status other than "0" or "1" changes nothing.
				JSONObject jbt = (JSONObject) msg.obj;
				if (jbt == null) {
					AppGlobal.showToast(ShopCartActivity.this, "亲，您的网络不给力哦！", Toast.LENGTH_LONG);
					break;
				}
				try {
					String status = jbt.getString("status");
					// 如果code值错误的话
					if (status.equals("0")) {
						// A refused code is neither shown, sent nor taken off the total, as when it
						// is cancelled.
						((TextView) findViewById(R.id.dzq_showtxt)).setText("");
						dingzhiquan = 0;
						getSum();
						selectDzqImg("0");
						String error = jbt.getString("error");
						AppGlobal.showToast(ShopCartActivity.this, error, Toast.LENGTH_LONG);
					}

					// 定制券有效的话
					else if (status.equals("1")) {
						String discount = jbt.getString("discount");

						// Example: ticked rows worth 40 and discount "5.00" make `getSum` show
						// 35.0. The coupon dialog closes only on this valid path.
						dingzhiquan = Float.parseFloat(discount);
						// 计算当前价格总和
						getSum();
						dzqDialog.dismiss();
						AppGlobal.showToast(getApplicationContext(), "恭喜您，定制券有效！如果您本次成功支付，将会抵消" + dingzhiquan + "元现金", Toast.LENGTH_LONG);
						// 根据定制券的金额进行改变背景
						selectDzqImg(discount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};
	boolean isAlipay = true;
	/**
	 * Payment type sent with the order: "1" balance, "2" Alipay, "1,2" both. Set in `submit` just
	 * before the request.
	 */
	String subType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_cart);

		// Views, the loading dialog and the first load are set up only when the login and network
		// check passes.
		if (AppGlobal.checkLoginAndNet(this)) {
			// 默认选中支付宝
			View v_alipay = findViewById(R.id.alipay);
			// A non-null tag is what `submit` treats as "Alipay chosen", so Alipay starts out
			// selected.
			v_alipay.setTag("1");

			car_name = (TextView) findViewById(R.id.car_name);
			car_name_phone = (TextView) findViewById(R.id.car_name_phone);
			txt_address = (TextView) findViewById(R.id.txt_address);
			// 加载提示框
			dg = new Dialog(this, R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			TextView mtv = (TextView) dg.findViewById(R.id.text);
			mtv.setText("正在获取...");
			dg.show();

			// Called after `dg` is shown because both reply paths (cases 1 and 2) dismiss it.
			getdata();
			AppGlobal.showHelp(this, "  \n" + "\n" + "\n" + "      亲，您购买或支付过程中遇到什么困难，\n      请联系客服   QQ：");
		}

	}

	/**
	 * Reads the cart details, then the items whose ids are stored under `cids` in the `shop_car`
	 * preferences (empty when none). Both replies are stored in fields before message 2 tells the
	 * main thread to use them.
	 */
	public void getdata() {
		new Thread() {

			public void run() {
				JSONObject jb = InterManage.getCar(((CusAppliction) getApplicationContext()).getUid());
				// On failure the item list is not requested at all; case 1 closes the dialog with
				// the failure text.
				if (jb == null) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.getData().putString("msg", "读取失败");
					handle.sendMessage(msg);
					return;
				}
				CarInfo = jb;
				SharedPreferences sp = getSharedPreferences("shop_car", MODE_PRIVATE);
				String cid = sp.getString("cids", "");
				shopitems = InterManage.getShopItem(cid, ((CusAppliction) getApplicationContext()).getUid());
				Message msg = Message.obtain();
				msg.what = 2;
				handle.sendMessage(msg);
			}
		}.start();
	}

	/** 支付成功后，弹出框 **/
	public void showSucceed() {

		// The "look" button opens the consumption record; "goShop" opens the home screen with
		// `prmhome` 3. Each button closes the dialog after starting its screen.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_aplipay);
		dialog.findViewById(R.id.look).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), Me_MyConsume.class));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.goShop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.putExtra("prmhome", 3);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 根据定制券的金额变更背景
	void selectDzqImg(String money) {

		// Matches the server's discount text exactly: "0" gives the no-coupon image, and "5.00",
		// "20.00", "30.00" and "50.00" give their own images. Any other text, e.g. "10.00", leaves
		// `bm` null and clears the image.
		ImageView iv = (ImageView) findViewById(R.id.dzqImg);
		Bitmap bm = null;
		switch (money) {
		case "0":
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.dzq1);
			break;
		case "5.00":
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.dzq2);
			break;
		case "20.00":
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.dzq3);
			break;
		case "30.00":
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.dzq4);
			break;
		case "50.00":
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.dzq5);
			break;

		default:
			break;
		}
		iv.setImageBitmap(bm);

	}

	/**
	 * Example: ticked rows 12.5 × 2 and 30 × 1 give 55; a 5 coupon makes 50; a 60 coupon would go
	 * to -5 and is raised to 0. Both total views show the same value.
	 */
	private void getSum() {
		sum = 0;
		for (int i = 0; i < listTxt.size(); i++) {
			View item = listTxt.get(i);
			float price = Float.parseFloat(((TextView) item.findViewById(R.id.pice)).getText().toString());

			TextView ed = (TextView) item.findViewById(R.id.edit_shop_cart_num);
			float num;
			try {
				// Parsed as a float, so typed text such as "2.5" is multiplied as it is; the
				// buttons only ever write whole numbers.
				num = Float.parseFloat(ed.getText().toString());
			} catch (NumberFormatException e) {
				// An emptied quantity becomes 1, as the add and subtract buttons make it.
				ed.setText("1");
				num = 1;
			}
			sum += price * num;
		}
		sum -= dingzhiquan;
		if (sum < 0) {
			sum = 0;
		}

		TextView tv = (TextView) findViewById(R.id.sum);
		tv.setText(sum + "");
		// 钱
		tv = (TextView) findViewById(R.id.totalMoney);
		tv.setText(sum + "");

	}

	/**
	 * Wires one row. Plus and minus keep the quantity between 1 and 1000 (e.g. 1000 plus stays
	 * 1000, 1 minus stays 1), and unparsable text becomes 1. Every change recomputes the total.
	 */
	private void setlistener(final View item) {

		final TextView ed = (TextView) item.findViewById(R.id.edit_shop_cart_num);
		item.findViewById(R.id.shop_cart_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int num = Integer.parseInt(ed.getText().toString());
					num++;
					if (num > 1000) {
						num = 1000;
					}
					if (num < 1) {
						num = 1;
					}
					ed.setText(num + "");
				} catch (Exception e) {
					ed.setText("1");
				}
				getSum();
			}
		});
		item.findViewById(R.id.shop_cart_jj).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int num = Integer.parseInt(ed.getText().toString());
					num--;
					if (num > 1000) {
						num = 1000;
					}
					if (num < 1) {
						num = 1;
					}
					ed.setText(num + "");
				} catch (Exception e) {
					ed.setText("1");
				}
				getSum();
			}
		});
		// The select button's tag records the state, null meaning unticked; toggling adds or
		// removes the row in `listTxt`.
		item.findViewById(R.id.but_cart_item_selected).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object s = v.getTag();
				if (s == null) {
					v.setTag("1");
					v.setBackgroundResource(R.drawable.l_icon_fuselect);
					listTxt.add(item);
				} else {
					v.setTag(null);
					v.setBackgroundResource(R.drawable.l_icon_notfuselect);
					listTxt.remove(item);
				}
				getSum();
			}
		});

		// Tapping the picture toggles through the same select-button tag, so picture and button
		// never disagree about the row.
		item.findViewById(R.id.cart_item_layout_product_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				View v = item.findViewById(R.id.but_cart_item_selected);
				Object s = v.getTag();
				if (s == null) {
					v.setTag("1");
					v.setBackgroundResource(R.drawable.l_icon_fuselect);
					listTxt.add(item);
				} else {
					v.setTag(null);
					v.setBackgroundResource(R.drawable.l_icon_notfuselect);
					listTxt.remove(item);
				}
				getSum();

			}
		});

		TextView tv = (TextView) item.findViewById(R.id.edit_shop_cart_num);

		tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

	}

	public void back(View view) {
		finish();
	}

	public void gotejia(View view) {
		// ShopOdds leads back to a new cart screen, so this one closes.
		startActivity(new Intent(this, ShopOdds.class));
		finish();
	}

	/**
	 * Returning from the address screen restarts this activity, and `onRestart` reloads the
	 * delivery details.
	 */
	public void goaddress(View view) {
		Intent intent = new Intent(this, Me_MyAddressActivity.class);
		startActivity(intent);
	}

	/**
	 * Each return to this screen reads the cart details again. Only case 3's name, phone and
	 * address update, and case 1 handles a failed read.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		dg = new Dialog(this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		TextView pp = (TextView) dg.findViewById(R.id.text);
		pp.setText("正在更新...");
		dg.show();
		new Thread() {
			public void run() {
				JSONObject jb = InterManage.getCar(((CusAppliction) getApplicationContext()).getUid());
				Message msg = Message.obtain();
				msg.obj = jb;
				msg.what = 3;
				if (jb == null) {
					// As in getdata, case 1 closes the dialog and says the read failed.
					msg.what = 1;
					msg.getData().putString("msg", "读取失败");
				}
				handle.sendMessage(msg);
			}
		}.start();

	}

	// 余额支付
	public void balanceClick(View view) {

		// The tag on the clicked view is what `submit` checks as the balance choice; `checkBox1`
		// only shows the state.
		if (view.getTag() == null) {
			findViewById(R.id.checkBox1).setBackgroundResource(R.drawable.l_icon_fuselect);
			view.setTag("1");
		} else {
			findViewById(R.id.checkBox1).setBackgroundResource(R.drawable.l_icon_notfuselect);
			view.setTag(null);
		}

	}

	// 支付宝支付
	public void alipayClick(View view) {
		// Choosing Alipay also clears the "choose a payment method" hint that `submit` writes into
		// `R.id.text`.
		if (view.getTag() == null) {
			findViewById(R.id.checkBox2).setBackgroundResource(R.drawable.l_icon_fuselect);
			view.setTag("1");
			isAlipay = true;
			TextView mtv = (TextView) findViewById(R.id.text);
			mtv.setText("");
		} else {
			findViewById(R.id.checkBox2).setBackgroundResource(R.drawable.l_icon_notfuselect);
			view.setTag(null);
			isAlipay = false;
		}
	}

	/**
	 * Checks in order: logged in, something ticked with a total above 0, name, address and phone
	 * filled, and a payment method chosen. Only then does it send the order on a worker thread.
	 */
	public void submit(View view) {
		if (!AppGlobal.isNotTourist(this, "亲，您还未登录哦，登录后才能进行支付操作！！", true)) {
			return;
		}

		String name = ((TextView) findViewById(R.id.car_name)).getText().toString().trim();
		String address = ((TextView) findViewById(R.id.txt_address)).getText().toString().trim();
		String phone = ((TextView) findViewById(R.id.car_name_phone)).getText().toString().trim();
		if (AppGlobal.shopCarList.size() < 1 || sum <= 0) {
			AppGlobal.showToast(this, "您还未选择商品哦", Toast.LENGTH_SHORT);
			System.out.println("-----" + sum);
			return;
		}
		// 如果收货人，地址，电话必须填写
		if (name.equals("") || address.equals("") || name == null || address == null || phone.equals("")) {
			AppGlobal.showToast(this, "请正确填写收货人姓名，地址，电话", Toast.LENGTH_SHORT);
			return;
		}

		TextView accountMoney = (TextView) findViewById(R.id.car_zhanghumoney);
		View balanceChoice = findViewById(R.id.balance);
		View alipayChoice = findViewById(R.id.alipay);
		Float.parseFloat(accountMoney.getText().toString());
		ScrollView sv = (ScrollView) findViewById(R.id.shop_cart_scroll);
		if (balanceChoice.getTag() == null && alipayChoice.getTag() == null) {
			AppGlobal.showToast(this, "请选择支付方式", Toast.LENGTH_SHORT);
			TextView mtv = (TextView) findViewById(R.id.text);
			mtv.setText("请选择支付方式");
			sv.fullScroll(View.FOCUS_DOWN);
			return;
		}

		// Later checks override earlier ones, so both tags set give "1,2".
		if (balanceChoice.getTag() != null) {
			subType = "1";
		}
		if (alipayChoice.getTag() != null) {
			subType = "2";
		}
		if (balanceChoice.getTag() != null && alipayChoice.getTag() != null) {
			subType = "1,2";
		}

		dg = new Dialog(this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		TextView mtv = (TextView) dg.findViewById(R.id.text);
		mtv.setText("正在生成订单...");
		// The dialog cannot be cancelled by the user and stays until handler case 1, 4 or 5 closes
		// it.
		dg.setCancelable(false);
		dg.show();

		new Thread() {
			public void run() {
				String piLists = "";
				System.out.println("---------" + listTxt.size());
				// Each ticked row adds `design_id@price_id@quantity,`, e.g. rows "12" (price 7,
				// quantity 2) and "30" (price 9, quantity 1) give "12@7@2,30@9@1" once the
				// trailing comma is cut.
				for (int i = 0; i < listTxt.size(); i++) {
					TextView tv = (TextView) listTxt.get(i).findViewById(R.id.edit_shop_cart_num);
					String id = listTxt.get(i).getTag().toString();
					piLists += id + "@" + typeId.get(id) + "@" + tv.getText() + ",";
				}
				piLists = piLists.substring(0, piLists.length() - 1);

				System.out.println("-----------参数：" + piLists);
		
				// The coupon code shown on screen is sent with the order; it is empty when no
				// coupon was confirmed, or after one was refused or cancelled.
				TextView tx = (TextView) findViewById(R.id.dzq_showtxt);
				
				JSONObject jb = InterManage.makeIndent(((CusAppliction) getApplicationContext()).getUid(), piLists, subType, tx.getText().toString());
				String order_id = "";
				String pay_price = "";
				String payment_method = "";
				try {
					// No reply at all fails as a reply without these fields does.
					if (jb == null) throw new JSONException("no reply");
					order_id = jb.getString("order_id");
					pay_price = jb.getString("pay_price");
					payment_method = jb.getString("payment_method");
				} catch (JSONException e) {
					e.printStackTrace();
					// Case 1 closes the order dialog and says so.
					Message fail = Message.obtain();
					fail.what = 1;
					fail.getData().putString("msg", "亲，您的网络不给力哦！");
					handle.sendMessage(fail);
					return;
				}
				Message msg = Message.obtain();

				// A price above 0.01 needs payment (case 4); e.g. "0.00", for a coupon covering
				// the whole total, goes straight to case 5.
				float price = Float.parseFloat(pay_price);
				if (price > 0.01) {
					msg.getData().putString("order_id", order_id);
					msg.getData().putString("pay_price", pay_price);
					msg.getData().putString("payment_method", payment_method);
					msg.what = 4;
					handle.sendMessage(msg);
				} else {
					msg.what = 5;
					handle.sendMessage(msg);
				}
			}
		}.start();

	}

	/** 定制券查询的handler **/
	private Handler couponListHandler = new Handler(new Handler.Callback() {
		// Runs on the main thread. An empty result shows the "0 coupons" label, and the adapter is
		// told to redraw in every case.
		@Override
		public boolean handleMessage(Message msg) {

			// The lookup's coupons fill the list the adapter reads, here on the main thread.
			pList.clear();
			pList.addAll((List<Info>) msg.obj);
			// 如果json获取回来的list集合为空，则显示标签
			if (pList.size() <= 0) {
				((TextView) dzqDialog.findViewById(R.id.dzqnothave)).setText(Html.fromHtml("本次消费能使用的订制券为<font color='red'>"+"0"+"</font>张"));
				((TextView) dzqDialog.findViewById(R.id.dzqnothave)).setVisibility(View.VISIBLE);

			}
			// 刷新数据
			((PAdapter) shop_cart_dzq_listview.getAdapter()).notifyDataSetChanged();

			return true;
		}
	});
	/**
	 * Coupons from the latest lookup; each `dzq_click` starts a new list, and `PAdapter` reads
	 * from it.
	 */
	private List<Info> pList;

	/**
	 * 点击定制券显示大dialog
	 */
	public void dzq_click(View view) {
		// Same guard as `submit`: no coupon lookup without a ticked total above 0.
		if (AppGlobal.shopCarList.size() < 1 || sum <= 0) {
			AppGlobal.showToast(this, "您还未选择商品哦", Toast.LENGTH_SHORT);
			return;
		}

		// 查询定制券
		pList = new ArrayList<Info>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Asks with the total before any current coupon, e.g. `sum` 45 with a 5 coupon
				// applied sends "50.0".
				JSONObject carDzq = InterManage.getCarDzq(((CusAppliction) getApplicationContext()).getUid(), (sum + dingzhiquan) + "");
				if (carDzq == null) {
					// Case 6 shows the network failure toast for a null reply.
					handle.sendEmptyMessage(6);
					return;
				}
				try {
					JSONArray coupons = carDzq.getJSONArray("coupons");
					List<Info> found = new ArrayList<Info>();
					for (int i = 0; i < coupons.length(); i++) {
						JSONObject item = coupons.getJSONObject(i);
						// The label keeps only the part before the dot, e.g. "20.00" becomes
						// "20元订制券". A reply without `coupons` only prints the error, and no list
						// update is sent.
						String[] temp = item.getString("discount").split("\\.");
						found.add(new Info(item.getString("code"), temp[0] + "元订制券"));
					}
					couponListHandler.sendMessage(couponListHandler.obtainMessage(0, found));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// The dialog is built after the thread starts, but `couponListHandler` runs on the main
		// thread only after this method returns, so `dzqDialog` and the list view are set by then.
		dzqDialog = new Dialog(this, R.style.MyDialog);
		dzqDialog.setContentView(R.layout.shop_cart_dzq);

		((TextView) dzqDialog.findViewById(R.id.txt_tel)).setText("选择您的订制券");
		shop_cart_dzq_listview = ((ListView) dzqDialog.findViewById(R.id.dzq_listview));
		shop_cart_dzq_listview.setAdapter(new PAdapter());

		// Tapping a coupon copies its code into the input field; nothing is checked until the
		// confirm button.
		shop_cart_dzq_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PAdapter adapter = (PAdapter) parent.getAdapter();
				((EditText) dzqDialog.findViewById(R.id.et_)).setText(((Info) adapter.getItem(position)).id);
			}
		});
		
		dzqDialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dzqDialog.dismiss();
			}
		});
		// 确定键
		dzqDialog.findViewById(R.id.dzq_btn).setOnClickListener(new View.OnClickListener() {

			// The code is shown on the cart screen before the server check; case 6 clears it again
			// if the server refuses it.
			@Override
			public void onClick(View v) {

				// 获取定制券代码
				final String ed_dzq = ((EditText) dzqDialog.findViewById(R.id.et_)).getText().toString();
				((TextView) findViewById(R.id.dzq_showtxtwenzi)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.dzq_showtxt)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.dzq_showtxt)).setText(ed_dzq);

				new Thread() {
					public void run() {
						// The code is checked against the total before any earlier discount
						// (sum is above 0 while this dialog is open, so it was not clamped).
						JSONObject jb = InterManage.selectDzq(ed_dzq, (sum + dingzhiquan)+"");
						Message msg = Message.obtain();
						msg.obj = jb;
						msg.what = 6;
						handle.sendMessage(msg);
					}
				}.start();

			}
		});
		// 取消按钮
		dzqDialog.findViewById(R.id.dzq_canclebtn).setOnClickListener(new View.OnClickListener() {
			
			// Closes the dialog and also drops any applied coupon, restoring the no-coupon image.
			@Override
			public void onClick(View v) {
				((TextView) findViewById(R.id.dzq_showtxt)).setText("");
				// The coupon is no longer sent, so it no longer comes off the total either.
				dingzhiquan = 0;
				getSum();
				dzqDialog.dismiss();
				selectDzqImg("0");
			}
		});

		dzqDialog.show();
	}

	/**
	 * Rows are plain text views reused through `convertView`, each showing the label and tagged
	 * with the coupon code; item ids are just positions.
	 */
	public class PAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pList.size();
		}

		@Override
		public Object getItem(int position) {
			return pList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = null;
			if (convertView == null) {
				v = new TextView(getApplicationContext());
				v.setPadding(0, 10, 0, 10);
				v.setTextSize(18);
				v.setTextColor(getResources().getColor(R.color.black_color));
			} else {
				v = (TextView) convertView;
			}
			v.setText(pList.get(position).pname);
			v.setTag(pList.get(position).id);
			return v;
		}
	}

	/**
	 * `id` holds the coupon code that is sent to the server; `pname` holds the label shown in the
	 * list.
	 */
	public class Info {
		public String id;
		public String pname;

		public Info(String id, String pname) {
			this.id = id;
			this.pname = pname;
		}
	}
}
