/*
 * Checks the refusals the Me tab's screens give before saving, and the result codes they hand back
 * to the screen that opened them. Each test logs in as MeJobsTest does and reuses its helpers. The
 * pattern is: type a wrong value, tap save, await the toast, then correct the field so the next
 * rule is reached, which pins the order in which each screen checks its fields.
 */
package com.beltedex.custom.mechild;

import static com.beltedex.custom.mechild.MeJobsTest.ADDRESS_LISTS;
import static com.beltedex.custom.mechild.MeJobsTest.meTab;
import static com.beltedex.custom.mechild.MeJobsTest.pickRegions;
import static com.beltedex.custom.mechild.MeJobsTest.tap;
import static com.beltedex.custom.mechild.MeJobsTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.homechild.FeedbackActivity;
import com.beltedex.custom.homechild.IDemandDrawings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The refusals and result codes the Me tab's screens show. */
public class MeRulesTest extends AppTestBase {

	@Test
	public void myDetailsTellWhatTheirRulesRefuseAndWhatTheServerRefuses() {
		Me_MyInfoActivity info = tap(meTab(), R.id.mine_view01, Me_MyInfoActivity.class);
		waitLoaded();
		// One character is below the 2 to 12 the nickname rule allows.
		type(info, R.id.me_edit_nichen, "a");
		tapText(info, "保存");
		waitToast("请输入您的昵称！昵称只能由汉字，数字，字母组成(2-12位)");
		type(info, R.id.me_edit_nichen, "小测");
		// This eleven-digit number is refused, while 13800000001 passes.
		type(info, R.id.me_phone, "12800000001");
		tapText(info, "保存");
		waitToast("请确认您的电话号码是否有误!");
		type(info, R.id.me_phone, "13800000001");
		// A two-character school name is refused; the empty school set below passes the rule.
		type(info, R.id.me_school, "一中");
		tapText(info, "保存");
		waitToast("您输入的学校名称有误！请正确输入您的学校名称！");
		type(info, R.id.me_school, "");
		type(info, R.id.me_edit_nichen, "小林"); // designer's
		tapText(info, "保存");
		// Every rule on the phone passes now, so this failure comes from the server, which refuses
		// the nickname.
		waitToast("保存失败");
	}

	private Me_MyAddressActivity addressFromACheckout() {
		// type 1 opens the screen as from a checkout, where it finishes with a result code: 1000
		// or 1001 below.
		Intent intent = new Intent(app(), Me_MyAddressActivity.class).putExtra("type", 1);
		Me_MyAddressActivity address = Robolectric.buildActivity(Me_MyAddressActivity.class, intent).setup().get();
		waitLoaded();
		return address;
	}

	@Test
	public void anAddressOpenedFromACheckoutReturns1001OnceCompleteAnd1000IfNot() {
		meTab();
		Me_MyAddressActivity incomplete = addressFromACheckout();
		type(incomplete, R.id.me_address_realname, "");
		tapText(incomplete, "返回");
		// The emptied real name makes the address incomplete, so leaving reports 1000.
		assertEquals(1000, shadowOf(incomplete).getResultCode());

		Me_MyAddressActivity address = addressFromACheckout();
		// Ten digits are refused; the checkout version of the message adds a remark about
		// delivery.
		type(address, R.id.me_address_tel, "1380000000");
		tapText(address, "保存");
		waitToast("请确认您的电话号码是否有误!,确保您能尽快收到货物!");
		type(address, R.id.me_address_tel, "13800000001");
		tapText(address, "保存");
		// A complete save from a checkout finishes the screen by itself with 1001, the same code
		// CustomiseTest's payWithAddress feeds back to a designer.
		waitFor(address::isFinishing);
		assertEquals(1001, shadowOf(address).getResultCode());
	}

	@Test
	public void theRegionIsKeptWhenSavedWithoutThePickerAndClearedByACancelledOne() {
		HomeActivity home = meTab();
		Me_MyAddressActivity address = tap(home, R.id.my_address, Me_MyAddressActivity.class);
		waitLoaded();
		address.findViewById(R.id.me_selectCity).performClick();
		pickRegions(ADDRESS_LISTS, "浙江省", "宁波市", "海曙区");
		// waitLoaded here waits out the save's dialog before the screen is reopened.
		tapText(address, "保存");
		waitLoaded();

		Me_MyAddressActivity again = tap(home, R.id.my_address, Me_MyAddressActivity.class);
		waitLoaded();
		type(again, R.id.me_address_realname, "张三");
		// This save never opens the picker, yet the region saved before has to survive it.
		tapText(again, "保存");
		waitLoaded();
		Me_MyAddressActivity kept = tap(home, R.id.my_address, Me_MyAddressActivity.class);
		waitLoaded();
		assertEquals("浙江省 - 宁波市 - 海曙区", text(kept, R.id.me_selectCity));
		assertEquals("张三", text(kept, R.id.me_address_realname));

		kept.findViewById(R.id.me_selectCity).performClick();
		// Cancelling the picker with nothing picked empties the region text, and the save below
		// then stores it empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		waitFor(() -> text(kept, R.id.me_selectCity).equals(""));
		tapText(kept, "保存");
		waitLoaded();
		Me_MyAddressActivity cleared = tap(home, R.id.my_address, Me_MyAddressActivity.class);
		waitLoaded();
		assertEquals("", text(cleared, R.id.me_selectCity));
	}

	@Test
	public void aProvincePickedAfterACityDropsThatCity() {
		Me_MyAddressActivity address = tap(meTab(), R.id.my_address, Me_MyAddressActivity.class);
		waitLoaded();
		address.findViewById(R.id.me_selectCity).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		MeJobsTest.pick((ListView) picker.findViewById(R.id.Provinces), "广东省");
		MeJobsTest.pick((ListView) picker.findViewById(R.id.Cities), "广州市");
		// A new province drops the city picked before it, so cancelling leaves the province alone,
		// with no separator.
		MeJobsTest.pick((ListView) picker.findViewById(R.id.Provinces), "浙江省");
		picker.findViewById(R.id.button_cancel).performClick();
		waitFor(() -> !picker.isShowing());
		assertEquals("浙江省", text(address, R.id.me_selectCity));
	}

	@Test
	public void theBankCardScreenTellsWhatItRefuses() {
		Me_MyBank bank = tap(meTab("qing", "abc123"), R.id.mine_view03, Me_MyBank.class); // no card yet
		waitLoaded();
		// With nothing filled, the bank rule is tripped first, then the city once a bank is
		// picked, and only then the matching numbers.
		tapText(bank, "保存");
		waitToast("您未输入或输入有误.请重新选择您的银行卡所在银行!");
		bank.findViewById(R.id.me_bank_changeBank).performClick();
		MeJobsTest.pick((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phone_listview), "中国银行");
		tapText(bank, "保存");
		waitToast("请选择开户城市!");
		// The confirmation typed by fillCard differs from the number in its last digit.
		MeJobsTest.fillCard(bank, "6225880012345679");
		waitToast("您未输入或输入有误.请检查两次输入的卡号是否一致!");
		// The refused save sets no result, so the code stays 0, Activity.RESULT_CANCELED.
		assertEquals(0, shadowOf(bank).getResultCode());
	}

	@Test
	public void theWithdrawalScreenGetsTheCardBackAlsoFromASaveThatEarnsGCoins() {
		meTab();
		IDemandDrawings drawings = Robolectric.buildActivity(IDemandDrawings.class).setup().get();
		waitLoaded();
		Me_MyBank bank = tap(drawings, R.id.Linear_andormana, Me_MyBank.class);
		MeJobsTest.saveACard(bank);
		// The bank screen's code and intent are handed to the withdrawal screen through
		// receiveResult, as the answer to an intent for Me_MyBank; the card has to come back even
		// though this save also earned G coins.
		shadowOf(drawings).receiveResult(new Intent(drawings, Me_MyBank.class), shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
		assertEquals("6225880012345678", text(drawings, R.id.idemand_banknum));
		assertEquals("所属银行：招商银行", text(drawings, R.id.idemand_bankname));
	}

	@Test
	public void feedbackNeedsContentAndAQqOfDigits() {
		FeedbackActivity feedback = tap(meTab(), R.id.mine_view08, FeedbackActivity.class);
		feedback.findViewById(R.id.feedback_send).performClick();
		waitToast("您还没有输入反馈意见");
		type(feedback, R.id.feedback_content, "希望增加更多水杯样式");
		// A QQ with letters is refused; it has to be digits.
		type(feedback, R.id.feedback_input, "qq123456");
		feedback.findViewById(R.id.feedback_send).performClick();
		waitToast("请输入正确的QQ号");
		// A refused send keeps the screen open.
		assertTrue(!feedback.isFinishing());
	}
}
