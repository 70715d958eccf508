/*
 * Collects a text comment on one design and posts it to the server. When the activity is created,
 * initView reads the user id from the application object and the design id from the launching
 * intent, then wires the click handlers. Tapping send runs checkAndSend, which checks the trimmed
 * length and only then starts CommitTask. CommitTask shows a loading dialog, posts the comment on
 * a background thread, and on success returns RESULTCODE and closes the screen.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计详情中用户提交的评论
 */
public class CommitCommentsActivity extends Activity implements View.OnClickListener {
	private static final int RESULTCODE = 1002;
	private ImageButton back;
	private EditText input;
	private TextView send;
	private String design_id; // 作品ID
	private String customer_id = ""; // 用户ID
	private String comments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_comments);
		initView();
	}
	/*
	 * 初始化 设置监听
	 * */
	private void initView() {
		// The user id is fetched once, here, so the initial empty string is replaced before any
		// send can happen.
		customer_id=((CusAppliction) getApplication()).getUid();
		design_id = getIntent().getStringExtra("design_id"); 
		back = (ImageButton)findViewById(R.id.commitcomment_back);
		input = (EditText)findViewById(R.id.commitcomment_content);
		send = (TextView)findViewById(R.id.commitcomment_send);
		back.setOnClickListener(this);
		input.setOnClickListener(this);
		send.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commitcomment_back:
			finish();
			break;
			/*
			 * 发表评论
			 * */
		case R.id.commitcomment_send:
			Log.i("appdebug", "feedback_send");
			checkAndSend();
			break;

		default:
			break;
		}
	}


	private void checkAndSend() {
		// Text made only of spaces passes this check but trims to length 0, so it gets the
		// too-short toast rather than the empty one.
		if (!TextUtils.isEmpty(input.getText().toString())) {
			this.comments = input.getText().toString();
			// Bounds apply to the trimmed text, while comments keeps the untrimmed text. For
			// example, "  abcd  " trims to 4 characters and is rejected, and 5 to 60 trimmed
			// characters are sent with their spaces.
			if (comments.trim().length() < 5) {
				AppGlobal.showToast(getApplicationContext(), "评价字数不得少于5个字", Toast.LENGTH_SHORT);
			} else if (comments.trim().length() > 60){
				AppGlobal.showToast(getApplicationContext(), "评价字数不得多于60个字", Toast.LENGTH_SHORT);
			} else {
				/*
				 * 提交评论的异步任务
				 * */
				new CommitTask().execute();
			}
		} else {
			AppGlobal.showToast(getApplicationContext(), "您还没有输入反馈意见", Toast.LENGTH_SHORT);
		}
	}	
	
	class CommitTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppGlobal.showLoadDialog(CommitCommentsActivity.this, "正在提交中...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The result is true only when a response came back and its status string is "1". A
			// null response, another status or a JSONException (which is printed) all leave false.
			boolean result = false;
			JSONObject js = InterManage.sendComments(design_id, comments, customer_id);
			if (js != null) {
				try {
					if (js.getString("status").equals("1")) {
						result = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed in both outcomes, so a failure leaves the screen open for
			// another try.
			AppGlobal.dismissLoadDialog();
			if (result) {
				AppGlobal.showToast(CommitCommentsActivity.this, "评论发表成功！", Toast.LENGTH_SHORT);
				// Returned once the comment is kept, so the list the caller reloads holds it.
				setResult(RESULTCODE); // 页面关闭时返回RESULTCODE
				finish();
			} else {
				AppGlobal.showToast(CommitCommentsActivity.this, "网络异常，刷新失败！", Toast.LENGTH_SHORT);
			}			
		}
	}
}
