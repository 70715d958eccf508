/*
 * Decodes the image file whose path arrives in the "data" intent extra, shows it in a
 * CropImageView, and handles three buttons through click. Save writes the cropped region as a JPEG
 * in app storage and returns its path with result code 5. Rotate turns the image 90 degrees, and
 * abandon finishes with result code 10. AppGlobal.imgCode picks which of two fixed file names a
 * save overwrites. The back key opens AlbumActivity instead of returning a result.
 */
package com.galvedor.localphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.edmodo.cropper.CropImageView;
import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CropActivity extends Activity {
	private CropImageView cropImage;
	private SeekBar xSeek;
	private SeekBar ySeek;
	private Button crop_save;
	private Button crop_roate;
	private Button crop_abandon;
	private static final int ROTATE_DEGREES = 90;
	private Intent intent;
	private String path;
	private Bitmap cropBitmap;
	private Bitmap mBitmap;
	private String imgUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage_layout);
		initView();
	}

	private void initView() {
		// InitBitmap has to run first because it fills mBitmap, which the next lines hand to the
		// crop view.
		InitBitmap();
		cropImage = (CropImageView) findViewById(R.id.CropImageView);
		cropImage.setImageBitmap(mBitmap);
		crop_save = (Button) findViewById(R.id.crop_save);

		crop_roate = (Button) findViewById(R.id.crop_roate);

		crop_abandon = (Button) findViewById(R.id.crop_abandon);

	}

	/**
	 * Uses two decodes: the first, with inJustDecodeBounds, returns no pixels and only fills
	 * outWidth/outHeight, and the second decodes the pixels at the chosen sample size.
	 */
	private void InitBitmap() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels - 10;
		int screenHeight = dm.heightPixels - 10;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 此处只获取原始bitmap的尺寸信息
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("data"), options);
		// Estimates decoded size in KB at 4 bytes per pixel; e.g. 1000x1000 gives 4000000/1024 =
		// 3906 > 3000, so inSampleSize 2 halves each side and quarters memory.
		int rawBitmapSize = options.outWidth * options.outHeight * 4 / 1024;
		Log.i("photodev", "bitmapSize" + rawBitmapSize);
		// 超过3000KB时按2倍采样
		if (rawBitmapSize > 3000) {
			options.inSampleSize = 2;
			Log.i("photodev", "压缩了");
		} else {
			options.inSampleSize = 1;
			Log.i("photodev", "没压缩");
		}
		options.inJustDecodeBounds = false;
		// 动态减小bitmap大小
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("data"), options);
		System.out.println();

	}

	/**
	 * 按屏幕dpi计算采样率后解码图片
	 * 
	 * @return
	 */
	private Bitmap getOpBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Same bounds-then-pixels pattern as InitBitmap, but the sample size comes from
		// getSampleSize.
		BitmapFactory.decodeFile(getIntent().getStringExtra("data"), options);
		// 获取压缩比率
		options.inSampleSize = getSampleSize(options);
		options.inJustDecodeBounds = false;
		Log.i("photodev", "inSampleSize:" + getSampleSize(options));
		// 根据options参数，减少所需要的内存
		return BitmapFactory.decodeFile(getIntent().getStringExtra("data"), options);
	}

	/**
	 * 保持纵横比缩放Bitmap，像素数不超过560000时返回null
	 * 
	 * @param oldimg
	 * @param width
	 * @return
	 */
	private Bitmap scaleBitmap(Bitmap oldimg, int width) {
		// The longer side becomes width and the shorter keeps the aspect ratio; e.g. 1200x800 with
		// width 600 gives request 0.667 and zoomImg(600, 400). Images of 560000 pixels or fewer
		// yield null, and oldimg is recycled either way.
		Bitmap newimg = null;
		int w = oldimg.getWidth();
		int h = oldimg.getHeight();
		float request = 0.0f;
		int tag = 0;
		// 根据不同情况判断缩放参数
		if (w > h) {
			request = (float) h / w;
			tag = 1;
		} else {
			request = (float) w / h;
			tag = 2;
		}
		if (w * h > 560000) {
			if (tag == 1) {
				newimg = zoomImg(oldimg, width, (int) (width * request));
			} else {
				newimg = zoomImg(oldimg, (int) (width * request), width);
			}
		}
		oldimg.recycle();
		return newimg;
	}

	/**
	 * Divides pixel size by screen dpi, i.e. the image's size in inches at this density. It takes
	 * the larger ratio unless the width ratio is 0, then subtracts 2 above 3; e.g. 3000x4000 at
	 * 400 dpi gives 7 and 10, so 10 becomes 8. BitmapFactory treats results of 1 or less as no
	 * subsampling.
	 */
	private int getSampleSize(BitmapFactory.Options op) {
		int w, h;
		w = op.outWidth;
		h = op.outHeight;
		Log.i("photodev", "bitmap size:" + w + "  " + h);
		int wi, hi;
		DisplayMetrics ds = this.getResources().getDisplayMetrics();
		wi = (int) ds.xdpi;
		hi = (int) ds.ydpi;
		int scaX = w / wi;
		int scaY = h / hi;
		int scale = scaX;
		if (scaX < scaY && scaX >= 1) {
			scale = scaY;
		}
		if (scale > 3) {
			scale = scale - 2;
		}
		return scale;
	}

	@SuppressLint("NewApi")
	public void click(View v) {
		switch (v.getId()) {
		// The crop is saved under a fixed name, so each save replaces the previous file for that
		// imgCode.
		case R.id.crop_save:
			Bitmap cropB = cropImage.getCroppedImage();
			String pathStr = null;
			if (AppGlobal.imgCode == 1) {
				pathStr = saveBitmap(cropB, "finalBitmap");
			} else {
				pathStr = saveBitmap(cropB, "finalBitmapBack");
			}
			intent = new Intent();
			intent.putExtra("result", pathStr);
			setResult(5, intent);
			finish();

			break;
		case R.id.crop_roate:
			cropImage.rotateImage(ROTATE_DEGREES);
			break;
		case R.id.crop_abandon:
			// The view is cleared before recycling so it never draws a recycled bitmap.
			cropImage.setImageBitmap(null);
			doRecycle(mBitmap);
			setResult(10, intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Skips null and already recycled bitmaps, so repeated calls are harmless.
	 */
	void doRecycle(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	public byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Scales through a Matrix with filtering on; target sizes are turned into separate x and y
	 * factors, so the aspect ratio changes if they disagree.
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

	public static Bitmap compressImage(Bitmap image, int SIZE) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		System.out.println("原图大小：" + baos.toByteArray().length / 1024);
		// Quality starts at 100 on the first loop pass and then drops by 5 per pass (100, 100, 95,
		// 90…) until the JPEG is at most SIZE KB.
		while (baos.toByteArray().length / 1024 > SIZE) { // 循环判断如果压缩后图片是否大于SIZE,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 5;// 每次都减少5
		}
		System.out.println("压缩后大小：" + baos.toByteArray().length / 1024);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	/**
	 * 获取bitmap大小
	 * 
	 * @return
	 */
	private float bitmapSize() {
		Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("data"));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		// The division is done in int before widening, so the size is truncated to whole KB.
		float SIZE = baos.toByteArray().length / 1024;
		Log.i("photodev", "size:  " + SIZE);
		return SIZE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnv = false;
		switch (keyCode) {
		// Back is consumed here so the activity finishes after opening AlbumActivity; every other
		// key falls through to super.
		case KeyEvent.KEYCODE_BACK:
			intent = new Intent(CropActivity.this, AlbumActivity.class);
			startActivity(intent);
			cropImage.setImageBitmap(null);
			doRecycle(mBitmap);
			finish();
			returnv = true;
			break;
		}

		returnv = returnv ? returnv : super.onKeyDown(keyCode, event);
		return returnv;

	}

	public String saveBitmap(Bitmap bm, String picName) {
		// path already ends in "/", so the returned path contains a double slash; it is returned
		// even when writing the file failed.
		path = getFilesDir() + "/cropImg/";
		Log.i("photodev", "path:" + path);
		File f = new File(path);
		if (!f.exists()) {
			Log.i("photodev", "path22");
			f.mkdirs();
		}
		File jpgPath = new File(path + "/" + picName + ".jpg");
		System.out.println("jpgPAth:" + jpgPath.getPath());
		if (!jpgPath.exists()) {
			Log.i("photodev", "!exists");
			try {
				jpgPath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("photodev", "path:" + path);
		try {
			FileOutputStream fOut = new FileOutputStream(jpgPath);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path + "/" + picName + ".jpg";
	}

	public String getMD5(String val) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		byte[] m = null;
		try {
			m = md5.digest(val.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		StringBuilder sb = new StringBuilder(m.length * 2);
		for (byte b : m) {
			// Bytes below 0x10 get a leading zero so each byte gives two hex digits; e.g. 0x0a
			// becomes "0a" and the result is always 32 lowercase characters.
			if ((b & 0xff) < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(b & 0xFF));
		}
		return sb.toString();
	}

}
