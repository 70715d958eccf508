/*
 * Edits the user's shipping address. The saved address is loaded on a worker thread and used to
 * fill the form. The user picks province, city and district from a dialog of three lists, and the
 * form is validated and saved on another worker thread. Worker threads never touch views; they
 * post to the handle field, which dismisses the loading dialog and then shows toasts or fills
 * fields. The region picks and AddressInfo are shared between the threads, the handlers and the
 * dialog listeners. When the screen is opened with extras, it reports 1001 as its result once the
 * name, address and phone fields are filled.
 */
package com.beltedex.custom.mechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Me_MyAddressActivity extends Activity {
	
	private EditText me_address_realname;
	private EditText me_address_home;
	private EditText me_address_mail;
	private EditText me_address_tel;
	/**
	 * The three picks are null until chosen. submit sends -1 for a null pick, but closing the
	 * region dialog replaces each null pick with an entry whose id is -2.
	 */
	private Address pickedCity;
	private Address pickedProvince;
	private Address pickedDistrict;
	private Button me_selectCity;
	/**
	 * Loading dialog shared by the load and the save; the handler dismisses it for messages 1, 2
	 * and 3.
	 */
	Dialog dg;
	/**
	 * Region dialog; getdata also closes it when a level comes back with an empty list.
	 */
	Dialog lg;
	
	/**
	 * Written by the loading thread before it posts message 2, which is the only place that reads
	 * it.
	 */
	JSONObject AddressInfo;
	int type=0;
	boolean isOver=false;
	private ListView provinceList;
	private ListView cityList;
	private ListView districtList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_myaddress);
		
		// Any extras set a default result of 1000, which back or a successful save raise to 1001
		// when type is 1 and the key fields are filled.
		Bundle bd=getIntent().getExtras();
		if(bd!=null){
			setResult(1000);
			this.type=bd.getInt("type");
		}
		System.out.println("---------"+type);
		
		me_address_realname=(EditText) findViewById(R.id.me_address_realname);
		me_address_home=(EditText) findViewById(R.id.me_address_home);
		me_address_mail=(EditText) findViewById(R.id.me_address_mail);
		me_address_tel=(EditText) findViewById(R.id.me_address_tel);
		me_selectCity=(Button) findViewById(R.id.me_selectCity);
		
		dg=new Dialog(Me_MyAddressActivity.this,R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(false);
		TextView ts=(TextView) dg.findViewById(R.id.text);
		ts.setText("正在获取...");
		dg.show();	
		
		// A null reply becomes error message 1. Otherwise the JSON is stored and message 2 fills
		// the form.
		new Thread(){
			public void run(){
				JSONObject jb=InterManage.getAddress(((CusAppliction)getApplicationContext()).getUid());
				Message msg=Message.obtain();
				if(jb==null){
					msg.what=1;
					msg.getData().putString("msg", "网络异常");
					handle.sendMessage(msg);
				}else{
					AddressInfo=jb;
					msg.what=2;
					handle.sendMessage(msg);
				}
			}
		}.start();
		
	}
	
	/**
	 * The result becomes 1001 only when type is 1 and name, address and phone are all non-blank;
	 * otherwise the default result stays.
	 */
	public void back(View view){
		if(type==1){
			if(!me_address_realname.getText().toString().trim().equals("")&&!me_address_home.getText().toString().trim().equals("")&&!me_address_tel.getText().toString().trim().equals("")){
				setResult(1001);
			}
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * The fields are checked in order, and the first failure shows its toast and stops the save.
	 * Because check accepts blank input, empty fields pass.
	 */
	public void submit(View v){
		final String name=me_address_realname.getText().toString();
		if(!check(name,"^[\u4e00-\u9fa5|a-z|A-Z]{2,10}$")){
			AppGlobal.showToast(getApplicationContext(), "请输入您真实姓名,确保您能尽快收到货物!", Toast.LENGTH_SHORT);
			return;
		}
		
		final String address_home=me_address_home.getText().toString();
		// This pattern has no start anchor, so only the last 3 to 50 characters of the address are
		// tested.
		if(!check(address_home,"[\u4e00-\u9fa5|a-z|A-Z|0-9|,|-]{3,50}$")){
			AppGlobal.showToast(getApplicationContext(), "您填写的地址少于3字,请详细填写您的收货地址,确保您能尽快收到货物!", Toast.LENGTH_SHORT);
			return;
		}
		
		final String address_mail=me_address_mail.getText().toString();
		// With no anchors, find accepts any six-digit run whose first digit is non-zero, such as
		// "100000".
		if(!check(address_mail,"[1-9]\\d{5}")){
			AppGlobal.showToast(getApplicationContext(), "请正确输入您所在地的邮编!", Toast.LENGTH_SHORT);
			return;
		}
		
		final String phonenumber=me_address_tel.getText().toString();
		// This requires exactly eleven characters starting with 1, such as "13812345678".
		if(!check(phonenumber,"^1[3|4|5|8][0-9]\\d{8}$")){
			AppGlobal.showToast(getApplicationContext(), "请确认您的电话号码是否有误!,确保您能尽快收到货物!", Toast.LENGTH_SHORT);
			return;
		}

		dg=new Dialog(Me_MyAddressActivity.this,R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(false);
		TextView ts=(TextView) dg.findViewById(R.id.text);
		ts.setText("正在保存...");
		dg.show();

		new Thread(){
			public void run(){
				// Each region level left unpicked is sent as -1.
				JSONObject jb=InterManage.saveAddress(((CusAppliction)getApplicationContext()).getUid(),name
						, (pickedProvince==null?-1:pickedProvince.id)
						, (pickedCity==null?-1:pickedCity.id)
						, (pickedDistrict==null?-1:pickedDistrict.id)
						, address_home, address_mail, phonenumber);
				Message msg=Message.obtain();
				// The message defaults to 1, an error toast, and is set to 3 only when the status
				// is "1".
				msg.what=1;
				if(jb==null){	
					msg.getData().putString("msg", "网络异常");
					handle.sendMessage(msg);
				}else{
					try {
						if(jb.getString("status").equals("1")){
							// A gold_get other than "0" adds the reward to the toast and stores
							// the new balance from "gold".
							if(jb.getString("status").equals("1")&&!jb.getString("gold_get").equals("0")){
								msg.what=3;
								msg.getData().putString("msg", "保存成功，您获得了"+jb.getString("gold_get")+"个GB奖励");
								((CusAppliction)getApplicationContext()).setGb(jb.getString("gold"));
								handle.sendMessage(msg);
							}else{
								msg.what=3;
								msg.getData().putString("msg", "保存成功");
								handle.sendMessage(msg);
							}
						}else{
							msg.getData().putString("msg", "网络异常");
							handle.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what=1;
						msg.getData().putString("msg", "网络异常");
						handle.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	Handler handle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dg.dismiss();
				String st=msg.getData().getString("msg");
				if(st!=null){
					AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				}
				break;
			case 2:
				try {
					String name=AddressInfo.getString("ship_name");
					String province=AddressInfo.getString("province");
					String city=AddressInfo.getString("city");
					String district=AddressInfo.getString("dist");
					String address=AddressInfo.getString("address");
					String postcode=AddressInfo.getString("postcode");
					String phone=AddressInfo.getString("phone");
					
					// The label uses only the levels that are non-empty. When province and
					// district are set but city is empty, none of the branches matches and the
					// label keeps its layout text.
					if("".equals(city)&&"".equals(district)){
						me_selectCity.setText(province);
					}else if("".equals(district)){
						me_selectCity.setText(province+"-"+city);
					}else if(!"".equals(province)&&!"".equals(city)&&!"".equals(district)){
						me_selectCity.setText(province+" - "+city+" - "+district);
						System.out.println("赋值DEBUG"+province+"---------"+city+"--------"+district);
					}
					
					me_address_realname.setText(name);
					me_address_home.setText(address);
					me_address_mail.setText(postcode);
					me_address_tel.setText(phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs even when a key is missing, so the loading dialog always closes after
				// message 2.
				dg.dismiss();
				break;
			case 3:
				dg.dismiss();
				String st2=msg.getData().getString("msg");
				if(st2!=null){
					AppGlobal.showToast(getApplicationContext(), st2, Toast.LENGTH_SHORT);
					
					// A successful save with type 1 sets the result the same way back does and
					// closes the screen.
					if(type==1){
						if(!me_address_realname.getText().toString().trim().equals("")&&!me_address_home.getText().toString().trim().equals("")&&!me_address_tel.getText().toString().trim().equals("")){
							setResult(1001);
						}
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Blank input counts as valid. Otherwise find looks for a match anywhere in the trimmed text,
	 * not for a match of the whole text.
	 */
	private boolean check(String str,String reg){
		str=str.trim();
		if("".equals(str)){
			return true;
		}else{
			Pattern p=Pattern.compile(reg);
			Matcher m=p.matcher(str);
			if(m.find()){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Fetches the child regions of pid on a worker thread and appends them to the adapter of son.
	 * The callback handler is created on the calling UI thread, so the adapter is updated there. A
	 * null reply gets message 0 and is ignored. An empty "list" closes the region dialog, which
	 * ends the choice at the current level.
	 */
	private void getdata(int pid,final ListView son){
		final Handler hcallback=new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what==1){
					AddressAdapter adapter=(AddressAdapter)son.getAdapter();
					try {
						JSONArray json_arr=new JSONObject(msg.obj+"").getJSONArray("list");
						ArrayList<Address> addr_arr=new ArrayList<Address>();
						if(json_arr.length()==0){
							lg.dismiss();
						}
						for (int i=0; i<json_arr.length(); i++) {
							JSONObject json_o=json_arr.getJSONObject(i);
							// district_id becomes the id used as pid for the next level.
							addr_arr.add(new Address(json_o.getString("name"),json_o.getInt("district_id")));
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
			public void run() {
				Message msg=hcallback.obtainMessage();
				msg.obj=InterManage.getDistrict(pid);
				msg.what=(msg.obj==null?0:1);
				hcallback.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Clears the previous picks and builds a new dialog each time it is opened, with empty
	 * adapters for all three lists.
	 */
	public void selectCity(View view){//选择省份
		this.pickedProvince=null;
		this.pickedCity=null;
		this.pickedDistrict=null;
		lg=new Dialog(Me_MyAddressActivity.this,R.style.MyDialog);
		lg.setContentView(R.layout.dialog_select_city);
		ImageButton cancel=(ImageButton) lg.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lg.dismiss();
			}
		});
		// Joins the chosen names with " - " into the button label, for example "P - C" when only
		// province and city were picked. Levels left unpicked are filled with id -2.
		lg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				String str="";
				if(pickedProvince!=null){str+=pickedProvince.addr;}else{pickedProvince=new Address("",-2);}
				if(pickedCity!=null){str+=" - "+pickedCity.addr;}else{pickedCity=new Address("",-2);}
				if(pickedDistrict!=null){str+=" - "+pickedDistrict.addr;}else{pickedDistrict=new Address("",-2);}
				me_selectCity.setText(str);
				System.out.println("地址DEBUG"+str);
			}
		});


		provinceList=(ListView)lg.findViewById(R.id.Provinces);
		cityList=(ListView)lg.findViewById(R.id.Cities);
		districtList=(ListView)lg.findViewById(R.id.qus);
		provinceList.setAdapter(new AddressAdapter(this, null));
		cityList.setAdapter(new AddressAdapter(this, null));
		districtList.setAdapter(new AddressAdapter(this, null));
		// A pid of 0 loads the top level, the provinces.
		getdata(0,provinceList);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				AddressAdapter adapter=(AddressAdapter) parent.getAdapter();
				pickedProvince=(Address)adapter.getItem(position);
				// The city and district picked under the earlier province no longer apply.
				pickedCity=null;
				pickedDistrict=null;
				// This request's result fills the city list once it arrives.
				getdata(pickedProvince.id,cityList);
				((AddressAdapter)cityList.getAdapter()).addAll(new ArrayList<Address>());
				((AddressAdapter)districtList.getAdapter()).addAll(new ArrayList<Address>());
				adapter.setselect(position);
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				AddressAdapter adapter=(AddressAdapter) parent.getAdapter();
				pickedCity=(Address)adapter.getItem(position);
				// This only starts loading the districts of the chosen city. The previous district
				// pick is not cleared here.
				getdata(pickedCity.id,districtList);
				adapter.setselect(position);
			}
		});
		districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressAdapter adapter=(AddressAdapter) parent.getAdapter();
				pickedDistrict=(Address)adapter.getItem(position);
				// Closing the dialog runs the dismiss listener, which writes the full label.
				lg.dismiss();
				adapter.setselect(position);
			}
		});
		lg.show();
	}
}
