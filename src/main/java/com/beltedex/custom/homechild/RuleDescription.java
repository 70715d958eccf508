/*
 * Shows a fixed rule page. back closes it, and click opens MoneyTreasure and closes this page, so
 * leaving MoneyTreasure does not return here.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beltedex.custom.R;

public class RuleDescription extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_description);
	}
	
	public void back(View view){
		finish();
	}
	
	public void click(View view){
		Intent intent = new Intent(this, MoneyTreasure.class);
		startActivity(intent);
		finish();
	}

}
