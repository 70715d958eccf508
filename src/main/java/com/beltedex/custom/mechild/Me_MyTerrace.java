/*
 * Shows a web page from the app's server, loaded from AppGlobal.SERVER_IP plus a fixed path, under
 * the title 我的平台.
 */
package com.beltedex.custom.mechild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;

public class Me_MyTerrace extends Activity{
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.custom_phone_details);
		WebView wv=(WebView)findViewById(R.id.scview);
		((TextView)findViewById(R.id.title)).setText("我的平台");
		wv.loadUrl(AppGlobal.SERVER_IP + "catalog/view/image/html/pintaihtml.html");
	}
	/**
	 * Only closes this activity and sets no result.
	 */
	public void back(View view) {
		this.finish();
	}

}
