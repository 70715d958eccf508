/*
 * Hosts four tab fragments in R.id.contentFragment under the tags "tab1" to "tab4". onCreate
 * recovers fragments restored by tag, opens the tab given by "prmhome", loads the profile in the
 * background when uid is not "-1", and opens the sign-in dialog when "loginOk" is present. Worker
 * threads never touch views; they post numbered messages to handler, which toasts or calls showMe.
 * showMe copies what the workers stored in CusAppliction and AppGlobal into the "我的" views.
 */
package com.beltedex.custom.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.login.LoginActivity;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：底部导航切换四个页面 1首页 2定制 3商店 4我的（int extra "prmhome"，默认1）。
 * 带 String extra "loginOk"（连续登录天数）时弹出每日签到领G币对话框。
 */
public class HomeActivity extends FragmentActivity {

	/** 当前页面 1-4，OfMeContentFragment 也会写入 */
	public int homeId = 1;
	/** 四个页面，第一次选中时才创建，之后只隐藏/显示，保留各自状态 */
	private Fragment[] tabs = new Fragment[4];
	/**
	 * TITLES[i] belongs to tab i + 1; its order must match txts in changeHome and the cases in
	 * newTab.
	 */
	private static final String[] TITLES = { "首页", "定制", "商店", "我的" };
	private Dialog jinbiDialog;
	/**
	 * Set on a sign-in tap and cleared by message 2, or directly on a null response, so repeated
	 * taps send one request.
	 */
	private boolean drawing = false;// 签到请求中

	/**
	 * what 1：用户信息已存入 CusAppliction，刷新"我的"页面；2：签到结果（msg 提示，ok 时关闭对话框）；
	 * 3：页面切换完成后刷新"我的"页面；0：网络异常
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Sent only by the sign-in thread, when the request returns null; the dialog stays
				// open, so the user can retry.
				AppGlobal.showToast(getApplicationContext(), "亲，网络不给力哦！！", Toast.LENGTH_SHORT);
				break;
			case 1:
			case 3:
				// Both cases only refresh views; showMe does nothing for any view or value that is
				// not there yet.
				showMe();
				break;
			case 2:
				// Cleared only once the result reaches the main thread, so a new tap is accepted
				// only after the last result is shown.
				drawing = false;
				AppGlobal.showToast(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_SHORT);
				if (msg.getData().getBoolean("ok")) {
					showMe();
				}
				// Closed both after a successful sign-in and after "already signed" or a parse
				// failure.
				if (jinbiDialog != null) {
					jinbiDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// 重建时（如旋转屏幕）系统已恢复的页面按 tag 找回
		for (int i = 0; i < tabs.length; i++) {
			// Each slot is null unless the system restored that fragment, so changeHome creates
			// only the missing ones instead of adding a second fragment with the same tag.
			tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + (i + 1));
		}
		// Out-of-range values fall back to tab 1 inside changeHome.
		changeHome(getIntent().getIntExtra("prmhome", 1));
		final String uid = ((CusAppliction) getApplication()).getUid();
		// Only "-1" skips the profile request, so uid "-2" still triggers loadMe; getUid must not
		// return null here.
		if (!uid.equals("-1")) {
			loadMe(uid);
		}
		String day = getIntent().getStringExtra("loginOk");
		if (day != null) {
			showJinbi(day);
		}
	}

	/** 切换页面 1首页 2定制 3商店 4我的 */
	public void changeHome(int n) {
		// E.g. 0 or 5 opens 首页.
		if (n < 1 || n > 4) {
			n = 1;
		}
		// Hiding the other tabs and showing or adding the chosen one share one transaction, so
		// they happen together.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i != n - 1 && tabs[i] != null) {
				ft.hide(tabs[i]);
			}
		}
		if (tabs[n - 1] == null) {
			tabs[n - 1] = newTab(n);
			// The tag "tab" + n is what onCreate searches for after the activity is recreated.
			ft.add(R.id.contentFragment, tabs[n - 1], "tab" + n);
		} else {
			ft.show(tabs[n - 1]);
		}
		// 可能在 onActivityResult 中调用（此时状态已保存），所以允许状态丢失
		ft.commitAllowingStateLoss();
		// commitAllowingStateLoss runs later, so homeId already names the requested tab before the
		// fragment appears.
		homeId = n;
		((TextView) findViewById(R.id.home_titlebar)).setText(TITLES[n - 1]);
		// Same order as tabs; the chosen label turns orange and the others grey.
		int[] txts = { R.id.home_txt1, R.id.home_txt2, R.id.home_txt3, R.id.home_txt4 };
		for (int i = 0; i < txts.length; i++) {
			((TextView) findViewById(txts[i])).setTextColor(Color.parseColor(i == n - 1 ? "#f56525" : "#666666"));
		}
		if (n == 4) {
			// 排在页面切换之后执行，那时"我的"页面的视图已经建好
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Called only with 1 to 4; any other value also yields HomeContentFragment.
	 */
	private Fragment newTab(int n) {
		switch (n) {
		case 2:
			return new DoCustom();
		case 3:
			return new ShopContentFragment();
		case 4:
			return new OfMeContentFragment();
		default:
			return new HomeContentFragment();
		}
	}

	/** 底部导航 */
	public void homeClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			changeHome(1);
			break;
		case R.id.design:
			changeHome(2);
			break;
		case R.id.shop:
			changeHome(3);
			break;
		case R.id.me:
			// 游客（uid "-1" 或 "-2"）先去登录
			String uid = ((CusAppliction) getApplication()).getUid();
			// Guests get a toast and the login screen, and the current tab stays as it was.
			if (uid.equals("-1") || uid.equals("-2")) {
				AppGlobal.showToast(this, "您现在是游客身份，请登录！", Toast.LENGTH_SHORT);
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				changeHome(4);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 交给 FragmentActivity 分发给发起请求的页面（头像裁剪、"我的"各子页面的返回）
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** "我的"页面已建好时显示昵称、G币和头像 */
	private void showMe() {
		TextView nick = (TextView) findViewById(R.id.mine_user_nick_name_tv);
		TextView coin = (TextView) findViewById(R.id.mine_user_coin_tv);
		CusAppliction app = (CusAppliction) getApplication();
		// Each field is set only when its view exists and the value has been loaded, so early
		// calls change nothing.
		if (nick != null && app.getNickName() != null) {
			nick.setText(app.getNickName());
		}
		if (coin != null && app.getGb() != null) {
			coin.setText(app.getGb());
		}
		// The head image is set only after tab 4's view exists and a non-empty avatar URL is
		// stored; the cast relies on newTab putting an OfMeContentFragment in slot 3.
		if (tabs[3] != null && tabs[3].getView() != null && AppGlobal.HeadImageUrl != null && !AppGlobal.HeadImageUrl.equals("")) {
			((OfMeContentFragment) tabs[3]).setHead();
		}
	}

	/** 获取用户昵称和G币，存入 CusAppliction；头像地址存入 AppGlobal.HeadImageUrl */
	private void loadMe(final String uid) {
		// The request runs off the main thread; results reach the views only through message 1.
		new Thread() {
			public void run() {
				JSONObject jb = InterManage.getMe(uid);
				// A null response is dropped here without a toast.
				if (jb == null) {
					return;
				}
				try {
					// Any status other than "1" leaves the stored nickname, gold and avatar
					// unchanged.
					if (jb.getString("status").equals("1")) {
						CusAppliction app = (CusAppliction) getApplication();
						app.setNickName(jb.getString("nickname"));
						app.setGb(jb.getString("gold"));
						// Stored before message 1 is sent, so showMe finds it.
						AppGlobal.HeadImageUrl = jb.getString("avatar");
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 每日签到对话框：day 为连续登录天数，前 day 天（最多7天）标记为已签 */
	private void showJinbi(String day) {
		jinbiDialog = new Dialog(this, R.style.MyDialog);
		jinbiDialog.setContentView(R.layout.dialog_jinbi);
		// Text that is not a number leaves d at 0 and marks no day; e.g. "3" marks jb1 to jb3, and
		// "10" marks all seven.
		int d = 0;
		try {
			d = Integer.parseInt(day.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int[] jbs = { R.id.jb1, R.id.jb2, R.id.jb3, R.id.jb4, R.id.jb5, R.id.jb6, R.id.jb7 };
		for (int i = 0; i < jbs.length && i < d; i++) {
			TextView tv = (TextView) jinbiDialog.findViewById(jbs[i]);
			tv.setBackgroundColor(Color.parseColor("#f56525"));
			tv.setTextColor(Color.WHITE);
		}
		jinbiDialog.findViewById(R.id.closeGb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jinbiDialog.dismiss();
			}
		});
		jinbiDialog.findViewById(R.id.drawGb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a request is running is ignored.
				if (drawing) {
					return;
				}
				drawing = true;
				final String uid = ((CusAppliction) getApplication()).getUid();
				new Thread() {
					public void run() {
						JSONObject jb = InterManage.getDayGg(uid);
						// The reply is built as message 2 up front and filled according to the
						// outcome.
						Message msg = Message.obtain();
						msg.what = 2;
						if (jb == null) {
							// Message 0 does not touch drawing, so it is cleared here for the next
							// tap.
							drawing = false;
							handler.sendEmptyMessage(0);
							return;
						}
						try {
							if (jb.getString("status").equals("1")) {
								((CusAppliction) getApplication()).setGb(jb.getString("gold"));
								// gold replaces the stored balance, and both AppGlobal flags
								// record the sign-in before the toast shows gold_get, the amount
								// just earned.
								AppGlobal.drawGb = "1";
								AppGlobal.isDrawGb = true;
								msg.getData().putString("msg", "签到成功，您获得了" + jb.getString("gold_get") + "个G币");
								msg.getData().putBoolean("ok", true);
							} else {
								// Every status other than "1" is reported as already signed today.
								msg.getData().putString("msg", "您今天已经签到过了，明天再来吧！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.getData().putString("msg", "签到失败");
						}
						// Reached on success, repeat and JSON failure alike, so case 2 always
						// clears drawing and closes the dialog.
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		jinbiDialog.show();
	}
}
