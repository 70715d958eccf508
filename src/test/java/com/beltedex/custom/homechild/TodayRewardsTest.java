/*
 * Robolectric tests that drive the daily-reward screens from the home screen against the stub
 * server, the way a user would. These screens are the chests, the free lottery, sharing, thanking
 * a referrer with the referral figures, and the offer walls. Each test logs in with startApp, taps
 * a home button and takes the new screen with open. It then polls with waitFor or waitToast,
 * because every screen fills itself from asynchronous requests. Shared state lives in the SERVER
 * store, in ShadowToast's latest toast and in the last order recorded by PayTask. Tests that read
 * these with plain asserts rely on the screen having toasted synchronously.
 */
package com.beltedex.custom.homechild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.mechild.Me_MyAddressActivity;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chests, free lottery, share, thanks and referral figures, offer walls. */
public class TodayRewardsTest extends AppTestBase {

	/** The views a user can tap, in layout order (buttons named only by android:onClick have no id). */
	static List<View> tappable(View v, List<View> out) {
		// The parent is visited before its children (depth-first pre-order), so the list follows
		// layout order. Tests index into it, so reordering the layout shifts every index they use.
		if (v.hasOnClickListeners()) out.add(v);
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) tappable(((ViewGroup) v).getChildAt(k), out);
		}
		return out;
	}

	static List<View> tappable(Activity a) {
		// Starting from the content frame keeps the window decor and title views out of the list.
		return tappable(a.findViewById(android.R.id.content), new ArrayList<View>());
	}

	static ChestsActivity openChests(String user, String pwd) {
		startApp(user, pwd).findViewById(R.id.home_baoxiang).performClick();
		// open takes the screen the home button started; the tap alone does not return it.
		ChestsActivity chests = open(ChestsActivity.class);
		// Slot buttons tapped before this tag appears would reach the layout's own handler rather
		// than the loaded slot logic.
		waitFor(() -> chests.findViewById(R.id.ycbtn_02).getTag() != null); // the slots are loaded (the layout's onClick is there before)
		return chests;
	}

	/** Taps buy: without an address the address page opens; its result comes back with this code. */
	static void buyWithAddressResult(ChestsActivity chests, int code, String toast) {
		// This takes the pending start-for-result, so each call must follow exactly one buy tap
		// that led to the address page.
		ShadowActivity.IntentForResult next = shadowOf(chests).getNextStartedActivityForResult();
		assertEquals(Me_MyAddressActivity.class.getName(), next.intent.getComponent().getClassName());
		// The address page is expected to be opened in mode 1; a missing extra reads as 0 and
		// fails.
		assertEquals(1, next.intent.getIntExtra("type", 0));
		// The result carries no data Intent, so the chests screen can decide on the code alone. In
		// the tests, 1000 gives the "incomplete address" toast and 1001 the "address correct" one.
		shadowOf(chests).receiveResult(next.intent, code, null);
		// The toast is read at once with no waiting, so the result handler must show it
		// synchronously.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chestsHarvestForgeAndBuyTheRipeDesignAtTheCultivatedPrice() {
		ChestsActivity chests = openChests("tester", "123456");
		assertEquals("G币熟了", text(chests, R.id.time1));
		assertEquals("收割", text(chests, R.id.ycbtn_01));
		assertEquals("购买", text(chests, R.id.ycbtn_02));
		// The cultivated price shown here must be the amount the payment order carries at the end
		// of the test.
		assertEquals("22.50", text(chests, R.id.total_sp));
		assertEquals("45.00", text(chests, R.id.total_ysp));

		chests.findViewById(R.id.ycbtn_01).performClick();
		// Harvesting restarts the coin slot as a 72-hour countdown and relabels its button as
		// forge.
		waitFor(() -> text(chests, R.id.time1).equals("72:00:00") && text(chests, R.id.ycbtn_01).equals("锻造"));
		chests.findViewById(R.id.ycbtn_01).performClick();
		waitToast("已经开始锻造！");
		// One tick later the countdown reads 71:59:59, which shows it is running.
		waitFor(() -> text(chests, R.id.time1).equals("71:59:59"));
		chests.findViewById(R.id.ycbtn_01).performClick();
		// A tap during the countdown is refused at once, with no server round trip.
		assertEquals("G币未熟，还需等待显示时间!", ShadowToast.getTextOfLatestToast());

		chests.findViewById(R.id.ycbtn_02).performClick();
		waitToast("支付未完成");
		// The order string is checked for the quoted total_fee field, not for a parsed number.
		assertTrue(PayTask.getLastOrder().contains("total_fee=\"22.50\""));
	}

	@Test
	public void anUnripeDesignSlotSellsAtTheShopPriceAfterAnAddress() {
		ChestsActivity chests = openChests("qing", "abc123");
		// For "qing" the design slot starts out unripe, so its first tap starts forging instead of
		// buying.
		chests.findViewById(R.id.ycbtn_02).performClick();
		waitToast("已经开始锻造！");
		assertEquals("购买", text(chests, R.id.ycbtn_02));
		chests.findViewById(R.id.ycbtn_02).performClick();
		Dialog early = ShadowDialog.getLatestDialog();
		// Buying before ripening asks first. Confirming with overInfo switches to the shop price.
		assertEquals("您的养成时间未到，您可以选择使用商城价直接购买！", text(early.getWindow().getDecorView(), R.id.text));
		early.findViewById(R.id.overInfo).performClick();
		// After a 1000 result the user still has no usable address, so the next confirm opens the
		// address page again.
		buyWithAddressResult(chests, 1000, "您填写的收货地址不完全哦！");
		chests.findViewById(R.id.ycbtn_02).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.overInfo).performClick();
		buyWithAddressResult(chests, 1001, "收货地址填写正确！");
		// Once a 1001 result has come back, confirming goes straight to payment, this time at the
		// shop price of 39.00.
		chests.findViewById(R.id.ycbtn_02).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.overInfo).performClick();
		waitToast("支付未完成");
		assertTrue(PayTask.getLastOrder().contains("total_fee=\"39.00\""));
	}

	@Test
	public void forgingSlotsCountDownOnTheServersClockAndRipen() {
		ChestsActivity chests = openChests("qing", "abc123");
		chests.findViewById(R.id.ycbtn_01).performClick();
		waitToast("已经开始锻造！");
		// The toast is cleared so the second wait cannot be satisfied by the identical first
		// toast.
		ShadowToast.reset();
		chests.findViewById(R.id.ycbtn_02).performClick();
		waitToast("已经开始锻造！");
		// This moves the stub server's clock forward to 2 seconds short of 72 hours. Both slots,
		// started moments before, then have about 2 seconds left.
		SERVER.store().clock = Clock.offset(SERVER.store().clock, Duration.ofHours(72).minusSeconds(2));
		// A fresh screen rereads the remaining time from the server. The old screen's local
		// countdown never sees the clock jump.
		ChestsActivity later = openChests("qing", "abc123");
		// Both slots must ripen within the wait, which holds only if the remaining 2 seconds tick
		// away while polling.
		waitFor(() -> text(later, R.id.time1).equals("G币熟了") && text(later, R.id.time2).equals("宝贝熟了"));
		assertEquals("收割", text(later, R.id.ycbtn_01));
		assertEquals("购买", text(later, R.id.ycbtn_02));
	}

	@Test
	public void freeLotteryDrawsThreeTimesADay() {
		startApp("tester", "123456").findViewById(R.id.but_freeaw).performClick();
		FreeAwardActivity lottery = open(FreeAwardActivity.class);
		waitFor(() -> text(lottery, R.id.zhuan).equals("开始抽奖（今日剩余3次）"));
		assertEquals("奖品：10G币、50G币、100G币、谢谢参与", text(lottery, R.id.free_jiang));
		// Each draw lowers the remaining count: 3 before the loop, then 2, 1 and 0 after
		// successive taps.
		for (int left = 2; left >= 0; left--) {
			lottery.findViewById(R.id.zhuan).performClick();
			String label = "开始抽奖（今日剩余" + left + "次）";
			waitFor(() -> text(lottery, R.id.zhuan).equals(label));
			// The prize text comes from the result label with its congratulation prefix removed,
			// so the expected toast can be built from it.
			String prize = text(lottery, R.id.free_jiang).replace("恭喜您抽中：", "");
			// "Thanks for taking part" has its own sorry message; any coin prize is toasted by
			// name.
			assertEquals(prize.equals("谢谢参与") ? "很遗憾，这次没有抽中G币" : "恭喜获得" + prize + "！",
					ShadowToast.getTextOfLatestToast());
		}
		lottery.findViewById(R.id.zhuan).performClick();
		// The fourth draw is refused synchronously, without waiting for a server reply.
		assertEquals("今天的免费次数已用完，明天再来吧！", ShadowToast.getTextOfLatestToast());
		// This activity is built directly, not through the home screen, and it still shows 0 left.
		// So the daily count comes from the server, not from the earlier screen instance.
		FreeAwardActivity again = org.robolectric.Robolectric.buildActivity(FreeAwardActivity.class).setup().get();
		waitFor(() -> text(again, R.id.zhuan).equals("开始抽奖（今日剩余0次）"));
	}

	@Test
	public void shareSendsTheInviteAndEarnsGCoins() {
		startApp("tester", "123456").findViewById(R.id.home_share).performClick();
		Share share = open(Share.class);
		assertTrue(text(share, R.id.text).contains("在“感恩”里填上我的手机号"));
		List<View> taps = tappable(share);
		// The last tappable view in layout order is the share button.
		taps.get(taps.size() - 1).performClick();
		// The invite goes out through a system chooser started from the application context.
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		waitToast("分享成功，获得20G币奖励！");
		taps.get(taps.size() - 1).performClick();
		// A second share on the same day is refused, so the reward is paid once per day.
		waitToast("今天已经分享过了");
	}

	@Test
	public void thankingAReferrerLinksTheAccountsAndTheFiguresCountThem() {
		startApp("tester", "123456").findViewById(R.id.home_ganen).performClick();
		Owe owe = open(Owe.class);
		// This waits until the loading dialog has appeared and been dismissed, meaning the initial
		// request is done before the number is entered.
		waitFor(() -> owe.dg != null && !owe.dg.isShowing());
		((EditText) owe.findViewById(R.id.owe_ganenphone)).setText("13800000902");
		owe.findViewById(R.id.own_btnganen).performClick();
		// On success the button is relabeled, and the phone field is locked against a second
		// thanks.
		waitFor(() -> text(owe, R.id.own_btnganen).equals("已感恩"));
		assertEquals("亲!\n\t\t恭喜您,您已感恩成功,您已获得5元订制券！", text(owe.dialog.getWindow().getDecorView(), R.id.text));
		assertFalse(owe.findViewById(R.id.owe_ganenphone).isEnabled());

		owe.findViewById(R.id.oweselect).performClick();
		OweSelect figures = open(OweSelect.class);
		// The figures load asynchronously, so the first count is awaited before the rest are read
		// directly.
		waitFor(() -> text(figures, R.id.firend1).equals("2"));
		assertEquals("1", text(figures, R.id.firend2));
		assertEquals("75%", text(figures, R.id.firend3yon));
		assertTrue(text(figures, R.id.firend4).contains("100%的人"));
	}

	@Test
	public void thanksRefusalsAndAnExistingReferrer() {
		startApp("tester", "123456").findViewById(R.id.home_ganen).performClick();
		Owe owe = open(Owe.class);
		waitFor(() -> owe.dg != null && !owe.dg.isShowing());
		EditText phone = (EditText) owe.findViewById(R.id.owe_ganenphone);
		// A five-digit number is refused locally: the toast is read straight away with no server
		// wait.
		phone.setText("12345");
		owe.findViewById(R.id.own_btnganen).performClick();
		assertEquals("请确认您的电话号码是否有误!", ShadowToast.getTextOfLatestToast());
		// Each case is decided by the server. The first number is tester's own mobile, so tester
		// would be thanking itself.
		String[][] cases = {{"13800000001", "感恩失败，不能对自己感恩哦!"}, {"13900000000", "感恩失败,您感恩的用户不存在哦！"},
				{"13800000002", "感恩失败，该好友已经感恩于您，不能相互感恩哦!"}, {"13800000901", "感恩失败，三者之间不能交叉感恩哦!"}};
		for (String[] c : cases) {
			phone.setText(c[0]);
			owe.findViewById(R.id.own_btnganen).performClick();
			waitToast(c[1]);
		}
		// None of the refusals locks the button, so another attempt stays possible.
		assertTrue(owe.findViewById(R.id.own_btnganen).isEnabled());

		// "designer" already has tester as referrer, so its thanks screen opens showing tester's
		// number and locked.
		startApp("designer", "654321").findViewById(R.id.home_ganen).performClick();
		Owe thanked = open(Owe.class);
		waitFor(() -> text(thanked, R.id.own_btnganen).equals("已感恩"));
		assertEquals("13800000001", text(thanked, R.id.owe_ganenphone));
		assertFalse(thanked.findViewById(R.id.owe_ganenphone).isEnabled());
	}

	@Test
	public void thanksOpenedOfflineCanBeSentOnceTheNetworkIsBack() {
		startApp("tester", "123456").findViewById(R.id.home_ganen).performClick();
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		// The current network info is kept so it can be restored after the offline step.
		NetworkInfo on = cm.getActiveNetworkInfo();
		// A null active network is how the screen detects being offline when it opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		Owe owe = open(Owe.class);
		// The offline toast appears synchronously while the screen is created.
		assertEquals("网络异常，请检查网络！", ShadowToast.getTextOfLatestToast());
		// The network comes back without reopening the screen, and the send that follows must
		// still work.
		shadowOf(cm).setActiveNetworkInfo(on);
		((EditText) owe.findViewById(R.id.owe_ganenphone)).setText("13800000902");
		owe.findViewById(R.id.own_btnganen).performClick();
		waitFor(() -> text(owe, R.id.own_btnganen).equals("已感恩"));
	}

	@Test
	public void earnGCoinsShowsTheBannerAndOpensEachOfferWallWithTheUserId() {
		startApp("tester", "123456").findViewById(R.id.home_zhuanGb).performClick();
		Money_GainGb gain = open(Money_GainGb.class);
		List<View> taps = tappable(gain);
		// Ten taps in layout order: index 1 opens the ad-wall help screen and indices 2 to 9 open
		// the eight offer walls, in the order of the walls array.
		assertEquals(10, taps.size());
		View content = gain.findViewById(android.R.id.content);
		// The second child of the content frame is the banner labeled "广告".
		assertEquals("广告", ((android.widget.TextView) ((ViewGroup) content).getChildAt(1)).getText().toString());
		taps.get(1).performClick();
		AdwallActivity wall = open(AdwallActivity.class);
		assertEquals("用户ID：1001", text(wall, R.id.adview_help_content_text2));
		String[] walls = {"AdManager", "GdtAppwall", "AppConnect", "OffersManager", "ScoreWallSDK", "Dianle", "AdcocoaOfferWall", "QuMiConnect"};
		for (int k = 0; k < walls.length; k++) {
			taps.get(k + 2).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			String msg = shadowOf(d).getMessage().toString();
			assertTrue(msg, msg.startsWith("积分墙：" + walls[k]));
			// Every wall except GdtAppwall ends its message with the user id. The boolean compares
			// that expectation to what the message shows.
			assertEquals(msg, !walls[k].equals("GdtAppwall"), msg.endsWith("用户 id：1001"));
			// The dialog is dismissed before the next tap so dialogs do not stack up.
			d.dismiss();
		}
	}
}
