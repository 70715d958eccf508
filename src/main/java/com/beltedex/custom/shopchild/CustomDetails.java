/*
 * Shows a titled product detail page in a WebView, choosing the title, the HTML path under
 * AppGlobal.SERVER_IP and an image count from the "typeid" extra.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;

public class CustomDetails extends Activity {
	/**
	 * Set to 20, 13 or 17 by type; it stays 0 when the type matches no case.
	 */
	int imageCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_phone_details);

		WebView wv = (WebView) findViewById(R.id.scview);
		TextView tv = (TextView) findViewById(R.id.title);
		Bundle b = getIntent().getExtras();
		String typeid = b.getString("typeid");
		// Switching on a null String throws NullPointerException, so "typeid" must be present; a
		// value other than "1", "2" or "3" leaves the page empty.
		switch (typeid) {
		case "1":// 手机壳
			tv.setText("手机壳详情");
			imageCount = 20;
			wv.loadUrl(AppGlobal.SERVER_IP + "catalog/view/image/html/phonehtml.html");
			break;

		case "2":// 照片
			imageCount=13;
			tv.setText("相册详情");
			wv.loadUrl(AppGlobal.SERVER_IP + "catalog/view/image/html/album.html");
			break;
		case "3":// 水杯
			tv.setText("水杯详情");
			imageCount = 17;
			wv.loadUrl(AppGlobal.SERVER_IP + "catalog/view/image/html/cuphtml.html");
			break;
		}

	}

	public void back(View view) {
		finish();
	}
}
