/*
 * Lets a logged-in user record one other user, by mobile number, as the person they thank, and
 * shows that number read-only once it is set. onCreate looks up the current entry on a worker
 * thread; status "1" with a non-empty mobile_number posts what 2, which fills and locks the field,
 * and any other reply posts what 1. The submit button checks the number format, sends it with
 * saveGanen on a worker thread and maps the returned status to a message. Status "1" posts what 3,
 * which opens a success dialog and locks the field, and every other status ends as a toast. Text
 * travels to the handler under the key "msg", while the lookup reply travels in ganenInfo.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @note 感恩页面
 */
public class Owe extends Activity {
	private EditText owe_ganenphone;
	private Button own_btnganen;
	/**
	 * Set on the worker thread before the message is sent, so the handler reads the reply that
	 * produced that message.
	 */
	JSONObject ganenInfo;
	Dialog dialog;
	Dialog dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.owe);
		owe_ganenphone = (EditText) findViewById(R.id.owe_ganenphone);
		own_btnganen = (Button) findViewById(R.id.own_btnganen);
		// Not cancelable, so only the handler's dismiss closes it.
		dg = new Dialog(this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(false);
		((TextView) dg.findViewById(R.id.text)).setText("正在加载...");
		
		// The views are bound first, so a submit tapped later works even when this check fails;
		// the lookup runs only when it passes.
		if (AppGlobal.checkLoginAndNet(Owe.this)){
			// 未登录状态不发送请求，将输入框设置为可写状态
			if (!"-1".equals(((CusAppliction) getApplicationContext()).getUid())) {
				dg.show();
				/* 获取恩人电话号码 */
				new Thread() {
					public void run() {
						JSONObject jb = InterManage
								.getGanen(((CusAppliction) getApplicationContext())
										.getUid());
						if (jb != null) {
							AppGlobal.getNetStatus(jb, handle);

							try {
								// For example {"status":"1","mobile_number":""} posts what 1 with
								// no text, so the handler only closes the dialog and the field
								// stays editable.
								if (jb.getString("status").equals("1")
										&& !"".equals(jb.getString("mobile_number"))) {
									ganenInfo=jb;
									Message msg = Message.obtain();
									msg.what = 2;
									handle.sendMessage(msg);
								} else {
									ganenInfo=jb;
									Message msg = Message.obtain();
									msg.what = 1;
									handle.sendMessage(msg);
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// A null reply closes the dialog with the network message as a toast.
							Message msg = Message.obtain();
							msg.what = 1;
							msg.getData().putString("msg", "网络不给力哦！待后再试试吧！");
							handle.sendMessage(msg);
						}

					};

				}.start();

			}

		}

	}

	public void back(View view) {
		this.finish();
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.oweselect:
			Intent intent = new Intent(this, OweSelect.class);
			startActivity(intent);
			break;
		/*
		 * 点击感恩按钮提交恩人号码
		 */
		case R.id.own_btnganen:
			if (AppGlobal.checkLoginAndNet(Owe.this)) {
				final String phonenumber = owe_ganenphone.getText().toString()
						.trim();
				if (phonenumber == null || "".equals(phonenumber)) {
					AppGlobal.showToast(getApplicationContext(), "请填写手机号码!",
							Toast.LENGTH_SHORT);
				} else {

					// The anchored pattern needs 11 digits starting with 1; "13812345678" passes,
					// while the 10-digit "1381234567" shows the format toast.
					if (!check(phonenumber, "^1[3|4|5|8][0-9]\\d{8}$"))
						AppGlobal.showToast(getApplicationContext(),
								"请确认您的电话号码是否有误!", Toast.LENGTH_SHORT);
					else
						new Thread() {

							public void run() {

								// The submit path does not show dg; the handler's dismiss in cases
								// 1 and 3 is then harmless.
								JSONObject jb = InterManage.saveGanen(
										((CusAppliction) getApplicationContext())
												.getUid(), phonenumber);

								// The message starts as what 1, and only status "1" switches it to
								// 3, so status "0", "3" to "6" and unknown codes all end up as a
								// toast.
								Message msg = Message.obtain();
								msg.what = 1;

								if (jb == null) {
									msg.getData()
											.putString(
													"msg",
													"网络不给力哦！待后再试试吧！");

									handle.sendMessage(msg);
								} else {

									try {
										if (jb.getString("status").equals("1")) {
											msg.what = 3;
											msg.getData()
													.putString(
															"msg",
															"亲!\n\t\t恭喜您,您已感恩成功,您已获得5元订制券！");
											handle.sendMessage(msg);
										} else if (jb.getString("status")
												.equals("0")) {
											msg.getData().putString("msg",
													"感恩失败");
											handle.sendMessage(msg);
										} else if (jb.getString("status")
												.equals("3")) {
											msg.getData()
													.putString("msg",
															"感恩失败，不能对自己感恩哦!");
											handle.sendMessage(msg);
										} else if (jb.getString("status")
												.equals("4")) {
											msg.getData()
													.putString("msg",
															"感恩失败,您感恩的用户不存在哦！");
											handle.sendMessage(msg);
										} else if (jb.getString("status")
												.equals("5")) {
											msg.getData()
													.putString("msg",
															"感恩失败，该好友已经感恩于您，不能相互感恩哦!");
											handle.sendMessage(msg);
										} else if (jb.getString("status")
												.equals("6")) {
											msg.getData()
													.putString("msg",
															"感恩失败，三者之间不能交叉感恩哦!");
											handle.sendMessage(msg);
										} else {
											msg.getData().putString("msg",
													"网络异常");
											handle.sendMessage(msg);

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							};

						}.start();
				}

			}
			break;
		}
	}

	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs first for every message, before the what switch.
			AppGlobal.getErrorNetHandler(msg, Owe.this);
			switch (msg.what) {
			case 1: // 未获得恩人用户感恩恩人
				dg.dismiss();
				// The lookup path may send what 1 without text; the null check then skips the
				// toast.
				String st = msg.getData().getString("msg");
				if (st != null)
					AppGlobal.showToast(getApplicationContext(), st,
							Toast.LENGTH_SHORT);
				break;

			case 2: // 已获得恩人用户查看恩人
				try {
					dg.dismiss();
					// Shows the stored number and disables editing and the button, so a user who
					// already has an entry cannot submit another.
					owe_ganenphone.setText(ganenInfo
							.getString("mobile_number"));
					owe_ganenphone.setEnabled(false);
					owe_ganenphone.setFocusable(false);
					owe_ganenphone.setFocusableInTouchMode(false);
					owe_ganenphone.setTextColor(getResources().getColor(R.color.huise));

					own_btnganen.setEnabled(false);

					own_btnganen.setText("已感恩");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 3:
				dg.dismiss();
				// 感恩成功
				String m_st = msg.getData().getString("msg");

				if (m_st != null) {
					// All three buttons in the success dialog just dismiss it; the locking below
					// runs whichever is pressed.
					dialog = new Dialog(Owe.this, R.style.MyDialog);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.dialog_free);
					dialog.findViewById(R.id.caina_look).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.findViewById(R.id.caina_dialog_cancel)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

					dialog.findViewById(R.id.dialog_button_cancel)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					TextView tvs = (TextView) dialog.findViewById(R.id.text);
					tvs.setText(m_st);
					dialog.show();

					// 阻止用户对恩人进行操作
					owe_ganenphone.setEnabled(false);
					owe_ganenphone.setFocusable(false);
					owe_ganenphone.setFocusableInTouchMode(false);
					owe_ganenphone.setTextColor(getResources().getColor(R.color.huise));

					own_btnganen.setEnabled(false);
					own_btnganen.setText("已感恩");
				}
				break;
			}

		}

	};

	/**
	 * Trims again and treats an empty key as valid, so the caller must reject empty input first,
	 * as the submit path does; find with a pattern anchored by ^ and $ acts as a full match.
	 */
	private boolean check(String key, String regex) {
		key = key.trim();
		boolean test = true;
		if ("".equals(key)) {
			test = true;
		} else {
			Pattern r = Pattern.compile(regex);
			Matcher m = r.matcher(key);
			test = m.find();
		}
		return test;
	}

}
