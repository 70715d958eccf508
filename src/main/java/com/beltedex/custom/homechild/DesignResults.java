/*
 * Shows the result of a submitted design from string extras. onCreate maps parent_id to a product
 * word and prints category_id and the designer level fields. It keeps those fields so click can
 * reuse them in the level dialog. The other buttons open the published list or a new design and
 * close this screen.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltedex.custom.R;

/**
 * 发布设计成功后的结果页：显示作品类型(parent_id 1手机壳/2相册/3水杯，category_id 型号)、
 * 当前设计师等级、下一等级和升级还需卖出的件数。
 */
public class DesignResults extends Activity {
	private String current, next, num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.design_results);
		Intent it = getIntent();
		current = it.getStringExtra("designer_current");
		next = it.getStringExtra("designer_next");
		num = it.getStringExtra("next_buy_num");
		String parent = it.getStringExtra("parent_id");
		// Any parent_id other than 1, 2 or 3, including a missing one, falls back to 作品; equals is
		// called on the literal, so a null extra is fine.
		String kind = "1".equals(parent) ? "手机壳" : "2".equals(parent) ? "相册" : "3".equals(parent) ? "水杯" : "作品";
		((TextView) findViewById(R.id.design_result)).setText("您的" + kind + "设计（型号编号："
				+ it.getStringExtra("category_id") + "）已提交，审核通过后即可上架销售。");
		((TextView) findViewById(R.id.current_design_lelve)).setText("当前等级：" + current);
		((TextView) findViewById(R.id.next_design_lelve)).setText("下一等级：" + next);
		((TextView) findViewById(R.id.money_sum)).setText("再卖出" + num + "件即可升级");
	}

	public void back(View view) {
		finish();
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.show_dialog: // 等级说明
			new AlertDialog.Builder(this).setTitle("设计师等级")
					.setMessage("您的作品每被购买一件都计入销量，销量越高等级越高，分成也越多。\n当前等级：" + current
							+ "\n再卖出" + num + "件即可升级为：" + next)
					.setPositiveButton("知道了", null).show();
			break;
		case R.id.but_isseed: // 我的发布
			startActivity(new Intent(this, DesignIssueedActivity.class));
			finish();
			break;
		case R.id.bt_goon: // 继续发布
			startActivity(new Intent(this, IDemandDesignActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
