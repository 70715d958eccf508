/*
 * Checks the home tab and the today's-events screen against the stub server, signed in as a test
 * user unless a test says otherwise. Daily content depends on the weekday. Some tests read the
 * device calendar to pick the expected row, while others fix the server store's clock to a known
 * moment. PK tests map the device's weekday onto the board's day images through WEEK and DAYS.
 * Rankings and announcements are checked by reading freshly built list rows.
 */
package com.beltedex.custom.homechild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.login.LoginActivity;
import com.beltedex.custom.mechild.Me_MyStrategy;
import com.beltedex.custom.shopchild.CustomCupKe;
import com.beltedex.custom.shopchild.CustomPhoneKe;
import com.beltedex.custom.shopchild.CustomphotoKe;
import com.beltedex.custom.shopchild.ShopCartActivity;
import com.beltedex.custom.shopchild.ShopCowryInfo;
import com.beltedex.custom.shopchild.ShopTest;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Home tab and today's events: designs strip, entries, group-buy, PK, rankings, announcements, banners. */
public class TodayEventsTest extends AppTestBase {

	static int resOf(ImageView v) {
		// Robolectric records which resource a drawable was created from. Comparing that id tells
		// which state image a view shows.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static ListView loadedList(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// A list counts as loaded once it has an adapter with at least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void homeStripShowsTheMostLikedDesignsAndOpensOne() {
		HomeActivity home = startApp("tester", "123456");
		ViewGroup strip = (ViewGroup) home.findViewById(R.id.hscv);
		// The strip fills with ten designs, most liked first: 210, then 188.
		waitFor(() -> strip.getChildCount() == 10);
		View first = strip.getChildAt(0);
		assertEquals("手机壳", text(first, R.id.txtName));
		assertEquals("设计师:小林", text(first, R.id.txtNickName));
		assertEquals("210", text(first, R.id.good));
		assertEquals("188", text(strip.getChildAt(1), R.id.good));
		first.performClick();
		assertEquals("3", open(ShopCowryInfo.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void homeEntriesOpenTheirScreensAndChestsSendAGuestToLogIn() {
		HomeActivity home = startApp("tester", "123456");
		int[] ids = {R.id.home_zhuanGb, R.id.home_baoxiang, R.id.but_freeaw, R.id.home_ganen, R.id.home_share,
				R.id.fabusheji, R.id.jinrihuodong, R.id.wodegonglue, R.id.customPhoneKe, R.id.photo, R.id.shuibei};
		Class<?>[] screens = {Money_GainGb.class, ChestsActivity.class, FreeAwardActivity.class, Owe.class, Share.class,
				IDemandDesignActivity.class, TodayActivity.class, Me_MyStrategy.class, CustomPhoneKe.class,
				CustomphotoKe.class, CustomCupKe.class};
		for (int k = 0; k < ids.length; k++) {
			home.findViewById(ids[k]).performClick();
			// getNextStartedActivity uses up each intent, so every entry's check sees only the
			// screen that entry started.
			Intent next = shadowOf(app()).getNextStartedActivity();
			assertEquals(screens[k].getName(), next.getComponent().getClassName());
		}

		// Clearing the stored account makes the user a guest when the chests screen opens.
		app().getSharedPreferences("userInfo", 0).edit().clear().commit();
		// The chest's growth button refuses a guest with a toast and starts the login screen,
		// which open then expects.
		TodayRewardsTest.openChests(null, null).findViewById(R.id.ycbtn_01).performClick();
		assertEquals("您当前是游客身份，暂时不能使用养成功能哦！！赶紧登录吧！！", ShadowToast.getTextOfLatestToast());
		open(LoginActivity.class);
	}

	@Test
	public void groupBuyListsTodaysDealAndTheWeekAndOpensADesign() {
		startApp("tester", "123456").findViewById(R.id.jinrihuodong).performClick();
		TodayActivity today = open(TodayActivity.class);
		ListView list = loadedList(today, R.id.today_listView);
		assertEquals(8, list.getAdapter().getCount());
		// Calendar counts Sunday as 1, so w runs from 0 on Sunday to 6 on Saturday, which lines up
		// with rows 1 to 7.
		int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// row 0 is today's deal, rows 1..7 the week from Sunday: Sunday's is 卡通熊猫 at 0.85 of 42.00
		View sunday = row(list, 1);
		assertEquals("周日", text(sunday, R.id.today_juhuasuan_time));
		assertEquals("手机壳", text(sunday, R.id.today_juhuasuan_categoryName));
		assertEquals("原价：￥42.00", text(sunday, R.id.today_juhuasuan_oldPrice));
		assertEquals("8.5折", text(sunday, R.id.today_juhuasuan_discount));
		// 42.00 × 0.85 = 35.70.
		assertEquals("￥35.70", text(sunday, R.id.today_juhuasuan_newPrice2));
		assertEquals("23人购买", text(sunday, R.id.today_juhuasuan_join));
		assertEquals("卡通熊猫", text(sunday, R.id.today_juhuasuan_title));
		assertEquals("设计师：阿青", text(sunday, R.id.today_juhuasuan_designer));
		// Sunday's deal shows the running image only when today is Sunday; on any other day it
		// shows the ended image.
		int stata = w == 0 ? R.drawable.today_juhuasuan_ing : R.drawable.today_juhuasuan_stop;
		assertEquals(stata, shadowOf(sunday.findViewById(R.id.today_juhuasuan_stata).getBackground()).getCreatedFromResId());
		View now = row(list, 0);
		// The deal row repeats today's weekday row, which is row 1 + w.
		assertEquals(text(row(list, 1 + w), R.id.today_juhuasuan_title), text(now, R.id.today_juhuasuan_title));
		waitFor(() -> text(now, R.id.today_juhuasuan_countdown).matches("剩余时间：\\d\\d : \\d\\d : \\d\\d"));
		// On Saturday row 7 is today. On any other day it is still to come, so it shows the
		// not-yet image and no countdown.
		if (w < 6) {
			View later = row(list, 7);
			assertEquals(R.drawable.today_juhuasuan_gone, shadowOf(later.findViewById(R.id.today_juhuasuan_stata).getBackground()).getCreatedFromResId());
			assertEquals("", text(later, R.id.today_juhuasuan_countdown));
		}
		list.performItemClick(now, 0, 0);
		// The design id each weekday's deal opens, indexed by w starting from Sunday.
		String[] ids = {"5", "3", "7", "11", "9", "13", "1"};
		assertEquals(ids[w], open(ShopCowryInfo.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void todaysDealIsChargedItsDealPriceAndCountsTheOrder() {
		// a Wednesday: the deal is 早安咖啡 at 0.65 of 29.00, 36 bought
		SERVER.store().clock = Clock.fixed(Instant.parse("2015-03-18T04:00:00Z"), ZoneId.of("Asia/Shanghai"));
		HomeActivity home = startApp("tester", "123456");
		home.findViewById(R.id.jinrihuodong).performClick();
		ListView list = loadedList(open(TodayActivity.class), R.id.today_listView);
		// 29.00 × 0.65 = 18.85.
		assertEquals("￥18.85", text(row(list, 0), R.id.today_juhuasuan_newPrice2));
		list.performItemClick(row(list, 0), 0, 0);
		ShopCowryInfo info = open(ShopCowryInfo.class);
		// Once its data arrives, the product screen shows the deal price rather than the list
		// price.
		waitFor(() -> text(info, R.id.txt_money).equals("￥18.85"));
		info.findViewById(R.id.add_shop_car).performClick();
		info.findViewById(R.id.shop_cowry_cart).performClick();
		ShopCartActivity cart = ShopTest.cart();
		ShopTest.select(cart, 0);
		assertEquals("18.85", text(cart, R.id.totalMoney));
		ShopTest.balanceOnly(cart);
		cart.findViewById(R.id.submit).performClick();
		// The order is placed once the dialog with the look button shows.
		waitForDialogWith(R.id.look);
		home.findViewById(R.id.jinrihuodong).performClick();
		ListView again = loadedList(open(TodayActivity.class), R.id.today_listView);
		// The order raised the count from 36 to 37.
		assertEquals("37人购买", text(row(again, 0), R.id.today_juhuasuan_join));
	}

	@Test
	public void theNextDaysDealCountsDownItsOwnTime() {
		// Wednesday 23:00 in Shanghai: the deal has an hour left
		SERVER.store().clock = Clock.fixed(Instant.parse("2015-03-18T15:00:00Z"), ZoneId.of("Asia/Shanghai"));
		HomeActivity home = startApp("tester", "123456");
		home.findViewById(R.id.jinrihuodong).performClick();
		View wednesday = row(loadedList(open(TodayActivity.class), R.id.today_listView), 0);
		waitFor(() -> text(wednesday, R.id.today_juhuasuan_countdown).startsWith("剩余时间：0"));
		// Thursday noon: the next deal has twelve hours left
		SERVER.store().clock = Clock.fixed(Instant.parse("2015-03-19T04:00:00Z"), ZoneId.of("Asia/Shanghai"));
		home.findViewById(R.id.jinrihuodong).performClick();
		View thursday = row(loadedList(open(TodayActivity.class), R.id.today_listView), 0);
		waitFor(() -> !text(thursday, R.id.today_juhuasuan_countdown).isEmpty());
		// The pattern accepts 11 or 12, so a countdown that has already ticked below twelve hours
		// still matches.
		assertTrue(text(thursday, R.id.today_juhuasuan_countdown).matches("剩余时间：1[12] : .*"));
	}

	@Test
	public void todaysDealKeepsCountingDownAfterAPause() {
		startApp("tester", "123456").findViewById(R.id.jinrihuodong).performClick();
		// The screen is built by hand from the pending intent, which also uses it up, so the test
		// keeps the controller needed for pausing.
		ActivityController<TodayActivity> screen = Robolectric.buildActivity(TodayActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		ListView list = loadedList(screen.get(), R.id.today_listView);
		// After a pause and a resume, the countdown must keep running.
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// getChildAt reads the row actually on screen, whose text the countdown updates; a freshly
		// built row would not change.
		String before = text(list.getChildAt(0), R.id.today_juhuasuan_countdown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two more seconds of looper time must change the shown countdown.
		assertNotEquals(before, text(list.getChildAt(0), R.id.today_juhuasuan_countdown));
	}

	/** The PK board's day images: week is 1 (Monday) .. 7 (Sunday); image week is today, week-1 yesterday. */
	static final int[] DAYS = {R.id.pk_img1, R.id.pk_img2, R.id.pk_img3, R.id.pk_img4, R.id.pk_img5, R.id.pk_img6, R.id.pk_img7, R.id.pk_img8};
	/**
	 * Turns Calendar's Sunday 1 .. Saturday 7 into Monday 1 .. Sunday 7. Sunday gives (1+5)%7+1 =
	 * 7 and Monday gives (2+5)%7+1 = 1. On Sunday, today is DAYS[7], the eighth image.
	 */
	static final int WEEK = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;

	static TodayActivity openPk(String user, String pwd) {
		startApp(user, pwd).findViewById(R.id.jinrihuodong).performClick();
		TodayActivity today = open(TodayActivity.class);
		today.findViewById(R.id.today_pk).performClick();
		// The PK board is on the same screen, and its list exists once the PK tab is shown.
		waitFor(() -> today.findViewById(R.id.pk_listview) != null);
		return today;
	}

	@Test
	public void pkBoardShowsEachDayAndClaimsATopThreeRewardOnce() {
		TodayActivity today = openPk("tester", "123456");
		// The first PK visit shows a help dialog. Its agree toggle writes ishelp 0, then 1, in the
		// help preferences.
		Dialog help = ShadowDialog.getLatestDialog();
		View agree = help.findViewById(R.id.pk_argee_lin);
		agree.performClick();
		assertEquals("0", app().getSharedPreferences("help", 0).getString("ishelp", ""));
		agree.performClick();
		assertEquals("1", app().getSharedPreferences("help", 0).getString("ishelp", ""));
		help.findViewById(R.id.pk_help_know).performClick();

		ListView list = loadedList(today, R.id.pk_listview);
		assertEquals("当天参与人数:3人", text(today, R.id.pk_personnum));
		View mine = row(list, 1);
		assertEquals("测试用户", text(mine, R.id.pk_item_nickname));
		assertEquals("50", text(mine, R.id.pk_item_gold));
		// On today's board the user is second with 50 gold, and the image shows a reward that
		// cannot be claimed.
		assertEquals(R.drawable.today_pk_getting2, resOf((ImageView) mine.findViewById(R.id.pk_item_receive)));
		mine.findViewById(R.id.pk_item_receive).performClick();
		waitToast("亲，无法领取！");

		today.findViewById(DAYS[WEEK - 1]).performClick();
		// Yesterday's board has four players, and the user's claim is open there.
		waitFor(() -> text(today, R.id.pk_personnum).equals("当天参与人数:4人"));
		View yours = row(list, 1);
		ImageView claim = (ImageView) yours.findViewById(R.id.pk_item_receive);
		assertEquals(R.drawable.today_pk_getting1, resOf(claim));
		claim.performClick();
		waitToast("成功领取50G币，再接再厉哦！");
		// A successful claim switches the image to claimed, and a second tap is refused.
		assertEquals(R.drawable.today_pk_getted, resOf(claim));
		claim.performClick();
		waitToast("亲，您已经领过了，不可以重复领取！");
		row(list, 3).findViewById(R.id.pk_item_receive).performClick();
		assertEquals("即将开始：亲，PK一触即发，做好夺取第一名的准备哟！", ShadowToast.getTextOfLatestToast());

		// back to today: a claim is for today again
		today.findViewById(DAYS[WEEK]).performClick();
		waitFor(() -> text(today, R.id.pk_personnum).equals("当天参与人数:3人"));
		// Clearing the toast record stops the earlier identical refusal from satisfying the next
		// wait.
		ShadowToast.reset();
		row(list, 1).findViewById(R.id.pk_item_receive).performClick();
		waitToast("亲，无法领取！");
		// DAYS[WEEK + 1] is tomorrow only while WEEK is below 7; on Sunday it would be past the
		// end of the array.
		if (WEEK < 7) {
			today.findViewById(DAYS[WEEK + 1]).performClick();
			assertEquals("亲，PK未开始，不可以查看的！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void pkClaimOutsideTheTopThreeIsRefused() {
		TodayActivity today = openPk("lan", "lan123");
		ListView list = loadedList(today, R.id.pk_listview);
		today.findViewById(DAYS[WEEK - 1]).performClick();
		waitFor(() -> text(today, R.id.pk_personnum).equals("当天参与人数:4人"));
		View mine = row(list, 3);
		// This user is fourth on yesterday's board, outside the top three.
		assertEquals("4", text(mine, R.id.pk_item_no));
		mine.findViewById(R.id.pk_item_receive).performClick();
		waitToast("亲，未进入前三名不能领取！");
	}

	@Test
	public void rankingsOrderTheUsersByEachFigureAndShowTheUsersPlace() {
		startApp("tester", "123456").findViewById(R.id.jinrihuodong).performClick();
		open(TodayActivity.class).findViewById(R.id.trank).performClick();
		RankList ranks = open(RankList.class);
		ListView list = loadedList(ranks, R.id.ranklist_listview);
		int[] radios = {R.id.ranklist_radio1, R.id.ranklist_radio2, R.id.ranklist_radio3, R.id.ranklist_radio4};
		// For each radio, the top user's name, the figure in the top row, and the signed-in user's
		// place.
		String[][] expect = {{"小林", "130", "第 2 名"}, {"测试用户", "2", "第 1 名"}, {"测试用户", "1500", "第 1 名"},
				{"测试用户", "￥ 30.0", "第 1 名"}};
		for (int k = 0; k < radios.length; k++) {
			// The first ranking shows on load. For the others, the old rows stay until the new
			// list arrives, so the wait checks the top row's figure.
			if (k > 0) {
				ranks.findViewById(radios[k]).performClick();
				String num = expect[k][1];
				waitFor(() -> list.getAdapter().getCount() > 0 && text(row(list, 0), R.id.ranklist_item_num).equals(num));
			}
			View top = row(list, 0);
			assertEquals("第 1 名", text(top, R.id.ranklist_item_position));
			assertEquals(expect[k][0], text(top, R.id.ranklist_item_name));
			assertEquals(R.drawable.rankitem_img1, resOf((ImageView) top.findViewById(R.id.ranklist_item_img)));
			assertEquals(expect[k][2], text(ranks, R.id.ranklist_position));
		}
	}

	@Test
	public void announcementsOpenFromTheHomeTabNewestFirst() {
		HomeActivity home = startApp("tester", "123456");
		// The notice is found by its tag in the home tab's content and shows the newest
		// announcement once loaded.
		TextView notice = (TextView) home.findViewById(R.id.contentFragment).findViewWithTag("notice");
		waitFor(() -> notice.getText().toString().equals("公告：新增水杯定制"));
		notice.performClick();
		AnnouncementListActivity list = open(AnnouncementListActivity.class);
		ListView rows = loadedList(list, R.id.announcementlist_listview);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("(2015-03-12 15:30:00)", text(row(rows, 0), R.id.announcementlist_item_time));
		// The list shortens the title, while the detail screen shows it in full.
		assertEquals("G币兑换比例调整通知，...", text(row(rows, 1), R.id.announcementlist_item_title));
		rows.performItemClick(row(rows, 1), 1, 1);
		AnnouncementActivity one = open(AnnouncementActivity.class);
		assertEquals("G币兑换比例调整通知，请各位用户留意", text(one, R.id.announcement_title));
		assertEquals("2015-02-26 10:00:00", text(one, R.id.announcement_time));
		assertTrue(text(one, R.id.announcement_content).startsWith("\t\t自3月1日起"));
	}
}
