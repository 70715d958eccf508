/*
 * Holds static state and helpers shared across screens: server URLs, session values that restart
 * resets, one reused Toast and loading Dialog, and helpers for login, network and image cropping.
 * Login checks read the uid from CusAppliction, where "-1" means logged out and "-2" means a
 * guest, and open LoginActivity when a check fails. Network errors pass through getNetStatus,
 * which posts ERROR to a Handler, and then getErrorNetHandler, which turns that message into a
 * toast. Image picking starts with crop and ends with getCropBitmap on the returned Intent.
 */
package com.beltedex.custom.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.login.LoginActivity;
import com.galvedor.localphoto.AlbumActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 全局变量存储类
 */
public class AppGlobal {
	//服务器地址
	public static final String SERVER_IP=System.getProperty("server", "https://203.0.113.10/");
	/**
	 * SERVER_IP is read once from the "server" system property, with a built-in default.
	 * SERVER_URL and ALIPAY append their paths straight to it, so any property value must end with
	 * a slash.
	 */
	public static final String SERVER_URL=SERVER_IP+"index.php?route=";
	//支付宝
	public static final String ALIPAY = SERVER_IP+"f/payment/alipay/doReturn";
	//服务器错误信息常量
	public static final int ERROR = 10010;
	//判断是否是今日股币买
	public static boolean isDrawGb = false;
	//Activity之间共享的全局数据  服务器全局SESSION
	public static String Cookie   = "-1";
	//头像URL地址
	public static String HeadImageUrl;
	//Activity之间共享的全局数据  用户账户全局股币
	public static String drawGb   = "0";
	//Activity之间传递的购物车
	public static List<String> shopCarList=new ArrayList<String>();
	//图片辅助缓存
	public static Bitmap cacheBitmap;
	//吐司
	private static Toast toast = null;
	//选取图片的类型
	public static int imgCode=0;
	//图片地址
	public static String imgUri;
	//验证码
	public static EditText yzmEt;
	//加载对话框
	private static Dialog loadDialog;
	//清空数据,方便重新登陆
	public static void restart() {
		// Resets session state to the same defaults as the field initialisers. imgUri,
		// cacheBitmap, yzmEt and isDrawGb keep their values.
		AppGlobal.Cookie="-1";
		AppGlobal.HeadImageUrl="";
		AppGlobal.drawGb = "0";
		AppGlobal.shopCarList=new ArrayList<String>();
		// This is the crop image field declared further down, cleared along with the session.
		bitmap = null;
		AppGlobal.imgCode=0;
	}
	//是否不是游客  是游客时弹出提示并跳转登录
	public static boolean isNotTourist(Activity act,String msg,boolean... res){
		boolean isLogin = true;
		// A uid of "-2" marks a guest. false means the login screen was opened.
		if(((CusAppliction)act.getApplication()).getUid().equals("-2")){
			isLogin = false;
			if(msg!=null)
				showToast(act, msg, Toast.LENGTH_LONG);
			Intent intent = new Intent(act,LoginActivity.class);
			// Any extra argument, whatever its value, adds the "isr" extra for LoginActivity.
			if(res.length > 0)
				intent.putExtra("isr", "1");
			act.startActivity(intent);
		}
		return isLogin;
	}
	//获取资源管理器
	public static DisplayMetrics getSysScreen(Activity ac){
		DisplayMetrics dm = new DisplayMetrics();  
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	//调用系统吐司
	public static void showToast(Context context, String txt, int time) {
		// The Toast is created on the first call and then kept. Later calls only change its text,
		// so the context and duration of that first call stay in effect, and a new message
		// replaces one still showing.
		if (toast == null){
			toast = Toast.makeText(context, txt, time);
		}else{
			toast.setText(txt);
		} 
		toast.show();
	}
	//检查用户登录
	public static void checkLogin(Activity context) {
		String userId = ((CusAppliction)context.getApplicationContext()).getUid();
		// Only "-1" counts as logged out here, so a guest uid of "-2" passes this check.
		if (userId.equals("-1")) {
			Intent intent = new Intent(context.getApplicationContext(),
					LoginActivity.class);
			context.startActivity(intent);
			AppGlobal.showToast(context.getApplicationContext(), "你还未登录，请登录后领取", Toast.LENGTH_SHORT);
			// The caller is finished so that leaving the login screen does not return to it.
			context.finish();
		} 
	}
	//用户裁剪图片
	private static Bitmap bitmap;
	public static Bitmap getBitmap() {
		return bitmap;
	}
	//设置裁剪图片
	public static void setBitmap(Bitmap bitmap) {
		AppGlobal.bitmap = bitmap;
	}
	//获取裁剪图片
	public static void crop(Activity activity,int width,int height) {
		Intent i = new Intent(activity, AlbumActivity.class);
		// Sizes are scaled from a 240 dpi baseline: at 480 dpi a width of 300 becomes 600, and at
		// 160 dpi it becomes 200 after int truncation.
		float scale = activity.getResources().getDisplayMetrics().densityDpi / 240f;
		i.putExtra("width", (int) (scale * width));
		i.putExtra("height", (int) (scale * height));
		activity.startActivityForResult(i, 1000);
	}
	public static void crop(android.support.v4.app.Fragment fragment,int width,int height) {
		Intent i = new Intent(fragment.getActivity(), AlbumActivity.class);
		float scale = fragment.getResources().getDisplayMetrics().densityDpi / 240f;
		// Unlike the Activity overload, width and height are passed as given.
		i.putExtra("width", width);
		i.putExtra("height", height);
		fragment.startActivityForResult(i, 1000);
	}
	//获取裁剪后的图片
	public static Bitmap getCropBitmap(Intent data) {
		// The picker returns a file path under "result", and decodeFile returns null if that file
		// cannot be decoded.
		String path = data.getStringExtra("result");
		return BitmapFactory.decodeFile(path);
	}
	//错误回调
	public static void getNetStatus(JSONObject json, Handler h) {
		// Only a null response counts as an error; a JSON body that reports a failure passes
		// without any message.
		if (json == null) {
			h.obtainMessage(ERROR).sendToTarget();
		}
	}
	//错误回调
	public static void getErrorNetHandler(Message mes, Context context) {
		// Call this from the handleMessage of the Handler that getNetStatus posted to; other codes
		// are ignored.
		switch (mes.what) {
		case ERROR:
			showToast(context, "亲，网络异常，无法获取数据，请检查您的网络！",
					Toast.LENGTH_LONG);
			break;

		default:
			break;
		}
	}
	//判断网络是否链接
	public static boolean isNetworkConnected(Context context) {  
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}
	//判断登陆并且网络是否连接
	public static boolean checkLoginAndNet(Activity activity) {
		boolean netOk = true, loggedIn = true;

		// Both checks always run, so two toasts can fire, and the shared Toast then shows only the
		// later text.
		if (!isNetworkConnected(activity)) {
			netOk = false;
			AppGlobal.showToast(activity, "网络异常，请检查网络！", Toast.LENGTH_SHORT);

		}
		if(((CusAppliction)activity.getApplication()).getUid().equals("-1")){
			loggedIn = false;

			AppGlobal.showToast(activity, "您还未登录，无法进入！", Toast.LENGTH_SHORT);
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			
		}
		return netOk && loggedIn;
	}
	//加载对话框
	public static void showLoadDialog(Context context, String content) {
		// Each call replaces the stored dialog, so dismissLoadDialog only closes the latest one.
		loadDialog = new Dialog(context, R.style.LoadingDialog);
		loadDialog.setContentView(R.layout.dialog_loading);
		loadDialog.setCancelable(true);
		TextView tv = (TextView) loadDialog.findViewById(R.id.text);
		tv.setText(content);
		loadDialog.show();
	}
	//隐藏加载对话框
	public static void dismissLoadDialog() {
		// loadDialog stays null until showLoadDialog has run, so this call must come after it.
		loadDialog.dismiss();
	}
        //帮助界面，当前不做任何处理
        public static void showHelp(Activity activity,String helpString){
        }
}
