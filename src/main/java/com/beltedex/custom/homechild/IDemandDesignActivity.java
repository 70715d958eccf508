/*
 * Lets the user build a custom product image and publish it. The product kind is a phone case, a
 * photo frame or a cup (parent ids "1", "2", "3"), and the user also picks a model category. Three
 * background tasks load the category and price lists at start. Picking a category loads template
 * bitmaps into bm1..bm4. A crop result comes back in onActivityResult, which merges the cropped
 * image with those templates into a 400x400 preview held in zhanBitmap and finalBitmap. Publishing
 * writes finalBitmap to a JPEG and posts it with the cropped source file and the form text. The
 * order is fixed: style, then category, then crop, then publish, and each step checks the state
 * the earlier ones set.
 */
package com.beltedex.custom.homechild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.entity.Category;
import com.beltedex.custom.entity.Cup;
import com.beltedex.custom.entity.CupListModle;
import com.beltedex.custom.entity.MyDesign;
import com.beltedex.custom.entity.Parent;
import com.beltedex.custom.entity.Phone;
import com.beltedex.custom.entity.PhoneListModle;
import com.beltedex.custom.entity.Photo;
import com.beltedex.custom.entity.PhotoListModle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.custom.mechild.Me_MyStrategy;
import com.beltedex.custom.toolmanage.InterManage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all state in instance fields that the click handlers, the crop result and the network
 * callbacks share. Bitmaps reach other screens through static AppGlobal fields (cacheBitmap,
 * imgUri, imgCode), not through Intent extras.
 */
@SuppressLint("NewApi")
public class IDemandDesignActivity extends Activity {
	private static final int GET_IMAGE = 0;
	/**
	 * 1 means the next crop result becomes the masked foreground layer (conBitmap); any other
	 * value makes it the full-bleed background layer (backgroBitmap).
	 */
	private int tag_imgSelect = 1;// 选择图片的哪个地方
	private ArrayList<String> list = new ArrayList<String>();
	private int id1, id2;
	private int curim = 1;
	private Paint p;
	/**
	 * bm1 is the base template for the chosen category and acts as the mask shape; bm2..bm4 are
	 * extra phone-case overlays drawn on top. initImage sets all four to null before loading, so
	 * any of them may be null.
	 */
	private Bitmap sourceImg, finalBitmap, bm1, bm2, bm3, bm4, mainbt,
			resultBitmap;
	private Canvas mainCan;
	private int cType = 1;
	private List<Info> pList;
	/**
	 * Passed as the first argument to each FrishTask and forwarded to InterManage.getMoBan
	 * together with the parent id.
	 */
	private String phone_category_id = "0", photo_category_id = "0",
			cup_category_id = "0";
	/**
	 * The one loading dialog currently shown. Every call to showLoadDialog replaces this
	 * reference, and isCompleted and the upload callbacks dismiss whichever dialog it holds at
	 * that moment.
	 */
	private Dialog dg;
	/**
	 * Price rows filled on a background thread by FrishTask and turned into cupdata, phonedata and
	 * photodata in onPostExecute.
	 */
	private ArrayList<CupListModle> CupList;// 杯子基本模板数据
	private ArrayList<PhoneListModle> PhoneList;// 手机基本模板数据
	private ArrayList<PhotoListModle> PhotoList;// 相框基本模板数据
	private ArrayList<Category> category;
	/**
	 * The three category lists are built fresh by FrishTask and fed to ShowCategoryDialog for the
	 * matching parent id. They stay null until the matching task has run.
	 */
	private ArrayList<Category> cupCategory;// 杯子二级类型
	private ArrayList<Category> phoneCategory;// 手机二级类型
	private ArrayList<Category> photoCategory;// 相册二级类型
	/**
	 * Multipart upload endpoint used by upData when the user publishes.
	 */
	private String urlip = AppGlobal.SERVER_URL + "product/publish/save";
	private File img_file;
	private EditText design_name, design_note;
	private String name, note, customer_id, design_id;
	/**
	 * zhanBitmap is the composite shown in the product view. conBitmap and backgroBitmap are the
	 * two layers kept between crops, so a foreground crop and a background crop can be done in
	 * either order and both end up in the composite.
	 */
	private Bitmap zhanBitmap, cachebm, backgroundBitmap, conBitmap,
			backgroBitmap;// 图片展示
	/**
	 * Set from the chosen Category and reset to "" when a new style is chosen. It is passed to
	 * Integer.parseInt in several places, so once non-empty it must be numeric.
	 */
	private String category_id;
	private ImageView phoneImg, photoImg, cupImg;
	private Button txt_tupian_01, txt_tupian_02;
	private ArrayList<Cup> cupdata;
	private ArrayList<Phone> phonedata;
	private ArrayList<Photo> photodata;
	private File imgFile, img_source1File;
	private Dialog lg;
	private ListView listview;
	/**
	 * Stock and sales entries per category, loaded only by the phone task and read by getCase.
	 */
	private ArrayList<MyDesign> designList;
	private float price;
	private int width_img, height_img;
	private TextView txt_case_02, txt_xiaoshou_02, txt_shoujia_02;
	/**
	 * Null until the user picks a style; every handler checks it with TextUtils.isEmpty before
	 * comparing it to "1", "2" or "3".
	 */
	private String parent_id;// 样式
	private boolean result;
	/**
	 * These values match the ids produced by getParentList, though the handlers compare against
	 * the same string literals directly.
	 */
	private final static String phone_parent_id = "1";// 手机的ID
	private final static String photo_parent_id = "2";// 相册的ID
	private final static String cup_parent_id = "3";// 水杯的ID

	/**
	 * Soft-reference cache keyed by drawable resource id, so template bitmaps decoded once can be
	 * reused until memory pressure clears them.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> mImageCache;
	/**
	 * Becomes true after any crop result has been merged and false after a successful publish; the
	 * publish button refuses to proceed while it is false.
	 */
	private boolean isCrop = false;
	private TextView txt_sheji_casename, txt_sheji_stylename;
	/**
	 * Counts FrishTask completions that reached onPostExecute with result 1, 2 or 3; isCompleted
	 * closes the loading dialog when it reaches 3.
	 */
	private int taskNum = 0;
	Info pi = new Info();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idemand_design);
		// The cache must exist before any template is loaded, and templates are loaded only after
		// the user picks a category, so creating it first in onCreate is enough.
		mImageCache = new HashMap<Integer, SoftReference<Bitmap>>();
		AppGlobal.imgUri = null;// 上次发布的设计图不带到这次
		initViews();// before the network check, so back and publish work when it fails
		initData();// 配置基本模板
	}

	/**
	 * The activity is finished first, then bmRecycled clears the image views before recycling the
	 * layers, so no view draws a recycled bitmap.
	 */
	public void back(View view) {
		finish();
		bmRecycled();
	}

	/**
	 * 处理事件
	 * 
	 * @param view
	 */
	public void click(View view) {
		// The preview and crop cases check parent_id first and category_id second, so the user is
		// always told to choose a style before a category.
		switch (view.getId()) {
		case R.id.money_issued:// 发布设计
			Intent intent2 = new Intent(IDemandDesignActivity.this,
					DesignIssueedActivity.class);
			startActivity(intent2);

			break;
		case R.id.designadopt:// 设计记录
			Intent intent3 = new Intent(IDemandDesignActivity.this,
					DesignAdopt.class);
			startActivity(intent3);
			break;
		// Opens the enlarged preview only when the tapped view belongs to the chosen style. If no
		// composite exists yet it falls back to the bare template bm1, and the image goes to
		// ImageReader through AppGlobal.cacheBitmap.
		case R.id.img_dsign_phone_img:// 显示图片的放大镜
			if (TextUtils.isEmpty(parent_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计方案",
						Toast.LENGTH_LONG);
			} else if (TextUtils.isEmpty(category_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计类型",
						Toast.LENGTH_LONG);
			} else if (parent_id.equals("1")) {

				if (finalBitmap == null) {
					finalBitmap = bm1;
				}
				Intent intent = new Intent(IDemandDesignActivity.this,
						ImageReader.class);
				AppGlobal.cacheBitmap = Bitmap.createBitmap(finalBitmap);
				startActivity(intent);
			}
			break;

		case R.id.img_dsign_photo_img:// 显示图片的放大镜
			if (TextUtils.isEmpty(parent_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计方案",
						Toast.LENGTH_LONG);
			} else if (TextUtils.isEmpty(category_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计类型",
						Toast.LENGTH_LONG);
			} else if (parent_id.equals("2")) {
				if (finalBitmap == null) {
					finalBitmap = bm1;
				}
				Intent intent = new Intent(IDemandDesignActivity.this,
						ImageReader.class);
				AppGlobal.cacheBitmap = Bitmap.createBitmap(finalBitmap);
				startActivity(intent);
			}
			break;
		case R.id.img_dsign_cup_img:// 显示图片的放大镜
			if (TextUtils.isEmpty(parent_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计方案",
						Toast.LENGTH_LONG);
			} else if (TextUtils.isEmpty(category_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计类型",
						Toast.LENGTH_LONG);
			} else if (parent_id.equals("3")) {
				if (finalBitmap == null) {
					finalBitmap = bm1;
				}
				Intent intent = new Intent(IDemandDesignActivity.this,
						ImageReader.class);
				AppGlobal.cacheBitmap = Bitmap.createBitmap(finalBitmap);
				startActivity(intent);
			}
			break;

		// imgCode 1 tells getCropBitmap to record the cropped file path in AppGlobal.imgUri, which
		// publish later uploads as the source image. tag_imgSelect 1 routes the result to the
		// foreground layer. The templates are reloaded now because the result arrives later in
		// onActivityResult, which needs bm1..bm4.
		case R.id.txt_tupian_01:// 裁剪图片时候出现事件
			if (TextUtils.isEmpty(parent_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计方案",
						Toast.LENGTH_LONG);
			} else if (TextUtils.isEmpty(category_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计类型",
						Toast.LENGTH_LONG);
			} else {
				AppGlobal.imgCode = 1;
				tag_imgSelect = 1;
				AppGlobal.crop(IDemandDesignActivity.this, 50, 50);

				initImage(Integer.parseInt(category_id));
			}
			break;
		// imgCode 2 leaves AppGlobal.imgUri unchanged, so a background crop never replaces the
		// uploaded source file. tag_imgSelect 2 routes the result to the full-bleed background
		// layer.
		case R.id.txt_tupian_02:// 裁剪图片时候出现事件
			if (TextUtils.isEmpty(parent_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计方案",
						Toast.LENGTH_LONG);
			} else if (TextUtils.isEmpty(category_id)) {
				AppGlobal.showToast(IDemandDesignActivity.this, "请选择设计类型",
						Toast.LENGTH_LONG);
			} else {
				AppGlobal.imgCode = 2;
				tag_imgSelect = 2;
				AppGlobal.crop(IDemandDesignActivity.this, 50, 50);
				initImage(Integer.parseInt(category_id));

			}
			break;
		// Validation runs in a fixed order: a crop must exist, then a name, then a note of at
		// least 30 characters. String.length counts UTF-16 units, so 30 Chinese characters pass.
		case R.id.money_btn_fabu:// 发布
			Log.i("zhangsan", "2 " + AppGlobal.imgCode + "  AppGlobal.imgUri"
					+ AppGlobal.imgUri);
			name = design_name.getText().toString();
			note = design_note.getText().toString();
			if (!isCrop) {
				AppGlobal.showToast(getApplicationContext(), "亲，您还没有设计图片哦！",
						Toast.LENGTH_LONG);
			} else if (TextUtils.isEmpty(name)) {
				AppGlobal.showToast(getApplicationContext(), "请输入您的设计名称",
						Toast.LENGTH_LONG);
			} else if (TextUtils.isEmpty(note)) {
				AppGlobal.showToast(getApplicationContext(), "请输入您的设计语录",
						Toast.LENGTH_LONG);
			} else if (note.length() < 30) {
				AppGlobal.showToast(getApplicationContext(),
						"亲，为了让别人更好的欣赏您的作品，设计师语录必须大于30个字！",
						Toast.LENGTH_LONG);
			} else {
				Log.i("zhangsan", "uri:" + AppGlobal.imgUri);
				// The composite is written to the same finalBitmap.jpg on every publish, so each
				// attempt overwrites the previous file.
				imgFile = new File(
						bmpToFile(finalBitmap, "finalBitmap"));
				// The source path exists only after a foreground crop. If the user has cropped
				// only a background, imgUri is null and the upload is refused after the dialog
				// opens.
				img_source1File = AppGlobal.imgUri == null ? null : new File(AppGlobal.imgUri);
				Log.i("zhangsan", "2 " + AppGlobal.imgCode
						+ "  AppGlobal.imgUri" + AppGlobal.imgUri);

				design_id = "0";
				// The dialog is shown before the null check, so both branches must dismiss it:
				// here directly, or in upData's callbacks.
				showLoadDialog("上传图片中...");
				if (img_source1File == null) {
					AppGlobal.showToast(getApplicationContext(),
							"亲，您还没有选择设计图片！", Toast.LENGTH_LONG);
					dg.dismiss();
				} else {
					upData(this, urlip, customer_id, category_id, name, note,
							imgFile, img_source1File, design_id);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 under the app's internal files directory and
	 * returns the path. mkdir creates only the last folder, which is enough because getFilesDir
	 * already exists. After an I/O error the stack trace is printed and the path is still
	 * returned.
	 */
	private String bmpToFile(Bitmap bmp, String fileName) {// 自定义保存图片的方法

		String savePath = this.getFilesDir().getPath()
				+ "/ScreenImage/";// 路径
		String filepath = savePath + fileName + ".jpg"; // 初始化文件保存位置

		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(filepath); // 将要储存图片的路径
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
		return filepath;
	}

	/**
	 * resultCode 5, not RESULT_OK, marks a finished crop, and the cropped file path arrives in the
	 * "result" extra that getCropBitmap reads. requestCode is not checked, so any child activity
	 * that returns 5 is treated as a crop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 5) {

			Bitmap bitmapres, bitmap;
			if (data == null) {
				AppGlobal.showToast(getApplicationContext(), "请选择图库中的图片",
						Toast.LENGTH_LONG);
			} else {
				// Phone case. In foreground mode bm1, scaled so its longer side is 400, is drawn
				// at x=40. The crop is stretched to 192x370 and drawn with SRC_IN at (0.28*400,
				// 0.035*400) = (112, 14), so it shows only where bm1 is opaque. The bm2..bm4
				// overlays are then stacked on top at the same offset.
				if (parent_id.equals("1")) {
					bitmapres = getCropBitmap(data, 272, 498);
					Paint paint = new Paint();
					if (tag_imgSelect == 1) {
						bitmap = Bitmap.createBitmap(400, 400,
								Bitmap.Config.ARGB_8888);
						Bitmap content = Bitmap.createBitmap(400, 400,
								Bitmap.Config.ARGB_8888);
						Paint maskPaint = new Paint();
						maskPaint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC_IN));
						Canvas canvas = new Canvas(bitmap);
						Canvas canvas2 = new Canvas(content);
						canvas.drawBitmap(scaleBitmap(bm1, 400), 40, 0, paint);
						canvas.drawBitmap(zoomImg(bitmapres, 192, 370),
								(float) (canvas.getWidth() * 0.28),
								(float) (canvas.getHeight() * 0.035), maskPaint);
						canvas2.drawBitmap(bitmap, 0, 0, paint);
						canvas2.drawBitmap(scaleBitmap(bm2, 400), 40, 0, paint);
						canvas2.drawBitmap(scaleBitmap(bm3, 400), 40, 0, paint);
						canvas2.drawBitmap(scaleBitmap(bm4, 400), 40, 0, paint);
						conBitmap = Bitmap.createBitmap(content);
						recycleBitmap(bitmap);
						recycleBitmap(content);
					} else {
						Bitmap background = Bitmap.createBitmap(400, 400,
								Bitmap.Config.ARGB_8888);
						Canvas canvas3 = new Canvas(background);
						canvas3.drawBitmap(background, 0, 0, paint);
						canvas3.drawBitmap(zoomImg(bitmapres, 400, 400), 0, 0,
								paint);
						backgroBitmap = Bitmap.createBitmap(background);
						recycleBitmap(background);
					}
					// The composite is always rebuilt: a fill with shangchengcolor, then the
					// background layer if any, then the foreground layer if any. Either layer can
					// come from an earlier crop for the same category.
					Bitmap composite = Bitmap.createBitmap(400, 400,
							Bitmap.Config.ARGB_8888);
					Canvas canvas4 = new Canvas(composite);
					canvas4.drawBitmap(composite, 0, 0, paint);
					canvas4.drawColor(getResources().getColor(
							R.color.shangchengcolor));
					if (backgroBitmap != null) {
						canvas4.drawBitmap(backgroBitmap, 0, 0, paint);

					}
					if (conBitmap != null) {
						canvas4.drawBitmap(conBitmap, 0, 0, paint);
					}
					zhanBitmap = Bitmap.createBitmap(composite);
					finalBitmap = Bitmap.createBitmap(composite);
					recycleBitmap(composite);
					phoneImg.setBackgroundDrawable(null);
					phoneImg.setImageBitmap(zhanBitmap);
					setBitmapSize(bitmapres);
					recycleBitmap(bitmapres);
					// Set even when only a background was cropped; publish then still stops,
					// because AppGlobal.imgUri stays null.
					isCrop = true;

				} else if (parent_id.equals("2")) {
					bitmapres = getCropBitmap(data, 372, 299);
					Paint paint = new Paint();
					if (tag_imgSelect == 1) {
						bitmap = Bitmap.createBitmap(bm1.getWidth(),
								bm1.getHeight(), Bitmap.Config.ARGB_8888);
						Paint maskPaint = new Paint();
						maskPaint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC_IN));
						Canvas canvas = new Canvas(bitmap);
						canvas.drawBitmap(bm1, 0, 0, paint);
						canvas.drawBitmap(
								zoomImg(bitmapres, bm1.getWidth(),
										bm1.getHeight()), 0, 0, maskPaint);

						Bitmap tempimg = BitmapFactory
								.decodeStream(getResources()
										.openRawResource(
												R.drawable.photo_content));

						// The canvas takes the size of photo_content, so any part of the masked
						// image beyond that size is cut off.
						Bitmap b = Bitmap.createBitmap(tempimg.getWidth(),
								tempimg.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas2 = new Canvas(b);
						canvas2.drawBitmap(tempimg, 0, 0, paint);
						canvas2.drawBitmap(bitmap, 0, 0, paint);

						Log.i("zhangsan", tempimg.getWidth() + "==="
								+ tempimg.getHeight());

						Bitmap ss = get400Bitmap(b);
						conBitmap = Bitmap.createBitmap(ss);
						recycleBitmap(ss);
						recycleBitmap(b);

						recycleBitmap(tempimg);

					} else {
						Bitmap background = Bitmap.createBitmap(400, 400,
								Bitmap.Config.ARGB_8888);
						Canvas canvas3 = new Canvas(background);
						canvas3.drawBitmap(background, 0, 0, paint);
						canvas3.drawBitmap(zoomImg(bitmapres, 400, 400), 0, 0,
								paint);
						backgroBitmap = Bitmap.createBitmap(background);
						recycleBitmap(background);
					}
					Bitmap composite = Bitmap.createBitmap(400, 400,
							Bitmap.Config.ARGB_8888);
					Canvas canvas4 = new Canvas(composite);
					canvas4.drawBitmap(composite, 0, 0, paint);
					canvas4.drawColor(getResources().getColor(
							R.color.shangchengcolor));
					if (backgroBitmap != null) {
						canvas4.drawBitmap(backgroBitmap, 0, 0, paint);

					}
					if (conBitmap != null) {
						Log.i("zhangsan", "conBitmap   "
								+ conBitmap.getWidth() + "   "
								+ conBitmap.getHeight());
						canvas4.drawBitmap(conBitmap, 0, 0, paint);
					}
					zhanBitmap = Bitmap.createBitmap(composite);
					finalBitmap = Bitmap.createBitmap(composite);
					photoImg.setBackgroundDrawable(null);
					photoImg.setImageBitmap(zhanBitmap);
					setBitmapSize(bitmapres);
					recycleBitmap(composite);
					recycleBitmap(bitmapres);
					isCrop = true;

				} else if (parent_id.equals("3")) {// 水杯
					Paint paint = new Paint();
					Paint maskPaint = new Paint();
					Bitmap bitmap3 = getCropBitmap(data, 372, 299);
					if (category_id.equals("34")) {
						bitmapres = zoomImg(bitmap3,
								(int) (bm1.getWidth() * 0.55),
								(int) (bm1.getHeight() * 0.35));
					}else{
						bitmapres = zoomImg(bitmap3,
								(int) (bm1.getWidth() * 0.65),
								(int) (bm1.getHeight() * 0.598));
					}
					
					if (tag_imgSelect == 1) {
						bitmap = Bitmap.createBitmap(bm1.getWidth(),
								bm1.getHeight(), Bitmap.Config.ARGB_8888);
						Bitmap cup3 = BitmapFactory
								.decodeStream(getResources()
										.openRawResource(
												R.drawable.custom_cup3));
						Bitmap cups3 = BitmapFactory
								.decodeStream(getResources()
										.openRawResource(
												R.drawable.custom2_cup3));

						maskPaint
								.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
						Canvas canvas = new Canvas(bitmap);
						canvas.drawBitmap(bm1, 0, 0, paint);
						// The masked position also depends on the category. On a 400x500 canvas
						// the non-34 case starts at (78, 122.5) and category 34 at (92, 143.5).
						if (category_id.equals("34")) {
							canvas.drawBitmap(bitmapres,
									(float) (canvas.getWidth() * 0.23),
									(float) (canvas.getHeight() * 0.287),
									maskPaint);
						} else {
							canvas.drawBitmap(bitmapres,
									(float) (canvas.getWidth() * 0.195),
									(float) (canvas.getHeight() * 0.245),
									maskPaint);
						}

						Log.i("zhangsan", canvas.getWidth() + ">>  "
								+ canvas.getHeight());
						Bitmap tempimg;
						// The layers are stacked from bottom to top: cup body (custom_cup1 or
						// custom2_cup1), masked picture, then the custom_cup3 or custom2_cup3
						// overlay. The result is squashed to 400x400 and passed through
						// get400BitmapPhone.
						if (category_id.equals("34")) {
							tempimg = BitmapFactory
									.decodeStream(getResources()
											.openRawResource(
													R.drawable.custom2_cup1));
						} else {
							tempimg = BitmapFactory
									.decodeStream(getResources()
											.openRawResource(
													R.drawable.custom_cup1));
						}
						Bitmap b = Bitmap.createBitmap(tempimg.getWidth(),
								tempimg.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas2 = new Canvas(b);
						canvas2.drawBitmap(tempimg, 0, 0, paint);

						canvas2.drawBitmap(bitmap, 0, 0, paint);
						if (category_id.equals("34")) {
							canvas2.drawBitmap(cups3, 0, 0, paint);
						} else {
							canvas2.drawBitmap(cup3, 0, 0, paint);
						}

						Bitmap m = zoomImg(b, 400, 400);
						Bitmap ss = get400BitmapPhone(m);
						conBitmap = Bitmap.createBitmap(ss);
						recycleBitmap(tempimg);
						recycleBitmap(bitmap);
						recycleBitmap(bitmap3);
						recycleBitmap(b);
						recycleBitmap(cup3);
						recycleBitmap(cups3);
						recycleBitmap(m);
						recycleBitmap(ss);
					} else {
						Bitmap background = Bitmap.createBitmap(400, 400,
								Bitmap.Config.ARGB_8888);

						Canvas canvas3 = new Canvas(background);
						canvas3.drawBitmap(background, 0, 0, paint);
						canvas3.drawBitmap(zoomImg(bitmapres, 400, 400), 0, 0,
								paint);
						backgroBitmap = Bitmap.createBitmap(background);
						recycleBitmap(background);
					}

					Bitmap composite = Bitmap.createBitmap(400, 400,
							Bitmap.Config.ARGB_8888);
					Canvas canvas4 = new Canvas(composite);
					canvas4.drawBitmap(composite, 0, 0, paint);

					canvas4.drawColor(getResources().getColor(
							R.color.shangchengcolor));
					if (backgroBitmap != null) {
						canvas4.drawBitmap(backgroBitmap, 0, 0, paint);

					}
					if (conBitmap != null) {
						canvas4.drawBitmap(conBitmap, 0, 0, paint);
					}

					// Only the cup branch recycles the previous preview bitmaps before replacing
					// them; the view is pointed at the new zhanBitmap right after.
					recycleBitmap(zhanBitmap);
					recycleBitmap(finalBitmap);
					zhanBitmap = Bitmap.createBitmap(composite);
					finalBitmap = Bitmap.createBitmap(composite);

					cupImg.setBackgroundDrawable(null);
					cupImg.setImageBitmap(zhanBitmap);

					setBitmapSize(bitmapres);
					recycleBitmap(composite);
					recycleBitmap(bitmapres);
					isCrop = true;

				}

			}

		}

	}

	/**
	 * Fits the source so its longer side is 350 and draws it at the top-left of a 350x350 canvas.
	 * That canvas is placed at (25, 50) in a 400x400 bitmap, leaving 25 px on each side and 50 px
	 * at the top. Example: a 700x500 source becomes 350x250 and fills 350x250 of the inner area.
	 */
	private Bitmap get400Bitmap(Bitmap source) {
		Bitmap aa = scaleBitmap(source, 350);
		Log.i("zhangsan", source.getWidth() + " ---  " + source.getHeight()
				+ "\\\\" + aa.getWidth() + " ---  " + aa.getHeight());
		Bitmap ss = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ss);
		Paint paint = new Paint();
		canvas.drawBitmap(aa, 0, 0, paint);
		Log.i("zhangsan", source.getWidth() + " ---  " + source.getHeight()
				+ "\\\\" + aa.getWidth() + " ---  " + aa.getHeight() + "///"
				+ ss.getWidth() + "  " + ss.getHeight());
		Bitmap bb = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(bb);
		canvas2.drawBitmap(ss, 25, 50, paint);
		return bb;
	}

	/**
	 * Fits the longer side to 400, pins the result to the top-left of a 400x400 canvas and returns
	 * a 400x400 bitmap from it. The shorter side is left transparent at the right or bottom.
	 */
	private Bitmap get400BitmapPhone(Bitmap source) {
		Bitmap aa = scaleBitmap(source, 400);
		Log.i("zhangsan", source.getWidth() + " ---  " + source.getHeight()
				+ "\\\\" + aa.getWidth() + " ---  " + aa.getHeight());
		Bitmap ss = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ss);
		Paint paint = new Paint();
		canvas.drawBitmap(aa, 0, 0, paint);
		Log.i("zhangsan", source.getWidth() + " ---  " + source.getHeight()
				+ "\\\\" + aa.getWidth() + " ---  " + aa.getHeight() + "///"
				+ ss.getWidth() + "  " + ss.getHeight());
		return Bitmap.createBitmap(ss, 0, 0, 400, 400);
	}

	/******************************** 选择样式 *************************************/
	public void test(View v) {
		// The style picker always offers the fixed list. The category picker needs a chosen style
		// and network access, and uses the category list loaded for that style. For phones nothing
		// happens while phoneCategory is still null.
		switch (v.getId()) {
		case R.id.Linear_dingzhi_case:// 设计样式
			ArrayList<Parent> list = getParentList();
			ShowDialog(IDemandDesignActivity.this, "请选择设计样式", list);
			break;
		case R.id.Linear_dingzhi_style:// 模板类型
			if (!(TextUtils.isEmpty(parent_id))) {
				if (parent_id.equals("1")) {// 手机
					if (phoneCategory != null) {
						if (!(AppGlobal
								.isNetworkConnected(IDemandDesignActivity.this))) {
							AppGlobal.showToast(IDemandDesignActivity.this,
									"网络异常，请检查您的网络！", Toast.LENGTH_LONG);
						} else {
							ShowCategoryDialog(IDemandDesignActivity.this,
									"请选择型号类型", phoneCategory);
						}
					}
				} else if (parent_id.equals("2")) {// 相框
					if (!(AppGlobal
							.isNetworkConnected(IDemandDesignActivity.this))) {
						AppGlobal.showToast(IDemandDesignActivity.this,
								"网络异常，请检查您的网络！", Toast.LENGTH_LONG);
					} else {
						ShowCategoryDialog(IDemandDesignActivity.this, "请选择型号类型",
								photoCategory);
					}
				} else if (parent_id.equals("3")) {// 水杯
					if (!(AppGlobal
							.isNetworkConnected(IDemandDesignActivity.this))) {
						AppGlobal.showToast(IDemandDesignActivity.this,
								"网络异常，请检查您的网络！", Toast.LENGTH_LONG);
					} else {
						ShowCategoryDialog(IDemandDesignActivity.this, "请选择型号类型",
								cupCategory);
					}
				}
			} else {
				Toast.makeText(IDemandDesignActivity.this, "请选择设计样式",
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * ArrayAdapter shows each Parent through its toString. The ids here are the values compared
	 * against parent_id throughout the activity.
	 */
	private ArrayList<Parent> getParentList() {
		ArrayList<Parent> list = new ArrayList<Parent>();
		Parent parentPhone = new Parent("1", "手机");
		Parent parentPhoto = new Parent("2", "相册");
		Parent parentCup = new Parent("3", "水杯");
		list.add(parentPhone);
		list.add(parentPhoto);
		list.add(parentCup);
		return list;
	}

	/**
	 * Opens the Me_MyStrategy screen; no result is expected.
	 */
	public void selectCry(View view) {
		Intent intent = new Intent(IDemandDesignActivity.this,
				Me_MyStrategy.class);
		startActivity(intent);
	}

	/****************** 配置基本模板 *********************/
	private void initData() {
		// Without a network at start no task runs and no dialog opens, so the category lists stay
		// null until the activity is opened again.
		if (!(AppGlobal
				.isNetworkConnected(IDemandDesignActivity.this
						.getApplicationContext()))) {
			AppGlobal.showToast(IDemandDesignActivity.this
					.getApplicationContext(), "网络异常，请检查您的网络！", Toast.LENGTH_LONG);
		} else {
			// One dialog covers all three tasks. Each task bumps taskNum in onPostExecute, and the
			// dialog closes when the count reaches 3.
			showLoadDialog("正在加载中...");
			new FrishTask().execute(phone_category_id, "1");// 手机
			new FrishTask().execute(photo_category_id, "2");// 相册
			new FrishTask().execute(cup_category_id, "3");// 杯子
		}
	}

	/**
	 * Choosing a style clears category_id, so preview and crop stay blocked until a category is
	 * picked. The visible product frame changes only in setBitmap, after the category is chosen.
	 */
	private void ShowDialog(Context context, String title,
			ArrayList<Parent> item) {
		final Dialog dialog = new Dialog(IDemandDesignActivity.this,
				R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_select_cup);
		ImageButton cancel = (ImageButton) dialog
				.findViewById(R.id.button_cancel);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView titles = (TextView) dialog.findViewById(R.id.txt_tel);

		titles.setText(title);

		listview = (ListView) dialog.findViewById(R.id.cup_listview);
		ArrayAdapter<Parent> padapter = new ArrayAdapter<Parent>(context,
				android.R.layout.simple_list_item_1, item);
		listview.setAdapter(padapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Parent ps = (Parent) parent.getItemAtPosition(position);
				parent_id = ps.getId();
				dialog.dismiss();
				category_id = "";
				// The style row gets the second background drawable and the category row gets the
				// first, with its text cleared, which shows that a category is still to be chosen.
				ViewGroup layout = (ViewGroup) findViewById(R.id.Linear_dingzhi_case);// 设计样式
				layout.setBackgroundResource(R.drawable.style_sadiuswritetwo);
				layout = (ViewGroup) findViewById(R.id.Linear_dingzhi_style);// 型号类型
				layout.setBackgroundResource(R.drawable.style_sadiuswrite);
				TextView t = (TextView) findViewById(R.id.txt_sheji_casename);
				t.setText(ps.getName());
				t = (TextView) findViewById(R.id.txt_sheji_stylename);
				t.setText("");

			}

		});

		dialog.show();
	}

	/**
	 * Choosing a category drops the previous composite layers, loads the new templates and
	 * switches the visible product frame. conBitmap and backgroBitmap are set to null after
	 * bmRecycled recycled them, so the next composite starts with no stale layers.
	 */
	private void ShowCategoryDialog(Context context, String title,
			ArrayList<Category> item) {
		for (Category category : item) {
			String name = category.getCategory_name();

		}
		final Dialog dialog = new Dialog(IDemandDesignActivity.this,
				R.style.MyDialog);

		dialog.setContentView(R.layout.dialog_select_cup);
		ImageButton cancel = (ImageButton) dialog
				.findViewById(R.id.button_cancel);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView titles = (TextView) dialog.findViewById(R.id.txt_tel);

		titles.setText(title);

		listview = (ListView) dialog.findViewById(R.id.cup_listview);
		ArrayAdapter<Category> padapter = new ArrayAdapter<Category>(context,
				android.R.layout.simple_list_item_1, item);
		listview.setAdapter(padapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				bmRecycled();
				Category ps = (Category) parent.getItemAtPosition(position);
				category_id = ps.getCategory();

				// setBitmap calls initImage again; the second load is served from mImageCache
				// unless the soft references were cleared in between.
				initImage(Integer.parseInt(category_id));

				setBitmap(parent_id, category_id);
				dialog.dismiss();
				ViewGroup layout = (ViewGroup) findViewById(R.id.Linear_dingzhi_style);
				layout.setBackgroundResource(R.drawable.style_sadiuswritetwo);

				TextView t = (TextView) findViewById(R.id.txt_sheji_stylename);
				t.setText(ps.getCategory_name());
				// Read right after initImage, so bm1 must have loaded for this category id.
				width_img = bm1.getWidth();
				height_img = bm1.getHeight();
				int[] count = getCase(category_id);
				getPrices(parent_id, category_id);
				conBitmap = null;
				backgroBitmap = null;

			}
		});

		dialog.show();

	}

	/**
	 * Cancelable, so the back key can close it even if a task or upload never reports back.
	 */
	private void showLoadDialog(String content) {
		dg = new Dialog(IDemandDesignActivity.this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(true);
		TextView msgTextView = (TextView) dg.findViewById(R.id.text);
		msgTextView.setText(content);
		dg.show();
	}

	/**
	 * All four templates are set to null first, so an id without a case leaves them all null.
	 * Phone-case ids load four layers. Frame and cup ids load only bm1 and also set finalBitmap to
	 * the plain product image, so the preview works before any crop.
	 */
	private void initImage(int id) {
		Log.i("zhangsan", "categoryid:" + id);

		bm1 = null;
		bm2 = null;
		bm3 = null;
		bm4 = null;
		switch (id) {
		case 5:// 三星4原图样式
			bm1 = getMinBitmap(R.drawable.sanxings4_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.sanxings4_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.sanxings4_9);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.sanxings4_5);// 显示样式小图
			break;
		case 6:
			bm1 = getMinBitmap(R.drawable.bubugaox4_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox5_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox4_4);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox4_7);// 显示样式小图
			break;
		case 7:
			bm1 = getMinBitmap(R.drawable.bubugaox5_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox5_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox5_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox5_7);// 显示样式小图
			break;
		case 8:
			bm1 = getMinBitmap(R.drawable.bubugaox6_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox5_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox6_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox6_6);// 显示样式小图
			break;

		case 10:
			bm1 = getMinBitmap(R.drawable.bubugaox7_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox7_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox7_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox7_5_sjbbb);// 显示样式小图
			break;
		case 11:
			bm1 = getMinBitmap(R.drawable.bubugaox13_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox13_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox13_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox13_5_dd);// 显示样式小图
			break;
		case 12:
			bm1 = getMinBitmap(R.drawable.bubugaox8_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox8_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox8_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox8_5_sjbbb);// 显示样式小图
			break;

		case 22:
			bm1 = getMinBitmap(R.drawable.bubugaox11_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox11_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox11_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox11_5);// 显示样式小图
			break;
		case 24:
			bm1 = getMinBitmap(R.drawable.bubugaox12_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox12_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox12_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox12_6);// 显示样式小图
			break;
		case 27:
			bm1 = getMinBitmap(R.drawable.bubugaox3_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.bubugaox3_3);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.bubugaox3_4);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.bubugaox3_5);// 显示样式小图
			break;
		case 29:// 相框的图
			bm1 = getMinBitmap(R.drawable.photo_background);
			finalBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.photo_content);
			break;

		case 30:// 相框的图
			bm1 = getMinBitmap(R.drawable.photo_background);
			finalBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.photo_content);
			break;
		case 31:// 杯子
			bm1 = getMinBitmap(R.drawable.custom_cup2);
			finalBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.custom_cup1);
			break;
		case 32:// 杯子
			bm1 = getMinBitmap(R.drawable.custom_cup2);
			finalBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.custom_cup1);
			break;
		case 33:// 杯子
			bm1 = getMinBitmap(R.drawable.custom_cup2);
			finalBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.custom_cup1);
			break;
		case 34:// 杯子
			bm1 = getMinBitmap(R.drawable.custom2_cup2);
			finalBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.custom2_cup1);
			break;
		case 41:// 华为p7
			bm1 = getMinBitmap(R.drawable.huaweip7_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.huaweip7_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.huaweip7_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.huaweip7_5);// 显示样式小图
			break;

		case 44:// 小米4
			bm1 = getMinBitmap(R.drawable.xiaomi4_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.xiaomi4_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.xiaomi4_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.xiaomi4_4);// 显示样式小图
			break;

		case 45:// 红米note3
			bm1 = getMinBitmap(R.drawable.hongminote3_1);// 显示样式小图
			bm2 = getMinBitmap(R.drawable.hongminote3_2);// 显示样式小图
			bm3 = getMinBitmap(R.drawable.hongminote3_3);// 显示样式小图
			bm4 = getMinBitmap(R.drawable.hongminote3_5);// 显示样式小图
			break;
		default:
			break;
		}
	}

	/**
	 * Every template decode goes through loadBitmapImage, so repeated category picks reuse cached
	 * bitmaps.
	 */
	private Bitmap getMinBitmap(int id) {

		return loadBitmapImage(id);
	}

	// 设置 背景图
	private void setBitmap(String parent_id, String category_id) {
		// Exactly one of the three product frames is made visible. Phone shows bm1 directly. The
		// frame view gets the photo_content2 drawable. The cup view clears its image and uses a
		// background resource, custom2_cup1 for category 34 and custom_cup1 otherwise, so the
		// merged image later replaces it.
		Log.i("zhangsan", "parent_id:" + parent_id + "  category_id  "
				+ category_id);
		if (parent_id.equals("1")) {// 手机
			FrameLayout phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_cup);
			phoneFrame.setVisibility(View.INVISIBLE);
			phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_photo);
			phoneFrame.setVisibility(View.INVISIBLE);
			phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_phone);
			phoneFrame.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(category_id)) {
				initImage(Integer.parseInt(category_id));
				phoneImg.setImageBitmap(bm1);
			}

		} else if (parent_id.equals("2")) {// 相册
			FrameLayout phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_phone);
			phoneFrame.setVisibility(View.INVISIBLE);
			phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_cup);
			phoneFrame.setVisibility(View.INVISIBLE);
			phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_photo);
			phoneFrame.setVisibility(View.VISIBLE);
			// This local variable hides the photoImg field but looks up the same view id, so both
			// refer to the same ImageView.
			ImageView photoImg = (ImageView) findViewById(R.id.img_dsign_photo_img);
			photoImg.setImageResource(R.drawable.photo_content2);

			initImage(Integer.parseInt(category_id));
		} else if (parent_id.equals("3")) {// 水杯
			FrameLayout phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_phone);
			phoneFrame.setVisibility(View.INVISIBLE);
			phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_photo);
			phoneFrame.setVisibility(View.INVISIBLE);
			phoneFrame = (FrameLayout) findViewById(R.id.img_dsign_cup);
			phoneFrame.setVisibility(View.VISIBLE);

			if (category_id.equals("34")) {
				cupImg.setImageBitmap(null);
				cupImg.setBackgroundResource(R.drawable.custom2_cup1);
			} else {
				cupImg.setImageBitmap(null);
				cupImg.setBackgroundResource(R.drawable.custom_cup1);
			}
			initImage(Integer.parseInt(category_id));

		}
	}

	/****************
	 * 初始化界面
	 *****************************/
	private void initViews() {
		// customer_id is read from the application once, here, and that value is what upData sends
		// later.
		phoneImg = (ImageView) findViewById(R.id.img_dsign_phone_img);
		photoImg = (ImageView) findViewById(R.id.img_dsign_photo_img);
		cupImg = (ImageView) findViewById(R.id.img_dsign_cup_img);
		design_name = (EditText) findViewById(R.id.design_name);
		design_note = (EditText) findViewById(R.id.design_note);
		customer_id = ((CusAppliction) getApplicationContext()).getUid();
		txt_tupian_01 = (Button) findViewById(R.id.txt_tupian_01);
		txt_tupian_02 = (Button) findViewById(R.id.txt_tupian_02);
		TextView t = (TextView) findViewById(R.id.money_sheji_txt01);
		// Html.fromHtml turns the font and u tags into a red, underlined word inside the banner
		// text.
		t.setText(Html
				.fromHtml("\t\t亲!全球粉丝等待分享您的创意设计!设计佣金10%/件等您拥有\t<font color='red'><u>帮助</u></font>"));
		pList = new ArrayList<IDemandDesignActivity.Info>();

		txt_sheji_casename = (TextView) findViewById(R.id.txt_sheji_casename);
		txt_sheji_stylename = (TextView) findViewById(R.id.txt_sheji_stylename);
		AppGlobal.showHelp(this, "  \n\n\n      亲，您在设计页面遇到什么困难，\n      请联系客服   QQ：");
	}

	private void setBitmapSize(Bitmap bitmap) {// 设置图片大小

		int[] size = new int[5];
		size[0] = bitmap.getWidth();
		size[1] = bitmap.getHeight();
		size[2] = size[0] * size[1] / 1024;

	}

	// 选择图片
	public void selectImg(int x, int y) {

		// Builds a gallery pick with crop extras that ask for an x:y aspect ratio, an x by y
		// output and the bitmap returned in the result Intent. It starts with request code 1,
		// which onActivityResult does not check.
		Intent it = new Intent(Intent.ACTION_GET_CONTENT, null);
		it.setType("image/*");
		it.putExtra("crop", "true");
		it.putExtra("aspectX", x);
		it.putExtra("aspectY", y);
		it.putExtra("outputX", x);
		it.putExtra("outputY", y);
		it.putExtra("return-data", true);
		it.putExtra("noFaceDetection", true);
		startActivityForResult(it, 1);
	}

	/**
	 * finalBitmap is dropped but not recycled: it may be bm1 itself, through the preview fallback,
	 * or a cached template, and recycling it would spoil that cache entry.
	 */
	private void bmRecycled() {
		phoneImg.setImageBitmap(null);
		photoImg.setImageBitmap(null);
		cupImg.setImageBitmap(null);
		finalBitmap = null;
		if (sourceImg != null) {
			if (sourceImg.isRecycled() != true) {
				sourceImg.recycle();
				System.out.println("回收了");
			}
		}
		recycleBitmap(conBitmap);
		recycleBitmap(backgroBitmap);
		recycleBitmap(zhanBitmap);
		recycleBitmap(resultBitmap);

	}

	/**
	 * Unlike bmRecycled, this recycles finalBitmap and leaves the layer bitmaps alone.
	 */
	private void bmRecycleds() {
		if (finalBitmap != null) {
			if (finalBitmap.isRecycled() != true) {
				finalBitmap.recycle();
				System.out.println("回收了");
			}
		}
		if (sourceImg != null) {
			if (sourceImg.isRecycled() != true) {
				sourceImg.recycle();
				System.out.println("回收了");
			}
		}
		recycleBitmap(resultBitmap);
	}

	/**
	 * Width and height are scaled separately, so the aspect ratio can change. Example: 200x100 to
	 * 400x400 uses scales 2 and 4. The true argument asks for filtered scaling.
	 */
	private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**************************** 上传设计 ****************************/
	private void upData(Context context, String ip, String customer_id,
			String category_id, String name, String note, File img_file,
			File img_source1, String design_id) {
		// The timeout is 60 seconds and the session cookie in AppGlobal.Cookie goes with the
		// request. If a RequestParams.put fails, for example because a file is missing, the error
		// is printed and the post still goes out with the parameters added so far.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(1000 * 60);
		client.addHeader("Cookie", AppGlobal.Cookie);
		RequestParams rp = new RequestParams();
		try {
			rp.put("customer_id", customer_id);
			rp.put("category_id", category_id);
			rp.put("name", name);
			rp.put("note", note);
			rp.put("img_file", img_file);
			rp.put("design_id", design_id);
			rp.put("img_source1", img_source1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.post(ip, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody != null && statusCode == 200) {
					try {
						String response = new String(responseBody);
						JSONObject js = new JSONObject(response);
						// status is cast to Integer, so the server must send it as a JSON integer;
						// any other type lands in the catch. 1 means published, 0 failed, 2 not
						// editable, -2 session expired.
						if ((Integer) js.get("status") == 1) {
							dg.dismiss();
							AppGlobal.showToast(context, "发布成功",
									Toast.LENGTH_LONG);
							IDemandDesignActivity.this.result = true;
							IDemandDesignActivity.this.isCrop = false;
							String designer_current = (String) js
									.get("designer_current");
							String designer_next = (String) js
									.get("designer_next");
							Integer next_buy_num = (Integer) js
									.get("next_buy_num");
							// On success the designer details go to DesignResults as string
							// extras; next_buy_num is turned into text first.
							Intent intent = new Intent(
									IDemandDesignActivity.this,
									DesignResults.class);
							intent.putExtra("designer_current",
									designer_current);
							intent.putExtra("next_buy_num", next_buy_num + "");
							intent.putExtra("designer_next", designer_next);
							intent.putExtra("parent_id", parent_id);
							intent.putExtra("category_id", category_id);
							startActivity(intent);
							// The activity is finishing, so the templates bm1..bm4 are recycled
							// too, even though mImageCache still refers to them.
							finish();
							bmRecycled();
							recycleBitmap(bm1);
							recycleBitmap(bm2);
							recycleBitmap(bm3);
							recycleBitmap(bm4);
						} else if ((Integer) js.get("status") == 0) {
							dg.dismiss();
							AppGlobal.showToast(context, "发布失败",
									Toast.LENGTH_LONG);
						} else if ((Integer) js.get("status") == 2) {
							dg.dismiss();
							AppGlobal.showToast(context, "该产品不允许修改",
									Toast.LENGTH_LONG);
						} else if ((Integer) js.get("status") == -2) {
							dg.dismiss();
							AppGlobal.showToast(context, "登陆超时",
									Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// An empty body or a non-200 status closes the dialog and marks result false.
				if (responseBody == null || responseBody.length == 0) {
					dg.dismiss();
					AppGlobal.showToast(context, "亲，发布失败，请检查您的网络！",
							Toast.LENGTH_LONG);
					IDemandDesignActivity.this.result = false;
				} else {
					String response = new String(responseBody);

					if (statusCode != 200) {
						dg.dismiss();
						AppGlobal.showToast(context, "亲，发布失败，请检查您的网络！",
								Toast.LENGTH_LONG);
						IDemandDesignActivity.this.result = false;
					}
				}
			}
		});

	}

	// 获取商品的数量信息
	private int[] getCase(String category_id) {
		// Index 0 holds stock and index 1 holds sales for the category. If several entries match,
		// the last one wins. If designList is null or nothing matches, both stay 0. Non-numeric
		// values make parseInt throw.
		int[] counts = new int[5];
		if (designList != null) {
			for (int i = 0; i < designList.size(); i++) {
				if (designList.get(i).getCategory_id().equals(category_id)) {
					counts[0] = Integer.parseInt(designList.get(i)
							.getCustom_exist());// 库存
					counts[1] = Integer.parseInt(designList.get(i)
							.getCustom_sales());// 销量
				}
			}
			return counts;
		} else {
			return counts;
		}

	}

	// 获取商品的价格
	private void getPrices(String category_id, String parent_id) {
		// Walks the price rows for the given parent kind and keeps the price of the last row whose
		// category id matches.
		if (parent_id.equals("1")) {// 手机
			for (int i = 0; i < PhoneList.size(); i++) {
				if (PhoneList.get(i).getCategory_id().equals(category_id)) {
					price = Float.parseFloat((PhoneList.get(i).getPrice()));
				}
			}
			return;
		} else if (parent_id.equals("2")) {// 相册
			if (parent_id.equals("1")) {
				for (int i = 0; i < PhotoList.size(); i++) {
					if (PhotoList.get(i).getCategory_id().equals(category_id)) {
						price = Float
								.parseFloat((PhotoList.get(i).getPrice()));
					}
				}
			}

		} else if (parent_id.equals("3")) {// 杯子
			if (parent_id.equals("1")) {
				for (int i = 0; i < CupList.size(); i++) {
					if (CupList.get(i).getCategory_id().equals(category_id)) {
						price = Float.parseFloat((CupList.get(i).getPrice()));
					}
				}
			}

		}
	}

	private Bitmap getCropBitmap(Intent data, int width, int height) {
		// BitmapFactory.decodeFile returns null when the path is missing or not an image. Only
		// foreground crops (imgCode 1) record the path as the upload source.
		Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("result"));
		Log.i("zhangsan", "imgCode " + AppGlobal.imgCode + "  AppGlobal.imgUri" + AppGlobal.imgUri);
		if (AppGlobal.imgCode == 1) {
			AppGlobal.imgUri = data.getStringExtra("result");
		}

		float density = getResources().getDisplayMetrics().densityDpi;
		int scaledWidth = (int) (density / 240 * width);
		int scaledHeight = (int) (density / 240 * height);
		return bitmap;
	}

	/**
	 * 按较长的一边缩放到给定尺寸，保持宽高比
	 * 
	 * @param oldimg
	 *            原图
	 * @param size
	 *            较长一边的新尺寸
	 * @return new Bitmap
	 */
	private Bitmap scaleBitmap(Bitmap oldimg, int size) {

		// Keeps the aspect ratio and sets the longer side to size. Example: 300x600 with size 400
		// gives scale 0.5 and a 200x400 result. A square source takes the second branch and
		// becomes size by size.
		int w = oldimg.getWidth();
		int h = oldimg.getHeight();
		float scale;
		int orientation;
		if (w > h) {
			scale = ((float) h) / w;
			orientation = 1;
		} else {
			scale = ((float) w) / h;
			orientation = 2;
		}
		if (orientation == 1) {
			return zoomImg(oldimg, size, (int) (size * scale));
		}
		return zoomImg(oldimg, (int) (size * scale), size);
	}

	/**
	 * 回收Bitmap对象的方法
	 * 
	 * @param bitmap
	 */
	private void recycleBitmap(Bitmap bitmap) {

		// Safe to call with null or an already recycled bitmap, so cleanup paths can call it on
		// any layer without checking.
		if (bitmap != null) {
			if (bitmap.isRecycled() != true) {
				bitmap.recycle();
				System.out.println("回收了");
			}
		}

	}

	/**
	 * Encodes the bitmap as PNG into memory and returns a stream over those bytes; the quality
	 * value has no effect for PNG.
	 */
	private InputStream getInputStream(Bitmap bitmap) {

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao); // 把压缩后的数据存放到bao中
		return new ByteArrayInputStream(bao.toByteArray());

	}

	/**
	 * On a hit the cached bitmap is returned. If the soft reference was cleared, the resource is
	 * decoded again and the new bitmap replaces the entry. This uses openRawResource, so the file
	 * is decoded without density scaling.
	 */
	public Bitmap loadBitmapImage(final Integer resid) {
		Bitmap bitmap = null;
		if (mImageCache.containsKey(resid)) {
			SoftReference<Bitmap> softReference = mImageCache.get(resid);

			bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		bitmap = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(resid));

		mImageCache.put(resid, new SoftReference<Bitmap>(bitmap));
		return bitmap;
	}

	/**
	 * param[0] is the category id sent to getMoBan and param[1] the parent id "1", "2" or "3",
	 * which also picks the branch. The result tells onPostExecute which list to convert.
	 */
	class FrishTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... param) {
			Integer result = 0;
			JSONObject js;
			if (param[1].equals("1")) {
				// The lists are created before the requests, so a failed request leaves them empty
				// rather than null.
				PhoneList = new ArrayList<PhoneListModle>();
				phoneCategory = new ArrayList<Category>();
				js = InterManage.getMoBan(param[0], param[1]);
				JSONObject js_category = InterManage.getCategory(param[1]);
				JSONObject js_design = InterManage.getMyDesign("0");
				try {
					if (js_design != null) {
						designList = new ArrayList<MyDesign>();
						JSONArray js_design_array = js_design
								.getJSONArray("list");
						// An absent or empty design list skips the loop and leaves designList
						// empty.
						boolean b = js_design_array != null ? true : false;
						b &= js_design_array.length() != 0 ? true : false;
						if (b) {
							for (int j = 0; j < js_design_array.length(); j++) {
								JSONObject designObject = (JSONObject) js_design_array
										.get(j);
								MyDesign design = new MyDesign();
								design.setCategory_id(designObject
										.getString("category_id"));
								design.setCustom_exist(designObject
										.getString("custom_exist"));
								design.setCustom_sales(designObject
										.getString("custom_sales"));
								designList.add(design);
							}
						}
					} else {
						result = 4;
					}
					if (js_category != null) {

						JSONArray js_category_array = js_category
								.getJSONArray("list");
						for (int i = 0; i < js_category_array.length(); i++) {
							Category pc = new Category();
							JSONObject jp = (JSONObject) js_category_array
									.get(i);
							pc.setCategory(jp.getString("category_id"));
							pc.setCategory_name(jp.getString("name"));
							phoneCategory.add(pc);
						}
					} else {
						result = 4;// 不连接网络
					}
					if (js != null) {

						JSONArray ja = js.getJSONArray("list");
						for (int i = 0; i < ja.length(); i++) {
							PhoneListModle pm = new PhoneListModle();
							JSONObject jp = (JSONObject) ja.get(i);
							pm.setPrice_id(jp.getString("price_id"));
							pm.setCategory_id(jp.getString("category_id"));
							pm.setStuff_id(jp.getString("stuff_id"));
							pm.setColor_id(jp.getString("color_id"));
							pm.setPrice(jp.getString("price"));
							pm.setImg_url(jp.getString("img_url"));
							pm.setImg_title(jp.getString("img_title"));
							if (pm != null) {
								PhoneList.add(pm);
							}

						}
					} else {
						result = 4; // 不连接网络
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				result = 1;

			} else if (param[1].equals("2")) {
				PhotoList = new ArrayList<PhotoListModle>();
				photoCategory = new ArrayList<Category>();
				js = InterManage.getMoBan(param[0], param[1]);
				JSONObject js_category = InterManage.getCategory(param[1]);
				try {
					if (js_category != null) {
						JSONArray js_category_array = js_category
								.getJSONArray("list");
						for (int i = 0; i < js_category_array.length(); i++) {
							Category pc = new Category();
							JSONObject jp = (JSONObject) js_category_array
									.get(i);
							pc.setCategory(jp.getString("category_id"));
							pc.setCategory_name(jp.getString("name"));
							photoCategory.add(pc);
						}
					} else {
						result = 4; // 不连接网络
					}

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
							if (pm != null) {
								PhotoList.add(pm);
							}

						}
					} else {
						result = 4;// 不连接网络
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				result = 2;
			} else if (param[1].equals("3")) {
				CupList = new ArrayList<CupListModle>();
				cupCategory = new ArrayList<Category>();
				js = InterManage.getMoBan(param[0], param[1]);
				JSONObject js_category = InterManage.getCategory(param[1]);

				try {

					if (js_category != null) {
						JSONArray js_category_array = js_category
								.getJSONArray("list");
						for (int i = 0; i < js_category_array.length(); i++) {
							Category pc = new Category();
							JSONObject jp = (JSONObject) js_category_array
									.get(i);
							pc.setCategory(jp.getString("category_id"));
							pc.setCategory_name(jp.getString("name"));
							cupCategory.add(pc);
						}
					} else {
						result = 4;// 不连接网络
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
							if (pm != null) {
								CupList.add(pm);
							}
						}
					} else {
						result = 4;// 不连接网络
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				result = 3;
			}
			return result;
		}

		/**
		 * Runs on the UI thread, so the taskNum increments from the three tasks cannot overlap.
		 * Each branch copies the price rows into entity objects with money, style name, picture
		 * url, category id and id.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:

				phonedata = new ArrayList<Phone>();
				for (int i = 0; i < PhoneList.size(); i++) {

					Phone phone = new Phone();
					phone.setMoney(PhoneList.get(i).getPrice());// 金额
					phone.setStylename(PhoneList.get(i).getImg_title());// 样式名
					phone.setPictureUrl(PhoneList.get(i).getImg_url());// 最小模板
					phone.setCategory_id(PhoneList.get(i).getCategory_id());
					phone.setId(PhoneList.get(i).getStuff_id());
					phonedata.add(phone);
				}
				taskNum++;
				isCompleted(taskNum);
				break;
			case 2:
				photodata = new ArrayList<Photo>();
				for (int i = 0; i < PhotoList.size(); i++) {

					Photo photo = new Photo();
					photo.setMoney(PhotoList.get(i).getPrice());// 金额
					photo.setStylename(PhotoList.get(i).getImg_title());// 样式名
					photo.setPictureUrl(PhotoList.get(i).getImg_url());// 最小模板
					photo.setCategory_id(PhotoList.get(i).getCategory_id());
					photo.setId(PhotoList.get(i).getStuff_id());
					photodata.add(photo);
				}
				taskNum++;
				isCompleted(taskNum);
				break;
			case 3:
				cupdata = new ArrayList<Cup>();
				for (int i = 0; i < CupList.size(); i++) {
					Cup cup = new Cup();
					cup.setMoney(CupList.get(i).getPrice());// 金额
					cup.setStylename(CupList.get(i).getImg_title());// 样式名
					cup.setPictureUrl(CupList.get(i).getImg_url());// 最小模板
					cup.setCategory_id(CupList.get(i).getCategory_id());
					cup.setId(CupList.get(i).getStuff_id());
					cupdata.add(cup);
				}
				Log.i("zhangsan", "????????????dg.dismiss();");
				taskNum++;
				isCompleted(taskNum);
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT)
						.show();

				break;
			}
		}
	}

	/**
	 * Builds a new TextView for every row and ignores convertView. getItem returns null, so a
	 * click handler has to read the item id from the view's tag.
	 */
	public class PAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(getApplicationContext());

			tv.setText(pList.get(position).pname);
			tv.setTag(pList.get(position).id);
			tv.setPadding(0, 10, 0, 10);
			tv.setTextSize(18);
			tv.setTextColor(getResources().getColor(R.color.black_color));

			return tv;
		}

	}

	/**
	 * A simple id and name pair shown by PAdapter.
	 */
	public class Info {
		public String id;
		public String pname;
	}

	/**
	 * Three is the number of FrishTask instances started in initData.
	 */
	private void isCompleted(int taskNum) {
		if (taskNum == 3) {
			dg.dismiss();
		}
	}

}
