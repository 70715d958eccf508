/*
 * Runs the sign-up screen: it checks the entered fields, calls InterManage on worker threads, and
 * passes each result back as a Message to handler, which updates views on the main thread.
 * getPhoneCode checks the phone number, marks the code button as sent and asks for a code; failed
 * replies post what=4, which restores the button for another try. register first requires
 * registerState, which the agree image toggles, then checks every field by regex. It shows dialog
 * and posts what=2, which closes the screen on success, or what=3, which dismisses dialog, on
 * failure. codeRequested is shared between the main thread and the code request thread.
 */
package com.beltedex.custom.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.homechild.ProtocolActivity;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends Activity {

    /**
     * Read only by register(); the agree image's click listener in onCreate flips it and swaps
     * that image's background to show the current value.
     */
    private boolean registerState = true;// 是否同意魔漫定制协议 (默认同意) true 同意
    /**
     * Created and shown in register() before its worker thread starts, and dismissed by handler
     * cases 2 and 3.
     */
    Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		TextView protocolTextView = (TextView) findViewById(R.id.reginster_protocol);
		protocolTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						ProtocolActivity.class);
				RegisterActivity.this.startActivity(intent);
			}
		});

		ImageView agreeView = (ImageView) findViewById(R.id.reginster_argee);
		agreeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old background is cleared before the new one is set: rectangle marks "not
				// agreed" and recgg marks "agreed", matching the default of true.
				if (registerState) {// true
					registerState = false;
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(R.drawable.rectangle);
				} else {
					registerState = true;
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(R.drawable.recgg);
				}
			}
		});
	}

    /**
     * Closes the screen without registering or going to login.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Ignored while codeRequested is true, so only one code request runs at a time.
     */
    public void getPhoneCode(View view) {
        if(!codeRequested) {
            final String phone = ((EditText) findViewById(R.id.reg_phone))
                    .getText().toString();
            // The length test runs before the pattern. For example, a 12-digit entry stops here
            // with the 11-digit hint, while "12912345678" passes this test but fails the pattern,
            // because its second digit is not in the class.
            if (phone.length() != 11) {
                AppGlobal.showToast(getApplicationContext(), "手机号码为11位数字哦，亲", Toast.LENGTH_SHORT);
                return;
            } else {
                boolean isP = check(phone, "^1[3|4|5|8][0-9]\\d{8}$");
                if (!isP) {
                    AppGlobal.showToast(getApplicationContext(), "请确认您填写的电话号码是否有误!", Toast.LENGTH_SHORT);
                    return;
                }
            }

            ((Button) view).setText("已发送");
            ((Button) view).setBackgroundResource(R.drawable.style_btn_gray);

			AppGlobal.yzmEt = (EditText) findViewById(R.id.reg_pcode);

            codeRequested = true;// 请求中，不可再次点击
            // The request runs off the main thread, and results reach the views only through
            // handler, because views may be changed only on the main thread.
            new Thread() {
                @Override
                public void run() {

                    // Runs off the main thread. Null and the codes "2", "3" and "4" reset codeRequested
                    // and send what=4, which restores the button. Any other reply leaves codeRequested
                    // true and the button stays at "已发送".
                    String status = InterManage.getPhoneCode(phone);

                    if (status == null) {
                        Message msg = Message.obtain();
                        msg.getData().putString("msg", "亲，网络不给力哦！！");
                        msg.what = 4;
                        codeRequested = false;// 可以点击
                        handler.sendMessage(msg);
                    } else if (status.equals("3")) {
                        Message msg = Message.obtain();
                        msg.getData().putString("msg", "服务器故障！请联系管理员！");
                        msg.what = 4;
                        codeRequested = false;// 可以点击
                        handler.sendMessage(msg);
                    } else if (status.equals("4")) {
                        Message msg = Message.obtain();
                        msg.getData().putString("msg", "验证码发送太频繁！稍后再试！");
                        msg.what = 4;
                        codeRequested = false;// 可以点击
                        handler.sendMessage(msg);
                    } else if (status.equals("2")) {
                        Message msg = Message.obtain();
                        msg.getData().putString("msg", "手机号码已经注册");
                        msg.what = 4;
                        codeRequested = false;// 可以点击
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }



    /**
     * An empty string counts as a match. Otherwise, find() with a pattern anchored by ^ and $
     * matches only the whole string: "13912345678" gives true, and " 13912345678" gives false.
     */
    private boolean check(String str, String regex) {
        boolean isC = false;
        if ("".equals(str)) {
            isC = true;
        } else {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(str);
            isC = m.find();
        }
        return isC;
    }

    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler binds
     * to that thread's Looper, and handleMessage may touch views and dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String st;
            switch (msg.what) {
                case 1:
                    st = msg.getData().getString("msg");
                    AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);

                    break;
                case 2:
                    // Messages with what 2 and 3 are sent only by register()'s thread, which
                    // starts after dialog has been created and shown.
                    dialog.dismiss();
                    st = msg.getData().getString("msg");
                    AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
                    // Registration succeeded, so the screen closes after the toast, which uses the
                    // application context and so can outlive it.
                    RegisterActivity.this.finish();
                    break;
                // On failure the screen stays open with its input, so the user can correct the
                // fields and call register() again.
                case 3:
                    st = msg.getData().getString("msg");
                    AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
                    dialog.dismiss();
                    break;
                // By the time this runs, the worker thread has already set codeRequested to false,
                // so the restored "重新发送" button accepts a new tap.
                case 4:// 验证码问题
                    st = msg.getData().getString("msg");
                    AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
                    ((Button) findViewById(R.id.getphonecode)).setText("重新发送");
                    ((Button) findViewById(R.id.getphonecode))
                            .setBackgroundResource(R.drawable.style_btn_zred);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Set to true only on the main thread in getPhoneCode, and set back to false only by the
     * worker thread on null or on codes "2", "3" and "4".
     */
    boolean codeRequested = false;

    /**
     * "isr"="1" is passed on only when this screen's own intent carries a non-null "isr" string.
     * finish() removes this screen, so Back from login does not return here.
     */
    public void resLogin(View v) {
        // 去登录
        Intent intent = new Intent(this, LoginActivity.class);
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getString("isr") != null) {
            intent.putExtra("isr", "1");
        }
        startActivity(intent);
        finish();
    }

    public void register(View view) {
        // Agreement is checked before any field is read, so no other hint appears until the user
        // agrees.
        if (!registerState) {
            AppGlobal.showToast(getApplicationContext(), "同意魔漫定制协议，才可以注册！", Toast.LENGTH_LONG);
            return;
        }
        final String name = ((EditText) findViewById(R.id.reg_uname))
                .getText().toString();
        final String pwd = ((EditText) findViewById(R.id.reg_pwd)).getText()
                .toString();
        String pwds = ((EditText) findViewById(R.id.reg_pwds))
                .getText().toString();
        final String phone = ((EditText) findViewById(R.id.reg_phone))
                .getText().toString();
        final String code = ((EditText) findViewById(R.id.reg_pcode))
                .getText().toString();


        // Accepts 2 to 12 characters from the class, including Chinese characters in the range 一
        // to 龥. For example, "张三" and "ab1" pass, while "a" or a name containing a space fails.
        Pattern p = Pattern.compile("^[一-龥|a-z|A-Z|0-9]{2,12}$");
        Matcher m = p.matcher(name);
        if (!m.find()) {
            AppGlobal.showToast(getApplicationContext(), "账号只能由汉字，数字，字母组成2-12位", Toast.LENGTH_SHORT);
            return;
        }

        // Allows 6 to 20 letters or digits: "abc123" passes, and "abc12" fails with the length
        // hint.
        m = Pattern.compile("^[a-z|A-Z|0-9]{6,20}$").matcher(pwd);
        if (!m.find()) {
            AppGlobal.showToast(getApplicationContext(), "密码只能由数字，字母组成(6-20位)", Toast.LENGTH_SHORT);
            return;
        }

        // The confirmation is compared only after pwd has passed the format check, so a mismatch
        // hint never hides a format problem.
        if (!pwd.equals(pwds)) {
            AppGlobal.showToast(getApplicationContext(), "两次密码不一致", Toast.LENGTH_SHORT);
            return;
        }

        // This requires only 11 digits, with no first-digit rule: "23912345678" passes here even
        // though getPhoneCode's pattern rejects it.
        m = Pattern.compile("^[0-9]{11}$").matcher(phone);
        if (!m.find()) {
            AppGlobal.showToast(getApplicationContext(), "手机号码为11位数字哦，亲", Toast.LENGTH_SHORT);
            return;
        }

        // The code must be exactly 6 digits; InterManage.register receives it as typed.
        m = Pattern.compile("^[0-9]{6}$").matcher(code);
        if (!m.find()) {
            AppGlobal.showToast(getApplicationContext(), "验证码为6位数字哦，亲", Toast.LENGTH_SHORT);
            return;
        }




        // A new dialog is built on each call and shown before the thread starts, so handler cases
        // 2 and 3 always find it set.
        dialog = new Dialog(RegisterActivity.this, R.style.LoadingDialog);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.text)).setText("正在注册...");
        dialog.show();
        new Thread() {

            public void run() {
                // A null reply is reported as a network error (what=3). Any non-null reply is
                // sorted by its "status" string below.
                JSONObject jb = InterManage.register(name, pwd, code, phone);

                if (jb != null) {
                    try {
                        // Status "1" sends what=2 (success). "0", "-1" and any other value each
                        // send what=3 with their own text.
                        if (jb.getString("status").equals("1")) {
                            Message msg = Message.obtain();
                            msg.getData().putString("msg", "注册成功");
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else if (jb.getString("status").equals("0")) {
                            Message msg = Message.obtain();
                            msg.getData().putString("msg", "用户名重复，注册失败");
                            msg.what = 3;
                            handler.sendMessage(msg);

                        } else if (jb.getString("status").equals("-1")) {
                            Message msg = Message.obtain();
                            msg.getData().putString("msg", "验证码错误");
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.getData().putString("msg", "其他错误");
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.getData().putString("msg", "网络错误");
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
