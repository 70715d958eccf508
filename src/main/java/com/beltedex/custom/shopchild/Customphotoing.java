/*
 * Lets a signed-in user fill a photo frame with a cropped gallery image, pick a board style and
 * price, then pay and upload the finished design. The style activity returns the price and
 * price_id, the crop result is masked into the frame artwork and shown in img_content, and goon
 * opens a payment dialog. That dialog's buttons call pay, which posts a screenshot of the design
 * container plus the raw photo to the server. Coupons are loaded and checked on background threads
 * and handed back through two Handlers that update the payment dialog. Results from other screens
 * are told apart by resultCode alone, never by requestCode.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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

/**
 * 照片定制
 */
public class Customphotoing extends Activity {

	private ImageView img_one, img_two, img_three, img_four, img_five,
			img_content;
	/**
	 * The cropped photo scaled for the screen density; it is also uploaded as img_source1 when a
	 * payment starts.
	 */
	private Bitmap myimg;
	FrameLayout fl;
	int pid;
	private int pPrice;
	private int pStyle;
	private int pXilie;
	int styleId;
	/**
	 * The masked, view-sized frame image; goon refuses to go on while it is null, so it marks that
	 * a photo has been chosen.
	 */
	private Bitmap framed;
	Canvas mainCan;
	Bitmap mainbt;
	Bitmap cachebm;
	Paint p;
	int sysWidth, sysHeight;
	private HorizontalScrollView horizon;
	/**
	 * Set once in onCreate from the screen size, e.g. 1080x1920 pixels gives x=756 and y=576.
	 */
	int x, y;
	LinearLayout s1, s2;
	FrameLayout s3, s4;
	Bitmap bm1, bm2, bm3, bm4;
	private String category_id;
	private String stuff_Id;
	private String color_Id;
	/**
	 * Lower-case stuff_id comes from the launching intent and is passed to the style screen, while
	 * stuff_Id and color_Id above are filled from that screen's result.
	 */
	private String stuff_id;
	private float price;
	private String balance;
	/**
	 * Sent as price_id in the checkout request; it is set only by a style result with resultCode
	 * 100.
	 */
	String price_id;
	private Dialog dg;
	Dialog dialog;
	TextView jGood;
	int curim = 1;
	int cType = 1;
	/**
	 * 0 until an address screen returns resultCode 1001; each pay button checks it and opens the
	 * address screen while it is still 0.
	 */
	int isAddress = 0;// 是否已填写客户选择相关信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_photoing);
		// When the login or network check fails, nothing below runs, so the view and the intent
		// fields are never set.
		if (AppGlobal.checkLoginAndNet(this)) {
			Log.i("CustomPhoto",
					String.valueOf(getIntent().getExtras()
							.getInt("id1")));
			init();
			// init must run first because it loads pXilie from the "id1" extra, which this switch
			// depends on.
			initImg(pXilie);
			DisplayMetrics met = getResources().getDisplayMetrics();
			y = met.heightPixels * 3 / 10;
			x = met.widthPixels * 7 / 10;
			// 类别Id
			category_id = getIntent().getStringExtra("category_id");
			// 商品Id
			stuff_id = getIntent().getStringExtra("stuff_id");
			AppGlobal.showHelp(this,"  \n\n\n      亲，您在订制页面遇到什么困难，\n      请联系客服   QQ：");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void back(View view) {
		finish();
	}

	// 初始化控件信息
	private void init() {
		img_content = (ImageView) findViewById(R.id.img_content);
		// A missing "id1" extra gives 0, which falls into initImg's default case and leaves the
		// content image untouched.
		pXilie = getIntent().getIntExtra("id1", 0);
	}

	// 初始化一部分图片
	private void initImg(int imgid) {
		// Switches on the field rather than the argument; onCreate passes the same value, and only
		// series 8 gets the photo_content placeholder.
		switch (pXilie) {
		case 8:
			img_content.setImageResource(R.drawable.photo_content);
			if (!TextUtils.isEmpty(stuff_Id)) {
				TextUtils.isEmpty(color_Id);
			}
			break;

		default:
			break;
		}
	}

	public void selectClick(View v) {
		switch (v.getId()) {
		// 背景框
		case R.id.img_content:
			// Starts the shared crop flow at 250x170; its result comes back in onActivityResult
			// with resultCode 5.
			AppGlobal.crop(Customphotoing.this, 250, 170);
			break;
		default:
			break;
		}
	}

	// 下一步点击事件
	public void goon(View view) {
		// framed is only set after a crop result with resultCode 5 has been composited.
		if (framed == null) {
			AppGlobal.showToast(getApplicationContext(), "亲，你还没有选择相框图片！", Toast.LENGTH_SHORT);
		} else {
			// Picks the free-hint dialog or the payment dialog by the label's exact text, so a
			// label holding anything other than "￥0.00" goes to payment.
			if (((TextView) findViewById(R.id.price_photo)).getText().toString().equals("￥0.00")) { //免费
				final Dialog hintDialog = new Dialog(Customphotoing.this,
						R.style.MyDialog);
				hintDialog.setContentView(R.layout.dialog_free);
				hintDialog.findViewById(R.id.dialog_button_cancel)
						.setOnClickListener(new View.OnClickListener() {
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
						.fromHtml("亲！\n\t\t请先点右下角<font color='red'>样式</font>,选择您最喜欢的画板材质和颜色吧！"));
				hintText.setTextSize(20);
				hintDialog.show();
			} else {
				dialog = new Dialog(Customphotoing.this, R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_payment);
				dialog.findViewById(R.id.dzq_click).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dzq_click();
							}

						});

				jGood = (TextView) dialog.findViewById(R.id.title);
				// Every new payment dialog starts with no coupon, so a code chosen for an earlier
				// dialog is not reused.
				dzq = "";// 新的支付框还未使用订制券
				jGood.setText("您需要支付￥" + price);
				((TextView) dialog.findViewById(R.id.title2)).setText("您当前余额￥"
						+ balance);
				// Captures the design once, when the dialog opens; all three pay buttons upload
				// this same file.
				final String filePath = getAndSaveCurrentImage();
				final List<File> sourceFiles = new ArrayList<File>();
				if (myimg != null) {
					// Runs after getAndSaveCurrentImage because bmpToFile writes into the
					// ScreenImage directory without creating it.
					sourceFiles.add(new File(bmpToFile(myimg, "matter1")));
				}

				dialog.findViewById(R.id.dialog_button_cancel)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				// 余额支付
				dialog.findViewById(R.id.yue).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// With no confirmed address the dialog stays open and the address
								// screen is started; its resultCode 1000 or 1001 sets isAddress.
								if (isAddress == 0) {
									AppGlobal.showToast(Customphotoing.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											Customphotoing.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									// dg is assigned just after pay returns, and the HTTP
									// callbacks that dismiss it run later, so they find it set.
									Customphotoing.this.pay("1", filePath,
											sourceFiles, dzq);
									dg = new Dialog(Customphotoing.this,
											R.style.LoadingDialog);
									dg.setContentView(R.layout.dialog_loading);
									((TextView) dg.findViewById(R.id.text))
											.setText("正在生成订单...");
									dg.show();
								}
							}
						});

				// 支付宝支付
				dialog.findViewById(R.id.apay).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (isAddress == 0) {
									AppGlobal.showToast(Customphotoing.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											Customphotoing.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									// Payment method "2" asks the server for an Alipay-only order.
									pay("2", filePath, sourceFiles, dzq);
									dg = new Dialog(Customphotoing.this,
											R.style.LoadingDialog);
									dg.setContentView(R.layout.dialog_loading);
									((TextView) dg.findViewById(R.id.text))
											.setText("正在生成订单...");
									dg.show();
								}
							}
						});

				// 余额加支付宝
				dialog.findViewById(R.id.yueand_apay).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (isAddress == 0) {
									AppGlobal.showToast(Customphotoing.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											Customphotoing.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									// "1,2" combines balance and Alipay; a non-zero pay_price then
									// goes to Alipay instead of the insufficient-balance toast.
									pay("1,2", filePath, sourceFiles, dzq);
									dg = new Dialog(Customphotoing.this,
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

	// 付款的方法
	private void pay(final String type, String fPath, List<File> files,
			String dzq) {
		// Sends one multipart POST with a 60-second timeout and the session cookie taken from
		// AppGlobal.
		AsyncHttpClient ahc = new AsyncHttpClient();
		ahc.setTimeout(60000);
		ahc.addHeader("Cookie", AppGlobal.Cookie);
		RequestParams rp = new RequestParams();
		try {
			File img_finish = new File(fPath);
			rp.put("customer_id",
					((CusAppliction) getApplicationContext()).getUid());
			// type is also captured by the response handler to decide how a non-zero pay_price is
			// handled.
			rp.put("payment_method", type);
			rp.put("img_finish", img_finish);
			rp.put("price_id", price_id);
			rp.put("coupon_code", dzq);
			System.out.println("dzq=" + dzq);
			// Files become img_source1, img_source2 and so on in list order; goon supplies at most
			// one, the photo.
			for (int i = 0; i < files.size(); i++) {
				File f = files.get(i);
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
						dg.dismiss();
						String msg = new String(responseBody);
						try {
							JSONObject jb = new JSONObject(msg);
							// Only status "1" counts as an order; any other status, or a failed
							// request, shows "生成失败".
							if (jb.getString("status").equals("1")) {
								String payPrice = jb.getString("pay_price");
								String order_id = jb.getString("order_id");
								// pay_price "0" means the balance covered the order; a non-zero
								// amount with method "1" means the balance fell short, and every
								// other method hands pay_price and order_id to Alipay.
								if (payPrice.equals("0"))// 余额支付
								{
									showSucceed();
								} else if (!payPrice.equals("0")
										&& type.equals("1")) {
									AppGlobal.showToast(
											getApplicationContext(),
											"您的余额不足！请选择支付宝支付！", Toast.LENGTH_SHORT);
								} else {
									AlipayTools at = new AlipayTools(
											Customphotoing.this);
									at.isShowDialog = 1;
									// 调用支付 宝接口生成调用
									at.toAlipay(payPrice, order_id, "相框");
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
						AppGlobal.showToast(getApplicationContext(), "生成失败", Toast.LENGTH_SHORT);
					}
				});
	}

	// 支付成功后的提示
	public void showSucceed() {
		// Shown after an order paid fully from balance; its buttons lead to the consumption list
		// or back to the home screen with prmhome 3.
		final Dialog successDialog = new Dialog(Customphotoing.this, R.style.MyDialog);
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
						startActivity(new Intent(getApplicationContext(),
								Me_MyConsume.class));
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
						startActivity(intent);
						successDialog.dismiss();
					}
				});
		successDialog.show();
	}

	// Bitmap保存文件用
	private String bmpToFile(Bitmap bmp, String fileName) {
		// savePath already ends in a slash, so the joined path holds a double slash, which the
		// file system treats as one.
		String savePath = getFilesDir().getPath() + "/ScreenImage/";
		String filepath = savePath + "/" + fileName + ".jpg";
		File file = new File(filepath);// 将要保存图片的路径
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed, since exceptions are only printed.
		return filepath;
	}

	// 截取当前画面，保存到应用内部存储
	private String getAndSaveCurrentImage() {
		// drView is the container of the visible design; what it currently draws is what gets
		// uploaded as img_finish.
		View decorview = findViewById(R.id.drView);// 获得DrawingContainer
		// 根据最外层容器DrawingContainer的trace生成bitmap
		Bitmap bmp = Bitmap.createBitmap(decorview.getWidth(),
				decorview.getHeight(), Bitmap.Config.ARGB_8888);
		decorview.setDrawingCacheEnabled(true);
		// The blank bitmap made above is replaced by the view's drawing cache, which holds what
		// the view currently shows.
		bmp = decorview.getDrawingCache();
		String savePath = getFilesDir().getPath() + "/ScreenImage/";
		File path = null;
		FileOutputStream fos = null;
		String filepath = null;
		try {
			path = new File(savePath);
			// Always the same name, so every payment attempt overwrites the previous screenshot.
			filepath = savePath + "/screen2.jpg";// 保存在应用目录下
			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			if (null != fos) {
				// JPEG quality 70 for the upload, against 100 in bmpToFile for the source photo.
				bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return filepath;

	}

	public void selectImg(int x, int y) {
		// Asks a gallery picker to crop to an x:y ratio with an output of exactly x by y pixels
		// and to return the bitmap inline, using request code 1.
		Intent it = new Intent(Intent.ACTION_GET_CONTENT, null);
		it.setType("image/*");
		it.putExtra("crop", "true");// 发送裁剪信号
		it.putExtra("aspectX", x);// X方向上的比例
		it.putExtra("aspectY", y);// Y方向上的比例
		it.putExtra("outputX", x);// 裁剪区的宽
		it.putExtra("outputY", y);// 裁剪区的高
		it.putExtra("return-data", true);// 是否返回数据
		it.putExtra("noFaceDetection", true);
		startActivityForResult(it, 1);
	}

	// 图片回收
	void recycleBitmap(Bitmap bitmap) {
		// Guards null and already-recycled bitmaps, so calling it twice on one bitmap is harmless.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.out.println("回收了");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The style screen answers with resultCode 100; data is read without a null check here,
		// and goon(null) then reopens the payment dialog with the new price.
		if (resultCode == 100) {
			stuff_Id = data.getStringExtra("stuff_Id");
			color_Id = data.getStringExtra("color_Id");
			price = data.getFloatExtra("price", 0);
			balance = data.getStringExtra("balance");
			price_id = data.getStringExtra("price_id");
			TextView prices = (TextView) findViewById(R.id.price_photo);
			prices.setText("￥ " + price);
			goon(null);
		}
		if (resultCode == 5) {
			if (data == null) {
				AppGlobal.showToast(getApplicationContext(), "请选择图库中的图片", Toast.LENGTH_LONG);
			} else {
				// resultCode 5 is the crop result; a null intent means no image was picked, so no
				// frame is built.
				Log.i("CustomPhoto",
						">>>>>>>>>>>>>back>>>>>>>>>>>>>>>>>" + data.toString());
				// 用户返回来后选择上传的为图库选择
				myimg = getCropBitmap(data, 372, 299);

				// 获取选择底图
				BitmapFactory.decodeResource(getResources(),
						R.drawable.photo_content);

				// 获取相框
				Bitmap bg = BitmapFactory.decodeResource(getResources(),
						R.drawable.photo_background);
				// The frame artwork is copied into a mutable ARGB bitmap so the photo can be drawn
				// onto it.
				Paint paint1 = new Paint();
				Bitmap bgimg = Bitmap.createBitmap(bg.getWidth(),
						bg.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bgimg);
				canvas.drawBitmap(bg, 0, 0, paint1);

				// SrcIn
				Paint paint2 = new Paint();
				// SRC_IN keeps the photo only where the frame artwork has alpha, scaled by that
				// alpha, so the photo takes the frame's shape and transparent areas stay empty.
				paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(myimg, 0, 0, paint2);
				// Scales the masked result to img_content's current size, so the view must already
				// be laid out with non-zero width and height.
				framed = zoomImg(bgimg, img_content.getWidth(),
						img_content.getHeight());
				img_content.setImageBitmap(framed);
			}
		} else if (resultCode == 1000) {
			// 1000 and 1001 come from the address screen; only 1001 lets the pay buttons go on.
			AppGlobal.showToast(getApplicationContext(), "为确保您能正确收到货物，请完善您的收货信息",
					Toast.LENGTH_SHORT);
			isAddress = 0;
		} else if (resultCode == 1001) {
			isAddress = 1;
			AppGlobal.showToast(getApplicationContext(), "填写验证完毕", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept; e.g. 400x300 to 200x150 gives
	 * 0.5 on both axes.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// The filter flag passed to createBitmap smooths the scaled pixels.
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
	}

	public void click(View view) {
		switch (view.getId()) {
		// The home button starts the same 250x170 crop as tapping the content image.
		case R.id.home:
			AppGlobal.crop(Customphotoing.this, 250, 170);
			break;
		case R.id.custom_style:
			// Tourist users get the login prompt and the style screen is not opened.
			if (!(AppGlobal.isNotTourist(Customphotoing.this,
					"亲，您还未登录哦，登录后才能继续进行设计！！", true)))
				return;
			Intent intent_style = new Intent(this, CustomStylePhoto.class);
			intent_style.putExtra("category_id", category_id);
			intent_style.putExtra("stuff_id", stuff_id);
			// The style screen's answer is recognized by its resultCode 100, not by this request
			// code.
			startActivityForResult(intent_style, 100);

			break;
		}
	}

	private int[] getsize(int x, int y) {
		int[] sizes = new int[5];
		// 坐标转换
		float density = getResources().getDisplayMetrics().densityDpi;
		// Scales from a 240 dpi base, e.g. densityDpi 480 and x=372 give 744; only the first two
		// of the five slots are filled.
		int width = (int) ((density / 240) * x);
		int height = (int) ((density / 240) * y);
		sizes[0] = width;
		sizes[1] = height;
		return sizes;
	}

	private Bitmap getCropBitmap(Intent data, int width, int height) {
		Bitmap p = AppGlobal.getCropBitmap(data);
		// 坐标转换
		float density = getResources().getDisplayMetrics().densityDpi;
		// Same 240 dpi base as getsize: at densityDpi 320, 372x299 becomes 496x398, the height
		// being truncated from 398.67.
		int scaledWidth = (int) ((density / 240) * width);
		int scaledHeight = (int) ((density / 240) * height);
		return zoomImg(p, scaledWidth, scaledHeight);
	}

	/**
	 * One coupon row, where id holds the coupon code and pname is the label shown in the list.
	 */
	public class Info {
		public String id;
		public String pname;

		public Info(String id, String pname) {
			this.id = id;
			this.pname = pname;
		}
	}

	/**
	 * Filled on a worker thread in dzq_click and read by PAdapter, which is refreshed through
	 * couponListHandler.
	 */
	List<Info> pList;
	/**
	 * The discount of the last verified coupon; dzq holds the code sent as coupon_code.
	 */
	float dingzhiquan = 0;
	String dzq = "";
	Dialog dzqDialog;
	ListView shop_cart_dzq_listview;

	// handler用于内容的填充
	private Handler couponListHandler = new Handler(
			new android.os.Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {

					// Runs on the main thread after the worker has filled pList; an empty list
					// shows the "0 coupons" notice.
					if (pList.size() <= 0) {
						((TextView) dzqDialog.findViewById(R.id.dzqnothave))
								.setText(Html.fromHtml("本次消费能使用的订制券为<font color='red'>0</font>张"));
						((TextView) dzqDialog.findViewById(R.id.dzqnothave))
								.setVisibility(View.VISIBLE);
					}
					((PAdapter) shop_cart_dzq_listview.getAdapter())
							.notifyDataSetChanged();
					return true;
				}
			});

	// 选择订制券点击
	public void dzq_click() {
		// A new list per call, made before the adapter below is created, so the adapter reads this
		// one.
		pList = new ArrayList<Info>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject carDzq = InterManage.getCarDzq(
						((CusAppliction) getApplicationContext()).getUid(),
						price + "");
				// A null response is sent to couponCheckHandler with no obj, which that handler
				// shows as a network toast.
				if (carDzq == null) {
					couponCheckHandler.sendEmptyMessage(0);// 网络不给力
					return;
				}

				JSONArray coupons;
				try {
					coupons = carDzq.getJSONArray("coupons");
					pList.clear();
					for (int i = 0; i < coupons.length(); i++) {
						JSONObject item = coupons.getJSONObject(i);
						// The discount is cut at the decimal point for the label, e.g. "20.00"
						// becomes "20元订制券".
						String[] temp = item.getString("discount").split("\\.");
						pList.add(new Info(item.getString("code"), temp[0]
								+ "元订制券"));

					}

					// A JSON error skips this message, so the list is never refreshed for that
					// response.
					couponListHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();

		dzqDialog = new Dialog(this, R.style.MyDialog);
		dzqDialog.setContentView(R.layout.shop_cart_dzq);

		((TextView) dzqDialog.findViewById(R.id.txt_tel)).setText("选择您的订制券");
		shop_cart_dzq_listview = (ListView) dzqDialog
				.findViewById(R.id.dzq_listview);
		// The list starts empty and is filled once the worker's message arrives.
		shop_cart_dzq_listview.setAdapter(new PAdapter());
		shop_cart_dzq_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a row only copies its code into the input; nothing is verified
						// until dzq_btn is pressed.
						PAdapter adapter = (PAdapter) parent.getAdapter();
						((EditText) dzqDialog.findViewById(R.id.et_))
								.setText(((Info) adapter.getItem(position)).id);
					}
				});

		dzqDialog.findViewById(R.id.dialog_button_cancel)
				.setOnClickListener(new View.OnClickListener() {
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
						// The typed code is stored and shown in the payment dialog before the
						// server checks it, and a rejected code stays stored.
						dzq = ed_dzq;
						((TextView) dialog.findViewById(R.id.dzq_showtxtwenzi))
								.setVisibility(View.VISIBLE);
						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setVisibility(View.VISIBLE);
						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setText(ed_dzq);

						// selectDzq blocks on the network, so it runs off the main thread and
						// hands its JSON or null to couponCheckHandler.
						new Thread() {
							@Override
							public void run() {
								JSONObject jb = InterManage.selectDzq(ed_dzq,
										price + "");
								Message msg = Message.obtain();
								msg.obj = jb;
								couponCheckHandler.sendMessage(msg);
							}
						}.start();
					}
				});
		dzqDialog.findViewById(R.id.dzq_canclebtn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setText("");
						// Clearing the coupon restores the full price and the default coupon
						// picture.
						dzq = "";
						dingzhiquan = 0;
						jGood.setText("您需要支付￥" + price);
						dzqDialog.dismiss();
						selectDzqImg("0");
					}
				});
		dzqDialog.show();

	}

	// 处理订制券验证结果
	Handler couponCheckHandler = new Handler() {
		// Handles both the worker's verify result and the list loader's failure signal, which
		// carries no obj.
		@Override
		public void handleMessage(Message msg) {

			JSONObject jbt = (JSONObject) msg.obj;
			if (jbt == null) {
				AppGlobal.showToast(Customphotoing.this, "亲，您的网络不给力哦！", Toast.LENGTH_LONG);
			} else {
				try {
					String status = jbt.getString("status");
					if (status.equals("0")) {
						String error = jbt.getString("error");
						AppGlobal.showToast(Customphotoing.this, error, Toast.LENGTH_LONG);
					} else if (status.equals("1")) {
						String total = jbt.getString("discount");
						// The discount comes as text such as "20.00"; a non-numeric value would
						// throw NumberFormatException here.
						dingzhiquan = Float.parseFloat(total);
						System.out.println("price:" + price);
						// Shows the float difference, e.g. price 88.0 less 20.0 shows 68.0.
						jGood.setText("您需要支付"
								+ (price - dingzhiquan));
						dzqDialog.dismiss();
						AppGlobal.showToast(getApplicationContext(),
								"恭喜您，定制券有效！如果您本次成功支付，将会抵消" + dingzhiquan + "元现金",
								Toast.LENGTH_LONG);
						selectDzqImg(total);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	// 订制券列表适配器
	public class PAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the shared pList directly, so the view changes only after
			// notifyDataSetChanged.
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
			// Rows are plain TextViews, reused when the list passes one back; the tag holds the
			// coupon code.
			if (convertView == null) {

				tv = new TextView(getApplicationContext());
				tv.setPadding(0, 10, 0, 10);
				tv.setTextSize(18);
				tv.setTextColor(getResources().getColor(R.color.black_color));
			} else {
				tv = (TextView) convertView;
			}

			tv.setText(pList.get(position).pname);
			tv.setTag(pList.get(position).id);
			return tv;
		}

	}

	// 选择不同的图片
	void selectDzqImg(String money) {
		// Looks inside the payment dialog, so that dialog must already exist when this runs.
		ImageView iv = (ImageView) dialog.findViewById(R.id.dzqImg);
		Bitmap bm = null;
		// Matches the discount text exactly, so "20.00" picks an image but "20" does not.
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

		// Any unmatched amount leaves bm null, which clears the coupon picture.
		iv.setImageBitmap(bm);
	}

}
