/*
 * Runs the daily free draw. onCreate requests the prize list and remaining count (what 1), and the
 * draw button requests one draw (what 2). Each request runs on a background thread whose reply
 * goes to handle on the main thread. handle branches on what and status and updates the prize text
 * and the count through setTimes. click reads the shared times and drawing fields to refuse a draw
 * when none are left or one is already pending.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费抽奖：lottery/lottery 取今天剩余次数 times 和奖品列表 list[]{name}；
 * lottery/lottery/start 抽一次，status "1" 返回奖品 prize、获得G币 gold、剩余次数 times，
 * status "0" 表示今天次数已用完。
 */
public class FreeAwardActivity extends Activity {
	private String uid;
	private int times = -1; // 剩余次数，-1 表示未知
	/**
	 * True from a draw tap until its reply is handled, so a double tap sends only one request.
	 */
	private boolean drawing = false;
	private Button zhuan;
	private TextView jiang;

	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			AppGlobal.dismissLoadDialog();
			drawing = false;
			JSONObject jb = (JSONObject) msg.obj;
			if (jb == null) {
				AppGlobal.showToast(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
				return;
			}
			try {
				String status = jb.getString("status");
				// For example, what 2 with status 0 means no draws are left and sets times to 0,
				// while what 1 with status 0 falls to the last branch and shows a generic failure.
				if (msg.what == 1 && status.equals("1")) { // 初始化
					JSONArray ja = jb.getJSONArray("list");
					StringBuilder sb = new StringBuilder("奖品：");
					for (int i = 0; i < ja.length(); i++) {
						// Joins the prize names with 、, so A and B give 奖品：A、B, and an empty list
						// leaves just 奖品：.
						sb.append(i == 0 ? "" : "、").append(ja.getJSONObject(i).getString("name"));
					}
					jiang.setText(sb.toString());
					setTimes(jb.getString("times"));
				} else if (msg.what == 2 && status.equals("1")) { // 抽奖结果
					String gold = jb.getString("gold");
					jiang.setText("恭喜您抽中：" + jb.getString("prize"));
					AppGlobal.showToast(getApplicationContext(), gold.equals("0") ? "很遗憾，这次没有抽中G币"
							: "恭喜获得" + gold + "G币！", Toast.LENGTH_LONG);
					setTimes(jb.getString("times"));
				} else if (msg.what == 2 && status.equals("0")) {
					setTimes("0");
					AppGlobal.showToast(getApplicationContext(), "今天的免费次数已用完，明天再来吧！", Toast.LENGTH_SHORT);
				} else {
					AppGlobal.showToast(getApplicationContext(), "获取失败，请重试！", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_award);
		uid = ((CusAppliction) getApplication()).getUid();
		zhuan = (Button) findViewById(R.id.zhuan);
		jiang = (TextView) findViewById(R.id.free_jiang);
		AppGlobal.showLoadDialog(this, "正在加载...");
		request(1);
	}

	private void setTimes(String t) {
		// times must be an integer string; 3 gives the label 开始抽奖（今日剩余3次）.
		times = Integer.parseInt(t);
		zhuan.setText("开始抽奖（今日剩余" + times + "次）");
	}

	/** what 1 初始化，2 抽奖 */
	private void request(final int what) {
		new Thread() {
			public void run() {
				JSONObject jb = what == 1 ? InterManage.getInitFree(uid) : InterManage.getFreeRequest(uid);
				handle.obtainMessage(what, jb).sendToTarget();
			}
		}.start();
	}

	public void back(View view) {
		finish();
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.zhuan:
			if (drawing) {
				return;
			}
			// Only a known 0 blocks the tap. While times is still -1 (the initial load not back or
			// failed) the draw goes to the server, which answers status 0 when none remain.
			if (times == 0) {
				AppGlobal.showToast(getApplicationContext(), "今天的免费次数已用完，明天再来吧！", Toast.LENGTH_SHORT);
				return;
			}
			drawing = true;
			AppGlobal.showLoadDialog(this, "正在抽奖...");
			request(2);
			break;
		case R.id.free_but_ruledis:
			startActivity(new Intent(this, RuleDescription.class));
			break;
		case R.id.free_share:
			startActivity(new Intent(this, Share.class));
			break;
		case R.id.free_gotoshop:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("prmhome", 3);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
