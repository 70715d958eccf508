/*
 * Runs the "me" tab: it shows the user's avatar, opens child screens from the rows, and handles
 * the exit dialog. onCreateView must run first, because it stores the layout in view and the
 * avatar in avatar, and onResume, onClick and onActivityResult all read them. The avatar cache
 * path is filesDir/head<uid>.jpg and is built the same way in setHead and onActivityResult, so a
 * cropped image replaces the cached one. A crop result is scaled, cached, shown with an overlay
 * and uploaded. Result codes from child screens started under REQUEST_CODE switch the HomeActivity
 * tab.
 */
package com.beltedex.custom.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.control.RoundImageView;
import com.beltedex.custom.homechild.FeedbackActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.custom.mechild.Me_MyAddressActivity;
import com.beltedex.custom.mechild.Me_MyBank;
import com.beltedex.custom.mechild.Me_MyConsume;
import com.beltedex.custom.mechild.Me_MyInfoActivity;
import com.beltedex.custom.mechild.Me_MyStrategy;
import com.beltedex.custom.mechild.Me_MyVersion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class OfMeContentFragment extends Fragment implements
		View.OnClickListener 
{
	RoundImageView avatar;
	View view;
	/**
	 * Compared against resultCode, not requestCode, in onActivityResult to spot a crop result.
	 */
	private int GET_IMAGE = 5;
	/**
	 * Marks the child screens whose result code chooses a home tab in onActivityResult.
	 */
	private int REQUEST_CODE = 1001;
	private Handler handler;

	/**
	 * Counts onResume calls so that the first resume, which follows onCreateView, skips the text
	 * refresh.
	 */
	int resumeCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
  { 

		// Kept in a field because onClick uses view.getContext() and onResume looks up text views
		// through it.
		view = inflater.inflate(R.layout.me, null);

		avatar = (RoundImageView) view.findViewById(R.id.mine_user_icon_iv);
		avatar.setOnClickListener(this);
	 
		 
		view.findViewById(R.id.my_address).setOnClickListener(this);
		view.findViewById(R.id.mine_view01).setOnClickListener(this);
		view.findViewById(R.id.mine_view03).setOnClickListener(this);
		view.findViewById(R.id.mine_view04).setOnClickListener(this);
		view.findViewById(R.id.mine_view05).setOnClickListener(this);
 
		view.findViewById(R.id.mine_view07).setOnClickListener(this);
		view.findViewById(R.id.mine_view08).setOnClickListener(this);
		view.findViewById(R.id.home_exit).setOnClickListener(this);


		return view;
	}

	/**
	 * Prefers the cached file; for uid 42 the path is filesDir + "/head42.jpg". Without it, the
	 * image is downloaded, cached and then shown. A failed download leaves the avatar unchanged.
	 */
	public void setHead() {
		final String path = getActivity().getFilesDir() + "/head" + ((CusAppliction)getActivity()
				.getApplicationContext()).getUid() + ".jpg";
 
		File img = new File(path);
		if (img.exists()) {
			Bitmap bt = BitmapFactory.decodeFile(path);
			bt = createBlackBackground(bt);
			avatar.setImageBitmap(bt);
		} else {
			AsyncHttpClient http = new AsyncHttpClient();
			// 60 * 1000 = 60000 ms.
			http.setTimeout(60 * 1000);

			http.get(AppGlobal.SERVER_IP + AppGlobal.HeadImageUrl,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Bitmap bt = BitmapFactory.decodeByteArray(responseBody, 0,
									responseBody.length);
							// Saved before createBlackBackground (which recycles it), so the cache
							// holds the plain image, as after a crop.
							saveImageToSdcard(bt, path);
							bt = createBlackBackground(bt);
							avatar.setImageBitmap(bt);
						}
					});
		}
	}

    @Override
    public void onResume() {
	super.onResume();
	
	// From the second resume on, the nick name and coin text are re-read from the application
	// object each time.
	if(resumeCount!=0)
	{
		   ((TextView) view.findViewById(R.id.mine_user_nick_name_tv)).setText(((CusAppliction)getActivity()
					.getApplicationContext()).getNickName());
			 ((TextView) view.findViewById(R.id.mine_user_coin_tv)).setText(((CusAppliction)getActivity()
					.getApplicationContext()).getGb());
	}
	 resumeCount ++;
	 
	 
    }
	@Override
	public void onClick(View v) 
	{

		switch (v.getId()) 
		{
		case R.id.mine_user_icon_iv:
			// 130 x 130 matches the scale in onActivityResult and the canvas in
			// createBlackBackground.
			AppGlobal.crop(this, 130, 130);
			break;

		case R.id.mine_view01:// 编辑个人信息

			startActivity(new Intent(view.getContext(), Me_MyInfoActivity.class));

			break;

		case R.id.my_address: 
			startActivity(new Intent(view.getContext(), Me_MyAddressActivity.class));
			break;
			
		case R.id.mine_view03:// 账户绑定

			startActivity(new Intent(view.getContext(), Me_MyBank.class));
			break;

		case R.id.mine_view04:// 消费记录

			// These screens are started under REQUEST_CODE so that onActivityResult can switch the
			// home tab from their result code.
			startActivityForResult(new Intent(view.getContext(), Me_MyConsume.class), REQUEST_CODE);

			break;

		case R.id.mine_view05:

			startActivityForResult(new Intent(view.getContext(), Me_MyStrategy.class), REQUEST_CODE);
			break;

  
		case R.id.mine_view07:// 关于

			startActivityForResult(new Intent(view.getContext(), Me_MyVersion.class), REQUEST_CODE);
			break;
		case R.id.mine_view08:// 意见反馈

			startActivityForResult(new Intent(view.getContext(), FeedbackActivity.class), REQUEST_CODE);
			break;

		case R.id.home_exit:// home_exit
			showExitDialog(getActivity());

			break;

		default:
			break;
		}

	}

	// 保存文件到指定路径
	public void saveImageToSdcard(Bitmap bitmap, String path) {
		// Writes a JPEG at quality 80 and overwrites any file at path. An IOException is only
		// printed, so callers carry on as if the write worked.
		File myCaptureFile = new File(path);

		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	 
 	/**
 	 * Two independent checks: the crop branch keys on resultCode == GET_IMAGE (5), and the tab
 	 * branch keys on requestCode == REQUEST_CODE (1001).
 	 */
 	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// 剪切图片请求
		if (resultCode == GET_IMAGE) {

			if (data == null) {
				return;
			}

			Bitmap bitmap = AppGlobal.getCropBitmap(data);

			// 将处理过的图片显示在界面上，并保存到本地
			bitmap = Bitmap.createScaledBitmap(bitmap, 130, 130, true);

			final String path = getActivity().getFilesDir() + "/head" + ((CusAppliction)getActivity()
					.getApplicationContext()).getUid() + ".jpg";
			// Saved before createBlackBackground, which recycles bitmap.
			saveImageToSdcard(bitmap, path);

			// 修改头像
			Bitmap bt = createBlackBackground(bitmap);
			avatar.setImageBitmap(bt);

			// 上传头像到服务器
			final Context context = getActivity().getApplicationContext();
			File file = new File(path);
			AsyncHttpClient ahc = new AsyncHttpClient();
			ahc.setTimeout(1000 * 60);

			// The session cookie held in AppGlobal.Cookie goes with the upload.
			ahc.addHeader("Cookie", AppGlobal.Cookie);

			RequestParams rp = new RequestParams();
			try {

				rp.put("customer_id",((CusAppliction)getActivity()
						.getApplicationContext()).getUid());

				// Uploads the file just written. If it cannot be opened, the exception is printed
				// and the post still goes out.
				rp.put("img_file", file);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ahc.post(
					AppGlobal.SERVER_URL + "account/customer/avatar_save",
					rp, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							AppGlobal.showToast(context, "头像上传失败", Toast.LENGTH_SHORT);

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String txt = new String(responseBody);
							// A refused upload (status other than "1", e.g. a lost session) is a failure.
							boolean saved = false;
							try {
								// Only a "status" equal to "1" counts as saved. A body that is not
								// valid JSON leaves saved false and shows the failure toast.
								saved = new JSONObject(txt).getString("status").equals("1");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							AppGlobal.showToast(context, saved ? "头像上传成功" : "头像上传失败", Toast.LENGTH_SHORT);

						}
					});

		}

		if (requestCode == REQUEST_CODE)
		{
			
			// RESULT_CANCELED (0) returns before the activity is touched; any other code goes on.
			if(resultCode!=Activity.RESULT_CANCELED)
				;
			else
			{
			 
					return;
			}
			// The host activity must be a HomeActivity, or this cast throws.
			HomeActivity hm = (HomeActivity) getActivity();
			// Codes 1 to 3 switch the tab; for example, resultCode 2 calls changeHome(2) and sets
			// homeId to 2. Other codes switch nothing but are still stored in homeId.
			switch (resultCode) {
			case 1:
				hm.changeHome(1);
				break;

			case 2:
				hm.changeHome(2);
				break;

			case 3:
				hm.changeHome(3);
				break;
			}
			hm.homeId = resultCode;
		}

	}

	// 处理裁剪后图片
	private Bitmap createBlackBackground(Bitmap bitmap) {
		// Fixed 130 x 130 canvas. The source is drawn at the origin, so anything past 130 pixels
		// is clipped.
		Bitmap bm = Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint pt = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, pt);
		pt.setStyle(Paint.Style.FILL);
		// Alpha 120 of 255 on the default black paint darkens the bottom band from y 90 to 130, 40
		// pixels high.
		pt.setAlpha(120);
		canvas.drawRect(0, 90, 130, 130, pt);

		Paint p2 = new Paint();
		p2.setColor(Color.WHITE);
		p2.setTextSize(20);
		// Label drawn at x 47 on baseline 115, inside the dark band.
		canvas.drawText("编辑", 47, 115, p2);

		// The input is recycled, so callers must not use it afterwards; that is why saving comes
		// first.
		bitmap.recycle();

		return bm;
	}
	
	 private void showExitDialog(final Context context) {
			
			final Dialog dialog = new Dialog(context,R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_exitselect);

			ViewGroup textexit1 = (ViewGroup) dialog.findViewById(R.id.textexit1);
			ViewGroup textexit2 = (ViewGroup) dialog.findViewById(R.id.textexit2);
			ImageButton cancel = (ImageButton) dialog.findViewById(R.id.button_cancel);

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			textexit1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// First choice only closes the activity.
					dialog.dismiss();
					getActivity().finish();
				}
			});

			textexit2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					//清理用户信息
					SharedPreferences sp = context.getSharedPreferences("userInfo",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor ed =  sp.edit();
					ed.clear();
					ed.commit();
					
					ed =  context.getSharedPreferences("shop_car",
								Context.MODE_PRIVATE).edit();
						ed.clear();
						ed.commit();
						
						
					Log.i("liming", ">>>>>>>>>>>>>>>>>>");
					AppGlobal.restart();
					getActivity().finish();
				}
			});

			dialog.show();
		}
}
