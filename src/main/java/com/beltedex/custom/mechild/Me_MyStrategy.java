/*
 * Shows a screen of guide topics, each a LinearLayout whose click handler toggles a gray text
 * panel beneath it, so that at most one panel is open at a time. The fields lastShow, lastLayout
 * and justClosed carry the open panel from one click to the next. The bottom bar either reopens
 * HomeActivity with a tab number in the prmhome extra or sends a guest to LoginActivity, then
 * closes this screen.
 */
package com.beltedex.custom.mechild;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.login.LoginActivity;

/**
 * 个人中心子面板---我的攻略
 */
public class Me_MyStrategy extends FragmentActivity {
	/**
	 * The panel now attached, or null when none is open; click always removes it before deciding
	 * whether to add a new one.
	 */
	private TextView lastShow;
	/**
	 * The layout that got the last panel; it is not cleared on close, so click can tell a second
	 * tap on the same topic from a tap on another.
	 */
	private LinearLayout lastLayout;
	/**
	 * True only between the removal and the add check within one click call; it is reset at the
	 * end of every call.
	 */
	private boolean justClosed=false;
	/**
	 * 生命周期函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mystrategy);
	}

	/**
	 * 返回按钮函数
	 * @param v
	 */
	public void back(View v){
		setResult(RESULT_CANCELED);
		this.finish();
	}
	/**
	 * 底部导航栏监听
	 * @param v
	 */
	public void homeClick(View v){
		// Home, design and shop map to prmhome 1, 2 and 3; me maps to 4 only when the uid is
		// neither "-1" nor "-2".
		switch(v.getId()){
		case R.id.home:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("prmhome", 1);
			this.startActivity(intent);
			break;
		case R.id.design:
			Intent intent2 = new Intent(this, HomeActivity.class);
			intent2.putExtra("prmhome", 2);
			this.startActivity(intent2);
			break;
		case R.id.shop:
			Intent intent3 = new Intent(this, HomeActivity.class);
			intent3.putExtra("prmhome", 3);
			this.startActivity(intent3);
			break;
		case R.id.me:
			Log.i("Me_MyStrategy", ">>>>>>>>>>>>>>>>>me");
			String uid=((CusAppliction)this.getApplication()).getUid();
			if(uid.equals("-1") || uid.equals("-2")){
				AppGlobal.showToast(this, "您现在是游客身份，请登录！", Toast.LENGTH_SHORT);
				Intent intent4 = new Intent(this, LoginActivity.class);
				this.startActivity(intent4);
			}else{
				Intent intent5 = new Intent(this, HomeActivity.class);
				intent5.putExtra("prmhome", 4);
				this.startActivity(intent5);
			}
			break;
		}
		// Runs after every branch, including an unlisted view id, so this screen closes on any bar
		// tap.
		this.finish();
	}
	/**
	 * 攻略内容监听函数
	 * @param v
	 */
	public void click(View v){
		// Stays empty for an unlisted id, and an empty panel is still toggled.
		String string="";
		switch(v.getId()){
		case R.id.me_stragegy_wharGb:string="\t\tG币是魔漫定制平台的专属货币。用户可以通过各种渠道获得G币，G币可以用于魔漫定制幸运大转盘上面进行摇奖，也可以直接兑换成人民币，并通过提现功能提现到个人银行账户、个人支付宝账户中。";
			break;
		case R.id.me_stragegy_DZQ:string="\t\t当您感恩您的推荐朋友时，魔漫定制额外赠送您本人5元订制券。 摇奖也有机会获得更多订制券。 订制券的有效期是一年， 在有效期购买商品时可以使用；每笔订单能使用一张订制券，订制券使用规则为：\n5元券——每单金额无限制可使用;\n20元券——每单金额满80元可使用；\n30元券——每单金额满150元可使用；\n50元券——每单金额满200元可使用；\n";
			break;
		case R.id.me_stragegy_YS:string="\t\t魔漫定制保护每一个用户的隐私，除了法律规定之外，不会主动将您的个人隐私泄漏给任何第三方，您信任魔漫定制，愿意加入魔漫定制大家庭，魔漫定制也会竭尽全力保护您的私人隐私、财产安全。";
			break;
		case R.id.me_stragegy_LL:string="\t\t在魔漫定制里下载其他第三方提供的应用，下载过程中需要一定的流量，您所消耗的流量均由您的营运商收取。故魔漫定制强烈建议您在WI-FI环境下体验下载！\n\t\t在下载过程中一旦发现有扣费软件 、木马程序等恶意软件，首先删除，再向我们反馈处理！";
			break;
		case R.id.me_stragegy_GBgl:string="\t\t魔漫定制平台提供了多种赚G币的方法：\n（1）注册成为会员，获得100个G币；\n（2）“天天签到”——每天登陆魔漫定制，可参与天天签到赚G币活动，每天签到可获得5个G币，连续7天签到每天最高可获得88个G币；\n（3）完善“我”的资料——每完善一项信息可获得5个G币（修改资料不重复累计）；\n（4）“摇一摇”——每天最多有43次摇转盘的机会，每次最高可获得888个G币；\n（5）购买并支付成功一笔订单可获得50个G币；";
			break;
		case R.id.me_stragegy_zqgl:string="\t\t2 0 1 4 年最火热赚钱方式- - 加入魔漫定制, 无论您是设计师, 还是学生, 或是白领, 或是营业厅销售人员、 或是网络推广团队, 在魔漫定制平台您可以通过分享轻松赚钱: \n\n(1) 您通过分享功能分享魔漫定制A P P , 您的好友成功下载并注册之后填写感恩号码, 您即可获赚1 元; 您的好友继续分享魔漫定制, 他的好友也成功下载并注册之后填写感恩号码, 您的好友获赚1 元, 同时您再获赚0 . 5 元. 当您的好友, 甚至您好友的好友产生了消费, 每次消费您将最多获得两次佣金提成（ 来自您的好友, 您好友的好友） , 每次最高提成比例1 1 % ; \n\n(2) 成为设计师, 发布自己设计的美图, 当用户采购了您设计的图制成的产品, 您可获得销售价格2 % 的返利; \n\n(3) 您账户中的G 币可以兑换成人民币, 兑换比值为: 1 0 0 0 G 币= 1 元; ";
			break;
		case R.id.me_stragegy_txGb:string="(1) 提现之前必须完善自己的银行账户等信息:\n(2) 在提现功能中填入不大于魔漫定制平台账户中的余额值(整百数),点击提现;\n(3) 等待平台处理提现订单 , 48小时之内即可到账。";
			break;
		case R.id.me_stragegy_dzgl:string="\t\t订制流程相当快捷：\n\n(1) 选定机型；\n(2) 通过手机上传自己的艺术照 ,风景照 ,宠物,卡通,动漫,情侣照,设计等图片;\n(3) 调整图片和效果；\n(4) 选择设计艺术签名；\n(5) 支付；\n(6) 等待收货；\n\n注意:\n    订制的图片大小宽度不低于85毫米;高度不低于130毫米;图片大小不低于200KB ,不大于5MB;";
			break;
		case R.id.me_stragegy_fbgl:string="\t\t发布流程也十分简单：\n\n(1) 选定机型；\n(2) 通过手机上传设计好的图案方案；\n(3) 设置产品名称(2-8个字为宜)；\n(4) 设置设计心语(不少于50字)；\n(5) 发布；\n\n注意：\n    设计的图片大小不低于200 K B , 不大于5MB；";
			break;
		case R.id.me_stragegy_sjGb:string="\t\t设计师等级分为：\n\n初级设计师--发布的作品有0-20次成功交易量；\n中级设计师--发布的作品有21-50次成功交易量；\n高级设计师--发布的作品有51-120次成功交易量； \n星级设计师--发布的作品有121-200次成功交易量； \n皇冠设计师--发布的作品有201次以上成功交易量； \n\n等级越高的设计师,作品被用户采纳的机会越高,设计师们,还等什么?";
			break;
			
		}
		// Example: topic A is open and A is tapped again; the panel is removed, justClosed becomes
		// true, and because v equals lastLayout nothing is re-added, so A collapses.
		if(lastShow!=null){
			lastLayout.removeView(lastShow);
			lastShow=null;
			justClosed=true;//用来记录上次是否打开
		}
		// With A open, a tap on B removes A's panel and adds B's because v differs from
		// lastLayout; a tap on A after it was closed finds lastShow null and justClosed false, so
		// it opens again.
		if(!v.equals(lastLayout) || !justClosed){
			lastShow=new TextView(v.getContext());
			lastShow.setText(string);
			lastShow.setPadding(10, 10, 10, 10);
			lastShow.setTextColor(Color.GRAY);
			lastShow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// The cast requires every view wired to click to be a LinearLayout; the panel becomes
			// its last child.
			lastLayout=(LinearLayout) v;
			lastLayout.addView(lastShow);
		}
		justClosed=false;
	}
	/**
	 * 我的平台
	 * @param view
	 */
	public void btmmyt(View view){
		System.out.println("1");
		// This screen is not finished, so back returns here.
		Intent intent=new Intent(this,Me_MyTerrace.class);
		this.startActivity(intent);
	}
}
