/*
 * Displays the fixed user agreement: onCreate puts PROTOCOL into protocol_textview, and back
 * closes the screen.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltedex.custom.R;

/**
 * 用户协议（注册页的协议链接打开）
 */
public class ProtocolActivity extends Activity {

	/**
	 * Package-private and static, so other classes in this package can read the same text;
	 * paragraphs are separated by two newline characters.
	 */
	static final String PROTOCOL = "用户协议\n\n"
			+ "一、注册本平台账号即表示您同意本协议。请您提供真实的手机号码，并妥善保管账号和密码，账号下的一切操作由您本人负责。\n\n"
			+ "二、您上传的照片和发布的设计须为您本人所有或已获得授权，不得含有违法、侵权、色情、暴力等内容，否则平台有权删除并停用账号。\n\n"
			+ "三、您发布到商店的设计，其他用户可以浏览、点赞、评论和购买，平台按规则向您支付销售收益。\n\n"
			+ "四、G币、代金券仅限在本平台内按规则使用，不能转让；以不正当手段获取的，平台有权收回。\n\n"
			+ "五、定制商品按您的设计生产，除质量问题外，一经生产不予退换。\n\n"
			+ "六、平台会保护您的个人信息，除法律规定外不会向第三方提供。\n\n"
			+ "七、平台可根据需要修改本协议，修改后在应用内公布；您继续使用即视为接受修改后的协议。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_acitivity);
		((TextView) findViewById(R.id.protocol_textview)).setText(PROTOCOL);
	}

	public void back(View view) {
		finish();
	}
}
