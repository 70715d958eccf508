/*
 * Runs the withdrawal screen: it loads the user's balance, withdrawal history and bank card from
 * the server, lets the user pick an amount and request an SMS code, and then submits the
 * withdrawal. Each network call runs on a new worker thread and reports back through the shared
 * handler by message code: 1 means the data loaded, 2 means a network failure, 3 means the code
 * request failed, and 5 carries the withdrawal response. The loading dialog in dg, the num,
 * codeRequested and isTiXian fields, and the drawingInfo result are shared between the UI
 * callbacks and the handler. Sending a code requires the loaded data, because isTiXian is only set
 * from it.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.mechild.Me_MyBank;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 手机  需求 提现界面
 */
public class IDemandDrawings extends Activity{

	private TextView andormana;//添加/管理 银行卡
	private TextView idemand_banknum,idemand_bankname;//银行卡 id/名称
	Dialog dg;//加载对话框
	/**
	 * Bank card number as loaded from the server in message 1.
	 */
	String num;
	/**
	 * Set before the code request is sent and cleared only when that request fails, so after one
	 * successful send, getPhoneCode ignores later taps on this screen.
	 */
	boolean codeRequested=false;
	/**
	 * Becomes true only when the loaded "refer1" count is at least 5; while false, getPhoneCode
	 * shows the invite dialog instead of sending a code.
	 */
	boolean isTiXian=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idemanddrawings);
		
		andormana = (TextView) findViewById(R.id.andormana);
		idemand_banknum = (TextView) findViewById(R.id.idemand_banknum);
		idemand_bankname = (TextView) findViewById(R.id.idemand_bankname);
		
		andormana.setText(Html.fromHtml("<u>添加/管理银行卡</u>"));//下划线
		
		// The dialog stays up until the handler gets message 1 or 2 from getdata.
		dg = new Dialog(IDemandDrawings.this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		((TextView) dg.findViewById(R.id.text)).setText("正在获取...");
		dg.show();
		
		getdata();	
	}
	
	/**
	 * Fetches withdrawal info for the current uid off the UI thread; a null result becomes message
	 * 2, otherwise the JSON is stored in drawingInfo before message 1 is sent.
	 */
	public void getdata(){
		new Thread(){
			public void run() {
				JSONObject jb = InterManage.getDring(((CusAppliction) getApplication()).getUid());
				if(jb != null){
					drawingInfo = jb;
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}
	/**
	 * Written by the getdata worker before it sends message 1, so it is set by the time case 1
	 * reads it.
	 */
	JSONObject drawingInfo;
	/**
	 * Built during activity construction on the UI thread, so handleMessage runs there and can
	 * touch views that the workers must not.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String s;
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
					try {
						((TextView)findViewById(R.id.creenMoney)).setText(drawingInfo.getString("rmb"));//可提现金额
						((TextView)findViewById(R.id.hoCount)).setText(drawingInfo.getString("history_count"));//历史提现次数
						((TextView)findViewById(R.id.history_rmb)).setText(drawingInfo.getString("history_rmb"));//历史提现总额
						num = drawingInfo.getString("bank_code");
						idemand_banknum.setText(num);//银行卡号
						// For example, "refer1" of "4" leaves isTiXian false and "5" sets it; a
						// non-numeric value throws NumberFormatException, which the JSONException
						// catch does not handle.
						if (Integer.parseInt(drawingInfo.getString("refer1")) >= 5) {
							isTiXian=true;
						}
						
						idemand_bankname.setText("所属银行："+drawingInfo.getString("bank_name"));//银行卡所属名称
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sits outside the try so a missing JSON key still closes the loading dialog.
					dg.dismiss();
				break;
			case 2:
				dg.dismiss();
				AppGlobal.showToast(getApplicationContext(), "网络不給力哦！", Toast.LENGTH_SHORT);
				break;
			case 3:
				 // The worker has already cleared codeRequested, so this re-enables the send button for a
				 // retry.
				 s = msg.getData().getString("msg");
				AppGlobal.showToast(getApplicationContext(), s, Toast.LENGTH_SHORT);
				((Button)findViewById(R.id.getphonecode)).setText("重新发送");
				((Button)findViewById(R.id.getphonecode)).setBackgroundResource(R.drawable.style_btn_zred);
				break;
			case 5:
				dg.dismiss();
				JSONObject jb = (JSONObject) msg.obj;
				// If the response has no "status", the default "0" matches none of the branches
				// below, so only the dialog is dismissed and no toast is shown.
				String status = "0";
				try {
					 status = jb.getString("status");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				if (status.equals("1")) {
					AppGlobal.showToast(getApplicationContext(), "提现操作成功！", Toast.LENGTH_SHORT);
					Intent inte = new Intent(IDemandDrawings.this, IDemandDrawed.class);
					inte.putExtra("a", "1");
					startActivity(inte);
				}else if(status.equals("-1")){
					AppGlobal.showToast(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT);
				}else if(status.equals("3")){
					AppGlobal.showToast(getApplicationContext(), "您当前余额不足，操作失败！", Toast.LENGTH_SHORT);
				}
				break;

			default:
				break;
			}
		};
	};
	/*
	 * 返回
	 */
	public void back(View view){
		finish();
	}
	public void onLinclick(View view){
		switch (view.getId()) {
		case R.id.but_check:
			// Opens the record screen with extra "a" = "2"; a successful withdrawal opens the same
			// screen with "1".
			Intent inte = new Intent(IDemandDrawings.this, IDemandDrawed.class);
			inte.putExtra("a", "2");
			startActivity(inte);
			break;
		case R.id.Linear_andormana:
			//银行卡界面
			Intent bankIntent = new Intent(IDemandDrawings.this, Me_MyBank.class);
			// Request code 1 is the one onActivityResult checks before reading the chosen card.
			startActivityForResult(bankIntent, 1);
			break;
		case R.id.btn_tx:
			// Continues only when isNotTourist returns true, as getPhoneCode also assumes.
			if(AppGlobal.isNotTourist(IDemandDrawings.this, "亲，您现在是游客身份，要先注册成我们正式用户才能提现哦！")){
				//判断有没选择银行卡
				if (idemand_banknum.getText().length()<=5) {
					// Card numbers of five characters or fewer count as no card on file.
					AppGlobal.showToast(IDemandDrawings.this, "为了保证资金准确到账，请您先填写银行卡信息", Toast.LENGTH_LONG);
					return;
				}
				//判断有没有选择提现金额以及当前余额
				String amount=((TextView)findViewById(R.id.number)).getText().toString();
				// This placeholder stays on the amount view until selectMoney replaces it with a
				// bare number.
				if (amount.equals("点击选择金额")) {
					AppGlobal.showToast(IDemandDrawings.this, "请先选择提现金额", Toast.LENGTH_LONG);
					return;
				}
				// "100" picked from the list parses to 100; with a balance of "80.5" the check
				// below stops the withdrawal.
				int number=Integer.parseInt(amount);
				Float balance = Float.parseFloat(((TextView)findViewById(R.id.creenMoney)).getText().toString());
				if(balance < number){
					AppGlobal.showToast(IDemandDrawings.this, "您的当前余额不足！", Toast.LENGTH_LONG);
					return;
				}
				//判断手机验证码是否填写
				final TextView codeView = (TextView)findViewById(R.id.pcode);
				if (codeView.getText().toString().trim().equals("")) {
					AppGlobal.showToast(IDemandDrawings.this, "请正确填写验证码", Toast.LENGTH_LONG);
					return;
				}
				//提现操作
				dg = new Dialog(IDemandDrawings.this, R.style.LoadingDialog);
				dg.setContentView(R.layout.dialog_loading);
				dg.setCancelable(false);
				((TextView) dg.findViewById(R.id.text)).setText("正在操作...");
				dg.show();
				
				new Thread(){
					public void run() {
						JSONObject jb = InterManage.doDrawing(
								   ((CusAppliction)getApplicationContext()).getUid(), 
								   amount, codeView.getText().toString());
						
						Message msg = Message.obtain();
						// A null response reuses message 2, the same network-failure toast used by
						// the initial load.
						if (jb==null) {
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							msg.what = 5;
							msg.obj = jb;
							handler.sendMessage(msg);
						}
						
					};
				}.start();
			}
			break;

		default:
			break;
		}
	}
	/*
	 * Button发送手机验证码
	 */
	public void getPhoneCode(final View view){
		// Unlike btn_tx, this path also applies the isTiXian gate and the codeRequested guard
		// before the same card, amount and balance checks.
		if(!AppGlobal.isNotTourist(IDemandDrawings.this, "亲，您现在是游客身份，要先注册成我们正式用户才能提现哦！")){
			return;
		}
		// Ignores taps while a request is outstanding or after one has succeeded.
		if(codeRequested){ return;}
		if (!isTiXian) {//false  不能提现
			final Dialog dialog = new Dialog(IDemandDrawings.this,R.style.MyDialog);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_free);
			ImageButton img = (ImageButton) dialog.findViewById(R.id.dialog_button_cancel);
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView overInfo = (TextView) dialog.findViewById(R.id.overInfo);
			overInfo.setText("查看感恩");
			overInfo.setVisibility(View.VISIBLE);
			overInfo.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent=new Intent(IDemandDrawings.this, Owe.class);
					startActivity(intent);
				}
			});
			TextView overInfo1 = (TextView) dialog.findViewById(R.id.caina_look);
			overInfo1.setText("确定");
			overInfo1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			((TextView) dialog.findViewById(R.id.text)).setText("您当前一级好友不足5个，请邀请至少5名朋友加入魔漫定制并成为您的一级好友，方可开通提现权限。感谢您对魔漫定制的支持！");
			dialog.show();
			return;
		}
		//提现
		/*
		 * 判断是否有选择银行卡
		 */
		if (idemand_banknum.getText().length()<=5) {
			AppGlobal.showToast(IDemandDrawings.this, "为了保证资金准确到账，请您先填写银行卡信息", Toast.LENGTH_LONG);
			return;
		}
		//判断有没有选择提现金额 以及当前的余额
		String amount=((TextView)findViewById(R.id.number)).getText().toString();
		// The same validation as the withdraw button, so a code is only requested for an amount
		// the balance covers.
		if (amount.equals("点击选择金额")) {
			AppGlobal.showToast(IDemandDrawings.this, "请先选择提现金额", Toast.LENGTH_LONG);
			return;
		}
		int number=Integer.parseInt(amount);
		Float balance = Float.parseFloat(((TextView)findViewById(R.id.creenMoney)).getText().toString());
		if(balance < number){
			AppGlobal.showToast(IDemandDrawings.this, "您的当前余额不足！", Toast.LENGTH_LONG);
			return;
		}
		//发送验证码
		((Button)view).setText("已发送");
		((Button)view).setBackgroundResource(R.drawable.style_btn_gray);
		// Set on the UI thread before the worker starts, so a second tap before the reply is
		// already blocked.
		codeRequested = true;
		new Thread(){
			public void run() {
				JSONObject yzm = InterManage.getDrawingPhoneCode(
						((CusAppliction)getApplication()).getUid());
				// A non-null reply sends no message, and the button keeps its gray "已发送" state.
				if (yzm == null) {
					Message msg = Message.obtain();
					msg.getData().putString("msg", "网络不给力哦，再来一次吧！");
					msg.what = 3;
					// Cleared before the message is sent, so the handler's retry state and this
					// flag agree when case 3 runs.
					codeRequested = false;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requests started from Linear_andormana use code 1, and the labels change only when
		// the result carries a "bank" extra.
		if (requestCode==1) {
			System.out.println("1");
			if (data!=null) {
				System.out.println("2");
				String bank = data.getExtras().getString("bank");
				String num = data.getExtras().getString("num");
				if (bank != null) {
					System.out.println("3");
					idemand_banknum.setText(num);
					idemand_bankname.setText("所属银行："+bank);
				}
				
			}
				
		}
	}
	public void homeClick(View view){
		switch(view.getId()){
		// The "prmhome" value (1, 2 or 3) tells HomeActivity which section to show.
		case R.id.home:
			Intent intent = new Intent(IDemandDrawings.this, HomeActivity.class);
			intent.putExtra("prmhome", 1);
			startActivity(intent);
			break;
		case R.id.design:
			Intent intent2 = new Intent(IDemandDrawings.this, HomeActivity.class);
			intent2.putExtra("prmhome", 2);
			startActivity(intent2);
			break;
		case R.id.shop:
			Intent intent3 = new Intent(IDemandDrawings.this, HomeActivity.class);
			intent3.putExtra("prmhome", 3);
			startActivity(intent3);
			break;
		default:
			break;	
		}
	}
	/*
	 * 弹出列表选择金额
	 */
	public void selectMoney(final View view){
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_selectmoney);
		//取消弹窗
		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//listview
		ListView lis = (ListView) dialog.findViewById(R.id.photo_listview);
		// Each label ends in one "元" character, which the click handler strips off.
		final String[] strs = {"30元","50元","100元","200元","500元"};
		ArrayAdapter<String> ads = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strs);
		lis.setAdapter(ads);
		
		lis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				 // For example, "200元" becomes "200", which btn_tx and getPhoneCode later parse
				 // with Integer.parseInt.
				 String s = strs[position].substring(0, strs[position].length()-1);
				 ((Button)view).setText(s);
				 ((Button)view).setTextColor(Color.RED);
				 dialog.dismiss();
			 }
		 });
		dialog.show();
	}
}
