package com.beltedex.custom.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.home.HomeActivity;

import java.util.ArrayList;

/**
 * 第一次启动的引导页：三页介绍，最后一页的"开始体验"进入 HomeActivity，
 * 并把 MainActivity 传来的 "loginOk"（签到天数）交给它。
 */
public class LeadActivity extends Activity {

	private ArrayList<View> pageViews = new ArrayList<View>();
	private static final String[] TEXTS = { "用你自己的照片\n定制手机壳、相框和水杯", "逛商店，点赞、评论\n买下别人的好设计",
			"签到、做任务赚G币\n发布设计，卖出就有收益" };
	private static final String[] COLORS = { "#f56525", "#f4540d", "#ff8a3d" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lead);
		for (int i = 0; i < TEXTS.length; i++) {
			LinearLayout page = new LinearLayout(this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(Color.parseColor(COLORS[i]));
			TextView tv = new TextView(this);
			tv.setText(TEXTS[i]);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(22);
			tv.setGravity(Gravity.CENTER);
			page.addView(tv);
			// 最后一页带"开始体验"按钮
			if (i == TEXTS.length - 1) {
				Button bt = new Button(this);
				bt.setId(R.id.but);
				bt.setText("开始体验");
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start();
					}
				});
				page.addView(bt);
			}
			pageViews.add(page);
		}
		ViewPager vp = (ViewPager) findViewById(R.id.guidePages);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}
		});
	}

	/** 进入首页；签到天数只在今天还没领过时传下去，与 MainActivity 直接进首页时一致 */
	private void start() {
		Intent intent = new Intent(this, HomeActivity.class);
		if (!AppGlobal.isDrawGb) {
			intent.putExtra("loginOk", getIntent().getStringExtra("loginOk"));
		}
		startActivity(intent);
		finish();
	}
}
