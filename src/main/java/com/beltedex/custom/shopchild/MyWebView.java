/*
 * Opens the URL passed in the "url" extra in a WebView with JavaScript, file access and zoom
 * enabled. The back key steps back through the page history first and closes the screen only when
 * there is no earlier page.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beltedex.custom.R;

public class MyWebView extends Activity {
	private WebView myWebView;
	private String url = "";
	private WebSettings mySetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview);
		url = getIntent().getStringExtra("url");
		myWebView = (WebView) findViewById(R.id.shopcrowinfo_webView);
		mySetting = myWebView.getSettings();
		setting(mySetting);
		// An empty or missing extra leaves the WebView blank.
		if (!TextUtils.isEmpty(url))
			myWebView.loadUrl(url);
	}

	private void setting(WebSettings setting) {
		setting.setAllowFileAccess(true);// 设置允许访问文件数据
		setting.setBlockNetworkImage(false);// 解决图片不显示
		setting.setBuiltInZoomControls(true);
		setting.setDefaultFontSize(15);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);// 支持缩放
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听Webview是否有历史记录，如果有浏览那么就返回
		if (myWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			myWebView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Returning false reports other keys as unhandled, so their default handling still
		// applies.
		return false;
	}

	public void back(View v) {
		finish();
	}

}
