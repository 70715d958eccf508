/*
 * Drives the app's launch the way a user would and checks where it lands: MainActivity leads to
 * the guide LeadActivity only until the guide has been finished once, and later launches go
 * straight to HomeActivity on tab 1. The login at start is read back through the uid CusAppliction
 * holds: -2 with no stored account, 1001 for tester and -1 for a refused password. The last test
 * follows the sign-in dialog, which appears after the nickname has loaded, through to the G coins
 * the Me tab shows.
 */
package com.beltedex.custom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.R;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.home.ShopContentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The launch: guide on the first start, then the home tabs, logged in with the stored account or the guest. */
public class StartTest extends AppTestBase {
	private String uid() {
		return ((CusAppliction) app()).getUid();
	}

	@Test
	public void firstLaunchOpensTheGuideAndTheNextOneTheHomeTabs() {
		Robolectric.buildActivity(MainActivity.class).setup();
		LeadActivity lead = open(LeadActivity.class);
		((ViewPager) lead.findViewById(R.id.guidePages)).setCurrentItem(2);
		// The guide was turned to index 2 first, the page on which this start text is looked for.
		tapText(lead, "开始体验");
		open(HomeActivity.class);
		// Finishing the guide stores "1" under firstLoad in the oneLoad preferences, and the
		// second launch below then skips the guide.
		assertEquals("1", app().getSharedPreferences("oneLoad", 0).getString("firstLoad", ""));

		Robolectric.buildActivity(MainActivity.class).setup();
		HomeActivity home = open(HomeActivity.class);
		assertEquals(1, home.homeId);
	}

	@Test
	public void withoutAStoredAccountTheGuestLogsInAndWithOneThatAccount() {
		// With no stored account the guest logs in, which the uid reports as -2.
		startApp(null, null);
		assertEquals("-2", uid());
		startApp("tester", "123456");
		assertEquals("1001", uid());
	}

	@Test
	public void aRefusedStoredAccountStillOpensTheHomeTabsNotLoggedIn() {
		// A wrong stored password leaves uid -1, yet startApp still reaches HomeActivity.
		startApp("tester", "654321");
		assertEquals("-1", uid());
	}

	@Test
	public void prmhomePicksTheTab() {
		// prmhome picks the starting tab; 3 builds a ShopContentFragment under the tag tab3.
		Intent intent = new Intent(app(), HomeActivity.class).putExtra("prmhome", 3);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		assertEquals(3, home.homeId);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab3") instanceof ShopContentFragment);
		home.findViewById(R.id.home).performClick();
		assertEquals(1, home.homeId);
	}

	@Test
	public void theSignInClaimChangesTheGCoinsOnTheMeTab() {
		HomeActivity home = startApp("tester", "123456");
		// Waiting for the nickname makes sure the login has finished before the latest dialog is
		// taken as the sign-in one.
		waitFor(() -> ((CusAppliction) app()).getNickName() != null);
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(signIn.isShowing());
		signIn.findViewById(R.id.drawGb).performClick();
		waitFor(() -> !signIn.isShowing());
		home.findViewById(R.id.me).performClick();
		// The coin view exists only once the Me tab has been built, hence the null check inside
		// the wait.
		waitFor(() -> home.findViewById(R.id.mine_user_coin_tv) != null
				&& ((TextView) home.findViewById(R.id.mine_user_coin_tv)).getText().toString().equals("1510"));
	}
}
