/*
 * Robolectric tests of the account flows, driven from a guest launch. They check the uid held by
 * the application object and the "userInfo" preferences that carry a login across relaunches.
 * Registration is checked end to end: the stub server issues a code, and a synthetic SMS broadcast
 * delivers it to the app's receiver, which fills in the form. The helpers chain in order:
 * loginScreen sets the home field, and later taps go back through that home screen. Refusal tests
 * type wrong values on purpose and wait for the matching toast, clearing old toasts first where
 * the same text could repeat.
 */
package com.beltedex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.homechild.ProtocolActivity;
import com.beltedex.custom.toolservice.SMSBroadcastReceiver;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: log in, register with an SMS code, reset the password, log out or quit. */
public class AccountsTest extends AppTestBase {

	private static String uid() {
		// The application object reports "-2" for a guest and the account id once logged in.
		return ((CusAppliction) app()).getUid();
	}

	private static String stored(String key) {
		// Returns null when the key was never written or has been cleared, which is how the tests
		// detect "not stored".
		return app().getSharedPreferences("userInfo", 0).getString(key, null);
	}

	private static View root(Activity a) {
		// The decor view covers the whole window, so text searches also find views outside the
		// content frame.
		return a.getWindow().getDecorView();
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/**
	 * Set by loginScreen so a later step can go back to the same home screen.
	 */
	private HomeActivity home;

	/** As a guest the Me tab opens the login screen. */
	private LoginActivity loginScreen() {
		// Passing null credentials starts the app as a guest.
		home = startApp(null, null);
		assertEquals("-2", uid());
		home.findViewById(R.id.me).performClick();
		return open(LoginActivity.class);
	}

	private static void submit(LoginActivity login, String name, String pwd) {
		// Old toasts are cleared so a refusal check cannot match an earlier submission.
		ShadowToast.reset();
		type(login, R.id.loginUname, name);
		type(login, R.id.loginPwd, pwd);
		tapText(root(login), "登录");
	}

	private static HomeActivity logIn(LoginActivity login, String name, String pwd) {
		submit(login, name, pwd);
		return open(HomeActivity.class);
	}

	private static void logInRefused(LoginActivity login, String name, String pwd) {
		submit(login, name, pwd);
		waitToast("用户名或密码错误");
		// A refused login leaves the login screen open.
		assertFalse(login.isFinishing());
	}

	/** The SMS a phone delivers: a GSM SMS-DELIVER PDU (no SMSC, UCS-2 text) in an SMS_RECEIVED broadcast. */
	private static void deliverSms(String from, String body) {
		// The fields follow the SMS-DELIVER layout in order: SMSC length, first octet, originator
		// address (digit count, type, packed digits), protocol id, data coding scheme, timestamp,
		// then the user-data length and the data.
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x00);
		o.write(0x04);
		// The address length counts digits, not bytes. For example "106900000001" gives 12, packed
		// into 6 bytes.
		o.write(from.length());
		o.write(0x81);
		for (int i = 0; i < from.length(); i += 2)
			o.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | (from.charAt(i) - '0'));
		o.write(0x00);
		// This coding byte must match the UTF-16BE encoding of the body below.
		o.write(0x08);
		byte[] time = { 0x51, 0x21, 0x51, 0x21, 0x00, 0x00, 0x23 };
		o.write(time, 0, time.length);
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		// The length is the byte count of the UTF-16 text, twice the character count, written as
		// one byte, so bodies of up to 127 characters fit.
		o.write(ud.length);
		o.write(ud, 0, ud.length);
		// The "3gpp" format tells the platform to parse the PDU as GSM.
		app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { o.toByteArray() }).putExtra("format", "3gpp"));
	}

	/** The registration prompt the receiver looks for, from the receiver itself. */
	private static String registerPrompt() throws Exception {
		// The prompt is read from the receiver by reflection. get on a fresh instance works
		// whether the field is static or not.
		Field f = SMSBroadcastReceiver.class.getDeclaredField("SERVER_SMS");
		f.setAccessible(true);
		return (String) f.get(new SMSBroadcastReceiver());
	}

	private RegisterActivity registerScreen() {
		tapText(root(loginScreen()), "注册新账号");
		return open(RegisterActivity.class);
	}

	private static void fill(RegisterActivity reg, String name, String pwd, String phone) {
		type(reg, R.id.reg_uname, name);
		type(reg, R.id.reg_pwd, pwd);
		// The same password goes into the password field and its confirmation field.
		type(reg, R.id.reg_pwds, pwd);
		type(reg, R.id.reg_phone, phone);
	}

	@Test
	public void logInStoresTheAccountForTheNextLaunchAndAWrongPasswordIsToldAndNotStored() {
		LoginActivity login = loginScreen();
		logInRefused(login, "tester", "654321");
		// A refused login leaves nothing stored.
		assertEquals(null, stored("uname"));

		logIn(login, "tester", "123456");
		assertEquals("1001", uid());
		assertEquals("tester", stored("uname"));

		// A guest relaunch finds the stored account and restores uid 1001.
		startApp(null, null);
		assertEquals("1001", uid());
	}

	@Test
	public void registerWithTheSmsCodeThenTheNewAccountLogsIn() throws Exception {
		RegisterActivity reg = registerScreen();
		reg.findViewById(R.id.reginster_protocol).performClick();
		ProtocolActivity protocol = open(ProtocolActivity.class);
		assertTrue(((TextView) protocol.findViewById(R.id.protocol_textview)).getText().length() > 0);

		fill(reg, "小明", "pass88pass88pass", "13900000009");
		reg.findViewById(R.id.getphonecode).performClick();
		String[] code = new String[1];
		// The one-slot array lets the lambda record the code while it polls.
		waitFor(() -> (code[0] = SERVER.store().code("register", "13900000009")) != null);
		// The SMS body is the receiver's own prompt followed by the code and "。", so the receiver
		// can cut the code out and put it into the form.
		deliverSms("106900000001", registerPrompt() + code[0] + "。");
		waitFor(() -> code[0].equals(((EditText) reg.findViewById(R.id.reg_pcode)).getText().toString()));
		// Once the code is filled in from the SMS, the code field is locked.
		assertFalse(reg.findViewById(R.id.reg_pcode).isEnabled());

		tapText(root(reg), "注册");
		waitToast("注册成功");
		assertTrue(reg.isFinishing());

		// Registration closes its screen and returns to the home screen that loginScreen kept.
		home.findViewById(R.id.me).performClick();
		logIn(open(LoginActivity.class), "小明", "pass88pass88pass");
		assertEquals("小明", stored("uname"));
		// The new account gets id 1004 from the stub server.
		assertEquals("1004", uid());
	}

	@Test
	public void registerRefusalsAreShownOnTheScreen() {
		RegisterActivity reg = registerScreen();
		// "ab" fails the 6-to-20-letters-or-digits rule locally, before any request is made.
		fill(reg, "tester", "ab", "13800000001");
		tapText(root(reg), "注册");
		waitToast("密码只能由数字，字母组成(6-20位)");
		fill(reg, "tester", "pass88", "13800000001");
		reg.findViewById(R.id.getphonecode).performClick();
		// A number that is already registered is refused, and the button offers a resend.
		waitToast("手机号码已经注册");
		assertEquals("重新发送", ((TextView) reg.findViewById(R.id.getphonecode)).getText().toString());

		type(reg, R.id.reg_phone, "13900000009");
		reg.findViewById(R.id.getphonecode).performClick();
		waitFor(() -> SERVER.store().code("register", "13900000009") != null);
		String code = SERVER.store().code("register", "13900000009");
		type(reg, R.id.reg_pcode, code);
		tapText(root(reg), "注册");
		// With the right code, the duplicate name "tester" is still refused.
		waitToast("用户名重复，注册失败");
		type(reg, R.id.reg_uname, "小明");
		// This picks a code that is surely different from the real one.
		type(reg, R.id.reg_pcode, code.equals("000000") ? "111111" : "000000");
		tapText(root(reg), "注册");
		waitToast("验证码错误");
		assertFalse(reg.isFinishing());

		// back to the login screen and to a new register screen, asking again within the minute
		tapText(root(reg), "已有账号？去登录");
		tapText(root(open(LoginActivity.class)), "注册新账号");
		RegisterActivity again = open(RegisterActivity.class);
		type(again, R.id.reg_phone, "13900000009");
		again.findViewById(R.id.getphonecode).performClick();
		// Asking again for the same number within the minute is refused even from a new register
		// screen.
		waitToast("验证码发送太频繁！稍后再试！");
	}

	/** The forgot-password dialog of the login screen, asking a code for this number. */
	private static Dialog askResetCode(LoginActivity login, String phone) {
		login.findViewById(R.id.findpassword).performClick();
		Dialog find = ShadowDialog.getLatestDialog();
		type(find, R.id.t_reset_phone, phone);
		find.findViewById(R.id.t_getphonecode).performClick();
		// Returns without waiting, so the caller chooses which toast to wait for.
		return find;
	}

	private static void reset(Dialog find, String code, String pwd) {
		ShadowToast.reset();
		type(find, R.id.t_reset_pcode, code);
		type(find, R.id.t_reset_pwd, pwd);
		type(find, R.id.t_reset_pwds, pwd);
		find.findViewById(R.id.t_resetpassword).performClick();
	}

	@Test
	public void resetThePasswordThenOnlyTheNewOneLogsIn() {
		LoginActivity login = loginScreen();
		Dialog find = askResetCode(login, "13800000001");
		waitToast("验证码已发送，请注意查收短信");
		// The code the server stored for this number under "forget" is entered with the new
		// password.
		reset(find, SERVER.store().code("forget", "13800000001"), "newpw1");
		waitToast("密码重置成功，请用新密码登录");
		assertFalse(find.isShowing());

		// After the reset the old password no longer logs in.
		logInRefused(login, "tester", "123456");
		logIn(login, "tester", "newpw1");
		assertEquals("1001", uid());
	}

	@Test
	public void resetRefusalsAreShownInTheDialog() {
		LoginActivity login = loginScreen();
		Dialog find = askResetCode(login, "13900000009");
		waitToast("该手机号码还没有注册");
		assertEquals("重新发送", ((TextView) find.findViewById(R.id.t_getphonecode)).getText().toString());
		reset(find, "123456", "newpw1");
		// The reset itself is refused for the unregistered number too, not just the code request.
		waitToast("该手机号码还没有注册");

		find.findViewById(R.id.t_findpd_back).performClick();
		assertFalse(find.isShowing());
		find = askResetCode(login, "13800000001");
		waitToast("验证码已发送，请注意查收短信");
		String code = SERVER.store().code("forget", "13800000001");
		// A wrong code keeps the dialog open so the user can try again.
		reset(find, code.equals("000000") ? "111111" : "000000", "newpw1");
		waitToast("验证码错误");
		assertTrue(find.isShowing());
	}

	private static void exitDialog(HomeActivity home, int choice) {
		home.findViewById(R.id.me).performClick();
		// The exit button exists only after the Me tab has loaded.
		waitFor(() -> home.findViewById(R.id.home_exit) != null);
		home.findViewById(R.id.home_exit).performClick();
		// textexit1 quits and keeps the account; textexit2 logs out and clears it.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void quitKeepsTheAccountAndLogOutClearsItAndTheCartSoTheNextLaunchIsTheGuest() {
		exitDialog(startApp("tester", "123456"), R.id.textexit1);

		// The saved cart is written before relaunch, and the relaunch loads it as one item in the
		// shared cart list.
		app().getSharedPreferences("shop_car", 0).edit().putString("cids", "3@1@39.00").commit();
		HomeActivity home = startApp(null, null);
		assertEquals("1001", uid());
		assertEquals(1, AppGlobal.shopCarList.size());
		exitDialog(home, R.id.textexit2);
		assertEquals(null, stored("uname"));
		// Logging out empties the saved cart preferences and the in-memory cart list.
		assertEquals(0, app().getSharedPreferences("shop_car", 0).getAll().size());
		assertEquals(0, AppGlobal.shopCarList.size());

		startApp(null, null);
		// With the account cleared, the next launch is the guest again.
		assertEquals("-2", uid());
	}
}
