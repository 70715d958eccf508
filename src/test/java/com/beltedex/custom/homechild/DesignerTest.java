/*
 * Drives the designer's publish screen end to end against the stub server, signed in with the
 * designer account. Each test reaches the screen from the home tab and waits out its loading
 * dialog. It then fills in the case type, photos, name and note, and taps publish. Local checks
 * answer at once with a toast, while the server's answer is read only after the upload dialog
 * closes. When a test needs more than one page of results, extra approved designs are added
 * straight into the server's store.
 */
package com.beltedex.custom.homechild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Json.obj;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.shopchild.ShopCowryInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The designer: publish a design, see the published designs by status, the adopted designs and the earnings. */
public class DesignerTest extends AppTestBase {
	/**
	 * The note is 37 characters long, which passes the note length rule; its first 29 characters
	 * fall short of it.
	 */
	private static final String NOTE = "清晨的海边，浪花一层一层地涌上沙滩，把这份安静留在手机壳上，每天都能看到。";

	@Test
	public void publishADesignShowsTheDesignerLevelAndListsItUnderReview() {
		IDemandDesignActivity design = openPublish();
		// Picks the phone case and its first style, which the style label then shows.
		choosePhoneModel(design);
		assertEquals("三星S4", text(design, R.id.txt_sheji_stylename));
		// The content photo and the background are each cropped through the album and handed back
		// to the publish screen.
		cropPhoto(design, R.id.txt_tupian_01);
		cropPhoto(design, R.id.txt_tupian_02);

		design.findViewById(R.id.img_dsign_phone_img).performClick();
		ImageReader reader = open(ImageReader.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) reader.findViewById(R.id.imgView)).getDrawable()).getBitmap();
		// The preview's bitmap is expected to be 400 pixels wide, although each cropped photo is
		// 200x200. Tapping the preview closes it.
		assertEquals(400, shown.getWidth());
		reader.findViewById(R.id.imgView).performClick();
		assertTrue(reader.isFinishing());

		((EditText) design.findViewById(R.id.design_name)).setText("海边清晨");
		((EditText) design.findViewById(R.id.design_note)).setText(NOTE);
		design.findViewById(R.id.money_btn_fabu).performClick();
		// Publishing counts as a success when the results screen starts and the success toast is
		// the latest one.
		DesignResults results = open(DesignResults.class);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// 小林 has sold 453 pieces: 中级设计师 from 200, 高级设计师 from 500
		assertEquals("当前等级：中级设计师", text(results, R.id.current_design_lelve));
		assertEquals("下一等级：高级设计师", text(results, R.id.next_design_lelve));
		// 500 - 453 = 47 more pieces to reach the next level.
		assertEquals("再卖出47件即可升级", text(results, R.id.money_sum));

		results.findViewById(R.id.but_isseed).performClick();
		DesignIssueedActivity issued = open(DesignIssueedActivity.class);
		// The screen opens on a list of three designs, with the new one first and nothing sold
		// yet.
		waitFor(() -> rows(issued).getCount() == 3);
		assertEquals("海边清晨", text(row(issued, 0), R.id.name));
		assertEquals("已售0件", text(row(issued, 0), R.id.count));
	}

	@Test
	public void aFrameIsPublishedFromItsPhoto() {
		IDemandDesignActivity design = openPublish();
		// Position 1 in the case dialog is the album option. Its first style is the desk frame,
		// and a single photo is enough to publish it.
		pick(design, R.id.Linear_dingzhi_case, 1); // 相册
		pick(design, R.id.Linear_dingzhi_style, 0);
		assertEquals("桌面相框", text(design, R.id.txt_sheji_stylename));
		cropPhoto(design, R.id.txt_tupian_01);
		((EditText) design.findViewById(R.id.design_name)).setText("海边相框");
		((EditText) design.findViewById(R.id.design_note)).setText(NOTE);
		design.findViewById(R.id.money_btn_fabu).performClick();
		open(DesignResults.class);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishedDesignsAreListedByStatusTenAPage() {
		sixMoreApproved();
		DesignIssueedActivity issued = fromPublish(R.id.money_issued, DesignIssueedActivity.class);
		// The screen opens on a tab of two designs whose rows hide the edit button. iss_item3 then
		// lists one design with a republish button.
		waitFor(() -> rows(issued).getCount() == 2);
		assertEquals("童年纸飞机", text(row(issued, 0), R.id.name));
		assertEquals(View.GONE, row(issued, 0).findViewById(R.id.edit).getVisibility());

		issued.findViewById(R.id.iss_item3).performClick();
		waitFor(() -> rows(issued).getCount() == 1);
		assertEquals("模糊的自拍", text(row(issued, 0), R.id.name));
		assertEquals("重新发布", text(row(issued, 0), R.id.edit));

		issued.findViewById(R.id.iss_item2).performClick();
		ListView list = issued.findViewById(R.id.list);
		// The approved tab lists ten of the twelve designs on sale, with a load-more footer under
		// them. rows counts only the designs, because it unwraps the footer adapter.
		waitFor(() -> rows(issued).getCount() == 10 && list.getFooterViewsCount() == 1);
		assertEquals("樱花飘落", text(row(issued, 0), R.id.name));
		// In the ListView's own adapter, position 10 is the footer, a TextView whose click asks
		// for the next page.
		TextView more = (TextView) row(list, 10);
		more.performClick();
		waitFor(() -> rows(issued).getCount() == 12);
		// The two remaining designs arrive, which ends the list, so the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		row(issued, 11).findViewById(R.id.edit).performClick();
		// The twelfth approved design's edit button opens it in the shop with id 8.
		assertEquals("8", open(ShopCowryInfo.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void adoptedDesignsShowSalesCommissionAndOpenInTheShop() {
		sixMoreApproved();
		DesignAdopt adopt = fromPublish(R.id.designadopt, DesignAdopt.class);
		// Sold pieces add up to 468 once the server's figures arrive: the 453 from before plus the
		// 15 sold by the six added designs.
		waitFor(() -> text(adopt, R.id.txt_allbuynum).equals("468"));
		// 19851 yuan of sales at 中级's 12%
		assertEquals("2382.12", text(adopt, R.id.txt_allcommission));
		assertEquals("0.00", text(adopt, R.id.txt_rmbtake));
		assertEquals("126.50", text(adopt, R.id.txt_rmb));

		ListView list = adopt.findViewById(R.id.list);
		// This count is ten rows plus the footer, because here the adapter includes the footer,
		// unlike rows.
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("150", text(row(list, 0), R.id.sptime));
		row(list, 10); // the footer shown asks for page 2
		waitFor(() -> list.getAdapter().getCount() == 12);
		View last = row(list, 11);
		// The twelfth row is the added design with no sales, id 206, which the shop link then
		// opens.
		assertEquals("0", text(last, R.id.sptime));
		last.findViewById(R.id.splook).performClick();
		assertEquals("206", open(ShopCowryInfo.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void thePublishScreenOpenedOfflineStillRefusesAnEmptyDesignAndGoesBack() {
		HomeActivity home = startApp("designer", "654321");
		waitFor(() -> home.findViewById(R.id.fabusheji) != null);
		home.findViewById(R.id.fabusheji).performClick();
		// The network is cut after the tap but before open builds the screen, so the screen starts
		// offline.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		IDemandDesignActivity design = open(IDemandDesignActivity.class);
		assertEquals("网络异常，请检查您的网络！", ShadowToast.getTextOfLatestToast());
		design.findViewById(R.id.money_btn_fabu).performClick();
		// The empty-design check runs locally, so it still answers without a network.
		assertEquals("亲，您还没有设计图片哦！", ShadowToast.getTextOfLatestToast());
		tapText(design, "返回");
		assertTrue(design.isFinishing());
	}

	@Test
	public void publishIsRefusedWithoutAPhotoANameOrALongEnoughNote() {
		IDemandDesignActivity design = openPublish();
		choosePhoneModel(design);
		EditText name = design.findViewById(R.id.design_name), note = design.findViewById(R.id.design_note);
		name.setText("海边清晨");
		note.setText(NOTE);
		View publish = design.findViewById(R.id.money_btn_fabu);
		publish.performClick();
		assertEquals("亲，您还没有设计图片哦！", ShadowToast.getTextOfLatestToast());

		cropPhoto(design, R.id.txt_tupian_02); // a background only: no content photo to send
		publish.performClick();
		assertEquals("亲，您还没有选择设计图片！", ShadowToast.getTextOfLatestToast());

		cropPhoto(design, R.id.txt_tupian_01);
		name.setText("");
		publish.performClick();
		assertEquals("请输入您的设计名称", ShadowToast.getTextOfLatestToast());
		name.setText("海边清晨");
		// These are 29 of the note's 37 characters, below the length the toast asks for.
		note.setText(NOTE.substring(0, 29));
		publish.performClick();
		assertEquals("亲，为了让别人更好的欣赏您的作品，设计师语录必须大于30个字！", ShadowToast.getTextOfLatestToast());
		// Every refusal leaves the screen in place, and no other screen was started.
		assertTrue(shadowOf(app()).getNextStartedActivity() == null);
	}

	@Test
	public void theServerRefusesAnApprovedNameAShortTrimmedNoteAndAnEndedSession() {
		IDemandDesignActivity design = openPublish();
		choosePhoneModel(design);
		cropPhoto(design, R.id.txt_tupian_01);
		EditText name = design.findViewById(R.id.design_name), note = design.findViewById(R.id.design_note);
		name.setText("星空小猫"); // 小林's, on sale
		note.setText(NOTE);
		// This name belongs to a design already on sale, so the server refuses it.
		publishAndWaitFor(design, "该产品不允许修改");
		name.setText("海边清晨");
		note.setText("          " + NOTE.substring(0, 25)); // 35 characters, 25 without the spaces
		// The local length check passes on 35 characters, but the server counts only the 25 left
		// after trimming.
		publishAndWaitFor(design, "发布失败");
		SERVER.reset(); // the server forgets the session
		note.setText(NOTE);
		// With the session gone, the server answers with a timeout even though the design is
		// valid.
		publishAndWaitFor(design, "登陆超时");
		assertTrue(shadowOf(app()).getNextStartedActivity() == null);
	}

	/** A reviewer approved six more of 小林's designs: twelve on sale, 468 pieces sold in all. */
	private static void sixMoreApproved() {
		// Each entry gives id, name, price and pieces sold; 5+4+3+2+1+0 = 15 pieces in all.
		String[][] more = { { "201", "樱花飘落", "39.00", "5" }, { "202", "城市夜景", "45.00", "4" }, { "203", "元气满满", "35.00", "3" },
				{ "204", "毕业合影", "58.00", "2" }, { "205", "午后红茶", "29.00", "1" }, { "206", "双人晚餐", "49.00", "0" } };
		for (String[] d : more) {
			// The create time's day digit is the sold count, so entry 201 has the latest time of
			// the six; the test expects it at the top of the approved tab.
			SERVER.store().table("designs").add(obj("design_id", d[0], "name", d[1], "category_id", "1", "customer_id", "1002",
					"designer", "小林", "price", d[2], "good", 0, "buy_num", Integer.parseInt(d[3]), "status", "1",
					"create_time", "2015-03-2" + d[3] + " 10:00:00", "img_url_thumb", "image/design/" + d[0] + ".png"));
		}
	}

	private static void publishAndWaitFor(Activity design, String toast) {
		design.findViewById(R.id.money_btn_fabu).performClick();
		// The upload dialog must be the latest dialog right after the tap. The wait holds until
		// the server's answer closes it, and the toast shown at that point is the answer.
		Dialog uploading = ShadowDialog.getLatestDialog();
		waitFor(() -> !uploading.isShowing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** From the app's start as 小林 (designer), the Home tab's "publish a design", loaded. */
	private static IDemandDesignActivity openPublish() {
		HomeActivity home = startApp("designer", "654321");
		// The publish entry is part of the home tab's content, which may appear after startApp
		// returns, so the test waits for it.
		waitFor(() -> home.findViewById(R.id.fabusheji) != null);
		home.findViewById(R.id.fabusheji).performClick();
		IDemandDesignActivity design = open(IDemandDesignActivity.class);
		// The loading dialog is taken right after the screen is built and waited out, so the
		// screen's data is in place before any pick.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return design;
	}

	private static <T extends Activity> T fromPublish(int button, Class<T> screen) {
		openPublish().findViewById(button).performClick();
		return open(screen);
	}

	private static void choosePhoneModel(IDemandDesignActivity design) {
		pick(design, R.id.Linear_dingzhi_case, 0); // 手机
		pick(design, R.id.Linear_dingzhi_style, 0);
	}

	private static void pick(Activity a, int row, int position) {
		a.findViewById(row).performClick();
		// Each choice row opens a dialog with a list of options. The option is tapped once the
		// list has that many rows.
		tapItem(ShadowDialog.getLatestDialog().findViewById(R.id.cup_listview), position);
	}

	/** Taps the button, then in the album crops a photo and saves it, as a user picking one does. */
	private static void cropPhoto(Activity design, int button) {
		design.findViewById(button).performClick();
		// Neither abandon nor turn is used, so this is the plain crop path.
		cropAPhoto(design, false, false);
	}

	private static ListAdapter rows(DesignIssueedActivity issued) {
		ListView lv = issued.findViewById(R.id.list);
		// The list wraps its adapter to carry a footer, so unwrapping it counts only the design
		// rows.
		return ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static View row(DesignIssueedActivity issued, int position) {
		return rows(issued).getView(position, null, issued.findViewById(R.id.list));
	}
}
