/*
 * Shows a placeholder offer-wall screen. onCreate fills the two help texts, the second with the
 * uid read from the application object, and the layout's buttons call back to close and help to
 * toggle the help panel. No network or reward work happens here.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltedex.custom.R;
import com.beltedex.custom.control.CusAppliction;

/**
 * Opened by Money_GainGb's first offer-wall button in place of the third-party offer wall. The ad
 * network's SDK is not part of this build, so this screen only says which wall it stands for and
 * the user id the wall would be opened with; it loads no offers and pays nothing.
 */
public class AdwallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adtest);
		((TextView) findViewById(R.id.adview_help_content_text1)).setText("积分墙（第一个入口）：替身页面，不接入广告平台，不发放G币");
		((TextView) findViewById(R.id.adview_help_content_text2)).setText("用户ID："
				+ ((CusAppliction) getApplication()).getUid());
	}

	public void back(View view) {
		finish();
	}

	/** 说明按钮：展开/收起说明 */
	public void help(View view) {
		View content = findViewById(R.id.adview_help_content);
		// Only VISIBLE goes to GONE; any other state, including INVISIBLE, becomes VISIBLE.
		content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
