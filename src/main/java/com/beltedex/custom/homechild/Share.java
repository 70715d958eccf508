/*
 * Lets the user invite friends. share opens the system chooser with the invite text and, without
 * waiting for the user's choice, reports the share on a background thread. The reply reaches
 * handle as what 1 with the gold amount or what 0 with the server's msg. onCreate shows the same
 * invite text that is shared.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友/分享应用：用系统分享发出邀请文字，再通过 open/share/callback 上报分享，
 * status "1" 时提示获得的G币奖励（字段 gold），否则提示服务器的 msg。
 */
public class Share extends Activity {
	private String uid;

	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AppGlobal.showToast(getApplicationContext(), "分享成功，获得" + msg.obj + "G币奖励！", Toast.LENGTH_LONG);
			} else {
				AppGlobal.showToast(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		uid = ((CusAppliction) getApplication()).getUid();
		((TextView) findViewById(R.id.text)).setText(getInviteText());
	}

	/** 邀请文字：好友在“感恩”里填写我的手机号即可双方得奖励 */
	private String getInviteText() {
		// The single source for both the on-screen text and the shared text, so changing it here
		// changes both.
		return "我在用“定制”设计专属手机壳、相册和水杯，还能赚G币换现金！注册后在“感恩”里填上我的手机号，我们都有奖励。";
	}

	public void back(View view) {
		finish();
	}

	/** 分享按钮：打开系统分享，同时上报一次分享 */
	public void share(View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "邀请好友");
		intent.putExtra(Intent.EXTRA_TEXT, getInviteText());
		startActivity(Intent.createChooser(intent, "分享到"));
		new Thread() {
			public void run() {
				JSONObject jb = InterManage.share(uid);
				try {
					// A null reply or a JSON error posts nothing, so the user sees no message
					// then; the report is sent even if the chooser is cancelled.
					if (jb != null && jb.getString("status").equals("1")) {
						handle.obtainMessage(1, jb.getString("gold")).sendToTarget();
					} else if (jb != null) {
						handle.obtainMessage(0, jb.getString("msg")).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
