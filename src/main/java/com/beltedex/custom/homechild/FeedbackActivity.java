/*
 * Submits user feedback. send checks the text and the optional QQ on the main thread, shows a
 * loading dialog and calls InterManage.sendFeedback on a background thread. The thread turns the
 * reply into what 1 for status 1 and what 0 for anything else. handle dismisses the dialog and
 * then either thanks the user and closes or shows a network error.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：内容必填，QQ选填（5-12位数字），经 system/message/feedback 提交；
 * status "1" 提示感谢并关闭。由“我”页面以 startActivityForResult 打开，不回传结果。
 */
public class FeedbackActivity extends Activity {
	private EditText content, qq;

	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			AppGlobal.dismissLoadDialog();
			if (msg.what == 1) {
				AppGlobal.showToast(getApplicationContext(), "感谢您的反馈，我们会尽快处理！", Toast.LENGTH_SHORT);
				finish();
			} else {
				AppGlobal.showToast(getApplicationContext(), "网络异常，提交失败！", Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		content = (EditText) findViewById(R.id.feedback_content);
		qq = (EditText) findViewById(R.id.feedback_input);
	}

	public void back(View view) {
		finish();
	}

	public void send(View view) {
		// The content is trimmed, so input of only spaces counts as empty.
		final String text = content.getText().toString().trim();
		final String qqs = qq.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			AppGlobal.showToast(getApplicationContext(), "您还没有输入反馈意见", Toast.LENGTH_SHORT);
			return;
		}
		// qq 不做URL编码，只接受数字
		if (!qqs.equals("") && !qqs.matches("\\d{5,12}")) {
			AppGlobal.showToast(getApplicationContext(), "请输入正确的QQ号", Toast.LENGTH_SHORT);
			return;
		}
		AppGlobal.showLoadDialog(this, "正在提交中...");
		new Thread() {
			public void run() {
				JSONObject jb = InterManage.sendFeedback(((CusAppliction) getApplication()).getUid(), qqs, text);
				// Stays 0 on a null reply, a missing status key (getString throws) or any status
				// but 1, so all of these show the same network error.
				int what = 0;
				try {
					if (jb != null && jb.getString("status").equals("1")) {
						what = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handle.sendEmptyMessage(what);
			}
		}.start();
	}
}
