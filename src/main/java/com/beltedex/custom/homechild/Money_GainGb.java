/*
 * Activity that puts a full-width banner at the bottom right and offers click handlers, bound from
 * the layout by their View parameter, that each open an offer wall from a different SDK. Most
 * handlers initialise their SDK with its ids and pass the current user's uid from CusAppliction
 * before showing the wall. The point callbacks from QuMiNotifier are left empty. The handler turns
 * a what 0 message carrying a Double into the points dialog built by showDialog.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.adcocoa.sdk.offerwalllibrary.AdcocoaOfferWall;
import com.adcocoa.sdk.offerwalllibrary.AdcocoaOfferWallListener;
import com.dlnetwork.Dianle;
import com.beltedex.custom.R;
import com.beltedex.custom.control.CusAppliction;
import com.newqm.sdkoffer.QuMiConnect;
import com.newqm.sdkoffer.QuMiNotifier;
import com.qq.e.appwall.GdtAppwall;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.banner.AdViewListener;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.spot.SpotManager;

import org.adver.score.scorewall.ScoreWallSDK;
import org.adver.score.sdk.YjfSDK;

/**
 * @note  获得金币
 */
public class Money_GainGb extends Activity implements  QuMiNotifier{
	static final String TAG = Money_GainGb.class.getSimpleName();
	private View adBannerView;
	 String placementID = "YOUR_PLACEMENT_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_gaingb);
		setYouMiAd();	
	}
	
	private void setYouMiAd() {
		net.youmi.android.AdManager.getInstance(this).init(
				"YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		// Bottom and right gravity with full width pins the banner along the bottom edge;
		// addContentView lays it over the inflated layout, so the layout file needs no slot for
		// it.
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		AdView adView = new AdView(this, AdSize.FIT_SCREEN);
		addContentView(adView, layoutParams);

		// The listener only logs banner switches and request results; a failed request leaves the
		// banner view in place.
		adView.setAdListener(new AdViewListener() {
			@Override
			public void onSwitchedAd(AdView adView) {
				Log.i("YoumiAdDemo", "广告条切换");
			}

			@Override
			public void onReceivedAd(AdView adView) {
				Log.i("YoumiAdDemo", "请求广告成功");
			}

			@Override
			public void onFailedToReceivedAd(AdView adView) {
				Log.i("YoumiAdDemo", "请求广告失败");
			}
		});
	}
	
	public void back(View view){
		finish();
	}
	//拉美
	public void Limei(View v) {
		// Unlike the other handlers, this one opens an in-app activity rather than an SDK wall.
		Intent intent = new Intent(getApplicationContext(), AdwallActivity.class);
		startActivity(intent);
	}
	//樱高
	public void yinggao(View v) {
		com.winad.android.offers.AdManager.setAPPID(this,"YOUR_WINAD_APP_ID");
		com.winad.android.offers.AdManager.setUserID(this,((CusAppliction)getApplication()).getUid());
		com.winad.android.offers.AdManager.showAdOffers(this);
	}
	//广点通
	public void tengxun(View v) {
		 GdtAppwall gdtAppwall = new GdtAppwall(this, "YOUR_GDT_APP_ID","YOUR_GDT_POSITION_ID", false);
		 gdtAppwall.doShowAppWall();
	}
	//万普
	public void Wanpu(View v) {
		
		String APP_ID = "YOUR_WAPS_APP_ID";
		String APP_PID = "default";
		// The three-argument call supplies the id and channel before the context-only getInstance
		// opens the offers for the uid.
		AppConnect.getInstance(APP_ID, APP_PID, this);
		
		AppConnect.getInstance(this).showOffers(this,
				((CusAppliction) getApplicationContext()).getUid()); 
	}
	
	//多多
	public void duoduo(View view) {
		
		// Repeats the same init that setYouMiAd runs in onCreate, then sets the custom user id
		// before the wall opens.
		net.youmi.android.AdManager.getInstance(this).init(
				"YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
		
		net.youmi.android.offers.OffersManager
				.getInstance(getApplicationContext()).setCustomUserId(
						((CusAppliction) getApplicationContext()).getUid());
		// onAppLaunch is called before showOffersWall on the same manager.
		OffersManager.getInstance(this).onAppLaunch();
		OffersManager.getInstance(this).showOffersWall();
	}
	//益积分
	public void yijifen(View v) {
		// Initialises with the app id, secret, cooperator id and SDK label before the user id is
		// set.
		YjfSDK yjfSDK = YjfSDK.getInstance(this, null);
		yjfSDK.initInstance("YOUR_YJF_APP_ID", "YOUR_YJF_APP_SECRET", "YOUR_YJF_COOPERATOR_ID",
				"sdk 4.0.0");
		// 入口传入用户id,唯一（在打开积分墙之前，积分墙才带上用户id）
		YjfSDK.getInstance(this, null).setCoopInfo(
				((CusAppliction) getApplicationContext()).getUid());
		// 积分墙
		ScoreWallSDK.getInstance(this).showScoreWall();
	}
	//点乐
	public void dianle(View v) {
		Dianle.initGoogleContext(this,
				"YOUR_DIANLE_APP_ID");
		// The user id is set before the wall opens, so the wall carries it.
		Dianle.setCurrentUserID(this, ((CusAppliction) getApplicationContext())
				.getUid());
		Dianle.showOffers(this);
	}
	//可可
	public void keke(View v) {
		AdcocoaOfferWall.setUserId(((CusAppliction) getApplicationContext())
				.getUid());
		AdcocoaOfferWall
				.setPlatformId("YOUR_ADCOCOA_PLATFORM_ID");
		// The user id and platform id are set before init and open, and open uses the activity as
		// its context.
		AdcocoaOfferWall.init(Money_GainGb.this);
		AdcocoaOfferWall
				.open(Money_GainGb.this, new AdcocoaOfferWallListener<Void>() {
					// Both callbacks are empty, so success and errors from the wall are ignored.
					@Override
					public void onSucceed(Void result) {

					}

					@Override
					public void onError(int errorCode, String errorMsg) {

					}
				});
	}
	//去米
	public void qumi(View v) {
		// Connects with the ids and the uid in one call; showOffers then runs on the instance
		// returned by getQumiConnectInstance.
		QuMiConnect.ConnectQuMi(this, "YOUR_QUMI_APP_ID",
				"YOUR_QUMI_APP_SECRET", "", ((CusAppliction) getApplicationContext())
						.getUid());
		Log.i("DEBUG", "测试ID:++++++++" + ((CusAppliction) getApplicationContext())
				.getUid());
		QuMiConnect.getQumiConnectInstance().showOffers(this);
	}
	
	@Override
	public void onBackPressed() {
		// 如果有需要，可以点击后退关闭插播广告。
		if (!SpotManager.getInstance(this).disMiss(true)) {
			// When disMiss reports false, the back press falls through to the default behaviour
			// and the activity finishes.
			super.onBackPressed();
		}
	}

	@Override
	public void getUpdatePoints(int points) {
	}

	@Override
	public void getUpdatePoints(int totalpoints, int changepoints) {
		
		
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// msg.obj must be a Double; any other type throws ClassCastException, and null
				// throws on unboxing.
				double points = (Double) msg.obj;
				showDialog(points);
				break;
			}
		}
	};

	// ---- dialog 显示函数 ---------------------------------
	private void showDialog(double pointsAvailable) {
		// Exactly 0 shows a toast instead of a dialog; while the activity is finishing nothing is
		// shown, and otherwise 12.5 points gives the message "可领取金币:12.5;".
		if (pointsAvailable == 0) {
			Toast.makeText(getApplicationContext(), "目前还没有积分可返回",
					Toast.LENGTH_SHORT).show();
		} else if (Money_GainGb.this.isFinishing()) {
		} else {
			String msg = "可领取金币:" + pointsAvailable + ";\n";
			AlertDialog dlg = new AlertDialog.Builder(Money_GainGb.this)
					.setMessage(msg)
					.setTitle("提示")
					.setPositiveButton("OK", null).create();
			dlg.show();
		}
	}

}
