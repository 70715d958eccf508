/*
 * Robolectric tests of the wallet screens, reached by tapping through the app from home, with
 * assertions on the seeded ledger data the stub server returns. The helpers open the wallet
 * through the lottery rules page, switch tabs, read list rows as joined strings and open the
 * exchange and withdrawal screens. Each helper waits for a loaded value before returning, so a
 * test can assert right away. Exchange and withdrawal tests then reopen screens or read tabs again
 * to show that the server kept the change, not just the screen that made it. The withdrawal tests
 * also add users to the server store and read the SMS codes it keeps.
 */
package com.beltedex.custom.homechild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.mechild.Me_MyBank;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;

/** The wallet: earn-money menu, rules page, ledgers and coupons, exchanging G coins, withdrawing cash. */
public class WalletTest extends AppTestBase {
	/**
	 * Tester's mobile number, which the stub server uses as the key for the cash-withdrawal SMS
	 * code.
	 */
	private static final String TESTER_MOBILE = "13800000001";

	/** From the app's start: home → free lottery → its rules page → "查看我的钱包". */
	private static MoneyTreasure openWallet(String user, String pwd) {
		HomeActivity home = startApp(user, pwd);
		// The home screen builds its buttons after loading, so the lottery button may not exist at
		// first.
		waitFor(() -> home.findViewById(R.id.but_freeaw) != null);
		home.findViewById(R.id.but_freeaw).performClick();
		open(FreeAwardActivity.class).findViewById(R.id.free_but_ruledis).performClick();
		RuleDescription rules = open(RuleDescription.class);
		// The rules page's wallet link is found by its text, since it is matched by label rather
		// than by id.
		withText(rules.getWindow().getDecorView(), "查看我的钱包").performClick();
		MoneyTreasure wallet = open(MoneyTreasure.class);
		// The header line shows "账号：" followed by the login name once the account has loaded.
		waitFor(() -> text(wallet, R.id.txt_jinbi).startsWith("账号：" + user));
		return wallet;
	}

	/** Taps a tab of the wallet and waits for its total. */
	private static ListView tab(MoneyTreasure wallet, int button, String total) {
		wallet.findViewById(button).performClick();
		// The total view may be missing until the tab has inflated it, so its presence is checked
		// before its text. All tabs share one list view, so a list returned earlier shows
		// whichever tab loaded last.
		waitFor(() -> wallet.findViewById(R.id.total_Gb) != null && text(wallet, R.id.total_Gb).equals(total));
		return (ListView) wallet.findViewById(R.id.money_listview);
	}

	/** A ledger row as shown: time, amount, source. */
	private static String ledgerRow(ListView lv, int k) {
		View row = row(lv, k);
		return text(row, R.id.money_time) + " " + text(row, R.id.money_money) + " " + text(row, R.id.money_source);
	}

	/** An exchange / withdrawal row as shown: time, number, money. */
	private static String historyRow(ListView lv, int k) {
		View row = row(lv, k);
		return text(row, R.id.duihuan_time) + " " + text(row, R.id.duihuan_number) + " " + text(row, R.id.duihuan_money);
	}

	private static String nextStarted() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		// This returns null when nothing was started. Each call consumes one started Intent, so it
		// must be called once per tap.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theRulesPageAndTheEarnMoneyMenuOpenEachScreenTheyName() {
		MoneyTreasure wallet = openWallet("tester", "123456");
		// The cash tab is loaded first because the "keep earning" link sits on it; tapping the
		// link finishes the wallet and opens the earn-money menu.
		tab(wallet, R.id.but_money_xgold, "共获得 30.00元 现金");
		wallet.findViewById(R.id.money_goonMoney).performClick();
		assertTrue(wallet.isFinishing());
		MoneyAtivity menu = open(MoneyAtivity.class);
		Object[][] expected = {
				{R.id.money_sheji, IDemandDesignActivity.class}, {R.id.money_ganen, Owe.class},
				{R.id.money_caifuall, MoneyTreasure.class}, {R.id.money_share, Share.class},
				{R.id.money_btn_tixian, IDemandDrawings.class}, {R.id.money_btn_duihuan, IDemandConvert.class}};
		// Every menu entry must start exactly the screen listed beside it in the table.
		for (Object[] e : expected) {
			menu.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), nextStarted());
		}
		// 领奖 opens the wallet on its coupon tab (prm 2).
		menu.findViewById(R.id.money_btn_lingjiang).performClick();
		MoneyTreasure coupons = open(MoneyTreasure.class);
		// The coupon tab's used count stands in for "the coupon tab opened", since only that tab
		// has this view.
		waitFor(() -> coupons.findViewById(R.id.used_count) != null && text(coupons, R.id.used_count).equals("已使用 1张 订制券"));
	}

	@Test
	public void theWalletShowsTheAccountTheLedgersAndTheCoupons() {
		MoneyTreasure wallet = openWallet("tester", "123456");
		// Tester's seeded header: 2 invitees, 1500 G coins and 30.00 in cash.
		assertEquals("邀请人数：2", text(wallet, R.id.txt_jinbi4));
		assertEquals("G 币：1500", text(wallet, R.id.txt_jinbi3));
		assertEquals("现金：30.00", text(wallet, R.id.txt_jinbi2));

		ListView gold = tab(wallet, R.id.but_money_gb, "共获得 1500 G币");
		// Seven G-coin entries, newest first: row 0 is a daily check-in and row 6 the 1000-coin
		// registration gift.
		assertEquals(7, gold.getAdapter().getCount());
		assertEquals("2015-03-04 08:00:00 40 每日签到", ledgerRow(gold, 0));
		assertEquals("2015-01-05 09:30:00 1000 注册赠送", ledgerRow(gold, 6));

		ListView cash = tab(wallet, R.id.but_money_xgold, "共获得 30.00元 现金");
		assertEquals(2, cash.getAdapter().getCount());
		assertEquals("2015-03-11 18:30:00 12.00 作品销售", ledgerRow(cash, 0));

		// Four coupons in total: one unused, one used and one expired are checked by status.
		ListView coupons = tab(wallet, R.id.but_money_mydzq, "共获得 4张 订制券");
		assertEquals("已使用 1张 订制券", text(wallet, R.id.used_count));
		assertEquals("有 0张订制券马上即将过期", text(wallet, R.id.soon_expire));
		assertEquals(4, coupons.getAdapter().getCount());
		assertEquals("2015-03-09 10:00:00 20元订制券 未使用", ledgerRow(coupons, 0));
		assertEquals("2015-02-14 09:00:00 5元订制券 已使用", ledgerRow(coupons, 2));
		assertEquals("2015-01-05 09:30:00 10元订制券 已过期", ledgerRow(coupons, 3));
		// Tapping a coupon row opens a dialog that shows its redemption code in an EditText.
		coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
		Dialog code = ShadowDialog.getLatestDialog();
		assertEquals("GC830001", ((EditText) code.findViewById(R.id.et_)).getText().toString());
		code.findViewById(R.id.dzq_canclebtn).performClick();
		assertTrue(!code.isShowing());
	}

	@Test
	public void couponsComeTenAPageAndTheLastRowLoadsTheNext() {
		MoneyTreasure wallet = openWallet("qing", "abc123");
		// "qing" has 11 coupons but the first page shows only 10.
		ListView coupons = tab(wallet, R.id.but_money_mydzq, "共获得 11张 订制券");
		assertEquals("2015-03-11 08:00:00 20元订制券 未使用", ledgerRow(coupons, 0));
		// Scrolling to the last row asks for the next page, which brings the count to 11, so row
		// 10 is the oldest coupon.
		coupons.setSelection(coupons.getAdapter().getCount() - 1);
		waitFor(() -> coupons.getAdapter().getCount() == 11);
		assertEquals("2015-03-01 08:00:00 20元订制券 未使用", ledgerRow(coupons, 10));
	}

	/** Opens the exchange screen from the wallet's G-coin tab and waits for the balance. */
	private static IDemandConvert openExchange(MoneyTreasure wallet, String balance) {
		// The exchange button sits on the G-coin tab, so callers load that tab first.
		wallet.findViewById(R.id.idemandconvert).performClick();
		IDemandConvert convert = open(IDemandConvert.class);
		waitFor(() -> text(convert, R.id.txt_havemoneynow).equals(balance));
		return convert;
	}

	@Test
	public void exchangingGCoinsMovesThemToCash() {
		MoneyTreasure wallet = openWallet("tester", "123456");
		tab(wallet, R.id.but_money_gb, "共获得 1500 G币");
		IDemandConvert convert = openExchange(wallet, "1500");
		assertEquals("0", text(convert, R.id.txt_historyduihuan));

		((EditText) convert.findViewById(R.id.duihuan_edit_money)).setText("1000");
		convert.findViewById(R.id.btn_duihuan).performClick();
		// The latest dialog may still be a progress dialog, so the wait is for the one holding the
		// result views.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.caina_look) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		// The rate is 1000 G coins to 1 yuan, so 1000 coins give 1 yuan.
		assertEquals("您刚刚成功兑换了1000G币,由此您获得了1元现金。", ((TextView) done.findViewById(R.id.dialog_allmoney)).getText().toString());
		done.findViewById(R.id.caina_dialog_cancel).performClick();
		// 1500 − 1000 leaves 500 coins, and the exchanged-history total becomes 1000.
		assertEquals("500", text(convert, R.id.txt_havemoneynow));
		assertEquals("1000", text(convert, R.id.txt_historyduihuan));
		ListView history = (ListView) convert.findViewById(R.id.idemand_listview);
		assertTrue(historyRow(history, 0).endsWith(" -1000 ￥1"));

		// The server kept it: the screen opened again and the cash ledger show the exchange.
		IDemandConvert again = openExchange(wallet, "500");
		assertEquals("1000", text(again, R.id.txt_historyduihuan));
		ListView kept = (ListView) again.findViewById(R.id.idemand_listview);
		assertEquals(1, kept.getAdapter().getCount());
		assertTrue(historyRow(kept, 0).endsWith(" -1000 ￥1"));
		// The cash total rises from 30.00 to 31.00, and the newest cash row is the exchange.
		ListView cash = tab(wallet, R.id.but_money_xgold, "共获得 31.00元 现金");
		assertTrue(ledgerRow(cash, 0).endsWith(" 1.00 G币兑换现金"));
	}

	@Test
	public void anExchangeDialogClosedByItsCrossStillShowsTheNewTotals() {
		MoneyTreasure wallet = openWallet("tester", "123456");
		tab(wallet, R.id.but_money_gb, "共获得 1500 G币");
		IDemandConvert convert = openExchange(wallet, "1500");
		((EditText) convert.findViewById(R.id.duihuan_edit_money)).setText("1000");
		convert.findViewById(R.id.btn_duihuan).performClick();
		// Closing the result dialog with its cross instead of the cancel button must refresh the
		// totals too.
		waitForDialogWith(R.id.caina_look).findViewById(R.id.dialog_button_cancel).performClick();
		assertEquals("500", text(convert, R.id.txt_havemoneynow));
		assertEquals("1000", text(convert, R.id.txt_historyduihuan));
	}

	@Test
	public void anExchangeNotAMultipleOf1000OrOverTheBalanceIsRefused() {
		MoneyTreasure wallet = openWallet("tester", "123456");
		tab(wallet, R.id.but_money_gb, "共获得 1500 G币");
		IDemandConvert convert = openExchange(wallet, "1500");
		EditText amount = (EditText) convert.findViewById(R.id.duihuan_edit_money);
		// 1500 is within the balance but not a multiple of 1000, so the multiple rule is what
		// refuses it.
		amount.setText("1500");
		convert.findViewById(R.id.btn_duihuan).performClick();
		waitToast("请按规则填写数字,请输入1000的倍数,快去兑换您的G币吧！");
		// 2000 is a multiple of 1000 but more than the 1500 held, so it is refused on the balance.
		amount.setText("2000");
		convert.findViewById(R.id.btn_duihuan).performClick();
		waitToast("您目前拥有的G币数量不够了,无法兑换!");
		// Neither refusal changes the balance shown.
		assertEquals("1500", text(convert, R.id.txt_havemoneynow));
	}

	/** Opens the withdrawal screen from the wallet's cash tab, loaded. */
	private static IDemandDrawings openWithdrawal(MoneyTreasure wallet) {
		tab(wallet, R.id.but_money_xgold, "共获得 30.00元 现金");
		wallet.findViewById(R.id.idemanddrawings).performClick();
		IDemandDrawings draw = open(IDemandDrawings.class);
		// The withdrawal screen shows the available cash, tester's 30.00, once loaded.
		waitFor(() -> text(draw, R.id.creenMoney).equals("30.00"));
		return draw;
	}

	/** Picks an amount in the amount dialog. */
	private static void pickAmount(IDemandDrawings draw, int position) {
		draw.findViewById(R.id.number).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		ListView amounts = (ListView) pick.findViewById(R.id.photo_listview);
		// The item click is passed a null view and uses the position as the id; the tests read
		// position 0 as 30 and position 1 as 50.
		amounts.performItemClick(null, position, position);
		assertTrue(!pick.isShowing());
	}

	private static void addInvitees(int n) {
		for (int k = 0; k < n; k++) {
			// Each added user names customer 1001, tester, as referrer, with ids "900", "901" and
			// so on.
			SERVER.store().table("users").add(Json.obj("customer_id", "90" + k, "username", "invitee" + k, "referrer", "1001"));
		}
	}

	@Test
	public void withdrawingCashWithTheSmsCodeGoesToTheCardAndTheList() {
		// Tester starts with 2 invitees, so 3 more reach the 5 that a withdrawal code needs.
		addInvitees(3);
		IDemandDrawings draw = openWithdrawal(openWallet("tester", "123456"));
		assertEquals("6200000012345678901", text(draw, R.id.idemand_banknum));
		assertEquals("所属银行：示例银行", text(draw, R.id.idemand_bankname));
		assertEquals("0", text(draw, R.id.hoCount));
		// The card link opens the bank screen; the card it returns is shown.
		draw.findViewById(R.id.Linear_andormana).performClick();
		Intent bank = shadowOf(draw).getNextStartedActivityForResult().intent;
		assertEquals(Me_MyBank.class.getName(), bank.getComponent().getClassName());
		// The bank screen's result comes back with code 1 and the bank name and card number as
		// extras.
		shadowOf(draw).receiveResult(bank, 1, new Intent().putExtra("bank", "示例银行").putExtra("num", "6200000012345678901"));
		assertEquals("所属银行：示例银行", text(draw, R.id.idemand_bankname));
		pickAmount(draw, 0);
		assertEquals("30", text(draw, R.id.number));
		draw.findViewById(R.id.getphonecode).performClick();
		// The label changes at once, before the server has made the code.
		assertEquals("已发送", text(draw, R.id.getphonecode));
		// The server stores the code under the purpose "cash" and the mobile number. The wait ends
		// once it exists.
		waitFor(() -> SERVER.store().code("cash", TESTER_MOBILE) != null);
		String sms = SERVER.store().code("cash", TESTER_MOBILE);

		EditText code = (EditText) draw.findViewById(R.id.pcode);
		// This picks a code that is surely different from the real one, so the refusal cannot
		// depend on chance.
		code.setText(sms.equals("111111") ? "222222" : "111111");
		draw.findViewById(R.id.btn_tx).performClick();
		waitToast("验证码错误");

		code.setText(sms);
		draw.findViewById(R.id.btn_tx).performClick();
		waitToast("提现操作成功！");
		IDemandDrawed list = open(IDemandDrawed.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.Linear_zhuyi).getVisibility());
		ListView rows = (ListView) list.findViewById(R.id.money_listview);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// The new withdrawal is listed as 30.00, still being processed.
		assertTrue(historyRow(rows, 0).endsWith(" 30.00 处理中"));

		// The same screen, still showing 30.00, cannot take the money twice.
		list.finish();
		// The toast is cleared so the wait below sees only this tap's toast.
		ShadowToast.reset();
		draw.findViewById(R.id.btn_tx).performClick();
		// The screen still shows 30.00, so the refusal must come from the server's balance, which
		// is now zero.
		waitToast("您当前余额不足，操作失败！");
	}

	@Test
	public void aWithdrawalNeedsFiveInviteesAndABalanceCoveringTheAmount() {
		IDemandDrawings draw = openWithdrawal(openWallet("tester", "123456"));
		// 50 is more than the 30.00 held, so this is refused before any code is asked for.
		pickAmount(draw, 1);
		assertEquals("50", text(draw, R.id.number));
		draw.findViewById(R.id.btn_tx).performClick();
		waitToast("您的当前余额不足！");

		pickAmount(draw, 0);
		// Tester has only 2 invitees here, so asking for a code opens a dialog instead of sending
		// one.
		draw.findViewById(R.id.getphonecode).performClick();
		Dialog few = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) few.findViewById(R.id.text)).getText().toString().startsWith("您当前一级好友不足5个"));
		// The button keeps its label, which shows no code was sent.
		assertNotEquals("已发送", text(draw, R.id.getphonecode));
		few.findViewById(R.id.overInfo).performClick();
		// The dialog's confirm leads to the thanks screen, where a referrer can be added.
		assertEquals(Owe.class.getName(), nextStarted());
	}
}
