/*
 * Shows a fixed layout; its back handler opens ShopCartActivity and then closes this screen rather
 * than just returning.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beltedex.custom.R;

public class ShopOdds extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_odds);
	}

	public void back(View view) {
		
		Intent intent = new Intent(ShopOdds.this,ShopCartActivity.class);
		startActivity(intent);
		finish();
	}

}
