/*
 * Handles login and password reset. login, the code request and the reset each run an InterManage
 * call on its own thread and report back through handler, keyed by msg.what with a msg string in
 * the message data. A successful login stores or clears the saved account and sets the uid and the
 * sign-in flags in AppGlobal. loginOk then either goes home or just finishes, depending on the isr
 * extra. handler shares the reset dialog findDialog, updating its code button and closing it on
 * success.
 */
package com.beltedex.custom.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面。登录成功后保存账号（prefs userInfo uname/pwd，MainActivity 下次启动用它自动登录），
 * 带 "isr" 进来时回到原来的界面，否则进入首页。也可去注册、找回密码。
 */
public class LoginActivity extends Activity {

	/** 是否记住密码（默认记住），savaImageg 切换 */
	private boolean saveState = true;
	/**
	 * Built anew in each login call; handler cases 2 and 3 dismiss it, so they rely on login
	 * having run first.
	 */
	Dialog dialog;
	Dialog findDialog;
	/**
	 * Set when a code request starts and cleared in case 4, so the get-code button ignores taps
	 * until the reply arrives; closing the dialog does not reset it.
	 */
	boolean codeRequested = false;// 找回密码验证码请求中

	/**
	 * what 1：只提示；2：登录成功（data 里有 day）；3：登录失败；4：找回密码验证码已回复；5：重置密码成功
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every sender puts its text under msg; case 2 reads day instead.
			String st = msg.getData().getString("msg");
			switch (msg.what) {
			case 1:
				AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				break;
			case 2:
				dialog.dismiss();
				loginOk(msg.getData().getString("day"));
				break;
			case 3:
				dialog.dismiss();
				AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				break;
			case 4:
				// Reached for every code reply, success or not, so the button turns back into 重新发送
				// in all cases.
				codeRequested = false;
				AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				if (findDialog != null) {
					((Button) findDialog.findViewById(R.id.t_getphonecode)).setText("重新发送");
					findDialog.findViewById(R.id.t_getphonecode).setBackgroundResource(R.drawable.style_btn_zred);
				}
				break;
			case 5:
				AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				if (findDialog != null) {
					findDialog.dismiss();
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
		setContentView(R.layout.login);
		// Only the user name is filled back in; the saved pwd is not put into the form.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		((EditText) findViewById(R.id.loginUname)).setText(sp.getString("uname", ""));
		findViewById(R.id.savaImageg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveState = !saveState;
				v.setBackgroundResource(saveState ? R.drawable.recgg : R.drawable.rectangle);
			}
		});
		findViewById(R.id.findpassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFindPassword();
			}
		});
	}

	public void back(View view) {
		finish();
	}

	/** 去注册，"isr" 原样带过去（注册页的"去登录"会再带回来） */
	public void register(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		// Only the presence of isr matters; whatever its value, 1 is forwarded.
		if (getIntent().getStringExtra("isr") != null) {
			intent.putExtra("isr", "1");
		}
		startActivity(intent);
		finish();
	}

	public void login(View view) {
		final String name = ((EditText) findViewById(R.id.loginUname)).getText().toString().trim();
		// Unlike the name, the password is not trimmed, so spaces in it are kept.
		final String pwd = ((EditText) findViewById(R.id.loginPwd)).getText().toString();
		if (name.equals("") || pwd.equals("")) {
			AppGlobal.showToast(getApplicationContext(), "用户名和密码不能为空哦，亲", Toast.LENGTH_SHORT);
			return;
		}
		dialog = new Dialog(LoginActivity.this, R.style.LoadingDialog);
		dialog.setContentView(R.layout.dialog_loading);
		((TextView) dialog.findViewById(R.id.text)).setText("正在登录...");
		dialog.show();
		new Thread() {
			public void run() {
				JSONObject jb = InterManage.login(name, pwd);
				Message msg = Message.obtain();
				// Defaults to 3, so every failure path dismisses the dialog and shows msg; only
				// status 1 switches to 2.
				msg.what = 3;
				if (jb == null) {
					msg.getData().putString("msg", "网络异常,请检查网络状况");
					handler.sendMessage(msg);
					return;
				}
				try {
					if (jb.getString("status").equals("1")) {
						// 记住密码时保存账号，否则清掉，下次启动以游客登录
						SharedPreferences.Editor et = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
						// saveState is read on this worker thread as it stands when the reply
						// arrives, so a toggle during login still counts.
						if (saveState) {
							et.putString("uname", name);
							et.putString("pwd", pwd);
						} else {
							et.clear();
						}
						et.commit();
						((CusAppliction) getApplicationContext()).setUid(jb.getString("customer_id"));
						AppGlobal.drawGb = jb.getString("check_flag");
						// 换账号登录时按这个账号今天是否已签到重新设置
						AppGlobal.isDrawGb = AppGlobal.drawGb.equals("1");
						msg.what = 2;
						msg.getData().putString("day", jb.getString("login_day"));
					} else {
						msg.getData().putString("msg", "用户名或密码错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.getData().putString("msg", "登录失败");
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 登录成功：带 "isr" 来的回到原界面继续操作，否则进入首页（今天没签到时带上签到天数） */
	private void loginOk(String day) {
		// Without isr, HomeActivity starts with CLEAR_TOP and gets loginOk only if today's sign-in
		// is not done; with isr this screen just closes and the one below it shows.
		if (getIntent().getStringExtra("isr") == null) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (!AppGlobal.isDrawGb) {
				intent.putExtra("loginOk", day);
			}
			startActivity(intent);
		}
		finish();
	}

	/** 找回密码对话框：手机号取验证码，验证码 + 两次新密码重置 */
	private void showFindPassword() {
		// A new dialog is built on every open and replaces the field, so handler always updates
		// the latest one.
		findDialog = new Dialog(this, R.style.MyDialog);
		findDialog.setContentView(R.layout.dialog_findpassword);
		findDialog.findViewById(R.id.t_findpd_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findDialog.dismiss();
			}
		});
		findDialog.findViewById(R.id.t_getphonecode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (codeRequested) {
					return;
				}
				// The phone is checked before the button changes, so an invalid number leaves it
				// clickable.
				final String phone = text(R.id.t_reset_phone);
				if (!checkPhone(phone)) {
					return;
				}
				((Button) v).setText("已发送");
				v.setBackgroundResource(R.drawable.style_btn_gray);
				codeRequested = true;
				new Thread() {
					public void run() {
						JSONObject jb = InterManage.getVerifyCode(phone);
						Message msg = Message.obtain();
						msg.what = 4;
						// optString gives an empty string for a missing status, which falls to the
						// generic failure text; only a null reply counts as a network problem.
						String status = jb == null ? null : jb.optString("status");
						if (status == null) {
							msg.getData().putString("msg", "亲，网络不给力哦！！");
						} else if (status.equals("1")) {
							msg.getData().putString("msg", "验证码已发送，请注意查收短信");
						} else if (status.equals("0")) {
							msg.getData().putString("msg", "该手机号码还没有注册");
						} else {
							msg.getData().putString("msg", "验证码发送失败，请稍后再试！");
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		findDialog.findViewById(R.id.t_resetpassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = text(R.id.t_reset_phone);
				final String code = text(R.id.t_reset_pcode);
				final String pwd = text(R.id.t_reset_pwd);
				if (!checkPhone(phone)) {
					return;
				}
				// With ^ and $ the whole code must be exactly six digits: 123456 passes, while
				// 12345 and 1234567 fail.
				if (!Pattern.compile("^[0-9]{6}$").matcher(code).find()) {
					AppGlobal.showToast(getApplicationContext(), "验证码为6位数字哦，亲", Toast.LENGTH_SHORT);
					return;
				}
				// 与注册时的密码规则相同
				if (!Pattern.compile("^[a-zA-Z0-9]{2,12}$").matcher(pwd).find()) {
					AppGlobal.showToast(getApplicationContext(), "密码只能由数字，字母组成(2-12位)", Toast.LENGTH_SHORT);
					return;
				}
				if (!pwd.equals(text(R.id.t_reset_pwds))) {
					AppGlobal.showToast(getApplicationContext(), "两次密码不一致", Toast.LENGTH_SHORT);
					return;
				}
				new Thread() {
					public void run() {
						JSONObject jb = InterManage.resetPassword(phone, code, pwd);
						Message msg = Message.obtain();
						msg.what = 1;
						String status = jb == null ? null : jb.optString("status");
						if (status == null) {
							msg.getData().putString("msg", "网络错误");
						} else if (status.equals("1")) {
							// Only status 1 switches to case 5, which closes the dialog; every
							// other outcome stays case 1 and only shows its text.
							msg.what = 5;
							msg.getData().putString("msg", "密码重置成功，请用新密码登录");
						} else if (status.equals("-1")) {
							msg.getData().putString("msg", "验证码错误");
						} else if (status.equals("0")) {
							msg.getData().putString("msg", "该手机号码还没有注册");
						} else {
							msg.getData().putString("msg", "其他错误");
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		findDialog.show();
	}

	private String text(int id) {
		// Reads from findDialog, so it may only be called while that dialog exists.
		return ((EditText) findDialog.findViewById(id)).getText().toString().trim();
	}

	/** 与注册页相同的手机号检查 */
	private boolean checkPhone(String phone) {
		// A wrong length gets its own message before the pattern check, so 1381234567 (10 digits)
		// shows the 11-digit text.
		if (phone.length() != 11) {
			AppGlobal.showToast(getApplicationContext(), "手机号码为11位数字哦，亲", Toast.LENGTH_SHORT);
			return false;
		}
		// Requires 1, then 3, 4, 5 or 8, then nine more digits: 13812345678 passes and 12812345678
		// fails with the second message.
		if (!Pattern.compile("^1[3458][0-9]\\d{8}$").matcher(phone).find()) {
			AppGlobal.showToast(getApplicationContext(), "请确认您填写的电话号码是否有误!", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
}
