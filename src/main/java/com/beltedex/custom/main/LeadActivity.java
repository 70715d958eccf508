/*
 * Shows a swipeable three-page guide built from prebuilt page views held in a list. It hands off
 * to HomeActivity from a button that only the last page makes visible. The pager adapter only adds
 * and removes these same views, so each page is inflated once in onCreate and then reused.
 */
package com.beltedex.custom.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.home.HomeActivity;

import java.util.ArrayList;

/**
 * 第一次启动的引导页：三页引导图，最后一页的"开始体验"进入 HomeActivity，
 * 并把 MainActivity 传来的 "loginOk"（签到天数）交给它。
 */
public class LeadActivity extends Activity {

	/**
	 * Filled once in onCreate, in the same order as PICTURES, and indexed by pager position in the
	 * adapter.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	/** 每页的引导图 */
	private static final int[] PICTURES = { R.drawable.led1, R.drawable.led2, R.drawable.led3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideviewdemo);
		for (int i = 0; i < PICTURES.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.lead, null);
			((ImageView) page.findViewById(R.id.lostimg)).setImageResource(PICTURES[i]);
			// 最后一页带"开始体验"按钮
			if (i == PICTURES.length - 1) {
				View bt = page.findViewById(R.id.but);
				bt.setVisibility(View.VISIBLE);
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start();
					}
				});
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
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the prebuilt view without discarding it, so the page can be added again
				// when it scrolls back into range.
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
		// finish removes the guide from the back stack, so pressing back in HomeActivity does not
		// return here.
		finish();
	}
}
