/*
 * Acts as a menu of money features: click maps each button id to its target screen and starts it,
 * and only the design entry first checks login and network.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;

public class MoneyAtivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money);
	}
	public void toback(View view){
		finish();
	}
	public void click(View view){
		Intent it = new Intent();
		switch (view.getId()) {
		case R.id.money_sheji:
			// If this check fails, the method returns before any screen is started.
			if (!AppGlobal.checkLoginAndNet(this)) {
				return;
			}
			it = new Intent(MoneyAtivity.this, IDemandDesignActivity.class);
			break;
		case R.id.money_ganen:
			it.setClass(this, Owe.class);
			break;
		case R.id.money_caifuall://我的钱包
			it.setClass(this, MoneyTreasure.class);
			break;
		case R.id.money_share:
			it = new Intent(MoneyAtivity.this, Share.class);
			break;
		case R.id.money_btn_tixian:
			it = new Intent(MoneyAtivity.this, IDemandDrawings.class);
			break;
		case R.id.money_btn_duihuan:
			it = new Intent(MoneyAtivity.this, IDemandConvert.class);
			break;
		case R.id.money_btn_lingjiang:
			it = new Intent(MoneyAtivity.this, MoneyTreasure.class);
			// Opens the same wallet screen as money_caifuall but adds "prm" = 2.
			it.putExtra("prm", 2);
			break;
		default:
			break;
		}
		startActivity(it);
	}
}
