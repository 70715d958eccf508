/*
 * Lets a signed-in user put a cropped photo onto a cup preview, choose a style and price,
 * optionally apply a coupon code, and place an order. onCreate reads the category into cupType,
 * and initImg loads the template, background and effect bitmaps for it. custom1 starts cropping.
 * onActivityResult code 5 scales the crop into sImg, and makeImage composites it into tempImg.
 * Code 2 from CustomStyleCup stores the price ids and calls goon, which builds the payment dialog
 * whose buttons call pay. The coupon dialog fetches and checks codes on background threads, then
 * updates shared fields and views through two main-thread Handlers.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class Customcuping extends Activity {
	Dialog dg;
	/**
	 * template masks the photo, and backgroundImage and effectImg sit under and over it; tempImg
	 * holds the latest composite and stays null until the first crop, which goon checks before
	 * allowing payment.
	 */
	Bitmap template, backgroundImage, effectImg,tempImg;
	ImageButton contentImgView;
	int tempW, tempH;
	/**
	 * Parsed from the category_id extra; it selects the bitmaps, the crop size, the photo scaling
	 * and the photo placement.
	 */
	int cupType;// 杯子类型

	private ImageView img_five;
	private ImageView img_four;
	private ImageView img_three;
	private ImageView img_two;
	private ImageView img_one;
	private HorizontalScrollView horizon;
	TextView jGood;
	/**
	 * Payment dialog built by goon; coupon callbacks write into its views, and dzq_click is only
	 * reachable from a button inside it, so it exists by then.
	 */
	Dialog dialog;
	// 订制券选择对话框
	Dialog dzqDialog;
	// 当前能用的订制券
	List<Info> pList;
	// 回传
	String price;
	/**
	 * Scaled crop; composited by makeImage and saved as the uploaded source image.
	 */
	Bitmap sImg;
	String color_Id;
	String stuff_Id;
	/**
	 * Of the style extras, only price_Id is sent in the order request.
	 */
	String price_Id;
	String balance;
	// 地址是否有效
	int isAddress = 0;
	/**
	 * Discount of the accepted coupon; it is only subtracted for the displayed amount, while the
	 * server receives just the code.
	 */
	float dingzhiquan = 0;
	/**
	 * Coupon code sent as coupon_code; goon resets it to "" each time a new payment dialog is
	 * built.
	 */
	String dzq = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_cuping);
		img_one = (ImageView) findViewById(R.id.imag_cupone);
		img_two = (ImageView) findViewById(R.id.imag_cuptwo);
		img_three = (ImageView) findViewById(R.id.imag_cupthree);
		img_four = (ImageView) findViewById(R.id.imag_cupfour);
		img_five = (ImageView) findViewById(R.id.imag_cupfive);
		this.contentImgView = ((ImageButton) findViewById(R.id.contentImg));
		// parseInt throws NumberFormatException if the extra is not an integer string, so callers
		// must pass the category as text.
		cupType = Integer.parseInt(getIntent().getExtras().getString(
				"category_id"));
		System.out.println(cupType + "-------");
		// 初始化资源
		initImg(cupType);
		// 设置预览的背景图片
		this.contentImgView.setImageBitmap(backgroundImage);
		AppGlobal.showHelp(this, "  "+"\n"+"\n"+"\n"+"      亲，您在订制页面遇到什么困难，"+"\n"+"      请联系客服   QQ："
				);
	}

	public void back(View view) {
		this.finish();
	}
	public void click(View v) {
		switch (v.getId()) {
		case R.id.linear_cupone:
			img_one.setVisibility(View.VISIBLE);
			img_two.setVisibility(View.INVISIBLE);
			img_three.setVisibility(View.INVISIBLE);
			img_four.setVisibility(View.INVISIBLE);
			img_five.setVisibility(View.INVISIBLE);
			break;
		// Login is checked first; CustomStyleCup starts with request 2, and its result is matched
		// by the result code 2 in onActivityResult.
		case R.id.custom_style:
			if (AppGlobal.isNotTourist(this,
					"亲，您还未登录哦，登录后才能继续进行设计！！", true)) {
				Intent intent = new Intent(this, CustomStyleCup.class);
				intent.putExtra("category_id", cupType + "");
				startActivityForResult(intent, 2);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 按下开始定制功能
	 */
	public void custom1(View v) {
		// Category 34 asks AppGlobal.crop for 170×130; every other category asks for 300×400.
		switch (cupType) {
		case 34:
			AppGlobal.crop(this, 170, 130);
			break;
		default:
			AppGlobal.crop(this, 300, 400);
			break;
		}
	}

	/*
	 * 加载图片、设置模板图片、主体背景图片、特效效果图片
	 */
	private void initImg(int type) {
		// Categories 31 to 33 share the same drawables; only 34 uses the custom2_ set.
		switch (type) {
		case 31:
			this.template = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup2);
			this.backgroundImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup1);
			this.effectImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup3);
			break;
		case 32:
			this.template = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup2);
			this.backgroundImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup1);
			this.effectImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup3);
			break;
		case 33:
			this.template = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup2);
			this.backgroundImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup1);
			this.effectImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_cup3);
			break;
		case 34:
			this.template = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom2_cup2);
			this.backgroundImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom2_cup1);
			this.effectImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom2_cup3);
			break;
		}
	}

	/*
	 * 完成事件处理中心
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(resultCode+"------------------返回来的");
		// Dispatch uses the result code, not the request code: 5 is a finished crop, 2 a chosen
		// style, and 1000 and 1001 come from the address screen.
		if (resultCode == 5) {//如果是剪裁完成
			if (data == null) {
				AppGlobal.showToast(this.getApplicationContext(), "请选择图库中的图片",
						Toast.LENGTH_LONG);
			} else {
				// 获取图片
				Bitmap cropped = AppGlobal.getCropBitmap(data);
				// Sizes come from the preview's laid-out size, so the view must already be
				// measured. For a 600×800 view, category 34 gives 500×400 and the others give
				// 550×750.
				if(cupType==34){
				sImg = Bitmap.createScaledBitmap(cropped,
						(int) (this.contentImgView.getWidth() / 1.2),
						this.contentImgView.getHeight() / 2, true);
				}else{
					sImg = Bitmap.createScaledBitmap(cropped,
							this.contentImgView.getWidth() - 50,
							this.contentImgView.getHeight() - 50, true);
					
				}
				// Only the scaled copy sImg is kept after this point.
				cropped.recycle();
				makeImage();

			}

		} else if (resultCode == 2) {// 如果是选择玻璃杯
			// Assumes the style screen put all five extras; data is not null-checked on this path.
			stuff_Id = data.getExtras().getString("stuff_Id");
			color_Id = data.getExtras().getString("color_Id");
			price = data.getExtras().getString("price");
			balance = data.getExtras().getString("balance");
			price_Id = data.getExtras().getString("price_Id");

			Log.i("dev_tag", "price:" + price + " balance: " + balance
					+ " color_Id" + color_Id);
			((TextView) findViewById(R.id.pGood)).setText("￥" + price);

			// Choosing a style opens the payment dialog right away, or shows the no-image toast if
			// no photo has been composited.
			goon(null);
		} else if (resultCode == 1000) {
			AppGlobal.showToast(getApplicationContext(), "为确保您能正确收到货物，请完善您的收货信息", Toast.LENGTH_SHORT);
			isAddress = 0;
		} else if (resultCode == 1001) {
			isAddress = 1;
			AppGlobal.showToast(getApplicationContext(), "填写验证完毕", Toast.LENGTH_SHORT);
		}
	}

	/*
	 * 更新图片
	 */
	private void makeImage() {
		// The view is cleared before the old composite is recycled, so it never holds a recycled
		// bitmap.
		this.contentImgView.setImageBitmap(null);// 清空预览
		if (tempImg != null && !tempImg.isRecycled()) {
			this.tempImg.recycle();
		}
		// 生成一个用于剪切模板图片的图片
		this.tempImg = Bitmap.createBitmap(this.template.getWidth(),
				this.template.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(this.tempImg);
		Paint p1 = new Paint();
		// 将模板图片划进去
		canvas.drawBitmap(this.template, 0.0F, 0.0F, p1);
		// With SRC_IN, the photo drawn next appears only where the template already has alpha, so
		// the template acts as a cut-out.
		p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Size and offset are fractions of the template. For a 400×500 template the default case
		// draws the photo at 260×299 from (78, 122.5); category 34 draws it at 220×175 from (92,
		// 143.5).
		switch (cupType) {
		case 34:
			// 模板图片中的中间部分也将被划进去
			canvas.drawBitmap(zoomImg(this.sImg, (int) (this.template.getWidth() * 0.55),
					(int) (this.template.getHeight() * 0.35)),
					(float) (canvas.getWidth() * 0.23),
					(float) (canvas.getHeight() * 0.287), p1);
			break;
		default:
			// 模板图片中的中间部分也将被划进去
			canvas.drawBitmap(zoomImg(this.sImg, (int) (this.template.getWidth() * 0.65),
					(int) (this.template.getHeight() * 0.598)),
					(float) (canvas.getWidth() * 0.195),
					(float) (canvas.getHeight() * 0.245), p1);
			break;
		}

		this.contentImgView.setImageBitmap(this.tempImg);
		// Second pass draws in a fixed order, background then masked photo then effect, so the
		// effect stays on top.
		Bitmap bm1 = this.tempImg;
		this.tempImg = Bitmap.createBitmap(this.template.getWidth(),
				this.template.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(this.tempImg);

		Paint p2 = new Paint();
		canvas.drawBitmap(this.backgroundImage, 0.0F, 0.0F, p2);
		canvas.drawBitmap(bm1, 0.0F, 0.0F, p2);
		canvas.drawBitmap(this.effectImg, 0.0F, 0.0F, p2);

		this.contentImgView.setImageBitmap(this.tempImg);
	}

	/**
	 * Uploads a multipart order. type is "1", "2" or "1,2" depending on the button, and files
	 * become img_source1, img_source2 and so on.
	 */
	private void pay(final String type, final String fPath,
			final List<File> files, String dzq) {
		AsyncHttpClient ahc = new AsyncHttpClient();
		ahc.setTimeout(60 * 1000);// 设置超时时间
		ahc.addHeader("Cookie", AppGlobal.Cookie);
		RequestParams rp = new RequestParams();
		try {
			File img_finish = new File(fPath);
			// 设置参数
			rp.put("customer_id",
					((CusAppliction) getApplicationContext()).getUid());
			rp.put("payment_method", type);// 1余额支付，2支付宝支付
			rp.put("img_finish", img_finish);// 成品图片
			rp.put("price_id", price_Id);//价格id
			System.out.println("dzq="+dzq);
			rp.put("coupon_code", dzq);//定制券
			for (int i = 0; i < files.size(); i++) {
				File f = files.get(i);
				rp.put("img_source" + (i + 1), f);// 上传源文件
				System.out.println("文件" + (i + 1) + ":" + f.getName());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 创建订单
		ahc.post(AppGlobal.SERVER_URL + "custom/checkout/create", rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// dg is created by the button handler right after this request starts;
						// both callbacks dismiss it first.
						dg.dismiss();
						String msg = new String(responseBody);
						try {
							JSONObject jb = new JSONObject(msg);
							// On status "1", pay_price "0" means the order is fully paid. A
							// non-zero amount with balance-only payment shows a shortfall toast.
							// Any other case, including "1,2", hands the remaining amount and
							// order_id to AlipayTools.
							if (jb.getString("status").equals("1")) {
								String payPrice = jb.getString("pay_price");// 交易金额
								String order_id = jb.getString("order_id");// 编号
								// 判断是否还需要支付费用
								if (payPrice.equals("0")) {// 已成功支付

									showSucceed();
								} else if (!payPrice.equals("0")
										&& type.equals("1")) {// 如果是余额不足
									AppGlobal.showToast(
											getApplicationContext(),
											"您的余额不足！请选择支付宝支付！", Toast.LENGTH_SHORT);
								} else {// 还需支付宝支付
									// 调用安全支付
									AlipayTools at = new AlipayTools(
											Customcuping.this);
									at.isShowDialog = 1;// 显示请稍后
									at.toAlipay(payPrice, order_id, "水杯");
								}
							} else {
								AppGlobal.showToast(getApplicationContext(),
										"生成失败 ERRR:0001 " + msg, Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dg.dismiss();
						AppGlobal.showToast(getApplicationContext(),
								"生成失败 ERRR:0001 status:" + statusCode, Toast.LENGTH_SHORT);
					}

				});

	}

	/**
	 * Needs a composited image; when the price label reads ￥0.0, a hint pointing to the style
	 * screen is shown instead of the payment dialog.
	 */
	public void goon(View view) {
		if (tempImg == null) {
			AppGlobal.showToast(this.getApplicationContext(),
					"亲，你还没有选择水杯图片！", Toast.LENGTH_SHORT);
		} else {
			if (((TextView) findViewById(R.id.pGood)).getText().toString().equals("￥0.0")) {
				final Dialog hintDialog = new Dialog(this, R.style.MyDialog);
				hintDialog.setContentView(R.layout.dialog_free);
				hintDialog.findViewById(R.id.dialog_button_cancel)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								hintDialog.dismiss();
							}
						});
				hintDialog.findViewById(R.id.caina_look).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								hintDialog.dismiss();
							}
						});
				TextView hintText = (TextView) hintDialog.findViewById(R.id.text);
				hintText.setText(Html
						.fromHtml("亲！" + "\n\t\t" + "请先点右下角" + "<font color='red'>"
								+ "样式" + "</font>" + ",选择您最喜欢的水杯材质和颜色吧！"));
				hintText.setTextSize(20);
				hintDialog.show();
			} else {
				dialog = new Dialog(this, R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_payment);
				dialog.findViewById(R.id.dzq_click).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dzq_click();
					}
				});

				jGood = (TextView) dialog.findViewById(R.id.title);
				dzq = "";// 新的支付框还未使用订制券
				jGood.setText("您需要支付" + price);

				((TextView) dialog.findViewById(R.id.title2)).setText("您当前余额￥"
						+ balance);

				// 获取预览图
				final String filePath = getAndSaveCurrentImage();
				final List<File> sourceFiles = new ArrayList<File>();
				// 获取自己的图片
				if (sImg != null) {
					sourceFiles.add(new File(bmpToFile(sImg, "sImg")));
				}

				dialog.findViewById(R.id.dialog_button_cancel)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.findViewById(R.id.yue).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the address screen with type 1 and request 1; its result
								// codes 1000 and 1001 update isAddress in onActivityResult.
								if (isAddress == 0) {// 如果地址没有填写
									AppGlobal.showToast(Customcuping.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											Customcuping.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									// 创建订单，并通知服务器成功
									pay("1", filePath, sourceFiles,dzq);
									// 等待对话框
									dg = new Dialog(Customcuping.this,
											R.style.LoadingDialog);
									dg.setContentView(R.layout.dialog_loading);
									((TextView) dg.findViewById(R.id.text))
											.setText("正在生成订单...");
									dg.show();
								}

							}
						});

				dialog.findViewById(R.id.apay).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (isAddress == 0) {// 如果地址没有填写
									AppGlobal.showToast(Customcuping.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											Customcuping.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									// 创建订单，并通知服务器成功
									pay("2", filePath, sourceFiles,dzq);
									// 等待对话框
									dg = new Dialog(Customcuping.this,
											R.style.LoadingDialog);
									dg.setContentView(R.layout.dialog_loading);
									((TextView) dg.findViewById(R.id.text))
											.setText("正在生成订单...");
									dg.show();
								}
							}
						});
				dialog.findViewById(R.id.yueand_apay).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (isAddress == 0) {// 如果地址没有填写
									AppGlobal.showToast(Customcuping.this,
											"请完善您的收货信息！", Toast.LENGTH_LONG);
									Intent intent = new Intent(
											Customcuping.this,
											Me_MyAddressActivity.class);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									dialog.dismiss();
									// 创建订单，并通知服务器成功
									pay("1,2", filePath, sourceFiles,dzq);
									// 等待对话框
									dg = new Dialog(Customcuping.this,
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
	 * 获取并保存当前屏幕的截图
	 */
	private String getAndSaveCurrentImage() {
		// 1.构建Bitmap
		Bitmap bmp = Bitmap.createBitmap(
				findViewById(R.id.screenImg).getWidth(),
				findViewById(R.id.screenImg).getHeight(), Bitmap.Config.ARGB_8888);

		// 2.获取屏幕
		View decorview = findViewById(R.id.screenImg);
		// Captures the drawing cache of the screenImg view, so the saved file is what that view
		// currently shows.
		decorview.setDrawingCacheEnabled(true);
		bmp = decorview.getDrawingCache();

		// Always writes ScreenImage/screen.jpg under the app files directory at JPEG quality 70,
		// overwriting the previous file. The path is returned even if writing failed.
		String savePath = this.getFilesDir().getPath() + "/ScreenImage/";
		String filepath = null;
		try {

			File path = new File(savePath);
			// 文件
			filepath = savePath + "/screen.jpg";
			File file = new File(filepath);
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
	 * Writes into the ScreenImage directory without creating it, relying on getAndSaveCurrentImage
	 * running first, as it does in goon. Quality is 100.
	 */
	private String bmpToFile(Bitmap bmp, String fileName) {
		String savePath = this.getFilesDir().getPath() + "/ScreenImage/";
		FileOutputStream fos;
		String filepath = savePath + "/" + fileName + ".jpg";
		File file = new File(filepath);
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

	/*
	 * 显示下单成功的对话框
	 */
	public void showSucceed() {
		// "look" opens Me_MyConsume; "goShop" opens HomeActivity with prmhome 3. Each dismisses
		// the dialog after starting the screen.
		Dialog successDialog = new Dialog(this, R.style.MyDialog);
		successDialog.setContentView(R.layout.dialog_aplipay);
		successDialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						successDialog.dismiss();
					}
				});
		successDialog.findViewById(R.id.look).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						Me_MyConsume.class));
				successDialog.dismiss();
			}
		});
		successDialog.findViewById(R.id.goShop).setOnClickListener(
				new OnClickListener() {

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

	/**
	 * 照片裁剪
	 */
	private Bitmap getCropBitmap(Intent data, int width, int height) {
		// Decodes the "result" byte array from the intent. The size is scaled by densityDpi/240,
		// so at 480 dpi a width of 300 becomes 600.
		Bitmap p = BitmapFactory.decodeByteArray(
				data.getByteArrayExtra("result"), 0,
				data.getByteArrayExtra("result").length);
		float density = getResources().getDisplayMetrics().densityDpi;
		int scaledWidth = (int) ((density / 240) * width);
		int scaledHeight = (int) ((density / 240) * height);
		return zoomImg(p, scaledWidth, scaledHeight);
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept; for example, 550×750 to
	 * 260×299 uses factors of about 0.473 and 0.399.
	 */
	private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
	}

	// 更新当前能用的订制券界面的的Handler
	private Handler couponListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (pList.size() <= 0) {
				((TextView) dzqDialog.findViewById(R.id.dzqnothave))
						.setText(Html.fromHtml("本次消费能使用的订制券为<font color='red'>0"
								+ "</font>" + "张"));
				((TextView) dzqDialog.findViewById(R.id.dzqnothave))
						.setVisibility(View.VISIBLE);
			}
			((PAdapter) shop_cart_dzq_listview.getAdapter())
					.notifyDataSetChanged();
			return true;
		}
	});
	// 显示订制券的 自定义ListView
	ListView shop_cart_dzq_listview;

	/*
	 * 当前能用的订制券界面
	 */
	public void dzq_click() {
		// A new list is assigned before the thread starts, and the adapter always reads the pList
		// field.
		pList = new ArrayList<Info>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread. A null reply sends an empty message
				// whose obj is null, which couponCheckHandler reports as a network failure.
				JSONObject carDzq = InterManage.getCarDzq(
						((CusAppliction) getApplicationContext()).getUid(), price.trim());
				if (carDzq == null) {
					couponCheckHandler.sendEmptyMessage(0);// 网络不给力
					return;
				}
				JSONArray coupons;
				try {
					coupons = carDzq.getJSONArray("coupons");
					// 清空之前的数据
					pList.clear();
					for (int i = 0; i < coupons.length(); i++) {
						JSONObject item = coupons.getJSONObject(i);
						// The discount is split on a literal dot, so "20.00" becomes the label
						// "20元订制券"; the coupon code is kept as the row id.
						String[] temp = item.getString("discount").split("\\.");
						pList.add(new Info(item.getString("code"), temp[0]
								+ "元订制券"));
					}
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
		shop_cart_dzq_listview.setAdapter(new PAdapter());
		shop_cart_dzq_listview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a row copies its code into et_, and the user can also type a
						// code by hand.
						PAdapter adapter = (PAdapter) parent.getAdapter();
						((EditText) dzqDialog.findViewById(R.id.et_))
								.setText(((Info) adapter.getItem(position)).id);
					}
				});
		dzqDialog.findViewById(R.id.dialog_button_cancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dzqDialog.dismiss();
					}
				});
		dzqDialog.findViewById(R.id.dzq_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming records the code and shows it in the payment dialog before
						// the server check. The reply goes to couponCheckHandler, which updates
						// the amount and icon only on status "1".
						final String ed_dzq = ((EditText) dzqDialog
								.findViewById(R.id.et_)).getText().toString();
						// 标记全局变量
						dzq = ed_dzq;
						((TextView) dialog.findViewById(R.id.dzq_showtxtwenzi))
								.setVisibility(View.VISIBLE);
						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setVisibility(View.VISIBLE);
						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setText(ed_dzq);
						// 获取选择订制券返回的额度
						new Thread() {
							@Override
							public void run() {
								JSONObject jb = InterManage.selectDzq(ed_dzq, price.trim());
								Message msg = Message.obtain();
								msg.obj = jb;
								couponCheckHandler.sendMessage(msg);
							}

						}.start();

					}
				});
		// Clears the code and discount, restores the full price label, and resets the icon to the
		// "0" image.
		dzqDialog.findViewById(R.id.dzq_canclebtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView) dialog.findViewById(R.id.dzq_showtxt))
								.setText("");
						dzq = "";
						dingzhiquan = 0;
						jGood.setText("您需要支付" + price);
						dzqDialog.dismiss();
						
						selectDzqImg("0");//更新 样子
					}
				});
		dzqDialog.show();
	}

	// 更新支付界面来显示额度选择情况的Handler
	Handler couponCheckHandler = new Handler() {
		// Status "0" shows the server's error text. Status "1" parses the discount and shows the
		// price minus it, so 100 minus 20 displays 80.0, then closes the coupon dialog and picks
		// the icon.
		public void handleMessage(android.os.Message msg) {
			JSONObject jbt = (JSONObject) msg.obj;
			if (jbt == null) {
				AppGlobal.showToast(Customcuping.this, "亲，您的网络不给力哦！", Toast.LENGTH_LONG);
			} else {
				try {
					String status = jbt.getString("status");
					if (status.equals("0")) {
						String error = jbt.getString("error");
						AppGlobal.showToast(Customcuping.this, error, Toast.LENGTH_LONG);
					} else if (status.equals("1")) {
						String total = jbt.getString("discount");// 额度
						dingzhiquan = Float.parseFloat(total);
						System.out.println("price:" + price);
						jGood.setText("您需要支付"
								+ (Float.parseFloat(price.trim()) - dingzhiquan));
						dzqDialog.dismiss();// 关闭显示对话框
						AppGlobal.showToast(Customcuping.this.getApplicationContext(),"恭喜您，定制券有效！如果您本次成功支付，将会抵消"+dingzhiquan+"元现金",
								Toast.LENGTH_LONG);
						selectDzqImg(total);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	/**
	 * id is the coupon code used as the selection value; pname is the label shown in the list.
	 */
	public class Info {
		public String id;
		public String pname;

		public Info(String id, String pname) {
			this.id = id;
			this.pname = pname;
		}
	}

	void selectDzqImg(String money) {
		Bitmap bm = null;
		ImageView iv = (ImageView) dialog.findViewById(R.id.dzqImg);
		// Matching is exact on the server's discount string, such as "20.00" for dzq3; any other
		// value leaves bm null and clears the icon.
		switch (money) {
		case "0":
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.dzq1);
			break;
		case "5.00":
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.dzq2);
			break;
		case "20.00":
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.dzq3);
			break;
		case "30.00":
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.dzq4);
			break;
		case "50.00":
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.dzq5);
			break;

		}
		iv.setImageBitmap(bm);
	}

	/**
	 * Reads pList at call time, so replacing or clearing the list takes effect after
	 * notifyDataSetChanged.
	 */
	public class PAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pList.size();
		}

		public Object getItem(int position) {
			return pList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// Rows are plain TextViews, so a recycled convertView can be cast directly; the tag
			// holds the coupon code.
			if (convertView == null) {
				tv = new TextView(Customcuping.this.getApplicationContext());
				tv.setPadding(0, 10, 0, 10);
				tv.setTextSize(18.0F);
				tv.setTextColor(getResources().getColor(R.color.black_color));
			} else {
				tv = (TextView) convertView;
			}
			tv.setText(pList.get(position).pname);
			tv.setTag(pList.get(position).id);
			return tv;
		}
	}

}
