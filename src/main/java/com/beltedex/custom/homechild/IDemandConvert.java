/*
 * Shows the user's current gold balance, their exchange count and a paged exchange history, and
 * lets them exchange a multiple of 1000 gold. getdata fetches one page with InterManage.getDuihuan
 * on a worker thread and posts the reply to handle, which runs on the main thread. handle fills
 * the totals, appends rows to the adapter and moves page forward. The scroll listener calls
 * getdata again when the list rests at its end and hasMore is set. but_convert checks the input
 * and calls saveDuihuan; a success reply (what=3) adds a row at the top, updates the totals and
 * opens a result dialog.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IDemandConvert extends Activity {
	
	
	/**
	 * True only when the last page came back with 10 or more rows; the scroll listener asks for
	 * another page only while this is set.
	 */
	private boolean hasMore = false;
	
	/**
	 * Set before the worker thread starts and cleared after it posts its reply, so scrolling does
	 * not start a second request for the same page.
	 */
	private boolean loading =false;
	
	/**
	 * Tracks whether footview is attached, so the footer is added or removed only when the state
	 * changes.
	 */
	private boolean hasFooter=false;
	
	JSONArray DuihuanInfo;
	
	private ListView listview;
	private ExchangeHistoryAdapter adapter;
	private View footview;
	private TextView txt_havemoneynow;
	private TextView txt_historyduihuan;
	private EditText duihuan_edit_money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idemand_convert);
		
		txt_havemoneynow=(TextView)findViewById(R.id.txt_havemoneynow);
		txt_historyduihuan=(TextView)findViewById(R.id.txt_historyduihuan);
		duihuan_edit_money=(EditText)findViewById(R.id.duihuan_edit_money);
		
		listview=(ListView)findViewById(R.id.idemand_listview);
		
		TextView tv = new TextView(this);
		tv.setPadding(0, 10, 0, 10);
		tv.setText("正在加载...");
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		footview = tv;
		// The footer is added before setAdapter so the ListView can take footers later; it is
		// removed at once until a full page shows that more rows exist.
		listview.addFooterView(footview);
		
		adapter=new ExchangeHistoryAdapter(this, null);
		listview.setAdapter(adapter);
		listview.removeFooterView(footview);
		listview.setOnScrollListener(new OnScrollListener() {
			int lastItem=0;
			int count=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list rests at its last item
				if(scrollState==SCROLL_STATE_IDLE&&lastItem==count)
				{
					if(!loading)
					{
						if(hasMore)
						{
							getdata();
						}
						else 
						{
							AppGlobal.showToast(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
						}
					}
					
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				// One past the last visible position; with first 5, visible 5 and total 10 it is
				// 10, which equals count, so the end of the list is on screen.
				lastItem=firstVisibleItem+(visibleItemCount);
				count=totalItemCount;
			}
		});
		
		// The blocking dialog stays up until handle gets the first reply, either an error or a
		// page.
		dg =new Dialog(this,R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(false);
		
		((TextView)dg.findViewById(R.id.text)).setText("正在获取...");
		dg.show();
		getdata();
		
	}
	
	int page=1;
	/**
	 * Sends the current page as a string. page moves forward only after a page reply parses
	 * without error, so a failed request is retried with the same page on the next scroll.
	 */
	public void getdata()
	{
		loading=true;
		new Thread()
		{
			public void run() {
				JSONObject json=InterManage.getDuihuan(((CusAppliction)getApplicationContext()).getUid(),page+"");
				Message msg=Message.obtain();
				if(json==null)
				{
					msg.what=1;
					msg.getData().putString("msg", "网络异常");
					handle.sendMessage(msg);
				}
				else 
				{
					msg.what=2;
					msg.obj=json;
					handle.sendMessage(msg);
				}
				loading=false;
			};
		}.start();
	}
	
	
	/**
	 * what=1 is an error toast from either request, what=2 is a page of history, and what=3 is a
	 * successful exchange.
	 */
	Handler handle=new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dg != null) {
					dg.dismiss();
				}
				String st=msg.getData().getString(
						"msg");
				if(st!=null){
				AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				}
				break;
			case 2:
				try {
					JSONObject json = (JSONObject) msg.obj;
					// If the reply lacks "gold" or "history_num", the JSONException skips the
					// whole update, but the dialog is still dismissed below.
					txt_havemoneynow.setText(json.getString("gold"));
					txt_historyduihuan.setText(json.getString("history_num"));
					JSONArray json_arr=new JSONArray();
					// A null list clears paging and the footer; json_arr stays empty, so the loop
					// adds nothing.
					if(json.isNull("list"))
					{
						hasFooter=false;
						hasMore=false;
						listview.removeFooterView(footview);
					}
					else
					{
						json_arr=json.getJSONArray("list");
					}
					
					for (int i = 0; i < json_arr.length(); i++) {
						JSONObject item_json=json_arr.getJSONObject(i);
						String createTime=item_json.getString("create_time");
						String goldText=item_json.getString("gold");
						// rmb is read as an int, so 30 is shown as "￥30".
						String rmbText="￥"+item_json.getInt("rmb");
						ExchangeHistory item =new ExchangeHistory(createTime,goldText, rmbText);
						adapter.add(item);
					}
					adapter.notifyDataSetChanged();
					
					// A page holds 10 rows. With 10 rows, page 2 is fetched on the next scroll;
					// with 7 rows, paging stops. If the last page has exactly 10 rows, one more
					// empty fetch ends paging.
					if(json_arr.length()<10)
					{
						hasMore=false;
					}
					else 
					{
						hasMore=true;
					}
					page++;
					if(hasMore&&!hasFooter)
					{
						listview.addFooterView(footview);
						hasFooter=true;
					}
					else if(!hasMore&&hasFooter)
					{
						hasFooter=false;
						listview.removeFooterView(footview);
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}
				// Nulling dg here means the loading dialog is dismissed only once; case 3 later
				// puts a new dialog in the same field.
				if (dg != null) {
					dg.dismiss();
					dg = null;
				}
				break;
			case 3:
				// The result dialog reuses dg, so the button listeners below dismiss this dialog.
				dg =new Dialog(IDemandConvert.this,R.style.MyDialog);
				dg.setContentView(R.layout.dialog_convert);
				final String submit=msg.getData().getString("submit");
				final String rmb=msg.getData().getString("rmb");
				String time=DateFormat.format("yyyy-MM-dd HH:mm",new Date()).toString();
				// The new row uses the device's current time, and the gold is shown as spent, so
				// 3000 becomes "-3000".
				ExchangeHistory item =new ExchangeHistory(time,"-"+submit, "￥"+rmb);
				adapter.addFirst(item);
				adapter.notifyDataSetChanged();
				// The totals are updated locally from the reply instead of reloaded, however the
				// dialog is closed. With balance 5000, history 2000 and 3000 submitted, they become
				// 2000 and 5000.
				int txt_number=Integer.parseInt(txt_havemoneynow.getText().toString());
				int edit_number=Integer.parseInt(submit);
				int txt_historynumber=Integer.parseInt(txt_historyduihuan.getText().toString());
				txt_havemoneynow.setText((txt_number-edit_number)+"");
				txt_historyduihuan.setText((txt_historynumber+edit_number)+"");
				duihuan_edit_money.getText().clear();
				dg.findViewById(R.id.dialog_button_cancel).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dg.dismiss();
							}
						});
				TextView dialog_allmoney = (TextView) dg
						.findViewById(R.id.dialog_allmoney);
				// Builds the message from the submitted amount and the server's rmb value, marked
				// red through Html.fromHtml.
				dialog_allmoney.setText(Html.fromHtml("您刚刚成功兑换了<font color='red'>"+msg.getData().getString("submit")+"</font>G币,由此您获得了<font color='red'>"+msg.getData().getString("rmb")+"</font>元现金。"));
				
				dg.findViewById(R.id.caina_dialog_cancel).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dg.dismiss();
							}
						});
				dg.findViewById(R.id.caina_look).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dg.dismiss();
								// Opens MoneyTreasure with prm=1 after closing the dialog.
								Intent intent = new Intent(getApplicationContext(),MoneyTreasure.class);
								intent.putExtra("prm", 1);
								startActivity(intent);
							}
						});
				dg.show();
				break;
			default:break;
			}
		}
	};
	Dialog dg;
	
	/**
	 * back键点击事件
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * 主页设计美家
	 */
	public void homeClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("prmhome", 1);
			startActivity(intent);
			break;
		case R.id.design:
			Intent intent2 = new Intent(this, HomeActivity.class);
			intent2.putExtra("prmhome", 2);
			startActivity(intent2);
			break;
		case R.id.shop:
			Intent intent3 = new Intent(this, HomeActivity.class);
			intent3.putExtra("prmhome", 3);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks are made in this order: login and network, empty input, a multiple of 1000, above
	 * zero, then not above the balance shown. 2500 fails the multiple check. 0 passes it but fails
	 * the zero check. 3000 against a balance of 2000 is refused.
	 */
	public void but_convert(View view)
	{
		if(AppGlobal.checkLoginAndNet(this)) 
		{
			String money=duihuan_edit_money.getText().toString().trim();
			if(!"".equals(money)&&money!=null)
			{
				final int submit=Integer.valueOf(money);
				if(submit%1000!=0)
				{
					AppGlobal.showToast(this.getApplicationContext(), "请按规则填写数字,请输入1000的倍数,快去兑换您的G币吧！", Toast.LENGTH_SHORT);
				}
				else if(submit<=0)
				{
					AppGlobal.showToast(this.getApplicationContext(), "请按规则填写数字,请输入1000的倍数,快去兑换您的G币吧！", Toast.LENGTH_SHORT);
				}
				else
				{
					// Compares against the balance text on screen, not a fresh server value.
					if(submit>Integer.parseInt(txt_havemoneynow.getText().toString())){
						AppGlobal.showToast(this.getApplicationContext(), "您目前拥有的G币数量不够了,无法兑换!", Toast.LENGTH_SHORT);
					}else
					{
						new Thread()
						{
							public void run() {
								JSONObject jb=InterManage.saveDuihuan(((CusAppliction)getApplicationContext()).getUid(), submit+"");
								Message msg=Message.obtain();
								// what stays 1 for a null reply or a status other than "1", so
								// both cases show the error toast.
								msg.what=1;
								if(jb==null)
								{
									msg.getData().putString("msg", "网络异常");
									handle.sendMessage(msg);
								}
								else 
								{
									try {
										if(jb.getString("status").equals("1"))
										{
											msg.what=3;
											msg.getData().putString("msg", "兑换成功");
											msg.getData().putString("rmb", jb.getString("rmb"));
											// The amount is passed as a string; case 3 parses it
											// again to adjust the totals.
											msg.getData().putString("submit", submit+"");
											handle.sendMessage(msg);
										}
										else 
										{
											msg.getData().putString("msg", "网络异常");
											handle.sendMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							};
						}.start();
					}
				}
			}else
			{
				AppGlobal.showToast(this.getApplicationContext(), "请按规则填写数字,请输入1000的倍数,快去兑换您的G币吧！", Toast.LENGTH_SHORT);
			}
		}
	}       
	
}
