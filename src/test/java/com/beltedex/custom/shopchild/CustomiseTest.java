/*
 * Runs the three designers, phone case, cup and frame, from the customise tab. A catalogue entry
 * opens its grid, the first template opens the designer, a photo is cropped into its slot, a style
 * and colour set the price, and a payment dialog applies coupons and pays from the balance or
 * online. The helpers chain in that order, and payWithAddress answers the address screen that a
 * first payment opens with the 1001 of a complete address. Prices are checked as each screen
 * formats them, which differs between them, e.g. "￥ 39.00", "￥45.0" and "￥ 58.0".
 */
package com.beltedex.custom.shopchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.entity.Color;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.mechild.Me_MyAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The customise jobs: catalogues, a photo picked and cropped, a phone case, a frame and a cup designed and ordered. */
public class CustomiseTest extends AppTestBase {
	@Before
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** From the customise tab, opens a catalogue entry and taps its first template. */
	private static <T extends Activity> T design(int entry, Class<? extends Activity> catalogue, Class<T> designer) {
		HomeActivity home = startApp("tester", "123456");
		click(home, R.id.design);
		// The customise tab's entries appear after the tab switch, so they are awaited before the
		// tap.
		waitFor(() -> home.findViewById(entry) != null);
		click(home, entry);
		Activity list = open(catalogue);
		// catalogueGrid gives the grid id for this catalogue class; item 0 is its first template.
		tapItem((AdapterView<?>) list.findViewById(catalogueGrid(catalogue)), 0);
		return open(designer);
	}

	/** Opens the designer from its catalogue and crops the device's photo into the given slot. */
	private static <T extends Activity> T designFromAPhoto(int entry, Class<? extends Activity> catalogue, Class<T> designer,
			int slot, boolean abandonFirst) {
		T d = design(entry, catalogue, designer);
		click(d, slot);
		cropAPhoto(d, abandonFirst, true);
		return d;
	}

	private static int catalogueGrid(Class<?> catalogue) {
		// Any class other than the phone and cup catalogues gets the frame grid id.
		return catalogue == CustomPhoneKe.class ? R.id.phone_gridview_id
				: catalogue == CustomCupKe.class ? R.id.cup_gridview_id : R.id.photo_gridview_id;
	}

	/** Opens the designer's style screen, taps its first material, confirms and hands the choice back. */
	private static void pickTheFirstMaterial(Activity designer, Class<? extends Activity> screen, int grid, int sure) {
		click(designer, R.id.custom_style);
		Activity style = open(screen);
		tapItem((AdapterView<?>) style.findViewById(grid), 0);
		click(style, sure);
		giveBack(designer, style);
	}

	/** Taps a pay button: the first time the address screen opens (type 1) and returns complete, then the order is made. */
	private static void payWithAddress(Activity designer, Dialog payment, int button) {
		payment.findViewById(button).performClick();
		// Without a stored delivery address, the first tap is refused with a request to complete
		// it and opens Me_MyAddressActivity.
		waitToast("请完善您的收货信息！");
		Me_MyAddressActivity address = open(Me_MyAddressActivity.class);
		// type 1 is the checkout mode, in which the address screen returns 1000 or 1001.
		assertEquals(1, address.getIntent().getIntExtra("type", 0));
		// 1001 is handed back as a complete address without the screen being filled, and the same
		// button is tapped again to place the order.
		shadowOf(designer).receiveResult(address.getIntent(), 1001, null);
		payment.findViewById(button).performClick();
	}

	/** Picks the coupon of this code from the list of those the order may use, and applies it. */
	private static void useCoupon(Dialog payment, String code) {
		payment.findViewById(R.id.dzq_click).performClick();
		Dialog coupons = waitForDialogWith(R.id.dzq_listview);
		AdapterView<?> list = (AdapterView<?>) coupons.findViewById(R.id.dzq_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Each row carries its coupon code as its tag; k counts up to the row with this code.
		int k = 0;
		while (!code.equals(list.getAdapter().getView(k, null, list).getTag())) k++;
		tapItem(list, k);
		// Tapping a row copies its code into et_, the same field the phone case test types a code
		// into by hand.
		assertEquals(code, ((EditText) coupons.findViewById(R.id.et_)).getText().toString());
		coupons.findViewById(R.id.dzq_btn).performClick();
		waitFor(() -> !coupons.isShowing());
	}

	/** After an order, taps 下一步 for the next one and opens its coupons: {payment dialog, coupon dialog}. */
	private static Dialog[] nextOrderCoupons(Activity designer) {
		tapText(designer, "下一步");
		Dialog payment = waitForDialogWith(R.id.yue);
		// The next order's payment dialog has to be shown before its coupon button can be tapped.
		payment.findViewById(R.id.dzq_click).performClick();
		return new Dialog[] { payment, waitForDialogWith(R.id.dzq_listview) };
	}

	@Test
	public void aPhoneCaseIsOrderedFromACroppedPhotoWithACouponAndPaidFromTheBalance() {
		CustomPhoning phoning = designFromAPhoto(R.id.phone, CustomPhoneKe.class, CustomPhoning.class, R.id.s1, false);
		click(phoning, R.id.custom_style);
		CustomStylePhone style = open(CustomStylePhone.class);
		// The style price is awaited, since the screen shows it only after opening.
		waitFor(() -> text(style, R.id.style_price).equals("￥ 39.00"));
		tapText(style, "确定");
		giveBack(phoning, style);
		assertEquals("￥ 39.00", text(phoning, R.id.pGood));

		Dialog payment = waitForDialogWith(R.id.yue);
		// The tester's balance is 30.00 here.
		assertEquals("您当前余额￥30.00", text(payment.getWindow().getDecorView(), R.id.title2));
		useCoupon(payment, "GC830001");
		// 39.00 less the 20 coupon leaves 19.0 to pay, shown with one decimal.
		assertEquals("您需要支付19.0", text(payment.getWindow().getDecorView(), R.id.title));
		payWithAddress(phoning, payment, R.id.yue);
		// A goShop button marks the order as placed.
		waitForDialogWith(R.id.goShop);

		// the coupon is used up: the same code is refused on the next order
		Dialog coupons = nextOrderCoupons(phoning)[1];
		((EditText) coupons.findViewById(R.id.et_)).setText("GC830001");
		// The used code, typed by hand and applied, is refused as already used.
		coupons.findViewById(R.id.dzq_btn).performClick();
		waitToast("该订制券已经使用过了");
	}

	@Test
	public void aCupIsPaidFromTheBalanceAndTheNextOneFindsItTooLow() {
		Customcuping cuping = designFromAPhoto(R.id.cup, CustomCupKe.class, Customcuping.class, R.id.contentImg, false);
		pickTheFirstMaterial(cuping, CustomStyleCup.class, R.id.style_cup_style_gridview, R.id.custom_style_cup_sure);
		// The first material of the cup's style screen prices the cup at 45.0.
		assertEquals("￥45.0", text(cuping, R.id.pGood));

		Dialog payment = waitForDialogWith(R.id.yue);
		useCoupon(payment, "GC830001"); // 20元订制券: the coupons are priced against the cup's 45.0
		// 45.0 less the 20 coupon leaves 25.0.
		assertEquals("您需要支付25.0", text(payment.getWindow().getDecorView(), R.id.title));
		payWithAddress(cuping, payment, R.id.yue);
		waitForDialogWith(R.id.goShop);

		// 5.00 left: the next cup's payment starts without the used coupon and is too dear for the balance
		tapText(cuping, "下一步");
		Dialog again = waitForDialogWith(R.id.yue);
		// The coupon is gone, so the full 45.0 is asked; 30.00 less the 25.0 paid leaves 5.00,
		// which is too little.
		assertEquals("您需要支付45.0", text(again.getWindow().getDecorView(), R.id.title));
		again.findViewById(R.id.yue).performClick();
		waitToast("您的余额不足！请选择支付宝支付！");
	}

	@Test
	public void aFramePaidOnlineWithACancelledCouponStaysUnpaidAtTheFullPrice() {
		// This is the only design run with abandonFirst true.
		Customphotoing photoing = designFromAPhoto(R.id.photo, CustomphotoKe.class, Customphotoing.class, R.id.img_content, true);
		pickTheFirstMaterial(photoing, CustomStylePhoto.class, R.id.style_photo_style_gridview, R.id.custom_style_photo_sure);
		assertEquals("￥ 58.0", text(photoing, R.id.price_photo));

		// The frame's payment dialog is awaited by its apay button, which pays online.
		Dialog payment = waitForDialogWith(R.id.apay);
		useCoupon(payment, "GC830001");
		// Reopening the coupon list and cancelling it removes the applied coupon, so the amount
		// goes back to the full 58.0.
		payment.findViewById(R.id.dzq_click).performClick();
		waitForDialogWith(R.id.dzq_listview).findViewById(R.id.dzq_canclebtn).performClick();
		assertEquals("您需要支付￥58.0", text(payment.getWindow().getDecorView(), R.id.title));
		payWithAddress(photoing, payment, R.id.apay);
		waitToast("支付未完成");
		// The order sent for online payment names the frame and carries the full 58.00 with two
		// decimals, so the cancelled coupon was not counted.
		assertTrue(PayTask.getLastOrder().contains("subject=\"相框\"&total_fee=\"58.00\""));
	}

	/** The colour grid a style screen fills for the tapped style. */
	private static AdapterView<?> colours(Activity style) {
		// The colour grid is found by its "color" tag, since it is filled only once a style is
		// tapped.
		return (AdapterView<?>) style.getWindow().getDecorView().findViewWithTag("color");
	}

	@Test
	public void theStyleScreensOfferTheStylesOwnColoursAndPriceTheChosenOne() {
		Customcuping cuping = design(R.id.cup, CustomCupKe.class, Customcuping.class);
		click(cuping, R.id.custom_style);
		CustomStyleCup cup = open(CustomStyleCup.class);
		tapItem((AdapterView<?>) cup.findViewById(R.id.style_cup_style_gridview), 0); // 陶瓷: white 45.00, clear 48.00
		// The first style offers two colours; item 1 has id "5".
		assertEquals(2, colours(cup).getAdapter().getCount());
		assertEquals("5", ((Color) colours(cup).getAdapter().getItem(1)).getId());
		tapItem(colours(cup), 1);
		click(cup, R.id.custom_style_cup_sure);
		giveBack(cuping, cup);
		// The designer shows the chosen colour's 48.0, not the style's first price.
		assertEquals("￥48.0", text(cuping, R.id.pGood));

		Customphotoing photoing = design(R.id.photo, CustomphotoKe.class, Customphotoing.class);
		click(photoing, R.id.custom_style);
		CustomStylePhoto photo = open(CustomStylePhoto.class);
		AdapterView<?> styles = (AdapterView<?>) photo.findViewById(R.id.style_photo_style_gridview);
		tapItem(styles, 2); // stuff 3 comes in black only, 52.00
		// Tapping another style reprices at once: 52.0 here, then 58.0 below.
		assertEquals("￥ 52.0", text(photo, R.id.style_photo_price));
		tapItem(styles, 0); // 石板: white 58.00 (black it lacks), blue 62.00
		assertEquals("￥ 58.0", text(photo, R.id.style_photo_price));
		tapItem(colours(photo), 1);
		click(photo, R.id.custom_style_photo_sure);
		giveBack(photoing, photo);
		// The second colour's 62.0 reaches the designer.
		assertEquals("￥ 62.0", text(photoing, R.id.price_photo));
	}

	@Test
	public void theFrameCatalogueFiltersNoPriceUnchosenAndKeepsItsCategoryWhenAFrameIsOpened() {
		HomeActivity home = startApp("tester", "123456");
		click(home, R.id.design);
		waitFor(() -> home.findViewById(R.id.photo) != null);
		click(home, R.id.photo);
		CustomphotoKe frames = open(CustomphotoKe.class);
		AdapterView<?> grid = (AdapterView<?>) frames.findViewById(R.id.photo_gridview_id);
		// Three frames in all before any filter.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		click(frames, R.id.Linear_dzphoto_xilei); // 挂墙相框 at 68.00 and 320.00, no price range chosen
		tapItem((AdapterView<?>) waitForDialogWith(R.id.photo_listview).findViewById(R.id.photo_listview), 2);
		// With no price range set, both wall frames pass, leaving 2.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		click(frames, R.id.Linear_dzphoto_xilei); // 全部类型
		tapItem((AdapterView<?>) waitForDialogWith(R.id.photo_listview).findViewById(R.id.photo_listview), 0);
		waitFor(() -> grid.getAdapter().getCount() == 3);

		tapItem(grid, 0); // a 桌面相框 opened: the catalogue still shows every category
		open(Customphotoing.class);
		// After a frame is opened, a price pick on the catalogue still counts all 3, so opening
		// the frame did not narrow the category.
		click(frames, R.id.Linear_dzphoto_moneyxilei);
		tapItem((AdapterView<?>) waitForDialogWith(R.id.phone_listview).findViewById(R.id.phone_listview), 0);
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void thePhoneCaseDesignerDrawsEachStyleOfItsModels() {
		// Each pair is a category_id and stuff_id; for either model the designer has to draw its
		// style without finishing itself.
		for (String[] model : new String[][] { { "7", "1" }, { "45", "1" } }) {
			Intent i = new Intent(app(), CustomPhoning.class)
					.putExtra("category_id", model[0]).putExtra("stuff_id", model[1]).putExtra("pName", "");
			assertTrue(!Robolectric.buildActivity(CustomPhoning.class, i).setup().get().isFinishing());
		}
	}

	@Test
	public void theCustomiseTabSlidesItsBannerOpensItsAdAndTheCataloguesFilter() {
		HomeActivity home = startApp("tester", "123456");
		click(home, R.id.design);
		// The banner has moved to page 1 by itself before the ad image is tapped.
		waitFor(() -> home.findViewById(R.id.custom_viewpager) != null
				&& ((android.support.v4.view.ViewPager) home.findViewById(R.id.custom_viewpager)).getCurrentItem() == 1);
		click(home, R.id.item_image2);
		// The second banner image opens the ad with img_id "5".
		assertEquals("5", open(com.beltedex.custom.homechild.AdActivity.class).getIntent().getStringExtra("img_id"));
		click(home, R.id.phone);
		open(CustomPhoneKe.class);
		click(home, R.id.photo);
		open(CustomphotoKe.class);
		click(home, R.id.cup);
		CustomCupKe cups = open(CustomCupKe.class);
		AdapterView<?> grid = (AdapterView<?>) cups.findViewById(R.id.cup_gridview_id);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		click(cups, R.id.Linear_dzcup_moneyxilei); // price: local, no new request
		tapItem((AdapterView<?>) waitForDialogWith(R.id.phone_listview).findViewById(R.id.phone_listview), 1);
		// Price pick 1 leaves one cup, found without a new request.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("陶瓷情侣杯", ((com.beltedex.custom.entity.Cup) grid.getAdapter().getItem(0)).getStylename());

		click(cups, R.id.Linear_dzcup_xilei); // category: fetched again, the price range kept
		tapItem((AdapterView<?>) waitForDialogWith(R.id.cup_listview).findViewById(R.id.cup_listview), 1);
		assertEquals("马克杯", text(cups.getWindow().getDecorView(), R.id.txt_dzcup_xilei));
		click(cups, R.id.Linear_dzcup_moneyxilei);
		tapItem((AdapterView<?>) waitForDialogWith(R.id.phone_listview).findViewById(R.id.phone_listview), 0);
		// With the category changed and price pick 0, one cup remains again.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("陶瓷马克杯", ((com.beltedex.custom.entity.Cup) grid.getAdapter().getItem(0)).getStylename());
	}

	@Test
	public void eachDesignerAsksForAPhotoThenAStyleBeforeThePayment() {
		// Each row holds a catalogue entry, the catalogue, the designer, its photo slot and the
		// kind word the missing-photo toast names.
		Object[][] designers = { { R.id.phone, CustomPhoneKe.class, CustomPhoning.class, R.id.s1, "手机" },
				{ R.id.cup, CustomCupKe.class, Customcuping.class, R.id.contentImg, "水杯" },
				{ R.id.photo, CustomphotoKe.class, Customphotoing.class, R.id.img_content, "相框" } };
		for (Object[] d : designers) {
			@SuppressWarnings("unchecked")
			Activity designer = design((Integer) d[0], (Class<? extends Activity>) d[1], (Class<? extends Activity>) d[2]);
			tapText(designer, "下一步");
			// Tapping 下一步 before any photo is refused with a toast naming the kind.
			waitToast("亲，你还没有选择" + d[4] + "图片！");
			click(designer, (Integer) d[3]);
			cropAPhoto(designer, false, true);
			tapText(designer, "下一步");
			// With a photo but no style chosen, a dialog whose text mentions styles appears;
			// caina_look is tapped before the next designer starts.
			Dialog free = waitForDialogWith(R.id.caina_look);
			assertTrue(text(free.getWindow().getDecorView(), R.id.text).contains("样式"));
			free.findViewById(R.id.caina_look).performClick();
		}
	}
}
