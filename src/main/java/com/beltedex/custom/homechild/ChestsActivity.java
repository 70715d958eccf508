/*
 * Shows three cultivation slots (gold, coupon and design), counts each one down, and lets the user
 * forge, harvest or buy through background requests. onCreate shows a blocking loading dialog and
 * fetches all three slots on a worker thread. The result reaches timerHandler as message 3, which
 * wires the three buttons and then either marks each slot's state or starts a _Timer thread for
 * it. The worker threads post their results to timerHandler (load, failure, harvest result,
 * countdown text) or to YChandler (forge started, ripe, order created) rather than touching views.
 * The arrays timer, YCType_id and cultivate_id are indexed by slot (0 gold, 1 coupon, 2 design),
 * while the buttons map 0 to ycbtn_01, 1 to ycbtn_03 and 2 to ycbtn_02.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.alipay.AlipayTools;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.mechild.Me_MyAddressActivity;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//YCType_id==3  可以锻造
// YCType_id==4  收割
//YCType_id==1  已领取,正在培育
/**
 * 大仓、宝贝仓、识货仓
 *
 */
public class ChestsActivity extends Activity {

	/**
	 * dg covers order creation in apay, dg_bx covers the initial load in onCreate, and dialog is the
	 * early-purchase prompt on ycbtn_02.
	 */
	Dialog dg;
	Dialog dg_bx;
	Dialog dialog;
	private TextView money_sp;// 商品现价
	private TextView money_ysp;// 商品原价
	private SmartImageView sm;// 商品图片

	/**
	 * Set from the load response and from address results in onActivityResult; apay only creates
	 * an order when it is 1.
	 */
	int isAddress = 0;// 是否有收货地址,0:否,1是

	/**
	 * Indexed by slot. A slot gets a _Timer only when its countdown is positive at load or a forge
	 * start returns status 1, so entries may stay null.
	 */
	private _Timer timer[] = new _Timer[3];// 三个仓的定时器,

	/**
	 * Per-slot state read by the button listeners: "3" ready to forge, "1" cultivating, "4" ripe
	 * (harvest, or buy for the design slot), and "0" when is_active is neither 0 nor 1. Written on
	 * the main thread and by _Timer when it reaches zero.
	 */
	public String[] YCType_id = new String[3];

	String[] cultivate_id = new String[3];// 保存三个仓的cultivate_id

	public Button shopButton;// 购买按钮

	/**
	 * These three come from the design slot during the load and form the order request in apay;
	 * they stay "0" if the load failed.
	 */
	String priceId = "0";// 保存 priceId
	String CP_ID = "0";// 保存 cP_ID
	String YC_ID = "0";// 保存 ycId

	/**
	 * Message codes: 3 is the initial load (JSONArray of three slots), 0 is a failed load, harvest
	 * or order request, 5 is a harvest result, and T_MAKE is countdown text with arg1 as the slot.
	 */
	private Handler timerHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			// Runs on a successful load. Listeners are attached here rather than in onCreate, so
			// the slot actions only become reachable once cultivate_id and YCType_id hold server
			// data.
			if (msg.what == 3) {
				dg_bx.dismiss();

				findViewById(R.id.ycbtn_01).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (!AppGlobal
										.isNotTourist(
												ChestsActivity.this,
												"您当前是游客身份，暂时不能使用养成功能哦！！赶紧登录吧！！")) {
									return;
								}
								Button bn = (Button) view;
								// Forge start: the response goes to YChandler message 1 with the
								// slot in "id". The label changes at once, without waiting for the
								// response.
								if (YCType_id[0].equals("3")) {// 开始锻造
									new Thread() {
										@Override
										public void run() {
											String uid = ((CusAppliction) ChestsActivity.this
													.getApplication()).getUid();
											JSONObject jb = InterManage
													.dzTimer(uid,
															cultivate_id[0]);
											if (jb != null) {
												Message msg = Message
														.obtain();
												msg.what = 1;
												msg.obj = jb;
												Bundle b = new Bundle();
												b.putInt("id", 0);
												msg.setData(b);
												YChandler.sendMessage(msg);
											}
										}
									}.start();
									bn.setText("正在锻造");
									bn.setTag("1");
								} else if (YCType_id[0].equals("4")) {// 收割
									new Thread() {
										@Override
										public void run() {
											String uid = ((CusAppliction) getApplicationContext())
													.getUid();
											JSONObject jb = InterManage
													.getTicultivate(uid,
															cultivate_id[0]);
											Message msg = Message.obtain();
											if (jb == null) {
												msg.what = 0;
												timerHandler.sendMessage(msg);
											} else {
												msg.what = 5;
												msg.obj = jb;
												Bundle b = new Bundle();
												b.putInt("id", 0);
												msg.setData(b);
												timerHandler.sendMessage(msg);
											}

										}
									}.start();
								} else {// 正在培育
									AppGlobal.showToast(
											getApplicationContext(),
											"G币未熟，还需等待显示时间!", Toast.LENGTH_SHORT);
								}
							}
						});
				findViewById(R.id.ycbtn_02).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(final View view) {
								if (!AppGlobal
										.isNotTourist(
												ChestsActivity.this,
												"您当前是游客身份，暂时不能使用养成功能哦！！赶紧登录吧！！")) {
									return;
								}
								Button bn = (Button) view;
								// The design slot's forge start sends the same request as the
								// other slots, but its label stays on buying.
								if (YCType_id[2].equals("3")) {// 开始锻造
									new Thread() {
										@Override
										public void run() {
											String uid = ((CusAppliction) ChestsActivity.this
													.getApplication()).getUid();
											JSONObject jb = InterManage
													.dzTimer(uid,
															cultivate_id[2]);
											if (jb != null) {
												Message msg = Message
														.obtain();
												msg.what = 1;
												msg.obj = jb;
												Bundle b = new Bundle();
												b.putInt("id", 2);
												msg.setData(b);
												YChandler.sendMessage(msg);
											}
										}
									}.start();
									bn.setText("购买");
									bn.setTag("1");
								} else if (YCType_id[2].equals("4")) {// 已熟，直接购买
									apay();
								} else {
									dialog = new Dialog(ChestsActivity.this,
											R.style.MyDialog);
									dialog.setContentView(R.layout.dialog_free);
									TextView overInfo = (TextView) dialog.findViewById(R.id.overInfo);
									overInfo.setText("继续购买");
									overInfo.setVisibility(TextView.VISIBLE);
									overInfo.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View view) {
											dialog.dismiss();
											apay();
										}
									});
									dialog.findViewById(R.id.caina_look)
											.setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															dialog.dismiss();
														}
													});
									dialog.findViewById(R.id.caina_dialog_cancel)
											.setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															dialog.dismiss();
														}

													});
									dialog.findViewById(R.id.dialog_button_cancel)
											.setOnClickListener(
													new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															dialog.dismiss();
														}
													});
									TextView tvs = (TextView) dialog
											.findViewById(R.id.text);
									Button btn_look = (Button) dialog
											.findViewById(R.id.caina_look);
									btn_look.setText("返回");
									tvs.setText("您的养成时间未到，您可以选择使用商城价直接购买！");
									dialog.show();
								}
							}
						});

				findViewById(R.id.ycbtn_03).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (!AppGlobal
										.isNotTourist(
												ChestsActivity.this,
												"您当前是游客身份，暂时不能使用养成功能哦！！赶紧登录吧！！")) {
									return;
								}
								Button bn = (Button) view;
								if (YCType_id[1].equals("3")) {// 开始锻造
									new Thread() {
										@Override
										public void run() {
											String uid = ((CusAppliction) ChestsActivity.this
													.getApplication()).getUid();
											JSONObject jb = InterManage
													.dzTimer(uid,
															cultivate_id[1]);
											if (jb != null) {
												Message msg = Message
														.obtain();
												msg.what = 1;
												msg.obj = jb;
												Bundle b = new Bundle();
												b.putInt("id", 1);
												msg.setData(b);
												YChandler.sendMessage(msg);
											}
										}
									}.start();
									bn.setText("正在锻造");
									bn.setTag("1");
								} else if (YCType_id[1].equals("4")) {// 收割
									new Thread() {
										@Override
										public void run() {
											String uid = ((CusAppliction) getApplicationContext())
													.getUid();
											JSONObject jb = InterManage
													.getTicultivate(uid,
															cultivate_id[1]);
											Message msg = Message.obtain();
											if (jb == null) {
												msg.what = 0;
												timerHandler.sendMessage(msg);
											} else {
												msg.what = 5;
												msg.obj = jb;
												Bundle b = new Bundle();
												b.putInt("id", 2);
												msg.setData(b);
												timerHandler.sendMessage(msg);
											}

										}
									}.start();

								} else {// 正在培育
									AppGlobal
											.showToast(getApplicationContext(),
													"宝贝儿未熟，还需等待显示时间!",
													Toast.LENGTH_SHORT);
								}
							}
						});

				// The array order is gold, coupon, design as built in onCreate, so i is the slot
				// index.
				JSONArray ja = (JSONArray) msg.obj;
				try {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jb = ja.getJSONObject(i);
						// Only the design slot carries price and image data; it fills the price
						// views and the ids that apay sends.
						if (i == 2) {
							String img_url_thumb = jb
									.getString("img_url_thumb");
							String total_money = jb.getString("total");
							priceId = jb.getString("price_id");
							CP_ID = jb.getString("design_id");
							YC_ID = jb.getString("cultivate_id");
							Log.i("img_", img_url_thumb);
							Log.i("total_money", total_money);
							money_sp = (TextView) findViewById(R.id.total_sp);
							money_ysp = (TextView) findViewById(R.id.total_ysp);
							sm = (SmartImageView) findViewById(R.id.yc_spimg);
							String img_url = AppGlobal.SERVER_IP
									+ img_url_thumb;
							String total_yuanjia = jb.getString("price");
							// The original price is struck through, and both prices are wrapped in
							// red font HTML.
							money_ysp.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG);
							money_ysp.setText(Html.fromHtml("<font color='red'>"
									+ total_yuanjia + "</font>"));// 原价
							money_sp.setText(Html.fromHtml("<font color='red'>"
									+ total_money + "</font>"));// 现价
							sm.setImageUrl(img_url);// 图片
						}
						int is_active = jb.getInt("is_active");// 是否激活
						int t = jb.getInt("countdown");// 倒计时(秒)
						shopButton = (Button) findViewById(R.id.ycbtn_03);
						String tag = "0";
						Button bt = null;
						TextView timeTxt = null;
						cultivate_id[i] = jb.getString("cultivate_id");
						// Slot 1 uses ycbtn_03/time3 and slot 2 uses ycbtn_02/time2, the same
						// cross mapping the listeners and the T_MAKE case use.
						switch (i) {
						case 0:
							bt = (Button) findViewById(R.id.ycbtn_01);
							timeTxt = (TextView) findViewById(R.id.time1);
							break;
						case 1:
							bt = (Button) findViewById(R.id.ycbtn_03);
							timeTxt = (TextView) findViewById(R.id.time3);
							break;
						case 2:
							bt = (Button) findViewById(R.id.ycbtn_02);
							timeTxt = (TextView) findViewById(R.id.time2);
							break;

						}
						// Example: is_active 1 with countdown 0 gives tag "4" and a ripe label;
						// with countdown 3600 it gives tag "1" and a timer; is_active 0 gives "3"
						// and leaves the label as laid out.
						if (is_active == 0) {// 可以锻造
							tag = "3";
						} else if (is_active == 1) {// 已领取,即锻造
							bt.setText("正在锻造");
							if (i == 2) {
								bt.setText("购买");
							}
							tag = "1";
							System.out.println("来了1");
							if (t == 0) {// 已经培育结束，可以收割
								tag = "4";
							}
							System.out.println("来了2");
							// A negative countdown is handled like zero here (no timer, ripe text
							// shown), but the tag stays "1".
							if (t > 0) {
								System.out.println("来了3");
								// 开始计时
								timer[i] = new _Timer(timerHandler, t, i);
								timer[i].start();
								// The tag keeps the slot's JSON, and id selects which YCType_id
								// entry and ripe text the timer updates when it ends.
								timer[i].setTag(jb);
								timer[i].id = i;
							} else {
								System.out.println("来了4");
								if (i == 0) {
									timeTxt.setText("G币熟了");
									bt.setText("收割");
								} else {
									timeTxt.setText("宝贝熟了");
									bt.setText("收割");
								}
								if (i == 2) {
									bt.setText("购买");
								}

							}
						}
						YCType_id[i] = tag;
						bt.setTag(tag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// A failed load or order request also ends its loading dialog here.
			if (msg.what == 0) {
				// This branch also runs for harvest and order failures, after the load dialog is
				// already gone. dg stays null until apay first runs.
				dg_bx.dismiss();
				if (dg != null) {
					dg.dismiss();
				}
				AppGlobal.showToast(getApplicationContext(), "网络不給力哦！",
						Toast.LENGTH_SHORT);
			}
			// Harvest result: status "1" puts the slot back to ready-to-forge and shows the full
			// cycle (72 hours, or 168 for the coupon slot). A missing status counts as failure
			// because status defaults to "0".
			if (msg.what == 5) {
				JSONObject jb = (JSONObject) msg.obj;
				String status = "0";
				try {
					status = jb.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status.equals("1")) {
					// The id here is not the slot index: 1 updates the design views and
					// YCType_id[2], and 2 updates the coupon views and YCType_id[1].
					switch (msg.getData().getInt("id")) {
					case 0:
						TextView tv = (TextView) findViewById(R.id.time1);
						Button bn = (Button) findViewById(R.id.ycbtn_01);
						tv.setText("72:00:00");
						YCType_id[0] = "3";
						bn.setText("锻造");
						break;
					case 1:
						TextView tv1 = (TextView) findViewById(R.id.time2);
						Button bn1 = (Button) findViewById(R.id.ycbtn_02);

						tv1.setText("72:00:00");
						YCType_id[2] = "3";
						bn1.setText("购买");
						break;
					case 2:
						YCType_id[1] = "3";
						TextView tv2 = (TextView) findViewById(R.id.time3);
						Button bn2 = (Button) findViewById(R.id.ycbtn_03);

						tv2.setText("168:00:00");
						bn2.setText("锻造");
						break;
					}
				} else {
					AppGlobal.showToast(getApplicationContext(), "领取失败！",
							Toast.LENGTH_SHORT);
				}

			}
			// Countdown text from _Timer. arg1 is the slot, mapped to the same text views as in
			// the load.
			if (msg.what == _Timer.T_MAKE) {
				switch (msg.arg1) {
				case 0:
					TextView tv = (TextView) findViewById(R.id.time1);
					tv.setText(msg.obj + "");
					break;
				case 1:
					TextView tv2 = (TextView) findViewById(R.id.time3);
					tv2.setText(msg.obj + "");
					break;
				case 2:
					TextView tv3 = (TextView) findViewById(R.id.time2);
					tv3.setText(msg.obj + "");
					break;
				}

			}
			return true;
		}

	});
	/**
	 * Handles worker results that change timers and payment: 1 forge started, 2 countdown reached
	 * zero, 3 order created.
	 */
	Handler YChandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject jb = (JSONObject) msg.obj;
				try {
					String status = jb.getString("status");
					if (status.equals("1")) {
						AppGlobal.showToast(getApplicationContext(), "已经开始锻造！",
								Toast.LENGTH_LONG);
						int i = msg.getData().getInt("id");
						// A countdown of 0 still starts the thread, but run exits at once, so no
						// message 2 or ripe text follows. A negative countdown skips start.
						int t = jb.getInt("countdown");
						timer[i] = new _Timer(timerHandler, t, i);
						if (t >= 0) {
							timer[i].start();
						}
						// The state becomes cultivating even when the timer was not started.
						YCType_id[i] = "1";
						timer[i].setTag(jb);
						timer[i].id = i;
					} else {
						AppGlobal.showToast(getApplicationContext(), "正在锻造中！",
								Toast.LENGTH_LONG);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Sent by _Timer when it reaches zero. It relabels the button; YCType_id was already
			// set to "4" on the timer thread.
			case 2:
				switch (msg.getData().getInt("id")) {
				case 0:
					((Button) findViewById(R.id.ycbtn_01)).setText("收割");
					break;
				case 1:
					((Button) findViewById(R.id.ycbtn_03)).setText("收割");
					break;
				case 2:
					// The ripe design slot is bought, not harvested.
					((Button) findViewById(R.id.ycbtn_02)).setText("购买");
					break;
				}
				break;
			// dg is shown in apay before this request, and this is where it is dismissed (a failed
			// request dismisses it in timerHandler's what == 0).
			case 3:
				dg.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					String order_id = json.getString("order_id");// 订单
					String pay_price = json.getString("pay_price");// 支付价格
					// isShowDialog is set before toAlipay, and pay_price and order_id come
					// straight from the order response.
					AlipayTools at = new AlipayTools(ChestsActivity.this);
					at.isShowDialog = 1;
					at.toAlipay(pay_price, order_id, "养成商品");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chests);
		// Not cancelable. It is dismissed by the what == 3 message when the load returns status 1,
		// and by the what == 0 failure message otherwise.
		dg_bx = new Dialog(this, R.style.LoadingDialog);
		dg_bx.setContentView(R.layout.dialog_loading);
		dg_bx.setCancelable(false);
		((TextView) dg_bx.findViewById(R.id.text)).setText("正在加载..");
		dg_bx.show();
		new Thread() {
			@Override
			public void run() {
				String uid = ((CusAppliction) ChestsActivity.this
						.getApplication()).getUid();
				// A null json or a status other than 1 sends message 0. A missing key throws
				// JSONException, which is also reported as message 0.
				JSONObject json = InterManage.getCultivate(uid);
				try {
					if (json != null && json.getInt("status") == 1) {
						JSONObject gold = json.getJSONObject("gold");// 大仓
						JSONObject coupon = json.getJSONObject("coupon");// 宝宝仓
						JSONObject design = json.getJSONObject("design");// 识货仓
						// isAddress is written on this worker thread before the message is sent,
						// so it is in place by the time the buttons are wired.
						isAddress = json.getInt("address");// 是否有收货地址

						// Packing the three objects into one array lets the handler loop over them
						// by slot index.
						JSONArray ja = new JSONArray();

						ja.put(0, gold);
						ja.put(1, coupon);
						ja.put(2, design);

						Message msg = new Message();
						msg.obj = ja;
						msg.what = 3;
						timerHandler.sendMessage(msg);
					} else {
						timerHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					timerHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result codes 1000 and 1001 are handled; any other code leaves isAddress as it was.
		if (resultCode == 1000) {
			isAddress = 0;
			AppGlobal.showToast(getApplicationContext(), "您填写的收货地址不完全哦！",
					Toast.LENGTH_LONG);
		} else if (resultCode == 1001) {
			AppGlobal.showToast(getApplicationContext(), "收货地址填写正确！",
					Toast.LENGTH_LONG);
			isAddress = 1;
		}
	}

	/**
	 * Called when a ripe or early design purchase is chosen. With an address, it shows dg and
	 * requests an order on a worker thread, which posts YChandler 3 on success or timerHandler 0
	 * on null. Without an address, it opens the address screen with request code 1 and type 1,
	 * whose result updates isAddress through onActivityResult; the user then has to tap buy again.
	 */
	public void apay() {
		if (isAddress == 1) {
			// 验证地址成功，则向服务端请求接口，如果命令成功,则打开支付宝支付

			dg = new Dialog(ChestsActivity.this, R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			dg.setCancelable(false);
			((TextView) dg.findViewById(R.id.text)).setText("正在生成订单..");
			dg.show();
			new Thread() {
				@Override
				public void run() {
					String uid = ((CusAppliction) getApplication()).getUid();
					// The product string is design@price@1, e.g. CP_ID "12" and priceId "5" give
					// "12@5@1".
					JSONObject jb = InterManage.yangChengMakeIndent(uid, CP_ID
							+ "@" + priceId + "@1", YC_ID);
					if (jb != null) {
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = jb;
						YChandler.sendMessage(msg);
					} else {
						timerHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} else {// 地址为空
			AppGlobal.showToast(getApplication(), "您还未填写收货地址",
					Toast.LENGTH_LONG);
			Intent intent = new Intent(getApplication(),
					Me_MyAddressActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Once the timerHandler listeners are attached, they replace any other listener on these buttons.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ycbtn_01:
			Intent intent = new Intent(this, TodayActivity.class);
			startActivity(intent);
			break;
		case R.id.ycbtn_02:
			Intent intent1 = new Intent(this, Money_GainGb.class);
			startActivity(intent1);
			break;
		}

	}

	/**
	 * 底部事件
	 *
	 * @param view
	 */
	public void homeClick(View view) {
		// Each bottom tab opens HomeActivity with prmhome 1 to 4 (home, design, shop, me).
		switch (view.getId()) {
		case R.id.home:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("prmhome", 1);
			startActivity(intent);
			break;
		case R.id.design:
			Intent intent1 = new Intent(this, HomeActivity.class);
			intent1.putExtra("prmhome", 2);
			startActivity(intent1);
			break;
		case R.id.shop:
			Intent intent2 = new Intent(this, HomeActivity.class);
			intent2.putExtra("prmhome", 3);
			startActivity(intent2);
			break;
		case R.id.me:
			Intent intent3 = new Intent(this, HomeActivity.class);
			intent3.putExtra("prmhome", 4);
			startActivity(intent3);
			break;
		}
		// finish runs for any id, even one that matched no case, so this screen always closes.
		finish();
	}

	/**
	 * Countdown thread for one slot. It sleeps one second per tick, posts the remaining time as
	 * hh:mm:ss to callback, and at zero marks the slot ripe. It writes YCType_id directly because
	 * it is an inner class of the activity.
	 */
	private class _Timer extends Thread {
		/**
		 * Message what for countdown text. arg1 is assistarg (the slot), and arg2 is 1 only for
		 * the final ripe text.
		 */
		public static final int T_MAKE = 250;

		private int t = 0;
		private Handler callback;
		private boolean run = true;
		/**
		 * flag controls the loop and is cleared by onDestroy; run is cleared by close. Either one
		 * ends the loop, but they are checked at different points.
		 */
		private boolean flag = true;
		private int assistarg;
		private Object tag;
		public int id;

		/**
		 * Counts down from seconds: one is subtracted after each one-second sleep.
		 */
		public _Timer(Handler callback, int seconds, int assistarg) {
			this.callback = callback;
			t = seconds;
			this.assistarg = assistarg;
		}

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

		/**
		 * 开始计时器
		 */
		@Override
		public synchronized void start() {
			// 修改运行标示为true
			run = true;
			super.start();
		}

		public synchronized void close() {
			run = false;
		}

		/**
		 * 更新操作
		 */
		@Override
		public void run() {
			super.run();
			// A zero start value skips the loop entirely, so nothing is posted.
			if (t == 0) {
				flag = false;
			} else {
				flag = true;
			}
			while (flag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Converts t into hours, minutes and seconds. Example: t = 3725 gives s = 5 and
				// min = 2; after both are subtracted, time = 3600, so hour = 1 and the added term
				// (time/60)%60 is 0, giving "01:02:05". Hours are not capped, so 259200 shows
				// "72:00:00".
				int time = t;
				int s = time % 60;
				time -= s;
				int min = (time / 60) % 60;
				time -= min * 60;
				int hour = (time / 60) / 60;
				hour += ((time / 60) % 60);

				// 格式化为 时:分:秒
				String str;
				str = (s < 10) ? "0" + s : s + "";
				str = (min < 10) ? "0" + min + ":" + str : min + ":" + str;
				str = (hour < 10) ? "0" + hour + ":" + str : hour + ":" + str;
				// The value shown is t before the decrement, so the first post, one second after
				// start, shows the full starting time.
				callback.sendMessage(callback.obtainMessage(T_MAKE, assistarg,
						0, str));
				t--;
				// On reaching zero the slot becomes "4", so the listeners switch to harvest or
				// buy. Message 2 relabels the button, and the ripe text replaces the countdown.
				if (t <= 0) {
					YCType_id[id] = "4";
					Message msg = Message.obtain();
					Bundle b = new Bundle();
					b.putInt("id", id);
					msg.setData(b);
					msg.what = 2;
					YChandler.sendMessage(msg);
					if (id == 0) {
						callback.sendMessage(callback.obtainMessage(T_MAKE,
								assistarg, 1, "G币熟了"));
					} else {
						callback.sendMessage(callback.obtainMessage(T_MAKE,
								assistarg, 1, "宝贝熟了"));
					}
					break;
				}
				// close() sets run under the same lock, so this check sees it. The loop stops
				// after the tick already posted.
				synchronized (this) {
					if (!run) {
						break;
					}
				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each existing timer stops when its loop next tests flag, after at most the tick in
		// progress.
		if (timer[0] != null) {
			timer[0].flag = false;
		}
		if (timer[1] != null) {
			timer[1].flag = false;
		}
		if (timer[2] != null) {
			timer[2].flag = false;
		}
	}

	public void back(View v) {
		finish();
	}
}
