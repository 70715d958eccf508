/*
 * Lets the signed-in user view and save bank card details. On creation, a worker thread fetches
 * the stored record for the uid held by CusAppliction, and the handler fills the form from it. Two
 * pickers fill the bank name and the province/city line. Submitting checks each field in a fixed
 * order; a second worker thread then calls InterManage.saveBank and reports back to the same
 * handler with what=1. The worker threads post Messages so that dismissing dg and showing toasts
 * runs in handle on the main thread.
 */
package com.beltedex.custom.mechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Me_MyBank extends Activity {
	private EditText me_bank_realname, me_bank_bankNumber,me_bank_bankNumbersure,me_bank_branch_name;
	private TextView me_bank_bankName,me_bank_bankCity;
	/**
	 * Set by the city picker. Both are null until the picker is opened; when it closes without a
	 * choice, a level left unpicked becomes a placeholder Address with id -2.
	 */
	private Address pickedProvince,pickedCity;
	/**
	 * dg holds whichever dialog was assigned last: the loading dialog from onCreate or sumbit, or
	 * the bank picker. handle dismisses whatever dg refers to when a message arrives. lg is the
	 * city picker.
	 */
	Dialog dg,lg;
	String bank, num;
	private ListView provinceList,cityList;
	private LinearLayout me_bank_changeBank,me_bank_changeCity;
	 /**
	  * Written by the fetch thread in onCreate and read by handle for what=2; it stays null if
	  * getBank returned null.
	  */
	 JSONObject BankInfo;
	 private ListView listview;
     /**
      * Backing list for the bank picker adapter, refilled each time showBankDialog runs.
      */
     private ArrayList<String> list = new ArrayList<String>();
     ArrayAdapter<String> myArrayAdapter; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_bank);

		this.me_bank_realname = (EditText) findViewById(R.id.me_bank_realname);
		this.me_bank_bankName = (TextView) findViewById(R.id.me_bank_bankName);
		this.me_bank_bankNumber = (EditText) findViewById(R.id.me_bank_banknum);
		me_bank_bankNumbersure = (EditText) findViewById(R.id.me_bank_bankNumbersure);
		this.me_bank_bankCity = (TextView) findViewById(R.id.me_bank_bankCity);
		this.me_bank_branch_name = (EditText) findViewById(R.id.me_bank_branch_name);
		me_bank_changeBank = (LinearLayout)findViewById(R.id.me_bank_changeBank);
		me_bank_changeCity = (LinearLayout)findViewById(R.id.me_bank_changeCity);
        
		// Blocking loading dialog that stays up until handle processes the what=2 message, which
		// dismisses it whether or not data arrived.
		dg=new Dialog(this,R.style.LoadingDialog);
        dg.setContentView(R.layout.dialog_loading);
        dg.setCancelable(false);
        TextView text=(TextView)dg.findViewById(R.id.text);
        text.setText("正在获取...");
        dg.show();
		// The network call runs off the main thread; the result travels through the BankInfo
		// field, and the Message only signals what=2.
		new Thread() {//联网读取银行信息
			public void run() {
				System.out.println("正在读取进来了。。。");
				JSONObject jb = InterManage.getBank(((CusAppliction) getApplicationContext())
						.getUid());
				BankInfo=jb;
				Message msg = Message.obtain();
				msg.what=2;
				handle.sendMessage(msg);
				System.out.println("读取完毕...");
			}
		}.start();
		me_bank_changeBank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBankDialog();
				
			}
		});
		me_bank_changeCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectCity();
				
			}
		});
	
	}
	/**
	 * Replaces dg with a picker listing six fixed bank names. Choosing one copies the name into
	 * me_bank_bankName, which sumbit later checks.
	 */
	private void showBankDialog() {
		dg= new Dialog(this,R.style.MyDialog);
		dg.setContentView(R.layout.dialog_select_phone);
		ImageButton cancel=(ImageButton)dg.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dg.dismiss();
			}
		});
		TextView btn_name=(TextView)dg.findViewById(R.id.txt_tel);
		btn_name.setText("选择银行");
		listview = (ListView)dg.findViewById(R.id.phone_listview);
		list.clear();

		myArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
        // 设定 Adapter
        listview.setAdapter(myArrayAdapter); 
        list.clear();
		// The names go into the same list the adapter wraps before the dialog is shown, so they
		// appear without a notifyDataSetChanged call.
		list.add("中国建设银行");
		list.add("中国工商银行");
		list.add("中国银行");
		list.add("中国邮政储蓄银行");
		list.add("中国农业银行");
		list.add("招商银行");
      
		dg.show();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String cname = list.get(position);
			me_bank_bankName.setText(cname);
			if (dg != null) {
				dg.dismiss();
			}
			dg = null;
		}
	});
	}
	public void back(View view) {
		finish();
	}

	public void sumbit(View v) {
		final String bank_name = me_bank_bankName.getText().toString();
		// check returns true for blank text, so emptiness is tested separately here. Because find
		// is used with only an end anchor, any name whose last 2 to 15 characters are CJK
		// ideographs passes, even with Latin letters in front.
		if (!check(bank_name, "[\\u4e00-\\u9fa5]{2,15}$")||"".equals(bank_name)) {
			AppGlobal.showToast(getApplicationContext(), "您未输入或输入有误.请重新选择您的银行卡所在银行!", Toast.LENGTH_SHORT);
		} else {
			final String bankCity=me_bank_bankCity.getText().toString().trim();
			if("".equals(bankCity)){
				AppGlobal.showToast(getApplicationContext(), "请选择开户城市!", Toast.LENGTH_SHORT);
			}else{
				final String branchName=me_bank_branch_name.getText().toString().trim();
				// Inside the brackets each | is a literal member, so the branch must end in 2 to
				// 15 characters drawn from ideographs, letters, digits, em dash, underscore, space
				// or |.
				if (!check(branchName, "[\\u4e00-\\u9fa5|a-z|A-Z|—|_| |0-9]{2,15}$")||"".equals(branchName)) {
					AppGlobal.showToast(getApplicationContext(), "您未输入或输入有误.请重新输入您的银行卡的开户支行!", Toast.LENGTH_SHORT);
				} else {
					final String name = me_bank_realname.getText().toString();
					if (!check(name, "[\\u4e00-\\u9fa5|a-z|A-Z]{2,15}$")||"".equals(name)) {
						AppGlobal.showToast(getApplicationContext(), "您未输入或输入有误.请输入您的真实姓名,确保您能更快一步提取现金或收到商品!", Toast.LENGTH_SHORT);
					} else {
						final String bankNumber = me_bank_bankNumber.getText().toString().trim();
						// Without anchors, find accepts any text holding a run of 16 to 19 digits;
						// for example, a 20-digit number matches on its first 19.
						if (!check(bankNumber, "\\d{16,19}")||"".equals(bankNumber)) {
							AppGlobal.showToast(getApplicationContext(), "您未输入或输入有误.请重新输入您的所在银行的银行卡号!", Toast.LENGTH_SHORT);
						} else {
							final String bankNumberSure = me_bank_bankNumbersure.getText().toString().trim();
							if(!bankNumber.equals(bankNumberSure)){
								AppGlobal.showToast(getApplicationContext(), "您未输入或输入有误.请检查两次输入的卡号是否一致!", Toast.LENGTH_SHORT);
								
							}else{
							{//进入线程
								dg=new Dialog(this,R.style.LoadingDialog);
						        dg.setContentView(R.layout.dialog_loading);
						        dg.setCancelable(false);
						        TextView text=(TextView)dg.findViewById(R.id.text);
						        text.setText("正在保存...");
						        dg.show();
								new Thread(){
									public void run(){
										// A level is sent as -1 only when the city picker was
										// never opened; a picker closed without a choice sends -2
										// through its dismiss listener.
										JSONObject jb = InterManage.saveBank(
												((CusAppliction) getApplicationContext()).getUid(), 
												name, bank_name,
												bankNumber, 
												pickedProvince==null?-1:pickedProvince.id,
												pickedCity!=null?pickedCity.id:-1,
												branchName);
										Message msg = Message.obtain();
										// Every outcome sends what=1 so that handle dismisses the
										// saving dialog; only the toast text differs.
										msg.what=1;
										if(jb==null){
											msg.getData().putString("msg","网络异常");
											handle.sendMessage(msg);
										}else{
											try {
												if(jb.getString("status").equals("1")){
													// A non-"0" gold_get updates the stored GB balance.
													// Either way the result carries the bank name and card
													// number shown on screen.
													bank = ((TextView) findViewById(R.id.me_bank_bankName)).getText().toString();
													num = ((TextView) findViewById(R.id.me_bank_banknum)).getText().toString();
													Intent intent = new Intent();
													intent.putExtra("bank", bank);
													intent.putExtra("num", num);
													// Result code 1, with the bank and card extras,
													// reaches the caller only when this activity
													// finishes, for example through back.
													setResult(1, intent);
													// The status test repeats the outer one, so only
													// gold_get decides between the two success texts.
													if(jb.getString("status").equals("1")&&!jb.getString("gold_get").equals("0")){//提示有gb赠送
														msg.getData().putString("msg","保存成功，你获得了"+jb.getString("gold_get")+"个GB奖励");
														((CusAppliction) getApplicationContext()).setGb(jb.getString("gold"));
														handle.sendMessage(msg);
													}else{
														msg.getData().putString("msg","保存成功");
														handle.sendMessage(msg);
													}
												}else{
													msg.getData().putString("msg","网络异常");
													handle.sendMessage(msg);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												msg.getData().putString("msg","网络异常");
												handle.sendMessage(msg);
											}
										}
									}
								}.start();
							}
						}
							
						}
					}
				}
			}
		}
	}
	/**
	 * 异步加载结果的处理
	 */
	Handler handle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// what=1 ends a save and what=2 ends the first load; both dismiss dg.
			switch (msg.what) {
			case 1:
				dg.dismiss();
				String st = msg.getData().getString("msg");
				if (st!=null) {
					AppGlobal.showToast(getApplicationContext(),st, Toast.LENGTH_SHORT);
				}
				break;
			case 2:
				if (BankInfo != null) {
				try {
					// All six getString calls run before any setText, so a single missing key
					// throws and leaves every field unfilled.
					String realName=BankInfo.getString("real_name");
					String bankName=BankInfo.getString("bank_name");
					String cardNumber=BankInfo.getString("bank_code");
					String branchname=BankInfo.getString("branch_name");
					String province=	BankInfo.getString("province");
					String city=BankInfo.getString("city");
					// The city shows the province alone when city is empty, and "province - city"
					// when both are present. It is left unchanged when province is empty.
					if(!"".equals(province)&&"".equals(city)){
						me_bank_bankCity.setText(province);
					}else if(!"".equals(province)&&!"".equals(city)){
						me_bank_bankCity.setText(province+" - "+city);
					}
					me_bank_realname.setText(realName);
					me_bank_bankName.setText(bankName);
					me_bank_bankNumber.setText(cardNumber);
					me_bank_branch_name.setText(branchname);
				} catch (JSONException je) {
					je.printStackTrace();
				}
				}
				dg.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 验证输入信息是否合法
	 * @param text
	 *            输入信息
	 * @param pattern
	 *            正则表达式
	 * @return
	 */
	private boolean check(String text, String pattern) {
		// Blank input (after trimming) counts as valid. Otherwise the pattern only has to be found
		// somewhere in the trimmed text, which is why callers add their own empty test.
		boolean flag = false;
		String t = text.trim();
		if ("".equals(t)) {
			flag = true;
		} else {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(t);
			flag = m.find();
		}
		return flag;
	}
	public void goshop(View v) {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("prmhome", 3);
		startActivity(intent);
	}
	//联网获取地址
		private void getdata(final int pid, final ListView son) {
			// The Handler is built on the calling thread, the main thread in selectCity, so its
			// callback may update son's adapter. A null reply arrives as what=0 and is ignored.
			Handler hcallback = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {//子线程回调函数
					if (msg.what==1) {
						AddressAdapter adapter =(AddressAdapter) son.getAdapter();
						try {
							// The reply is turned into text by concatenation and parsed as an
							// object whose list array holds name and district_id entries.
							JSONObject j_obj=new JSONObject(""+msg.obj);
							JSONArray json_arr=j_obj.getJSONArray("list");
							ArrayList<Address> addr_arr=new ArrayList<Address>();
							// An empty list closes the city picker and runs its dismiss listener.
							// For example, a province with no cities ends the pick with only the
							// province shown.
							if(json_arr.length()==0){
								lg.dismiss();
							}
							for (int i = 0; i < json_arr.length(); i++) {
								JSONObject json_o=json_arr.getJSONObject(i);
								addr_arr.add(new Address(json_o.getString("name"), json_o.getInt("district_id")));
							}
							adapter.addAll(addr_arr);
							adapter.notifyDataSetChanged();
							return true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return true;
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {//拿出网络数据
					Message msg=hcallback.obtainMessage();
					msg.obj=InterManage.getDistrict(pid);
					msg.what=(msg.obj==null?0:1);
					hcallback.sendMessage(msg);
				}
			}).start();
		}	
		
		
		/**
		 * Starting each pick from null lets the dismiss listener tell an untouched level from a
		 * chosen one.
		 */
		public void selectCity(){
			pickedProvince=null;pickedCity=null;		
			lg = new Dialog(this, R.style.MyDialog);
			lg.setContentView(R.layout.dialog_select_city_bank);
			
			ImageButton cancel=(ImageButton)lg.findViewById(R.id.button_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					lg.dismiss();
				}
			});
			// Builds the city text from whatever was picked. With province A and city B it shows
			// "A - B". With neither picked, str stays empty, the text is kept, and both levels
			// become Address("", -2).
			lg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					String str="";
						if(pickedProvince!=null){
							str+=pickedProvince.addr;
						}else{pickedProvince=new Address("", -2);}
						if(pickedCity!=null){
							str+=" - "+pickedCity.addr;
						}else{pickedCity=new Address("", -2);}
						// The length test also skips a one-character province name.
						if(str.length()>1){
							me_bank_bankCity.setText(str);
						}System.out.println("地址===========:"+str);
				}
			});
			
			provinceList=(ListView)lg.findViewById(R.id.Provinces);
			cityList=(ListView)lg.findViewById(R.id.Cities);
			
			provinceList.setAdapter(new AddressAdapter(this, null));
			cityList.setAdapter(new AddressAdapter(this, null));
			// pid 0 fetches the top level into the province list.
			getdata(0, provinceList);
			provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					AddressAdapter adapter=(AddressAdapter)parent.getAdapter();
					pickedProvince=(Address)adapter.getItem(position);
					getdata(pickedProvince.id, cityList);
					((AddressAdapter)cityList.getAdapter()).addAll(new ArrayList<Address>());
					adapter.setselect(position);
				}
			});
			
			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					AddressAdapter adapter=(AddressAdapter)parent.getAdapter();
					pickedCity=(Address)adapter.getItem(position);
					// Dismissing here triggers the dismiss listener, which then sees both picks.
					lg.dismiss();
					adapter.setselect(position);
				}
			});
			lg.show();
		
		}
	
}
