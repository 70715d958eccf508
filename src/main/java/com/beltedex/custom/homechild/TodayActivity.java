/*
 * Switches the today_fragment area between two fragments with the two tab buttons and opens
 * RankList from trank. click stores the chosen button id in current so a repeat tap does nothing.
 * It then recolors both buttons and replaces the fragment with a new instance.
 */
package com.beltedex.custom.homechild;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.beltedex.custom.R;

/**
 * 今日活动：today_fragment 里切换“聚划算”(TodayJuhuasuanFragment) 和“PK”(PkFragment)，
 * trank 打开排行榜。默认显示聚划算。
 */
public class TodayActivity extends FragmentActivity {
	/**
	 * Starts at 0, which no view id equals, so the first click from onCreate always installs a
	 * fragment.
	 */
	private int current = 0; // 当前选中的按钮id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_acitivity);
		click(findViewById(R.id.today_juhuasuan));
	}

	public void back(View view) {
		finish();
	}

	public void click(View view) {
		int id = view.getId();
		if (id == R.id.trank) {
			startActivity(new Intent(this, RankList.class));
			return;
		}
		if (id == current) {
			return;
		}
		current = id;
		Button ju = (Button) findViewById(R.id.today_juhuasuan);
		Button pk = (Button) findViewById(R.id.today_pk);
		ju.setTextColor(id == R.id.today_juhuasuan ? Color.parseColor("#F56525") : Color.GRAY);
		pk.setTextColor(id == R.id.today_pk ? Color.parseColor("#F56525") : Color.GRAY);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.today_fragment, id == R.id.today_pk ? new PkFragment() : new TodayJuhuasuanFragment());
		ft.commit();
	}
}
