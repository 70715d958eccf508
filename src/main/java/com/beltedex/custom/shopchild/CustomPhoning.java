/*
 * Builds a preview of a custom phone-case picture and turns it into a paid order. onCreate reads
 * the category and style extras, initImage loads four layer bitmaps (bm1–bm4), and change(n)
 * redraws the preview for one of five layouts, using the user's cropped pictures sImg1–sImg4 on
 * the preview or on the slot buttons. selectClick records which slot (curim) a crop is for,
 * onActivityResult stores the crop and redraws, and the style screen's result feeds price_id and
 * price into goon's payment dialog. pay posts the saved images as a multipart order. dzq_click and
 * couponCheckHandler fetch and check coupons that lower the shown amount, with network calls on
 * worker threads reporting back through main-thread handlers.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.alipay.AlipayTools;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.custom.mechild.Me_MyAddressActivity;
import com.beltedex.custom.mechild.Me_MyConsume;
import com.beltedex.custom.toolmanage.InterManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPhoning extends Activity {

	/**
	 * Layer bitmaps chosen by initImage; bm1's width and height set the size of every bitmap
	 * change composes, and a null bm1 after initImage makes onCreate close the screen.
	 */
	Bitmap bm1, bm2, bm3, bm4;
	/**
	 * Layered bitmap rebuilt by each change call; mode 1 shows it directly, the other modes draw
	 * it onto mainbt.
	 */
	Bitmap cachebm;
	FrameLayout fl;
	// 当用户点击选择后
	Bitmap sImg1, sImg2, sImg3, sImg4;
	private ImageView img_one;
	private ImageView img_two;
	private ImageView img_three;
	private ImageView img_four;
	private ImageView img_five;
	/**
	 * Preview view; recycleBitmaps clears it before recycling, so the view never keeps a recycled
	 * bitmap.
	 */
	private ImageView phoneImg;
	/**
	 * Panels holding the slot buttons, toggled by click; s5 goes with mode 2, s2 with mode 3, s3
	 * with mode 4 and s4 with mode 5.
	 */
	LinearLayout s1, s2;
	FrameLayout s3, s4, s5;

	/**
	 * Canvas over mainbt; both are replaced on every change call, so neither survives a mode
	 * switch.
	 */
	Canvas mainCan;
	Bitmap mainbt;
	// 规定屏幕宽度高度
	int sysWidth, sysHeight;

	/**
	 * Shared paint reassigned by modes 2 to 5 of change; mode 1 declares its own local paint of
	 * the same name instead.
	 */
	Paint p;
	// 当前修改哪张图片
	int curim = 1;
	// 分类
	int cType = 1;
	/**
	 * Loading dialog shown while an order posts; pay's response callbacks dismiss it.
	 */
	Dialog dg;

	// 分类
	int category_id;
	// 款式id；用于根据款式id去加载对应的图片
	int styleId;
	// 收货信息是否为空
	int isAddress = 0;

	String stuff_id;
	/**
	 * 分类名称
	 */
	String pName = "";
	String color_id;

	private HorizontalScrollView horizon;

	float good = 0;
	/**
	 * 价格基础
	 */
	String price_id;
	/**
	 * 当前余额
	 */
	String balance = "";
	/**
	 * 购买商品,实际价格,此商品的价格
	 */
	String price = "0";
	/**
	 * 定制券本身
	 */
	float dingzhiquan = 0;
	/**
	 * 现在对用的定制券
	 */
	String dzq = "";
	/**
	 * Payment dialog built by goon; the coupon code writes into its views, so dzq_click and
	 * couponCheckHandler need goon to have created it first.
	 */
	Dialog dialog;

	// 订制券
	TextView jGood;
	/**
	 * Coupon picker dialog built fresh by every dzq_click call.
	 */
	Dialog dzqDialog;
	ListView shop_cart_dzq_listview;
	/**
	 * Coupons shown in the picker, replaced with a new list on each dzq_click call and filled by
	 * that call's worker thread.
	 */
	List<Info> pList;

	/**
	 * Created while the activity is constructed on the main thread, so this callback runs there
	 * after the worker thread in dzq_click has filled pList.
	 */
	private Handler couponListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// No usable coupons: show the zero-count notice; the list is still refreshed so it
			// stays empty.
			if (pList.size() <= 0) {
				((TextView) dzqDialog.findViewById(R.id.dzqnothave))
						.setText(Html
								.fromHtml("本次消费能使用的订制券为<font color='red'>0</font>张"));
				((TextView) dzqDialog.findViewById(R.id.dzqnothave))
						.setVisibility(View.VISIBLE);
			}
			((PAdapter) shop_cart_dzq_listview.getAdapter())
					.notifyDataSetChanged();
			return true;
		}
	});

	/**
	 * Sizes the slot buttons from the screen width, reads the category and style, loads the layers
	 * and shows mode 1, or closes the screen when the category has no layers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_phoning);
		img_one = (ImageView) this.findViewById(R.id.imag_one);
		img_two = (ImageView) this.findViewById(R.id.imag_two);
		img_three = (ImageView) this.findViewById(R.id.imag_three);
		img_four = (ImageView) this.findViewById(R.id.imag_four);
		img_five = (ImageView) this.findViewById(R.id.imag_five);

		phoneImg = (ImageView) findViewById(R.id.gphone);

		// Screen width drives the button sizes below; for example a 1080-pixel-wide screen gives
		// 270 for s2_1 (0.25), 324 for s2_2 (0.3), 194 for the s3 and s4 buttons (194.4 truncated)
		// and 270 for s5_1.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sysWidth = dm.widthPixels;
		sysHeight = dm.heightPixels;

		// s2
		ImageButton s2_1 = (ImageButton) findViewById(R.id.s2_1);
		ImageButton s2_2 = (ImageButton) findViewById(R.id.s2_2);
		int w = (int) (sysWidth * 0.25);
		// The layout params object is edited in place, and width and height are set to the same
		// value, so every slot button is square.
		ViewGroup.LayoutParams lp = s2_1.getLayoutParams();
		lp.width = w;
		lp.height = w;
		w = (int) (sysWidth * 0.3);
		lp = s2_2.getLayoutParams();
		lp.width = w;
		lp.height = w;
		// s3
		w = (int) (sysWidth * 0.18);
		ImageButton s3_1 = (ImageButton) findViewById(R.id.s3_1);
		ImageButton s3_2 = (ImageButton) findViewById(R.id.s3_2);
		ImageButton s3_3 = (ImageButton) findViewById(R.id.s3_3);
		ImageButton s3_4 = (ImageButton) findViewById(R.id.s3_4);
		lp = s3_1.getLayoutParams();
		lp.width = w;
		lp.height = w;

		lp = s3_2.getLayoutParams();
		lp.width = w;
		lp.height = w;

		lp = s3_3.getLayoutParams();
		lp.width = w;
		lp.height = w;

		lp = s3_4.getLayoutParams();
		lp.width = w;
		lp.height = w;
		// s4
		ImageButton s4_1 = (ImageButton) findViewById(R.id.s4_1);
		ImageButton s4_2 = (ImageButton) findViewById(R.id.s4_2);
		ImageButton s4_3 = (ImageButton) findViewById(R.id.s4_3);
		w = (int) (sysWidth * 0.18);
		lp = s4_1.getLayoutParams();
		lp.width = w;
		lp.height = w;
		lp = s4_2.getLayoutParams();
		lp.width = w;
		lp.height = w;
		lp = s4_3.getLayoutParams();
		lp.width = w;
		lp.height = w;
		// s5
		ImageButton s5_1 = (ImageButton) findViewById(R.id.s5_1);
		w = (int) (sysWidth * 0.25);
		lp = s5_1.getLayoutParams();
		lp.width = w;
		lp.height = w;

		s1 = (LinearLayout) findViewById(R.id.s1);
		s2 = (LinearLayout) findViewById(R.id.s2);
		s3 = (FrameLayout) findViewById(R.id.s3);
		s4 = (FrameLayout) findViewById(R.id.s4);
		s5 = (FrameLayout) findViewById(R.id.s5);

		fl = (FrameLayout) findViewById(R.id.cusF);

		// Both ids arrive as strings and are parsed; a missing or non-numeric extra makes parseInt
		// throw, and an intent without extras fails on getExtras.
		category_id = Integer
				.parseInt(getIntent().getExtras().getString("category_id"));
		styleId = Integer.parseInt(getIntent().getExtras()
				.getString("stuff_id"));
		pName = getIntent().getExtras().getString("pName");
		System.out.println("------" + category_id);
		System.out.println("------" + styleId);
		// 初始化图片
		initImage(category_id);
		// bm1 stays null only when category_id matches no case in initImage.
		if (bm1 == null) {
			AppGlobal
					.showToast(CustomPhoning.this,
							"该型号暂未开放！或者请重新加载", Toast.LENGTH_LONG);
			finish();
		} else {
			// mainbt must exist before modes 2 to 4 of change, which call isRecycled on it with no
			// null check.
			mainbt = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);

			change(1);
			AppGlobal
					.showHelp(
							this,
							"  \n\n\n      亲，您在订制页面遇到什么困难，\n      请联系客服   QQ：");

		}
	}

	/**
	 * Chooses the four layer drawables for a category id and the current styleId; an id with no
	 * case changes nothing, so on the first call bm1 stays null. For example, category 6 with
	 * styleId 2 loads bm3 and then replaces it with the style-specific layer in the branch below.
	 */
	private void initImage(int id) {
		switch (id) {
		case 27:

			// Base layers load only on the first call; when onActivityResult calls again after a
			// style change, only the style-dependent bm4 is reloaded.
			if (bm1 == null) {
				bm1 = getMinBitmap(R.drawable.bubugaox3_1);
				bm2 = getMinBitmap(R.drawable.bubugaox3_3);
				bm3 = getMinBitmap(R.drawable.bubugaox3_4);
			}
			if (styleId == 6)
				bm4 = getMinBitmap(R.drawable.bubugaox3_5);
			else
				bm4 = getMinBitmap(R.drawable.bubugaox3_6);
			break;
		case 6:
			bm1 = getMinBitmap(R.drawable.bubugaox4_1);
			bm2 = getMinBitmap(R.drawable.bubugaox5_2);
			// This bm3 is always overwritten by one of the branches below, each of which sets both
			// bm3 and bm4.
			bm3 = getMinBitmap(R.drawable.bubugaox4_4);
			if (styleId == 6) {
				bm4 = getMinBitmap(R.drawable.bubugaox4_7);
				bm3 = getMinBitmap(R.drawable.bubugaox4_10);
			} else if (styleId == 2) {
				bm4 = getMinBitmap(R.drawable.bubugaox4_8);
				bm3 = getMinBitmap(R.drawable.bubugaox4_11);

			} else if (styleId == 1) {
				bm4 = getMinBitmap(R.drawable.bubugaox4_9);
				bm3 = getMinBitmap(R.drawable.bubugaox4_12);
			}

			else {
				bm4 = getMinBitmap(R.drawable.bubugaox4_6);
				bm3 = getMinBitmap(R.drawable.bubugaox4_4);
			}

			break;

		case 5:
			bm1 = getMinBitmap(R.drawable.sanxings4_1);
			bm2 = getMinBitmap(R.drawable.sanxings4_2);

			// bm3 is set only inside these branches, so every style value, including the default,
			// gets its own pair.
			if (styleId == 6) {
				bm4 = getMinBitmap(R.drawable.sanxings4_5);
				bm3 = getMinBitmap(R.drawable.sanxings4_9);
			}

			else if (styleId == 2) {
				bm4 = getMinBitmap(R.drawable.sanxings4_6);
				bm3 = getMinBitmap(R.drawable.sanxings4_10);
			} else if (styleId == 1) {
				bm4 = getMinBitmap(R.drawable.sanxings4_7);
				bm3 = getMinBitmap(R.drawable.sanxings4_11);
			} else if (styleId == 3) {
				bm4 = getMinBitmap(R.drawable.sanxings4_8);
				bm3 = getMinBitmap(R.drawable.sanxings4_12);
			} else {
				bm4 = getMinBitmap(R.drawable.sanxings4_4);
				bm3 = getMinBitmap(R.drawable.sanxings4_9);
			}
			break;
		case 7:
			if (bm1 == null) {
				bm1 = getMinBitmap(R.drawable.bubugaox5_1);
				bm2 = getMinBitmap(R.drawable.bubugaox5_2);

			}
			// When bm1 is already loaded, only bm3 and bm4 change here, because they depend on the
			// style.
			if (styleId == 1) {
				bm4 = getMinBitmap(R.drawable.bubugaox5_5);
				bm3 = getMinBitmap(R.drawable.bubugaox5_3);
			} else if (styleId == 2) {
				bm4 = getMinBitmap(R.drawable.bubugaox5_6);
				bm3 = getMinBitmap(R.drawable.bubugaox5_8);
			} else if (styleId == 6) {
				bm4 = getMinBitmap(R.drawable.bubugaox5_7);
				bm3 = getMinBitmap(R.drawable.bubugaox5_9);

			} else {
				bm3 = getMinBitmap(R.drawable.bubugaox5_3);
				bm4 = getMinBitmap(R.drawable.bubugaox5_4);
			}
			break;
		case 44:

			// Layers here do not depend on styleId, so a style change reloads the same four
			// images.
			bm1 = getMinBitmap(R.drawable.xiaomi4_1);
			bm2 = getMinBitmap(R.drawable.xiaomi4_2);
			bm3 = getMinBitmap(R.drawable.xiaomi4_3);
			bm4 = getMinBitmap(R.drawable.xiaomi4_4);
			break;
		case 41:
			bm1 = getMinBitmap(R.drawable.huaweip7_1);
			bm2 = getMinBitmap(R.drawable.huaweip7_2);
			bm3 = getMinBitmap(R.drawable.huaweip7_3);
			// Only style 6 gets a different top layer; every other style shares the default.
			if (styleId == 6)
				bm4 = getMinBitmap(R.drawable.huaweip7_5);
			else
				bm4 = getMinBitmap(R.drawable.huaweip7_4);
			break;
		case 22:
			bm1 = getMinBitmap(R.drawable.bubugaox11_1);
			bm2 = getMinBitmap(R.drawable.bubugaox11_2);
			bm3 = getMinBitmap(R.drawable.bubugaox11_3);

			// Five styles have their own top layer; any other styleId falls through to the last
			// default.
			if (styleId == 2)
				bm4 = getMinBitmap(R.drawable.bubugaox11_5);
			else if (styleId == 1)
				bm4 = getMinBitmap(R.drawable.bubugaox11_6);
			else if (styleId == 3)
				bm4 = getMinBitmap(R.drawable.bubugaox11_7);
			else if (styleId == 6)
				bm4 = getMinBitmap(R.drawable.bubugaox11_8);
			else if (styleId == 7)
				bm4 = getMinBitmap(R.drawable.bubugaox11_9);

			else
				bm4 = getMinBitmap(R.drawable.bubugaox11_4);
			break;
		case 24:
			bm1 = getMinBitmap(R.drawable.bubugaox12_1);
			bm2 = getMinBitmap(R.drawable.bubugaox12_2);
			bm3 = getMinBitmap(R.drawable.bubugaox12_3);
			if (styleId == 6)
				bm4 = getMinBitmap(R.drawable.bubugaox12_5);
			else if (styleId == 1)
				bm4 = getMinBitmap(R.drawable.bubugaox12_6);

			else
				bm4 = getMinBitmap(R.drawable.bubugaox12_4);
			break;
		case 8:
			// Same reload rule as above; bm2 here comes from another category's layer set.
			if (bm1 == null) {
				bm1 = getMinBitmap(R.drawable.bubugaox6_1);
				bm2 = getMinBitmap(R.drawable.bubugaox5_2);
				bm3 = getMinBitmap(R.drawable.bubugaox6_3);
			}
			if (styleId == 1)
				bm4 = getMinBitmap(R.drawable.bubugaox6_5);
			else if (styleId == 6) {
				bm4 = getMinBitmap(R.drawable.bubugaox6_6);

			} else {
				bm4 = getMinBitmap(R.drawable.bubugaox6_4);
			}
			break;
		case 10:
			if (bm1 == null) {
				bm1 = getMinBitmap(R.drawable.bubugaox7_1);
				bm2 = getMinBitmap(R.drawable.bubugaox7_2);
				bm3 = getMinBitmap(R.drawable.bubugaox7_3);
			}
			if (styleId == 6)
				bm4 = getMinBitmap(R.drawable.bubugaox7_5_sjbbb);

			else {
				bm4 = getMinBitmap(R.drawable.bubugaox7_4);
			}
			break;
		case 12:
			if (bm1 == null) {
				bm1 = getMinBitmap(R.drawable.bubugaox8_1);
				bm2 = getMinBitmap(R.drawable.bubugaox8_2);
				bm3 = getMinBitmap(R.drawable.bubugaox8_3);
			}
			// Branch order is inverted compared with the other cases, but the effect is the same:
			// style 6 gets the alternate layer.
			if (styleId != 6)
				bm4 = getMinBitmap(R.drawable.bubugaox8_4);

			else {
				bm4 = getMinBitmap(R.drawable.bubugaox8_5_sjbbb);
			}
			break;
		case 11:
			if (bm1 == null) {
				bm1 = getMinBitmap(R.drawable.bubugaox13_1);
				bm2 = getMinBitmap(R.drawable.bubugaox13_2);
				bm3 = getMinBitmap(R.drawable.bubugaox13_3);
			}
			if (styleId == 2)
				bm4 = getMinBitmap(R.drawable.bubugaox13_5_dd);
			else if (styleId == 6) {
				bm4 = getMinBitmap(R.drawable.bubugaox13_6);
			} else {
				bm4 = getMinBitmap(R.drawable.bubugaox13_4);
			}
			break;
		case 45:

			bm1 = getMinBitmap(R.drawable.hongminote3_1);
			bm2 = getMinBitmap(R.drawable.hongminote3_2);
			bm3 = getMinBitmap(R.drawable.hongminote3_3);
			if (styleId == 6)
				bm4 = getMinBitmap(R.drawable.hongminote3_5);
			else
				bm4 = getMinBitmap(R.drawable.hongminote3_4);
			break;
		}
	}

	public void drIcon(View v) {

	}

	/**
	 * Maps a tapped slot to curim and opens a crop, but only when the tapped panel belongs to the
	 * current mode (cType); taps on other panels do nothing. Mode 1 asks for a 240x400 crop and
	 * every other slot asks for 240x240. The crop comes back through onActivityResult, where the
	 * resultCode 5 branch reads it with getCropBitmap.
	 */
	public void selectClick(View v) {
		System.out.println("点击到" + cType);
		switch (v.getId()) {
		case R.id.impt:
			if (cType == 1) {
				curim = 1;
				AppGlobal.crop(CustomPhoning.this, 240, 400);
			}
			break;
		case R.id.s1:
			if (cType == 1) {
				curim = 1;
				AppGlobal.crop(CustomPhoning.this, 240, 400);
			}
			break;
		case R.id.s2_1:
			if (cType == 3) {
				curim = 1;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;
		case R.id.s2_2:
			if (cType == 3) {
				curim = 2;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;

		case R.id.s3_1:
			if (cType == 4) {
				curim = 1;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;
		case R.id.s3_2:
			if (cType == 4) {
				curim = 2;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;
		case R.id.s3_3:
			if (cType == 4) {
				curim = 3;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;
		case R.id.s3_4:
			if (cType == 4) {
				curim = 4;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;
		case R.id.s4_1:
			if (cType == 5) {
				curim = 1;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;
		case R.id.s4_2:
			if (cType == 5) {
				curim = 2;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;
		case R.id.s4_3:
			if (cType == 5) {
				curim = 3;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;
		case R.id.s5_1:
			// s5_1 belongs to mode 2 even though its panel is numbered 5.
			if (cType == 2) {
				curim = 1;
				AppGlobal.crop(CustomPhoning.this, 240, 240);
			}
			break;

		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Handles the cart and style buttons and the five mode tabs; each tab shows its panel and
	 * marker, hides the others and redraws through change.
	 */
	public void click(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.shop_cowry_cart:
			intent = new Intent(CustomPhoning.this, ShopCartActivity.class);// 购物车类
			startActivity(intent);
			break;
		case R.id.custom_style:
			// Only a logged-in user reaches the style screen; request code 2 is passed, but the
			// reply is told apart by its resultCode 2 in onActivityResult.
			if (AppGlobal
					.isNotTourist(CustomPhoning.this, "亲，您还未登录哦，登录后才能继续进行设计！！",
							true)) {
				intent = new Intent(CustomPhoning.this, CustomStylePhone.class);
				intent.putExtra("styleId", styleId);
				intent.putExtra("category_id", category_id + "");
				intent.putExtra("categoryName", pName);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.linear_one:
			// Panels are hidden with INVISIBLE rather than GONE, so they keep their measured size;
			// change reads slot button widths through getWidth and would get zero for a view that
			// was never laid out.
			s4.setVisibility(View.INVISIBLE);
			s5.setVisibility(View.INVISIBLE);
			s3.setVisibility(View.INVISIBLE);
			s2.setVisibility(View.INVISIBLE);
			findViewById(R.id.s1_img).setVisibility(View.INVISIBLE);
			s1.setVisibility(View.VISIBLE);
			change(1);
			img_one.setVisibility(View.VISIBLE);
			img_two.setVisibility(View.INVISIBLE);
			img_three.setVisibility(View.INVISIBLE);
			img_four.setVisibility(View.INVISIBLE);
			img_five.setVisibility(View.INVISIBLE);

			break;
		case R.id.linear_two:
			s4.setVisibility(View.INVISIBLE);
			s3.setVisibility(View.INVISIBLE);
			s2.setVisibility(View.INVISIBLE);
			// Mode 2 also shows s1_img, which every other tab hides again.
			findViewById(R.id.s1_img).setVisibility(View.VISIBLE);
			s5.setVisibility(View.VISIBLE);
			s1.setVisibility(View.INVISIBLE);
			change(2);
			img_two.setVisibility(View.VISIBLE);
			img_one.setVisibility(View.INVISIBLE);
			img_three.setVisibility(View.INVISIBLE);
			img_four.setVisibility(View.INVISIBLE);
			img_five.setVisibility(View.INVISIBLE);

			break;
		case R.id.linear_three:
			// Here change runs before the panel switch; because the panels are only made
			// INVISIBLE, the s2 buttons already have their widths, so the order does not alter the
			// result.
			change(3);
			s4.setVisibility(View.INVISIBLE);
			s3.setVisibility(View.INVISIBLE);
			s1.setVisibility(View.INVISIBLE);
			s5.setVisibility(View.INVISIBLE);
			s2.setVisibility(View.VISIBLE);
			img_three.setVisibility(View.VISIBLE);
			img_two.setVisibility(View.INVISIBLE);
			img_one.setVisibility(View.INVISIBLE);
			img_four.setVisibility(View.INVISIBLE);
			img_five.setVisibility(View.INVISIBLE);
			break;
		case R.id.linear_four:
			s4.setVisibility(View.INVISIBLE);
			s1.setVisibility(View.INVISIBLE);
			s2.setVisibility(View.INVISIBLE);
			s3.setVisibility(View.VISIBLE);
			s5.setVisibility(View.INVISIBLE);
			change(4);
			img_four.setVisibility(View.VISIBLE);
			img_one.setVisibility(View.INVISIBLE);
			img_two.setVisibility(View.INVISIBLE);
			img_three.setVisibility(View.INVISIBLE);
			img_five.setVisibility(View.INVISIBLE);
			break;
		case R.id.linear_five:
			s1.setVisibility(View.INVISIBLE);
			s3.setVisibility(View.INVISIBLE);
			s5.setVisibility(View.INVISIBLE);
			s2.setVisibility(View.INVISIBLE);
			s4.setVisibility(View.VISIBLE);
			change(5);
			img_five.setVisibility(View.VISIBLE);
			img_two.setVisibility(View.INVISIBLE);
			img_three.setVisibility(View.INVISIBLE);
			img_four.setVisibility(View.INVISIBLE);
			img_one.setVisibility(View.INVISIBLE);
			break;

		}
	}

	/**
	 * Branches on resultCode alone, not requestCode: 5 is a crop, 2 is the style screen, and 1000
	 * and 1001 come from the address screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 5) {
			if (data == null)
				AppGlobal.showToast(getApplicationContext(), "请选择图库中的图片",
						Toast.LENGTH_LONG);
			else {
				// The crop goes into the slot chosen by curim, which selectClick set just before
				// launching the crop.
				Bitmap cropped = AppGlobal.getCropBitmap(data);
				if (curim == 1) {
					if (sImg1 != null && !sImg1.isRecycled()) {

						mainbt.recycle();

					}
					sImg1 = cropped;
				}
				if (curim == 2) {

					if (sImg2 != null && !sImg2.isRecycled()) {

						mainbt.recycle();

					}
					sImg2 = cropped;
				}
				if (curim == 3) {

					if (sImg3 != null && !sImg3.isRecycled()) {

						mainbt.recycle();

					}
					sImg3 = cropped;
				}
				if (curim == 4) {

					if (sImg4 != null && !sImg4.isRecycled()) {

						mainbt.recycle();

					}
					sImg4 = cropped;
				}
				// Redraws the current mode so the new picture appears on the preview or the slot
				// button.
				change(cType);

			}
		} else if (resultCode == 2) {// 当从styleUI返回时
			// The style reply sets price_id, later sent by pay, and a new styleId; initImage then
			// swaps the style-dependent layers before the redraw.
			price_id = data.getExtras().getString("price_id");
			styleId = Integer.parseInt(data.getExtras().getString("stuff_id"));
			initImage(category_id);
			change(cType);
			color_id = data.getExtras().getString("color_id");
			// price is shown as is, and coupon code drops its first character, so it is expected
			// to start with a one-character prefix, as in the "￥0.00" that goon tests for.
			price = data.getExtras().getString("price");
			balance = data.getExtras().getString("yGood");
			System.out.println("--------3:" + price);
			((TextView) findViewById(R.id.pGood)).setText(price);
			// Opens the payment dialog straight away; with no picture in slot 1, goon only shows a
			// toast.
			goon(null);
		}

		else if (resultCode == 1000) {
			AppGlobal.showToast(getApplicationContext(), "为确保您能正确收到货物，请完善您的收货信息",
					Toast.LENGTH_SHORT);
			// isAddress gates all three pay buttons in goon; only a 1001 reply from the address
			// screen sets it to 1.
			isAddress = 0;
		} else if (resultCode == 1001) {
			isAddress = 1;

			AppGlobal.showToast(getApplicationContext(), "填写验证完毕",
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Clears the preview first, then recycles the current main bitmap if it is still live.
	 */
	void recycleBitmaps() {
		phoneImg.setImageBitmap(null);
		if (mainbt != null && !mainbt.isRecycled()) {
			mainbt.recycle();

		}
		if (cachebm != null && !cachebm.isRecycled()) {
			mainbt.recycle();
			System.out.println("回收了");
		}

	}

	/**
	 * Stores the mode in cType and rebuilds the preview. In mode 1 the slot-1 picture is drawn on
	 * the preview under bm2 to bm4. In modes 2 to 5 the preview holds only bm1 with bm2 and bm4
	 * above it, bm3 is not used, and each user picture is drawn only as a masked thumbnail on its
	 * slot button.
	 */
	private void change(int id) {
		cType = id;
		switch (id) {
		case 1:
			System.out.println("--1");
			recycleBitmaps();
			System.out.println("--2");
			mainbt = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			mainCan = new Canvas(mainbt);
			cachebm = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			Canvas cv = new Canvas(cachebm);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			// bm1 is drawn first so the SRC_IN picture below keeps only the pixels where bm1 is
			// opaque.
			cv.drawBitmap(bm1, 0, 0, p);

			Paint paint = new Paint();
			System.out.println("--3");
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);

			paint.setShadowLayer(5, 8, 8, Color.BLACK);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			if (sImg1 != null) {
				Rect rc = new Rect(0, 0, sImg1.getWidth(), sImg1.getHeight());
				// The picture is stretched into a fixed rectangle; for a 600x1000 bm1 that is from
				// (50,20) to (492,1000), since 600 * 0.82 = 492.
				Rect dc = new Rect(50, 20, (int) (bm1.getWidth() * 0.82),
						bm1.getHeight());
				cv.drawBitmap(sImg1, rc, dc, paint);
			}
			// Category 27 shifts its second layer by 15 pixels right and 4 up; all others draw it
			// at the origin.
			if (category_id == 27)
			{
				cv.drawBitmap(bm2, 15, -4, p);
			} else
				cv.drawBitmap(bm2, 0, 0, p);

			System.out.println("--4");
			cv.drawBitmap(bm3, 0, 0, p);
			System.out.println("--5");

			cv.drawBitmap(bm4, 0, 0, p);
			// Mode 1 shows cachebm directly, so mainbt stays blank in this mode.
			phoneImg.setImageBitmap(cachebm);
			System.out.println("--6");
			break;
		case 2:
			if (!mainbt.isRecycled())
				mainbt.recycle();
			recycleBitmaps();
			mainbt = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			mainCan = new Canvas(mainbt);
			p = new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			mainCan.drawBitmap(bm1, 0, 0, p);
			ImageButton s5_1 = (ImageButton) findViewById(R.id.s5_1);
			cachebm = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			Canvas can = new Canvas(cachebm);
			p = new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			if (sImg1 != null) {
				// Thumbnail build: the style mask is drawn first, then the picture with SRC_IN, so
				// the picture takes the mask's shape inside a square as wide as the button.
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s5_1.getWidth(),
						s5_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle2_1);
				style = Bitmap.createScaledBitmap(style, s5_1.getWidth(),
						s5_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg1.getWidth(), sImg1.getHeight());
				// The whole crop is stretched onto the square without keeping its aspect ratio; a
				// 240x240 crop from selectClick maps evenly.
				Rect se = new Rect(0, 0, s5_1.getWidth(), s5_1.getWidth());
				cvs.drawBitmap(sImg1, sr, se, pt);
				s5_1.setImageBitmap(bp);
			}
			can.drawBitmap(bm2, 0, 0, p);

			can.drawBitmap(bm4, 0, 0, p);
			// cachebm, holding bm2 and bm4, is drawn over bm1 on mainbt, so those layers sit on
			// top.
			mainCan.drawBitmap(cachebm, 0, 0, p);
			phoneImg.setImageBitmap(mainbt);

			break;
		case 3:
			if (!mainbt.isRecycled())
				mainbt.recycle();
			recycleBitmaps();
			mainbt = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			mainCan = new Canvas(mainbt);
			p = new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			mainCan.drawBitmap(bm1, 0, 0, p);
			ImageButton s2_1 = (ImageButton) findViewById(R.id.s2_1);
			ImageButton s2_2 = (ImageButton) findViewById(R.id.s2_2);
			cachebm = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			Canvas can2 = new Canvas(cachebm);
			p = new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			if (sImg1 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s2_1.getWidth(),
						s2_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle2_1);
				style = Bitmap.createScaledBitmap(style, s2_1.getWidth(),
						s2_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg1.getWidth(), sImg1.getHeight());
				Rect se = new Rect(0, 0, s2_1.getWidth(), s2_1.getWidth());
				cvs.drawBitmap(sImg1, sr, se, pt);
				s2_1.setImageBitmap(bp);
			}
			// Mode 3 has two slots, each with its own mask drawable and sized from its own button.
			if (sImg2 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s2_2.getWidth(),
						s2_2.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle2_2);
				style = Bitmap.createScaledBitmap(style, s2_2.getWidth(),
						s2_2.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg2.getWidth(), sImg2.getHeight());
				Rect se = new Rect(0, 0, s2_2.getWidth(), s2_2.getWidth());
				cvs.drawBitmap(sImg2, sr, se, pt);
				s2_2.setImageBitmap(bp);
			}
			can2.drawBitmap(bm2, 0, 0, p);

			can2.drawBitmap(bm4, 0, 0, p);
			mainCan.drawBitmap(cachebm, 0, 0, p);
			phoneImg.setImageBitmap(mainbt);
			break;
		case 4:
			if (!mainbt.isRecycled())
				mainbt.recycle();
			recycleBitmaps();
			mainbt = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			mainCan = new Canvas(mainbt);
			p = new Paint();

			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			mainCan.drawBitmap(bm1, 0, 0, p);
			ImageButton s3_1 = (ImageButton) findViewById(R.id.s3_1);
			ImageButton s3_2 = (ImageButton) findViewById(R.id.s3_2);
			ImageButton s3_3 = (ImageButton) findViewById(R.id.s3_3);
			ImageButton s3_4 = (ImageButton) findViewById(R.id.s3_4);
			cachebm = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			Canvas can3 = new Canvas(cachebm);
			p = new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			// Every thumbnail in this mode is sized from s3_1; onCreate gave all four s3 buttons
			// the same 0.18-of-width size, so they match.
			if (sImg1 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s3_1.getWidth(),
						s3_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle3_2);
				style = Bitmap.createScaledBitmap(style, s3_1.getWidth(),
						s3_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg1.getWidth(), sImg1.getHeight());
				Rect se = new Rect(0, 0, s3_1.getWidth(), s3_1.getWidth());
				cvs.drawBitmap(sImg1, sr, se, pt);
				s3_1.setImageBitmap(bp);
			}

			if (sImg2 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s3_1.getWidth(),
						s3_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle3_3);
				style = Bitmap.createScaledBitmap(style, s3_1.getWidth(),
						s3_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg2.getWidth(), sImg2.getHeight());
				Rect se = new Rect(0, 0, s3_1.getWidth(), s3_1.getWidth());
				cvs.drawBitmap(sImg2, sr, se, pt);
				s3_2.setImageBitmap(bp);
			}
			if (sImg3 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s3_1.getWidth(),
						s3_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle3_4);
				style = Bitmap.createScaledBitmap(style, s3_1.getWidth(),
						s3_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg3.getWidth(), sImg3.getHeight());
				Rect se = new Rect(0, 0, s3_3.getWidth(), s3_3.getWidth());
				cvs.drawBitmap(sImg3, sr, se, pt);
				s3_3.setImageBitmap(bp);
			}

			if (sImg4 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s3_1.getWidth(),
						s3_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle3_1);
				style = Bitmap.createScaledBitmap(style, s3_1.getWidth(),
						s3_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg4.getWidth(), sImg4.getHeight());
				Rect se = new Rect(0, 0, s3_4.getWidth(), s3_4.getWidth());
				cvs.drawBitmap(sImg4, sr, se, pt);
				s3_4.setImageBitmap(bp);
			}

			can3.drawBitmap(bm2, 0, 0, p);

			can3.drawBitmap(bm4, 0, 0, p);
			mainCan.drawBitmap(cachebm, 0, 0, p);
			phoneImg.setImageBitmap(mainbt);
			break;
		case 5:
			recycleBitmaps();
			mainbt = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			mainCan = new Canvas(mainbt);
			p = new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			mainCan.drawBitmap(bm1, 0, 0, p);
			ImageButton s4_1 = (ImageButton) findViewById(R.id.s4_1);
			ImageButton s4_2 = (ImageButton) findViewById(R.id.s4_2);
			ImageButton s4_3 = (ImageButton) findViewById(R.id.s4_3);
			cachebm = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
					Config.ARGB_8888);
			Canvas can4 = new Canvas(cachebm);
			p = new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			// Mode 5 uses the same mask for all three slots and sizes them all from s4_1, which
			// shares its width with s4_2 and s4_3.
			if (sImg1 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s4_1.getWidth(),
						s4_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle4_1);
				style = Bitmap.createScaledBitmap(style, s4_1.getWidth(),
						s4_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg1.getWidth(), sImg1.getHeight());
				Rect se = new Rect(0, 0, s4_1.getWidth(), s4_1.getWidth());
				cvs.drawBitmap(sImg1, sr, se, pt);
				s4_1.setImageBitmap(bp);
			}

			if (sImg2 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s4_1.getWidth(),
						s4_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle4_1);
				style = Bitmap.createScaledBitmap(style, s4_1.getWidth(),
						s4_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg2.getWidth(), sImg2.getHeight());
				Rect se = new Rect(0, 0, s4_1.getWidth(), s4_1.getWidth());
				cvs.drawBitmap(sImg2, sr, se, pt);
				s4_2.setImageBitmap(bp);
			}
			if (sImg3 != null) {
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setFlags(Paint.ANTI_ALIAS_FLAG);
				Bitmap bp = Bitmap.createBitmap(s4_1.getWidth(),
						s4_1.getWidth(), Config.ARGB_8888);
				Canvas cvs = new Canvas(bp);
				Bitmap style = getMinBitmap(R.drawable.cstyle4_1);
				style = Bitmap.createScaledBitmap(style, s4_1.getWidth(),
						s4_1.getWidth(), true);
				cvs.drawBitmap(style, 0, 0, pt);
				pt.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				Rect sr = new Rect(0, 0, sImg3.getWidth(), sImg3.getHeight());
				Rect se = new Rect(0, 0, s4_3.getWidth(), s4_3.getWidth());
				cvs.drawBitmap(sImg3, sr, se, pt);
				s4_3.setImageBitmap(bp);
			}

			can4.drawBitmap(bm2, 0, 0, p);

			can4.drawBitmap(bm4, 0, 0, p);
			mainCan.drawBitmap(cachebm, 0, 0, p);
			phoneImg.setImageBitmap(mainbt);
			break;
		}
	}

	/**
	 * Decodes the resource at full size with no downsampling; BitmapFactory returns null when the
	 * data cannot be decoded.
	 */
	Bitmap getMinBitmap(int id) {
		// 加载位图
		return BitmapFactory.decodeResource(getResources(), id);
	}

	/**
	 * Shown after an order that needs no payment; one button opens the consumption list and the
	 * other returns home with prmhome set to 3.
	 */
	public void showSucceed() {
		final Dialog successDialog = new Dialog(CustomPhoning.this, R.style.MyDialog);
		successDialog.setContentView(R.layout.dialog_aplipay);
		successDialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						successDialog.dismiss();
					}
				});
		successDialog.findViewById(R.id.look).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomPhoning.this.startActivity(new Intent(
								getApplicationContext(), Me_MyConsume.class));
						successDialog.dismiss();
					}
				});
		successDialog.findViewById(R.id.goShop).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								HomeActivity.class);
						intent.putExtra("prmhome", 3);
						CustomPhoning.this.startActivity(intent);
						successDialog.dismiss();
					}
				});
		successDialog.show();
	}

	/**
	 * Sends the order as a multipart POST with the customer id, the payment type ("1", "2" or
	 * "1,2"), the saved preview, price_id, the coupon code and the source pictures. If a file is
	 * missing, put throws, the remaining fields are skipped, and the request is still posted.
	 */
	private void pay(final String type, final String fpath,
			List<File> fs, String dzq) {
		AsyncHttpClient ahc = new AsyncHttpClient();
		ahc.addHeader("Cookie", AppGlobal.Cookie);

		// Timeout of 60 seconds, since the body carries several full-quality JPEGs.
		ahc.setTimeout(60 * 1000);
		RequestParams rp = new RequestParams();
		try {
			File img_finish = new File(fpath);
			rp.put("customer_id",
					((CusAppliction) getApplicationContext()).getUid());
			rp.put("payment_method", type);
			rp.put("img_finish", img_finish);
			rp.put("price_id", price_id);
			System.out.println("dzq=" + dzq);
			rp.put("coupon_code", dzq);
			// Names follow list order, not slot numbers: with pictures in slots 1 and 3 only,
			// goon's list holds two files, posted as img_source1 and img_source2.
			for (int i = 0; i < fs.size(); i++) {
				File f = fs.get(i);
				rp.put("img_source" + (i + 1), f);
				System.out.println("文件" + (i + 1) + ":" + f.getName());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		ahc.post(AppGlobal.SERVER_URL + "custom/checkout/create", rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// goon's handlers call pay before assigning dg; this works because this
						// callback runs later on the main thread, after the click handler has
						// created and shown dg.
						dg.dismiss();
						String msg = new String(responseBody);
						JSONObject jb;
						try {
							jb = new JSONObject(msg);
							if (jb.getString("status").equals("1")) {
								String payPrice = jb.getString("pay_price");
								String order_id = jb.getString("order_id");
								// The comparison is on the exact text: "0" counts as fully paid,
								// but "0.00" would go to the branches below.
								if (payPrice.equals("0")) {
									showSucceed();
								} else if (!payPrice.equals("0")
										&& type.equals("1")) {
									AppGlobal.showToast(
											getApplicationContext(),
											"您的余额不足！请选择支付宝支付！", Toast.LENGTH_LONG);
								} else {
									AlipayTools at = new AlipayTools(
											CustomPhoning.this);
									at.isShowDialog = 1;
									// Any other case hands the remaining amount, the order id and
									// the category name to AlipayTools.
									at.toAlipay(payPrice, order_id, pName);
								}
							} else
								AppGlobal.showToast(getApplicationContext(),
										"生成失败", Toast.LENGTH_SHORT);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dg.dismiss();
						AppGlobal.showToast(getApplicationContext(), "生成失败",
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Needs a picture in slot 1. If the price label still reads "￥0.00" no style has been chosen,
	 * so a hint is shown; otherwise the payment dialog is built and the images are saved to files
	 * right away.
	 */
	public void goon(View view) {

		if (sImg1 == null)
			AppGlobal
					.showToast(getApplicationContext(), "亲，你还没有选择手机图片！",
							Toast.LENGTH_SHORT);
		else {
			if (((TextView) findViewById(R.id.pGood)).getText().toString().equals("￥0.00")) {
				final Dialog hintDialog = new Dialog(CustomPhoning.this,
						R.style.MyDialog);
				hintDialog.setContentView(R.layout.dialog_free);
				hintDialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								hintDialog.dismiss();
							}
						});
				hintDialog.findViewById(R.id.caina_look).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hintDialog.dismiss();
							}
						});
				TextView hintText = (TextView) hintDialog.findViewById(R.id.text);
				hintText.setText(Html
						.fromHtml("亲！\n\t\t请先点右下角<font color='red'>样式</font>,选择您最喜欢的手机壳材质和颜色吧！"));
				hintText.setTextSize(20);
				hintDialog.show();

			} else {
				dialog = new Dialog(CustomPhoning.this, R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_payment);
				dialog.findViewById(R.id.dzq_click).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dzq_click();// 订制券
							}
						});
				jGood = (TextView) dialog.findViewById(R.id.title);
				// Each new payment dialog starts with no coupon, so a code from an earlier dialog
				// is not sent.
				dzq = "";// 新的支付框还未使用订制券
				jGood.setText("您需要支付" + price);
				((TextView) dialog.findViewById(R.id.title2)).setText("您当前余额￥"
						+ balance);
				// The preview and pictures are written now, when the dialog opens; later edits
				// reach the order only after goon runs again.
				final String filePath = getAndSaveCurrentImage();
				final List<File> sourceFiles = new ArrayList<File>();
				// Only non-null slots are added, in slot order, which sets the img_source
				// numbering in pay.
				if (sImg1 != null) {
					sourceFiles.add(new File(bmpToFile(sImg1, "matter1")));
				}
				if (sImg2 != null) {
					sourceFiles.add(new File(bmpToFile(sImg2, "matter2")));
				}
				if (sImg3 != null) {
					sourceFiles.add(new File(bmpToFile(sImg3, "matter3")));
				}
				if (sImg4 != null) {
					sourceFiles.add(new File(bmpToFile(sImg4, "matter4")));
				}
				dialog.findViewById(R.id.dialog_button_cancel)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.findViewById(R.id.apay).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Without confirmed address data the address screen opens with
								// request code 1, and its 1000 or 1001 reply sets isAddress.
								if (isAddress == 0) {
									AppGlobal.showToast(CustomPhoning.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											CustomPhoning.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									// The three pay buttons differ only in the payment type they
									// pass: "2" here, "1" for balance, "1,2" for both.
									pay("2", filePath, sourceFiles, dzq);

									dg = new Dialog(CustomPhoning.this,
											R.style.LoadingDialog);
									dg.setContentView(R.layout.dialog_loading);
									((TextView) dg.findViewById(R.id.text))
											.setText("正在生成订单...");
									dg.show();
								}
							}
						});
				dialog.findViewById(R.id.yue).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isAddress == 0) {
									AppGlobal.showToast(CustomPhoning.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											CustomPhoning.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									pay("1", filePath, sourceFiles, dzq);

									dg = new Dialog(CustomPhoning.this,
											R.style.LoadingDialog);
									dg.setContentView(R.layout.dialog_loading);
									((TextView) dg.findViewById(R.id.text))
											.setText("正在生成订单...");
									dg.show();
								}
							}
						});
				dialog.findViewById(R.id.yueand_apay).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isAddress == 0) {
									AppGlobal.showToast(CustomPhoning.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											CustomPhoning.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									pay("1,2", filePath, sourceFiles, dzq);

									dg = new Dialog(CustomPhoning.this,
											R.style.LoadingDialog);
									dg.setContentView(R.layout.dialog_loading);
									((TextView) dg.findViewById(R.id.text))
											.setText("正在生成订单...");
									dg.show();
								}
							}
						});

				dialog.show();
			}
		}
	}

	/**
	 * Captures the screenImg view through its drawing cache and saves it as a JPEG at quality 70
	 * under files/ScreenImage, replacing the previous file each time. The path is returned even if
	 * writing fails, so pay's put would then throw for the missing file.
	 */
	private String getAndSaveCurrentImage() {
		// 1.构建Bitmap
		View decorview = findViewById(R.id.screenImg);
		Bitmap bmp = Bitmap.createBitmap(decorview.getWidth(),
				decorview.getHeight(), Config.ARGB_8888);

		// 2.获取屏幕
		decorview.setDrawingCacheEnabled(true);
		bmp = decorview.getDrawingCache();

		String savePath = getFilesDir().getPath() + "/ScreenImage/";
		String filepath = null;
		try {
			// 3.保存Bitmap
			File path = new File(savePath);
			// 文件
			filepath = savePath + "/" + "screen" + ".jpg";
			File file = new File(filepath);
			// The directory is created here; bmpToFile writes into the same folder without
			// creating it, so this must run first, as goon does.
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = null;
			fos = new FileOutputStream(file);
			if (null != fos) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return filepath;
	}

	/**
	 * Writes a bitmap as a quality-100 JPEG named after fileName in the ScreenImage folder and
	 * returns the path even when writing fails; JPEG keeps no transparency.
	 */
	private String bmpToFile(Bitmap bmp, String fileName) {
		String savePath = getFilesDir().getPath() + "/ScreenImage/";
		String filepath = savePath + "/" + fileName + ".jpg";
		File file = new File(filepath);

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filepath;
	}

	/**
	 * Opens the coupon picker. A worker thread fetches coupons valid for the current amount while
	 * the dialog is built on the main thread, so the list starts empty and fills when
	 * couponListHandler refreshes it. Applying a code checks it on another worker thread and
	 * reports to couponCheckHandler.
	 */
	public void dzq_click() {
		// A new list on each call; PAdapter reads the pList field each time, so it sees this list.
		pList = new ArrayList<Info>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Drops the one-character prefix from price; "￥39.00" becomes "39.00".
				String p = price.substring(1, price.length());
				p = p.trim();
				JSONObject carDzq = InterManage.getCarDzq(
						((CusAppliction) getApplicationContext()).getUid(), p
								+ "");
				if (carDzq == null) {
					// An empty message has a null obj, which couponCheckHandler reports as a
					// network problem.
					couponCheckHandler.sendEmptyMessage(0);// 网络不给力
					return;
				}
				try {
					JSONArray coupons = carDzq.getJSONArray("coupons");

					// pList is shared with PAdapter; couponListHandler's refresh after the loop is
					// what makes the list redraw.
					pList.clear();
					for (int i = 0; i < coupons.length(); i++) {
						JSONObject item = coupons.getJSONObject(i);
						// 金额
						String[] temp = item.getString("discount").split(
								"\\.");
						// split takes a regex, so the dot is escaped; a discount of "20.00" gives
						// "20" and the label "20元订制券".
						pList.add(new Info(item.getString("code"), temp[0]
								+ "元订制券"));
					}
					couponListHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		dzqDialog = new Dialog(CustomPhoning.this, R.style.MyDialog);
		dzqDialog.setContentView(R.layout.shop_cart_dzq);
		((TextView) dzqDialog.findViewById(R.id.txt_tel)).setText("选择您的订制券");
		shop_cart_dzq_listview = (ListView) dzqDialog
				.findViewById(R.id.dzq_listview);
		shop_cart_dzq_listview.setAdapter(new PAdapter());
		shop_cart_dzq_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a coupon only copies its code into the input field; the confirm
						// button applies it.
						PAdapter adapter = (PAdapter) parent.getAdapter();
						((EditText) dzqDialog.findViewById(R.id.et_))
								.setText(((Info) adapter.getItem(position)).id);
					}
				});

		dzqDialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dzqDialog.dismiss();
					}
				});
		dzqDialog.findViewById(R.id.dzq_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String ed_dzq = ((EditText) dzqDialog
								.findViewById(R.id.et_)).getText().toString();
						// The code is stored and shown in the payment dialog before the server
						// check, and couponCheckHandler then updates the amount.
						dzq = ed_dzq;
						((TextView) dialog.findViewById(R.id.dzq_showtxtwenzi))
								.setVisibility(View.VISIBLE);
						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setVisibility(View.VISIBLE);

						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setText(ed_dzq);
						new Thread() {
							@Override
							public void run() {
								String p = price.substring(1, price.length());
								p = p.trim();
								JSONObject jb = InterManage.selectDzq(ed_dzq, p
										+ "");
								Message msg = Message.obtain();
								msg.obj = jb;
								couponCheckHandler.sendMessage(msg);
							}
						}.start();
					}
				});

		dzqDialog.findViewById(R.id.dzq_canclebtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setText("");
						// Removing the coupon restores the full amount and resets the coupon image
						// with "0", the value selectDzqImg maps to its default picture.
						dzq = "";
						dingzhiquan = 0;
						jGood.setText("您需要支付" + price);

						dzqDialog.dismiss();
						selectDzqImg("0");
					}
				});

		dzqDialog.show();
	}

	/**
	 * Adapter over the outer pList; rows are plain TextViews that are reused when convertView is
	 * passed in, and each row's tag holds the coupon code.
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
			TextView tv;
			if (convertView == null) {
				tv = new TextView(getApplicationContext());
				tv.setPadding(0, 10, 0, 10);
				tv.setTextSize(18);
				tv.setTextColor(getResources().getColor(R.color.black_color));
			} else
				tv = (TextView) convertView;
			tv.setText(pList.get(position).pname);
			tv.setTag(pList.get(position).id);
			return tv;
		}
	}

	/**
	 * One coupon row: id is the code sent as coupon_code, pname is the label shown in the list.
	 */
	public class Info {
		public Info(String id, String pname) {
			super();
			this.id = id;
			this.pname = pname;
		}

		public String id;
		public String pname;
	}

	/**
	 * Created on the thread that builds the activity, so results from the coupon threads are
	 * handled on the main thread; obj is null for a network failure, otherwise the server's JSON
	 * reply.
	 */
	Handler couponCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jbt = (JSONObject) msg.obj;
			if (jbt == null) {
				AppGlobal.showToast(CustomPhoning.this, "亲，您的网络不给力哦！", Toast.LENGTH_LONG);
			} else {

				try {
					String status = jbt.getString("status");
					// Status "0" shows the server's error text; any status other than "0" or "1"
					// changes nothing.
					if (status.equals("0")) {
						String error = jbt.getString("error");
						AppGlobal.showToast(CustomPhoning.this, error, Toast.LENGTH_LONG);
					}

					else if (status.equals("1")) {
						String total = jbt.getString("discount");
						dingzhiquan = Float.parseFloat(total);
						System.out.println("price:" + price);
						String p = price.substring(1, price.length());
						p = p.trim();
						// The float subtraction is shown as is; "￥39.00" with a discount of
						// "20.00" shows 19.0.
						jGood.setText("您需要支付"
								+ (Float.parseFloat(p) - dingzhiquan));
						dzqDialog.dismiss();
						AppGlobal.showToast(CustomPhoning.this.getApplicationContext(), "恭喜您，定制券有效！如果您本次成功支付，将会抵消"+dingzhiquan+"元现金", Toast.LENGTH_LONG);
						selectDzqImg(total);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Picks the coupon picture by matching the discount text exactly; "0" means no coupon, and an
	 * unlisted value such as "20" or "10.00" leaves bm null and clears the image.
	 */
	void selectDzqImg(String money) {
		Bitmap bm = null;
		ImageView iv = (ImageView) dialog.findViewById(R.id.dzqImg);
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
		}
		iv.setImageBitmap(bm);
	}

}
