/*
 * Drives the app's shop screens end to end against the stub server, always in the same order. Each
 * test signs in with startApp, opens the shop tab and taps a grid cell to reach a design's detail
 * screen. From there it goes on to that design's comments, or to the cart and checkout. The
 * private helpers chain in that order: shopTab, then design, then cartWith, and each relies on the
 * screen the step before left open. The cart is also stored in the "shop_car" preferences under
 * "cids", which tests read to check what was kept, and AppGlobal.restart shows whether that stored
 * cart comes back.
 */
package com.beltedex.custom.shopchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.homechild.AdActivity;
import com.beltedex.custom.homechild.CommitCommentsActivity;
import com.beltedex.custom.homechild.SeeCommentsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;

/** The shop tab, a design's detail, its comments, and the cart with its checkout. */
public class ShopTest extends AppTestBase {
	// The shop tab's grid, most liked first: rows [3,9] [5,13] [7,1] [11,2] [8,6], then [10,12] [14,4].

	private static ListView shopTab(HomeActivity home) {
		// The list view exists only once the tab has been shown, so it is looked up after the wait
		// rather than before the click.
		home.findViewById(R.id.shop).performClick();
		waitFor(() -> home.findViewById(R.id.shop_listView) != null);
		ListView lv = (ListView) home.findViewById(R.id.shop_listView);
		// Six counts the five design rows of the first page plus the loading row at the end.
		waitFor(() -> lv.getAdapter().getCount() == 6);
		return lv;
	}

	/** Taps a cell (R.id.shop1 or shop2) of a grid row and opens the design it names. */
	private static ShopCowryInfo design(ListView lv, int position, int cell) {
		// The cell's click starts the detail screen, and waiting for a non-empty name keeps
		// assertions from running before the design has loaded.
		row(lv, position).findViewById(cell).performClick();
		ShopCowryInfo info = open(ShopCowryInfo.class);
		waitFor(() -> text(info, R.id.pname).length() > 0);
		return info;
	}

	/** From the app's start as tester: the design at that grid place put in the cart, then the cart. */
	private static ShopCartActivity cartWith(int position, int cell) {
		// Adds exactly one item, so the cart helper's wait for a first row is met.
		ShopCowryInfo info = design(shopTab(startApp("tester", "123456")), position, cell);
		info.findViewById(R.id.add_shop_car).performClick();
		info.findViewById(R.id.shop_cowry_cart).performClick();
		return cart();
	}

	public static ShopCartActivity cart() {
		ShopCartActivity cart = open(ShopCartActivity.class);
		// The row container fills only after the cart loads, so a cart with nothing put in it
		// would never meet this wait.
		waitFor(() -> ((ViewGroup) cart.findViewById(R.id.shop_item)).getChildCount() > 0);
		return cart;
	}

	/**
	 * Toggles the row's check. Only checked rows count towards the total and the order: with none
	 * checked, submit is refused.
	 */
	public static void select(ShopCartActivity cart, int row) {
		((ViewGroup) cart.findViewById(R.id.shop_item)).getChildAt(row).findViewById(R.id.but_cart_item_selected).performClick();
	}

	/** Pays by balance only: the Alipay choice is on at start. */
	public static void balanceOnly(ShopCartActivity cart) {
		// The first tap turns balance payment on, and the second turns the preselected Alipay off,
		// leaving the balance as the only means.
		cart.findViewById(R.id.balance).performClick();
		cart.findViewById(R.id.alipay).performClick();
	}

	@Test
	public void theShopTabShowsTheBannerCategoriesSortsPagesAndOpensADesign() {
		HomeActivity home = startApp("tester", "123456");
		ListView lv = shopTab(home);
		// Row 0 is the most liked pair [3,9]: good1 is design 3's like count and moeny2 is design
		// 9's price.
		assertEquals("210", text(row(lv, 0), R.id.good1));
		assertEquals("￥58.00", text(row(lv, 0), R.id.moeny2));
		// The banner image gets its listener only when banner data arrives, hence the wait. The
		// tap opens AdActivity with the banner's id.
		waitFor(() -> home.findViewById(R.id.item_image1) != null && home.findViewById(R.id.item_image1).hasOnClickListeners());
		home.findViewById(R.id.item_image1).performClick();
		assertEquals("1", open(AdActivity.class).getIntent().getStringExtra("img_id"));

		lv.setSelection(5); // the "正在加载..." row brings the next page, once however often it is laid out
		// Laying out row 5 is what starts the load of the next page.
		row(lv, 5);
		// Seven rows: the second page's two rows join the first five, and the loading row no
		// longer counts.
		waitFor(() -> lv.getAdapter().getCount() == 7 && "22".equals(text(row(lv, 6), R.id.good1)));

		// The category button shows a strip of four sub-categories and reloads the grid for that
		// category, three rows.
		home.findViewById(R.id.but_shop_phone_ke).performClick();
		ViewGroup subs = (ViewGroup) home.findViewById(R.id.shop_item_ti);
		waitFor(() -> subs.getChildCount() == 4 && lv.getAdapter().getCount() == 3);
		assertEquals("风景", text(subs.getChildAt(2), R.id.shop_it_bt));
		subs.getChildAt(2).findViewById(R.id.shop_it_bt).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("210", text(row(lv, 0), R.id.good1));
		assertEquals("96", text(row(lv, 0), R.id.good2));

		// Pressing the category button again goes back to the category's three rows before
		// sorting.
		home.findViewById(R.id.but_shop_phone_ke).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// Each entry is the label shown for that button, then good1 and good2 of row 0 after the
		// press. With likes 15 and 64, ascending puts 15 first and newest-first puts 64 first.
		String[][] sorts = { { "点  赞 ↑", "15", "64" }, { "时  间 ↓", "64", "15" }, { "销  量 ↑", "15", "64" } };
		int[] buttons = { R.id.shop_zan, R.id.shop_time, R.id.shop_num };
		for (int k = 0; k < 3; k++) { // likes ascending, newest first, sales ascending: each press flips
			home.findViewById(R.id.shop_chose).performClick();
			// The dialog is recognised by its likes button, whichever button is then pressed.
			Dialog sort = waitForDialogWith(R.id.shop_zan);
			assertEquals(sorts[k][0], ((TextView) sort.findViewById(buttons[k])).getText().toString());
			sort.findViewById(buttons[k]).performClick();
			String[] want = sorts[k];
			waitFor(() -> want[1].equals(text(row(lv, 0), R.id.good1)) && want[2].equals(text(row(lv, 0), R.id.good2)));
		}
		// The filter label keeps the last sort chosen, sales.
		assertEquals("销量", text(home, R.id.shaixuan));

		// After the sales sort, row 0's second cell is design 6.
		ShopCowryInfo info = design(lv, 0, R.id.shop2);
		assertEquals("6", info.getIntent().getStringExtra("id"));
		assertEquals("周末快乐", text(info, R.id.pname));
	}

	@Test
	public void aDesignShowsItsDetailTakesALikeAMaterialAndLeadsToCartCommentsAndDetails() {
		ShopCowryInfo info = design(shopTab(startApp("tester", "123456")), 0, R.id.shop2);
		assertEquals("我们的纪念日", text(info, R.id.pname));
		assertEquals("设计师：测试用户", text(info, R.id.good_tv_user_icon));
		assertEquals("相框", text(info, R.id.ptype));
		assertEquals("￥58.00", text(info, R.id.txt_money));
		assertEquals("木质", text(info, R.id.txt_caizhi));

		// A like raises the count from 188 to 189 and disables the button, so a second tap is not
		// possible.
		info.findViewById(R.id.btnxin).performClick();
		waitFor(() -> text(info, R.id.btnxin).equals("♥ 189"));
		assertFalse(info.findViewById(R.id.btnxin).isEnabled());

		// Choosing a material changes the colours and the price. Metal lists silver first and
		// costs 73.00 against wood's 58.00, and confirm copies all three back onto the detail
		// screen.
		info.findViewById(R.id.Linear_caizhi).performClick();
		Dialog pick = waitForDialogWith(R.id.Caizhi);
		ViewGroup stuffs = (ViewGroup) pick.findViewById(R.id.Caizhi);
		assertEquals("金属", ((RadioButton) stuffs.getChildAt(1)).getText().toString());
		stuffs.getChildAt(1).performClick();
		assertEquals("银色", ((RadioButton) ((ViewGroup) pick.findViewById(R.id.Colors)).getChildAt(0)).getText().toString());
		assertEquals("￥73.00", ((TextView) pick.findViewById(R.id.shopcowrinfo_price)).getText().toString());
		pick.findViewById(R.id.shopcowrinfo_curfirm).performClick();
		assertEquals("金属", text(info, R.id.txt_caizhi));
		assertEquals("银色", text(info, R.id.txt_Colors));
		assertEquals("￥73.00", text(info, R.id.txt_money));

		// A second add still leaves one stored entry. Its middle field, 522, differs from the 521
		// stored with the default material (see the refusal test), so it follows the choice made
		// above.
		info.findViewById(R.id.add_shop_car).performClick();
		info.findViewById(R.id.add_shop_car).performClick();
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		assertEquals("9@522@1", app().getSharedPreferences("shop_car", 0).getString("cids", ""));

		// Comments and details both go by the design's id, 9.
		info.findViewById(R.id.pinglun).performClick();
		assertEquals("9", open(SeeCommentsActivity.class).getIntent().getStringExtra("design_id"));
		info.findViewById(R.id.xiangqing).performClick();
		assertTrue(open(MyWebView.class).getIntent().getStringExtra("url").endsWith("design.html?design_id=9"));
		info.findViewById(R.id.shop_cowry_cart).performClick();
		ShopCartActivity cart = cart();
		// The cart row shows the choice as material(colour).
		assertEquals("金属(银色)", text(((ViewGroup) cart.findViewById(R.id.shop_item)).getChildAt(0), R.id.cz));
	}

	@Test
	public void theCommentsShowTheirTotalAndANewCommentJoinsTheList() {
		// Row 2's second cell is design 1 (grid row [7,1]), which has two comments.
		ShopCowryInfo info = design(shopTab(startApp("tester", "123456")), 2, R.id.shop2);
		info.findViewById(R.id.pinglun).performClick();
		SeeCommentsActivity see = open(SeeCommentsActivity.class);
		waitFor(() -> text(see, R.id.comment_title).equals("评价详情（2条)"));

		see.findViewById(R.id.seecomments_commit).performClick();
		// Kept so that receiveResult below can hand the commit screen's result back as the reply
		// to this request.
		Intent asked = shadowOf(see).peekNextStartedActivityForResult().intent;
		CommitCommentsActivity commit = open(CommitCommentsActivity.class);
		((TextView) commit.findViewById(R.id.commitcomment_content)).setText("印得很清楚，推荐购买");
		commit.findViewById(R.id.commitcomment_send).performClick();
		waitFor(commit::isFinishing);
		assertEquals("评论发表成功！", ShadowToast.getTextOfLatestToast());
		// The result is passed on by hand; the title then counts three and the newest comment is
		// row 0.
		shadowOf(see).receiveResult(asked, shadowOf(commit).getResultCode(), null);
		waitFor(() -> text(see, R.id.comment_title).equals("评价详情（3条)"));
		ListView lv = (ListView) see.findViewById(R.id.seecomments_listview);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("印得很清楚，推荐购买", text(first, R.id.see_comment_item_content));
		assertEquals("测试用户", text(first, R.id.see_comment_item_nickname));
	}

	@Test
	public void theCommentsComeInPagesOf40AndTheNextIsAddedAtTheLastRow() {
		ShopCowryInfo info = design(shopTab(startApp("tester", "123456")), 2, R.id.shop2);
		String id = info.getIntent().getStringExtra("id");
		// Their ids run from 900 to 944 and their times from 10:00 to 10:44.
		for (int k = 0; k < 45; k++) // older than the design's 2 comments, so they come after them
			SERVER.store().table("comments").add(Json.obj("comment_id", String.valueOf(900 + k), "design_id", id, "customer_id", "1003",
					"content", "第" + k + "条评价", "create_time", String.format("2015-01-01 10:%02d:00", k)));
		info.findViewById(R.id.pinglun).performClick();
		SeeCommentsActivity see = open(SeeCommentsActivity.class);
		// 47 is the 2 comments plus the 45 added, yet the first page holds only 40.
		waitFor(() -> text(see, R.id.comment_title).equals("评价详情（47条)"));
		ListView lv = (ListView) see.findViewById(R.id.seecomments_listview);
		assertEquals(40, lv.getAdapter().getCount());
		String first = text(row(lv, 0), R.id.see_comment_item_content);
		// Laying out the last row, 39, fetches the other seven and appends them. So row 0 is
		// unchanged and the oldest, 第0条评价 at 10:00, ends at row 46.
		row(lv, 39);
		waitFor(() -> lv.getAdapter().getCount() == 47);
		assertEquals(first, text(row(lv, 0), R.id.see_comment_item_content));
		assertEquals("第0条评价", text(row(lv, 46), R.id.see_comment_item_content));
	}

	@Test
	public void aCommentTheServerRefusesKeepsTheScreenOpen() {
		ShopCowryInfo info = design(shopTab(startApp(null, null)), 2, R.id.shop2); // the guest may not comment
		info.findViewById(R.id.pinglun).performClick();
		open(SeeCommentsActivity.class).findViewById(R.id.seecomments_commit).performClick();
		CommitCommentsActivity commit = open(CommitCommentsActivity.class);
		((TextView) commit.findViewById(R.id.commitcomment_content)).setText("印得很清楚，推荐购买");
		commit.findViewById(R.id.commitcomment_send).performClick();
		// The refused send shows the network-error toast and does not finish the screen.
		waitToast("网络异常，刷新失败！");
		assertFalse(commit.isFinishing());
	}

	@Test
	public void aCommentOf5To60CharactersOnlyIsSent() {
		ShopCowryInfo info = design(shopTab(startApp("tester", "123456")), 2, R.id.shop2);
		info.findViewById(R.id.pinglun).performClick();
		open(SeeCommentsActivity.class).findViewById(R.id.seecomments_commit).performClick();
		CommitCommentsActivity commit = open(CommitCommentsActivity.class);
		TextView input = (TextView) commit.findViewById(R.id.commitcomment_content);
		// The spaces are not counted: 很好看 is three characters, below five.
		input.setText("  很好看  ");
		commit.findViewById(R.id.commitcomment_send).performClick();
		assertEquals("评价字数不得少于5个字", ShadowToast.getTextOfLatestToast());
		// 61 copies of 好, one over the limit.
		input.setText(new String(new char[61]).replace('\0', '好'));
		commit.findViewById(R.id.commitcomment_send).performClick();
		assertEquals("评价字数不得多于60个字", ShadowToast.getTextOfLatestToast());
		assertFalse(commit.isFinishing());
	}

	@Test
	public void payingFromTheBalanceMakesTheOrderAndEmptiesTheCartThatSurvivedARestart() {
		// Row 3's first cell is design 11 (grid row [11,2]).
		ShopCowryInfo info = design(shopTab(startApp("tester", "123456")), 3, R.id.shop1);
		info.findViewById(R.id.add_shop_car).performClick();
		AppGlobal.restart(); // the app starts again: MainActivity reads the stored cart back
		// Any design's cart button leads to the cart; row 0's first cell is simply the nearest.
		design(shopTab(startApp("tester", "123456")), 0, R.id.shop1).findViewById(R.id.shop_cowry_cart).performClick();
		ShopCartActivity cart = cart();
		ViewGroup rows = (ViewGroup) cart.findViewById(R.id.shop_item);
		// One row: only the item stored before the restart comes back.
		assertEquals(1, rows.getChildCount());
		assertEquals("早安咖啡", text(rows.getChildAt(0), R.id.name));
		assertEquals("陶瓷(白色)", text(rows.getChildAt(0), R.id.cz));
		assertEquals("张测试", text(cart, R.id.car_name));
		assertEquals("北京市北京市海淀区学院路1号", text(cart, R.id.txt_address));
		// A balance of 30.00 covers one piece at 29 but not two.
		assertEquals("30.00", text(cart, R.id.car_zhanghumoney));

		View row = rows.getChildAt(0);
		((TextView) row.findViewById(R.id.edit_shop_cart_num)).setText(""); // a cleared quantity counts as 1
		select(cart, 0);
		assertEquals("1", text(row, R.id.edit_shop_cart_num));
		// 29.0 for one piece; the plus button then makes 2 × 29 = 58.0.
		assertEquals("29.0", text(cart, R.id.totalMoney));
		row.findViewById(R.id.shop_cart_add).performClick();
		assertEquals("58.0", text(cart, R.id.totalMoney));
		// Two minus taps stop at 1: the quantity does not drop below one.
		row.findViewById(R.id.shop_cart_jj).performClick();
		row.findViewById(R.id.shop_cart_jj).performClick();
		assertEquals("1", text(row, R.id.edit_shop_cart_num));
		assertEquals("29.0", text(cart, R.id.totalMoney));
		balanceOnly(cart);
		cart.findViewById(R.id.submit).performClick();
		// The dialog with the look button marks a made order. After it, the view, the total and
		// the stored cids are all empty.
		waitForDialogWith(R.id.look);
		assertEquals(0, rows.getChildCount());
		assertEquals("0.0", text(cart, R.id.totalMoney));
		assertEquals("", app().getSharedPreferences("shop_car", 0).getString("cids", ""));
	}

	@Test
	public void throughAlipayTheOrderStaysUnpaidAndShopOddsLeadsBackToTheCart() {
		// Design 9 at 58.00, with Alipay preselected.
		ShopCartActivity cart = cartWith(0, R.id.shop2);
		// sales1 opens ShopOdds and finishes the cart, so going back builds a new cart screen from
		// the stored cart.
		cart.findViewById(R.id.sales1).performClick();
		ShopOdds odds = open(ShopOdds.class);
		assertTrue(cart.isFinishing());
		tapText(odds, "返回购物车");
		cart = cart();
		select(cart, 0);
		cart.findViewById(R.id.submit).performClick();
		waitToast("支付未完成");
		assertTrue(PayTask.getLastOrder().contains("total_fee=\"58.00\""));
		assertEquals(0, ((ViewGroup) cart.findViewById(R.id.shop_item)).getChildCount());
		assertEquals("0.0", text(cart, R.id.totalMoney));
	}

	@Test
	public void theCartRefusesNothingSelectedATooLowBalanceAndNoAddress() {
		ShopCartActivity cart = cartWith(0, R.id.shop2);
		balanceOnly(cart);
		// With nothing checked, submit is refused before the balance is looked at.
		cart.findViewById(R.id.submit).performClick();
		assertEquals("您还未选择商品哦", ShadowToast.getTextOfLatestToast());
		select(cart, 0);
		cart.findViewById(R.id.submit).performClick();
		// 58.00 is over the 30.00 balance. The refused order leaves the stored entry as it was,
		// with the default material's 521.
		waitToast("您的余额不足，请选择支付宝支付");
		assertEquals("9@521@1", app().getSharedPreferences("shop_car", 0).getString("cids", ""));

		// A second account, qing, with the stored cart cleared so that only its own item shows.
		// Its order is refused for missing receiver details.
		AppGlobal.restart();
		app().getSharedPreferences("shop_car", 0).edit().clear().commit();
		ShopCowryInfo info = design(shopTab(startApp("qing", "abc123")), 0, R.id.shop2);
		info.findViewById(R.id.add_shop_car).performClick();
		info.findViewById(R.id.shop_cowry_cart).performClick();
		cart = cart();
		select(cart, 0);
		cart.findViewById(R.id.submit).performClick();
		assertEquals("请正确填写收货人姓名，地址，电话", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCouponComesOffTheTotalThatIsPaid() {
		ShopCartActivity cart = cartWith(2, R.id.shop2); // 39.00, more than the balance of 30.00
		select(cart, 0);
		// A code is checked on the total before any discount; one refused or cancelled leaves none.
		String[][] steps = { { "SHOP20TEST", "19.0" }, { "SHOP20TEST", "19.0" }, { "NOSUCHCODE", "39.0" },
				{ "SHOP20TEST", "19.0" }, { null, "39.0" }, { "SHOP20TEST", "19.0" } };
		// Worked through: SHOP20TEST takes 20 off 39.0, giving 19.0, and applying it again still
		// gives 19.0, not -1.0. An unknown code or a cancel brings back 39.0 and an empty code
		// field.
		for (String[] step : steps) {
			((View) cart.findViewById(R.id.dzqImg).getParent()).performClick(); // 使用订制券
			Dialog coupons = waitForDialogWith(R.id.dzq_btn);
			if (step[0] == null) {
				coupons.findViewById(R.id.dzq_canclebtn).performClick();
			} else {
				((TextView) coupons.findViewById(R.id.et_)).setText(step[0]);
				coupons.findViewById(R.id.dzq_btn).performClick();
			}
			// For the unknown code the wait is on its toast; for the other steps it is on the
			// dialog closing.
			waitFor(() -> "NOSUCHCODE".equals(step[0]) ? "订制券不存在".equals(ShadowToast.getTextOfLatestToast()) : !coupons.isShowing());
			assertEquals(step[1], text(cart, R.id.totalMoney));
			assertEquals(step[1].equals("19.0") ? "SHOP20TEST" : "", text(cart, R.id.dzq_showtxt));
		}
		// 19.0 is within the 30.00 balance, so paying by balance goes through.
		balanceOnly(cart);
		cart.findViewById(R.id.submit).performClick();
		waitForDialogWith(R.id.look);
		assertEquals(0, ((ViewGroup) cart.findViewById(R.id.shop_item)).getChildCount());
	}
}
