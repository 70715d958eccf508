/*
 * Shows the account's wealth summary and hosts three switchable tab fragments below it. onCreate
 * shows a loading dialog and fetches the summary on a worker thread, which stores the reply in
 * json and posts a message to the handler; the handler fills the four header texts or shows a
 * toast, then closes the dialog. An intent extra "prm" of 1 or 2 preselects the second or third
 * tab through cutClick, which is also the click target of the three tab buttons. click sends the
 * remaining buttons to other screens and finishes this one, except when it opens IDemandConvert or
 * IDemandDrawings.
 */
package com.beltedex.custom.homechild;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTreasure extends FragmentActivity {
	/**
	 * Holds the view id of the selected tab. It starts at 0, which no generated resource id takes,
	 * so the first cutClick call always goes through.
	 */
	private int current = 0; // 当前选中的按钮id
	/**
	 * Written by the worker thread just before it posts message 1 and read only in handleMessage
	 * case 1, so it is set only on a reply whose status is "1".
	 */
	JSONObject json;
	Dialog dg;
	/**
	 * The handler is created while the activity is constructed, so handleMessage runs on that
	 * thread and can touch views. what 1 means the summary is in json; what 2 carries a toast text
	 * under the data key "msg".
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 成功
				try {
					// 以下设置上面顶部4个信息
					((TextView) findViewById(R.id.txt_jinbi)).setText("账号：" + json.getString("username"));
					((TextView) findViewById(R.id.txt_jinbi4)).setText("邀请人数：" + json.getString("reference_total"));
					((TextView) findViewById(R.id.txt_jinbi3)).setText("G 币：" + json.getString("gold"));
					((TextView) findViewById(R.id.txt_jinbi2)).setText("现金：" + json.getString("rmb"));
				} catch (JSONException e) {
					// A missing key stops the filling here: texts already set keep their new
					// values and the others keep their layout values, while the dialog below is
					// still dismissed.
					e.printStackTrace();
					System.out.println("------" + e.getMessage());
				}
				dg.dismiss();
				break;
			case 2:
				AppGlobal.showToast(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_SHORT);
				if (dg != null) { dg.dismiss(); }
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If this check fails, onCreate returns before the layout, the dialog, the fetch and the
		// tab preselection.
		if (!AppGlobal.checkLoginAndNet(this)) { return; }
		setContentView(R.layout.money_treasure);

		// 启动画面
		dg = new Dialog(this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		((TextView) dg.findViewById(R.id.text)).setText("正在获取...");
		dg.show();

		// 获取账户财富信息
		new Thread() {
			public void run() {
				// This call blocks on the network, which is why it runs off the main thread; a
				// null reply ends the thread without posting any message.
				JSONObject jn = InterManage.getMoneySum(
						((CusAppliction) getApplicationContext()).getUid());
				if (jn == null) {
					return;
				}
				Message msg = Message.obtain();
				try {
					// A status of "1" is success and any other status gives message 2 with the
					// network text. A missing "status" key throws, which leads to message 2 with
					// "获取失败".
					if (jn.getString("status").equals("1")) {
						msg.what = 1;
						// json is assigned before sendMessage, so the handler reads this reply
						// when it handles message 1.
						json = jn;
						handle.sendMessage(msg);
					} else {
						msg.what = 2;
						msg.getData().putString("msg", "网络异常，请重试");
						handle.sendMessage(msg);
					}
				} catch (JSONException e) {
					msg.what = 2;
					msg.getData().putString("msg", "获取失败");
					handle.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
		

		// 根据跳转参数切换页面
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			// getInt returns 0 when "prm" is absent, and neither branch matches 0 or any value
			// other than 1 and 2. For example, prm = 2 runs cutClick on but_money_mydzq, which
			// shows MoneyTreasureBottomDzqFragment.
			int tab = bd.getInt("prm");
			if (tab == 1) {
				cutClick(findViewById(R.id.but_money_xgold)); // 我要G币
			}
			if (tab == 2) {
				cutClick(findViewById(R.id.but_money_mydzq)); // 我的订制券
			}
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Click target for the three tab buttons. Tapping the current tab does nothing. All buttons
	 * are grayed first, then the chosen one is highlighted and its fragment replaces the old one.
	 * An unknown id still sets current and grays the buttons but commits nothing.
	 */
	public void cutClick(View view) {
		int id = view.getId();
		// Comparing with current keeps a second tap on the same tab from replacing its fragment
		// and refetching its data.
		if (id == current) { return; }
		current = id; // 切换状态组
		
		Button but1 = (Button) findViewById(R.id.but_money_gb);
		Button but2 = (Button) findViewById(R.id.but_money_xgold);
		Button but3 = (Button) findViewById(R.id.but_money_mydzq);
		// 颜色复位
		but1.setBackgroundResource(R.drawable.gray_yuanbtn);
		but2.setBackgroundResource(R.drawable.gray_yuanbtn);
		but3.setBackgroundResource(R.drawable.gray_yuanbtn);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// 按钮点击改变status
		switch (id) {
		case R.id.but_money_gb: // G币按钮
			but1.setBackgroundResource(R.drawable.orange_yuanbtn);
			// Each switch builds a new fragment instance, so returning to a tab loads its list
			// again from page 1.
			ft.replace(R.id.money_treasure_fragment, new MoneyTreasureBottomGbFragment());
			ft.commit();
			break;

		case R.id.but_money_xgold: // 现金按钮
			but2.setBackgroundResource(R.drawable.orange_yuanbtn);
			ft.replace(R.id.money_treasure_fragment, new MoneyTreasureBottomGoldFragment());
			ft.commit();
			break;
			
		case R.id.but_money_mydzq: // 订制券按钮
			but3.setBackgroundResource(R.drawable.orange_yuanbtn);
			ft.replace(R.id.money_treasure_fragment, new MoneyTreasureBottomDzqFragment());
			ft.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Layout click target. money_tbottom_gofree and money_but_gofree both open FreeAwardActivity,
	 * and money_goonMoney and money_tzuanMoney both open MoneyAtivity.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.money_t_disign:
			Intent ms1 = new Intent(this,HomeActivity.class);
			ms1.putExtra("prmhome", 2);
			startActivity(ms1); // 去设计
			this.finish();
			break;
			
		case R.id.goshop: // 去购物
			Intent ms = new Intent(this, HomeActivity.class);
			ms.putExtra("prmhome", 3);
			startActivity(ms);
			this.finish();
			break;
			
		case R.id.money_tbottom_gofree: // 免费赚G币
			startActivity(new Intent(this, FreeAwardActivity.class));
			this.finish();
			break;

		case R.id.money_but_gofree: // 免费赚G币
			startActivity(new Intent(this, FreeAwardActivity.class));
			this.finish();
			break;

		case R.id.money_goonMoney:
			startActivity(new Intent(this, MoneyAtivity.class));
			this.finish();
			break;
			
		case R.id.money_tzuanMoney:
			startActivity(new Intent(this, MoneyAtivity.class));
			this.finish();
			break;
			
		case R.id.idemandconvert:
			// These two targets do not call finish, so backing out of them returns to this screen.
			startActivity(new Intent(this, IDemandConvert.class));
			break;
			
		case R.id.idemanddrawings:
			startActivity(new Intent(this, IDemandDrawings.class));
			break;
			

		default:
			break;
		}
	}
	
}
