package com.beltedex.custom.mechild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltedex.custom.R;

public class Me_MyTerrace extends Activity{
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Reuses the phone-details layout; only the title is replaced, and the WebView shows a
		// fixed remote page.
		setContentView(R.layout.custom_phone_details);
		WebView wv=(WebView)findViewById(R.id.scview);
		((TextView)findViewById(R.id.title)).setText("我的平台");
		wv.loadUrl("http://203.0.113.10/catalog/view/image/html/pintaihtml.html");
	}
	public void back(View view) {
		this.finish();
	}

}
