/*
 * Runs each job of the Me tab end to end against the test server: it logs in as tester, taps the
 * Me tab, then drives a screen and checks what it shows after a save and again after reopening it
 * or starting the app anew. Saves are judged by their toasts, and a G coin reward shows in a toast
 * only the first time an item is filled. The static helpers cover logging in, opening screens,
 * waiting out loading dialogs and picking rows in list dialogs, and MeRulesTest reuses them, so
 * changes to them reach both files.
 */
package com.beltedex.custom.mechild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.homechild.FeedbackActivity;
import com.beltedex.custom.home.HomeActivity;

import java.io.File;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab's jobs, each from the app's start: avatar, details, address, bank card, orders, help, version, feedback. */
public class MeJobsTest extends AppTestBase {

	/** Starts the app as tester and opens the Me tab. */
	static HomeActivity meTab() {
		return meTab("tester", "123456");
	}

	/**
	 * Waiting for mine_view01 makes sure the Me tab's views exist before callers look them up.
	 */
	static HomeActivity meTab(String user, String password) {
		HomeActivity home = startApp(user, password);
		home.findViewById(R.id.me).performClick();
		waitFor(() -> home.findViewById(R.id.mine_view01) != null);
		return home;
	}

	/** Taps a view and opens the screen it starts. */
	static <T extends Activity> T tap(Activity a, int id, Class<T> screen) {
		a.findViewById(id).performClick();
		return open(screen);
	}

	/** Waits until the screen's loading dialog is gone. */
	static void waitLoaded() {
		// Only the latest dialog is checked, so the loading dialog has to be the last one shown
		// when this is called.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits for the list's rows and taps the one showing this text. */
	static void pick(ListView list, String text) {
		// The adapter can fill after the dialog appears, so rows are awaited first; each row is
		// then built through getView and matched on its text, and the click passes the row's
		// position as both position and id.
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// A text with no row fails the test here instead of leaving the dialog open.
		throw new AssertionError("no row " + text);
	}

	/** Picks regions in the latest dialog's lists, one level after the other. */
	static void pickRegions(int[] lists, String... names) {
		Dialog d = ShadowDialog.getLatestDialog();
		// lists[i] takes names[i], so lists go from the top level down; each pick fills the next
		// level's list, which pick then waits for.
		for (int i = 0; i < names.length; i++) pick((ListView) d.findViewById(lists[i]), names[i]);
		// The dialog closes by itself after the last level, with no confirm tap.
		waitFor(() -> !d.isShowing());
	}

	/** The avatar's pixel at (65, y) (the picture is 130x130; its lower strip carries "编辑"), or 0 when none is shown. */
	static int avatarPixel(HomeActivity home, int y) {
		Drawable d = ((ImageView) home.findViewById(R.id.mine_user_icon_iv)).getDrawable();
		// Only a BitmapDrawable counts as a shown picture; any other drawable gives 0. x = 65 is
		// the centre column of the 130-wide picture.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(65, y) : 0;
	}

	/** Red, give or take what JPEG changes. */
	static boolean red(int c) {
		// The limits of 240 and 16 let a pure red (255, 0, 0) that JPEG has shifted by a few steps
		// per channel still count.
		return Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16;
	}

	@Test
	public void aPickedAndCroppedAvatarIsShownUploadedAndShownAgainOnTheNextStart() throws Exception {
		HomeActivity home = meTab();
		waitFor(() -> avatarPixel(home, 85) == 0xFF3F51B5); // the seeded picture fills the 130x130 canvas
		home.findViewById(R.id.mine_user_icon_iv).performClick();
		cropAPhoto(home, false, false);
		waitToast("头像上传成功");
		// y = 30 lies in the upper part of the 130-high picture, away from the lower strip that
		// carries the edit label.
		assertTrue(red(avatarPixel(home, 30)));

		// the next start, on a phone without the cached picture: the avatar comes from the server
		new File(app().getFilesDir(), "head1001.jpg").delete();
		AppGlobal.restart(); // a new process: the avatar address of the last one is gone
		HomeActivity next = meTab();
		waitFor(() -> red(avatarPixel(next, 30)));
	}

	@Test
	public void anAvatarUploadThatEndsAfterTheScreenIsRebuiltStillTellsItsResult() {
		HomeActivity home = meTab();
		home.findViewById(R.id.mine_user_icon_iv).performClick();
		cropAPhoto(home, false, false);
		home.recreate(); // the phone turned while the upload runs: this screen is destroyed
		// The toast is awaited after recreate, so the upload's result has to be reported without
		// the destroyed HomeActivity.
		waitToast("头像上传成功");
	}

	@Test
	public void anAvatarTheServerRefusesIsToldAsNotUploaded() {
		HomeActivity home = meTab();
		SERVER.reset(); // the server restarted: the session is gone
		home.findViewById(R.id.mine_user_icon_iv).performClick();
		cropAPhoto(home, false, false);
		waitToast("头像上传失败");
	}

	@Test
	public void myDetailsAreLoadedEditedAndSavedAndTheFirstFilledItemsEarnGCoins() {
		HomeActivity home = meTab();
		Me_MyInfoActivity info = tap(home, R.id.mine_view01, Me_MyInfoActivity.class);
		waitLoaded();
		// The expected age is this year minus the birth year, read at run time: the age check
		// holds whatever the day of the year, so month and day do not count.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("测试用户", text(info, R.id.me_edit_nichen));
		assertTrue(((RadioButton) info.findViewById(R.id.me_rad_girl)).isChecked());
		assertEquals("1990-05-20", text(info, R.id.me_txt_yy_MM_dd));
		assertEquals(String.valueOf(year - 1990), text(info, R.id.me_age));
		assertEquals("学生", text(info, R.id.me_hangye));

		info.findViewById(R.id.me_rad_boy).performClick();
		info.findViewById(R.id.me_three).performClick();
		info.findViewById(R.id.me_Linear_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is March; the screen then shows 1995-3-8, without
		// the zero padding of the loaded 1990-05-20.
		date.updateDate(1995, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(info, R.id.me_txt_yy_MM_dd).equals("1995-3-8"));
		assertEquals(String.valueOf(year - 1995), text(info, R.id.me_age));
		info.findViewById(R.id.me_Linearhangye).performClick();
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phone_listview), "计算机/互联网");
		type(info, R.id.me_edit_nichen, "小测");
		type(info, R.id.me_Qq, "12345678");
		type(info, R.id.me_weixin, "tester01");
		type(info, R.id.me_school, "第一中学");
		tapText(info, "保存");
		waitToast("保存成功,你获得20G币奖励"); // nickname, QQ, WeChat, school: 5 each, the rest rewarded before
		// A second save of the same items earns nothing, so the toast has no reward part.
		tapText(info, "保存");
		waitToast("保存成功");

		// A second meTab starts the app anew as tester, so the nickname and coins come back from
		// the server; 1520 is the coins before the save plus the 20 it earned.
		HomeActivity next = meTab();
		waitFor(() -> text(next, R.id.mine_user_nick_name_tv).equals("小测") && text(next, R.id.mine_user_coin_tv).equals("1520"));
		Me_MyInfoActivity again = tap(next, R.id.mine_view01, Me_MyInfoActivity.class);
		waitLoaded();
		assertTrue(((RadioButton) again.findViewById(R.id.me_rad_boy)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.me_three)).isChecked());
		assertEquals("1995-3-8", text(again, R.id.me_txt_yy_MM_dd));
		assertEquals("计算机/互联网", text(again, R.id.me_hangye));
		assertEquals("第一中学", text(again, R.id.me_school));
	}

	/**
	 * The region picker's lists Provinces, Cities and qus, top level first, in the order
	 * pickRegions fills them.
	 */
	static final int[] ADDRESS_LISTS = { R.id.Provinces, R.id.Cities, R.id.qus };

	@Test
	public void myAddressIsSavedAndShownAgain() {
		HomeActivity home = meTab();
		Me_MyAddressActivity address = tap(home, R.id.my_address, Me_MyAddressActivity.class);
		waitLoaded();
		assertEquals("北京市 - 北京市 - 海淀区", text(address, R.id.me_selectCity)); // tester's saved address
		assertEquals("张测试", text(address, R.id.me_address_realname));
		type(address, R.id.me_address_realname, "张三");
		address.findViewById(R.id.me_selectCity).performClick();
		// The picker joins the three names with " - ", which is how the line below reads them
		// back.
		pickRegions(ADDRESS_LISTS, "广东省", "广州市", "天河区");
		assertEquals("广东省 - 广州市 - 天河区", text(address, R.id.me_selectCity));
		type(address, R.id.me_address_home, "体育西路100号");
		type(address, R.id.me_address_mail, "510000");
		type(address, R.id.me_address_tel, "13800000001");
		tapText(address, "保存");
		// The address earns 5 G coins on its first complete save.
		waitToast("保存成功，您获得了5个GB奖励");

		// A new screen is opened from the same HomeActivity and has to load the saved values back.
		Me_MyAddressActivity again = tap(home, R.id.my_address, Me_MyAddressActivity.class);
		waitLoaded();
		shows(again, new int[] { R.id.me_selectCity, R.id.me_address_realname, R.id.me_address_home, R.id.me_address_mail,
				R.id.me_address_tel }, "广东省 - 广州市 - 天河区", "张三", "体育西路100号", "510000", "13800000001");
	}

	/** Fills in a card (with this number typed again) and taps save. */
	static void fillCard(Me_MyBank bank, String numberAgain) {
		bank.findViewById(R.id.me_bank_changeBank).performClick();
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phone_listview), "招商银行");
		bank.findViewById(R.id.me_bank_changeCity).performClick();
		// The card's city has only two levels, so only the province and city lists are given.
		pickRegions(new int[] { R.id.Provinces, R.id.Cities }, "浙江省", "杭州市");
		type(bank, R.id.me_bank_branch_name, "西湖支行");
		type(bank, R.id.me_bank_realname, "张三");
		type(bank, R.id.me_bank_banknum, "6225880012345678");
		// numberAgain goes into the confirmation field; a value other than the number above makes
		// the save fail, as MeRulesTest checks.
		type(bank, R.id.me_bank_bankNumbersure, numberAgain);
		tapText(bank, "保存");
	}

	/** Saves a card on the loaded screen: the first complete card earns 5 G coins. */
	static void saveACard(Me_MyBank bank) {
		waitLoaded();
		fillCard(bank, "6225880012345678");
		waitToast("保存成功，你获得了5个GB奖励");
	}

	/** Checks the texts the views show. */
	static void shows(Activity a, int[] ids, String... texts) {
		// The length of ids sets the count, so texts has to hold at least as many entries.
		for (int i = 0; i < ids.length; i++) assertEquals(texts[i], text(a, ids[i]));
	}

	@Test
	public void myBankCardIsSavedAndShownAgain() {
		HomeActivity home = meTab();
		Me_MyBank bank = tap(home, R.id.mine_view03, Me_MyBank.class);
		saveACard(bank);

		Me_MyBank again = tap(home, R.id.mine_view03, Me_MyBank.class);
		waitLoaded();
		shows(again, new int[] { R.id.me_bank_bankName, R.id.me_bank_bankCity, R.id.me_bank_branch_name, R.id.me_bank_realname,
				R.id.me_bank_banknum }, "招商银行", "浙江省 - 杭州市", "西湖支行", "张三", "6225880012345678");
	}

	/** The order names the list shows, in order (the "正在加载..." footer as such). */
	static List<String> orders(Me_MyConsume consume) {
		List<String> names = new ArrayList<>();
		// listvs holds the row views the screen built; a row with a tag is the loading footer and
		// is recorded as "…".
		for (View row : consume.listvs) {
			names.add(row.getTag() != null ? "…" : ((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	@Test
	public void myOrdersShowTheThreeMonthTotalAndPagedTabsAndAnUnpaidOneIsPaidOrDeleted() {
		// The server's clock is fixed in the Asia/Shanghai zone, so the three-month window, and
		// with it the 356.00 total and the order list, is the same on every run.
		SERVER.store().clock = Clock.fixed(Instant.parse("2015-03-20T04:00:00Z"), ZoneId.of("Asia/Shanghai"));
		HomeActivity home = meTab();
		Me_MyConsume consume = tap(home, R.id.mine_view04, Me_MyConsume.class);
		waitFor(() -> text(consume, R.id.txt_test).equals("您过去三个月总共消费了356.00元"));
		ListView list = (ListView) consume.findViewById(R.id.list);
		waitFor(() -> orders(consume).size() == 11); // 10 and the footer
		row(list, 10); // scrolled to the footer
		row(list, 10); // and laid out again while its page loads
		// The second page swaps the footer for one more order and adds no new footer, so it is the
		// last page: 10 orders plus 1 keeps the count at 11.
		waitFor(() -> orders(consume).size() == 11 && !orders(consume).contains("…"));
		assertEquals("周末快乐", orders(consume).get(0));
		assertEquals("星空小猫", orders(consume).get(10));
		assertEquals("(已付款)", text(consume.listvs.get(0), R.id.status));

		// notpayment switches to the unpaid orders, whose two rows replace the list.
		consume.findViewById(R.id.notpayment).performClick();
		waitFor(() -> orders(consume).equals(List.of("晚安月亮", "我们的纪念日")));
		// The pay attempt ends unfinished, as the toast shows, and leaves the order in place for
		// the delete below.
		consume.listvs.get(0).findViewById(R.id.submit).performClick();
		waitToast("支付未完成");
		consume.listvs.get(0).findViewById(R.id.delete).performClick();
		waitToast("删除成功");
		waitFor(() -> orders(consume).equals(List.of("我们的纪念日")));
		SERVER.store().find("orders", "order_id", "9012").put("status", "2"); // paid meanwhile: the server refuses
		consume.listvs.get(0).findViewById(R.id.delete).performClick();
		waitToast("异常");

		// The go-shopping bar hands back to HomeActivity, which then shows tab 3.
		consume.findViewById(R.id.me_goonshop).performClick();
		giveBack(home, consume);
		assertEquals(3, home.homeId);
	}

	@Test
	public void helpTopicsOpenAndCloseItsBarLeadsOnAndThePlatformPageOpens() {
		HomeActivity home = meTab();
		Me_MyStrategy help = tap(home, R.id.mine_view05, Me_MyStrategy.class);
		ViewGroup coins = (ViewGroup) help.findViewById(R.id.me_stragegy_wharGb);
		ViewGroup coupons = (ViewGroup) help.findViewById(R.id.me_stragegy_DZQ);
		// closed is the topic's child count while folded; opening a topic adds one child, the
		// answer text.
		int closed = coins.getChildCount();
		coins.performClick();
		assertEquals(closed + 1, coins.getChildCount());
		assertTrue(((TextView) coins.getChildAt(closed)).getText().toString().contains("G币是"));
		// Opening the second topic folds the first, so at most one answer shows; the next check
		// holds because both topics have the same folded count.
		coupons.performClick();
		assertEquals(closed, coins.getChildCount());
		assertEquals(coupons.getChildCount() - 1, closed);
		// A second tap on the open topic folds it again.
		coupons.performClick();
		assertEquals(closed, coupons.getChildCount());

		Me_MyTerrace platform = (Me_MyTerrace) tapTextAndOpen(help, "我的平台", Me_MyTerrace.class);
		// The platform page is a fixed path under AppGlobal.SERVER_IP, loaded into the WebView.
		assertEquals(AppGlobal.SERVER_IP + "catalog/view/image/html/pintaihtml.html",
				shadowOf((WebView) platform.findViewById(R.id.scview)).getLastLoadedUrl());
		// The shop bar opens HomeActivity on tab 3 and finishes the help screen.
		help.findViewById(R.id.shop).performClick();
		assertEquals(3, open(HomeActivity.class).homeId);
		assertTrue(help.isFinishing());
	}

	static <T extends Activity> T tapTextAndOpen(Activity a, String text, Class<T> screen) {
		tapText(a, text);
		return open(screen);
	}

	@Test
	public void theVersionIsShownTheUpdateCheckFindsNoneAndItsBarSwitchesTheTab() {
		HomeActivity home = meTab();
		Me_MyVersion version = tap(home, R.id.mine_view07, Me_MyVersion.class);
		assertEquals("当前版本1.0", text(version, R.id.txt));
		tapText(version, "检查更新");
		waitToast("没有更新");
		// Besides the toast, the screen puts a note into its own views, which is searched for in
		// the whole window.
		assertTrue(withText(version.getWindow().getDecorView(), "已经是最新版本") != null);
		// The design bar hands back to HomeActivity, which then shows tab 2.
		version.findViewById(R.id.design).performClick();
		giveBack(home, version);
		assertEquals(2, home.homeId);
	}

	@Test
	public void feedbackIsSent() {
		HomeActivity home = meTab();
		FeedbackActivity feedback = tap(home, R.id.mine_view08, FeedbackActivity.class);
		type(feedback, R.id.feedback_content, "希望增加更多水杯样式");
		type(feedback, R.id.feedback_input, "12345678");
		feedback.findViewById(R.id.feedback_send).performClick();
		waitToast("感谢您的反馈，我们会尽快处理！");
		// A sent feedback closes the screen.
		assertTrue(feedback.isFinishing());
	}
}
