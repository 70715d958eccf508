/*
 * Shows the user's withdrawal records as a paged list, using the same load-on-scroll pattern as
 * the exchange page but with InterManage.getCaifuTiMoney. getdata fetches a page on a worker
 * thread and posts the reply to handle. On the main thread, handle appends rows and moves page
 * forward. The "a" intent extra decides whether the notice panel Linear_zhuyi is shown.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IDemandDrawed extends Activity {
	
	/**
	 * True only when the last page held 10 or more rows; gates the next fetch from the scroll
	 * listener.
	 */
	private boolean hasMore = false;
	
	/**
	 * Set before each fetch thread starts and cleared after its reply is posted, so idle scroll
	 * events don't start a second request.
	 */
	private boolean loading =false;
	
	private boolean hasFooter=false;
	
	private ListView listview;
	private ExchangeHistoryAdapter adapter;
	private View footview;
	private LinearLayout Linear_zhuyi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idemanddrawed);
		
		Linear_zhuyi=(LinearLayout)findViewById(R.id.Linear_zhuyi);
		listview =(ListView)findViewById(R.id.money_listview);
		
		
		// Runs after Linear_zhuyi is looked up, because it changes that view's visibility.
		getPanduan();
		
		
		
		TextView tv = new TextView(this);
		tv.setPadding(0, 10, 0, 10);
		tv.setText("正在加载...");
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		footview = tv;
		
		// The footer is added before setAdapter so the list can take footers later, then removed
		// until a full page arrives.
		listview.addFooterView(footview);
		
		adapter=new ExchangeHistoryAdapter(this,null);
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
				// Equals totalItemCount when the last row, or the footer, is on screen; with first
				// 3, visible 7 and total 10 it is 10.
				lastItem=firstVisibleItem+(visibleItemCount);
				count=totalItemCount;
			}
		});
		
		dg =new Dialog(this,R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(false);
		
		((TextView)dg.findViewById(R.id.text)).setText("正在获取...");
		dg.show();
		getdata();
		
	}
	int page=1;
	/**
	 * A failed request leaves page unchanged, so the next scroll asks for the same page again.
	 */
	public void getdata()
	{
		loading=true;
		new Thread()
		{
			public void run() {
				JSONObject json=InterManage.getCaifuTiMoney(((CusAppliction)getApplicationContext()).getUid(),page+"");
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
	
	Handler handle=new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dg != null) {
					dg.dismiss();
				}
				String st=msg.getData().getString("msg");
				if(st!=null){
				AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				}
				break;
			case 2:
				try {
					JSONObject json = (JSONObject) msg.obj;
					JSONArray json_arr=new JSONArray();
					// A null list stops paging and drops the footer; the empty json_arr then adds
					// no rows.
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
						// Rows reuse ExchangeHistory with create_time, cash_rmb and status in the
						// three slots where the exchange page puts time, gold and rmb.
						ExchangeHistory item =new ExchangeHistory(item_json.getString("create_time"),item_json.getString("cash_rmb"), item_json.getString("status"));
						adapter.add(item);
					}
					adapter.notifyDataSetChanged();
					
					// A page holds 10 rows; fewer than 10 means the last page has been reached.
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
				// The loading dialog is dismissed and dropped after the first page reply, or after
				// a parse error.
				if (dg != null) {
					dg.dismiss();
					dg = null;
				}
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
	 * Extra "a" equal to "1" shows the notice panel and "2" hides it; any other value, or no
	 * extra, keeps the layout's default visibility.
	 */
	public void getPanduan(){
		String type = getIntent().getStringExtra("a");
		if(type != null){
			System.out.println("++++++++a:"+type);
			if(type.equals("1")||type=="1"){
				Linear_zhuyi.setVisibility(View.VISIBLE);
			}
			if(type.equals("2")||type=="2"){
				Linear_zhuyi.setVisibility(View.GONE);
			}
		}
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
	
}
