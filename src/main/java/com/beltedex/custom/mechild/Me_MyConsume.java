/*
 * Shows a user's orders in two tabs, paid (itemtype 0, requested with status "2") and unpaid
 * (itemtype 1, status "1"), along with a three-month spending total. Network calls run on plain
 * threads and post their results to the handle Handler. That handler rebuilds or extends listvs,
 * the list of prebuilt row views that ShopAdapter serves directly. Paging works through the shared
 * loadingtxt footer: it is appended when a page returns ten or more entries, and when the adapter
 * renders it, page is bumped and the next page is requested.
 */
package com.beltedex.custom.mechild;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.alipay.AlipayTools;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Me_MyConsume extends Activity {
	public static final String TAG = "alipay-sdk";
	JSONObject json;
	Dialog dg;
	ShopAdapter sa;
	/**
	 * Holds fully built row views in display order; the adapter hands these out directly instead
	 * of recycling convertView, so every loaded row stays in memory.
	 */
	List<View> listvs=new ArrayList<View>();
	/**
	 * 0 for the paid tab and 1 for the unpaid tab; replies carry the tab they were asked for in
	 * arg1 and are compared against this.
	 */
	int itemtype=0;
	/**
	 * The last page requested for the current tab, starting at 1; tab switches and deletes reset
	 * it to 1.
	 */
	int page=1;
	/**
	 * Set when the footer triggers a page request and cleared when a reply or error message is
	 * handled.
	 */
	boolean isLoading=false;
	TextView loadingtxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_myconsume);
		TextView txt=(TextView) findViewById(R.id.txt_test);
		txt.setText(Html.fromHtml("您过去三个月总共消费了<font color='#FF0000'>0</font>元"));
		loadingtxt=new TextView(this);
		loadingtxt.setGravity(Gravity.CENTER);
		loadingtxt.setText("正在加载...");
		loadingtxt.setPadding(0, 10, 0, 10);
		// The non-null tag marks this view as the paging footer; order rows have no tag, and
		// getView checks only that the tag is non-null.
		loadingtxt.setTag("1");
		itemtype=0;
		// The first request is the paid tab, status "2", page 1, which matches itemtype 0 set just
		// above.
		loadOrders(((CusAppliction) getApplication()).getUid(),"2","1");
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setItemsCanFocus(false);
		lv.setOnItemClickListener(null);
		sa=new ShopAdapter();
		lv.setAdapter(sa);
		// Fetches the three-month total alongside the order list; both replies dismiss dg, which
		// loadOrders has just created for page 1.
		new Thread(){
			public void run() {
				JSONObject jb=InterManage.getThreeConsume(((CusAppliction) getApplicationContext()).getUid());
				Message msg=Message.obtain();
				if(jb==null){
					msg.what=1;
					msg.getData().putString("msg", "网络异常");
					handle.sendMessage(msg);
				}else{
					try {
						if(jb.getString("status").equals("1")){
							// json is written on this worker thread and read in case 2 once the
							// message is delivered.
							json=jb;
							msg.what=2;
							handle.sendMessage(msg);
						}else{
							msg.what=1;
							msg.getData().putString("msg", "异常");
							handle.sendMessage(msg);
						}
					} catch (JSONException e) {
						// A reply without a readable status sends no message, so the total keeps
						// its initial value.
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	
	/**
	 * Requests one page of orders for the given status. Only page "1" shows the blocking loading
	 * dialog and replaces dg; later pages load behind the footer row.
	 */
	public void loadOrders(final String uid,final String status,final String page){
		if(page.equals("1")){
			dg=new Dialog(this,R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			((TextView) dg.findViewById(R.id.text)).setText("正在获取...");
			dg.show();
		}
		new Thread(){
			public void run() {
				JSONObject jb=InterManage.getIndent(uid, status,page);
				if(jb==null){
					Message msg=Message.obtain();
					msg.what=1;
					msg.getData().putString("msg", "网络错误");
					handle.sendMessage(msg);
				}else{
					Message msg=Message.obtain();
					msg.what=3;
					msg.obj=jb;
					// The tab (as itemtype) and page asked for.
					msg.arg1=status.equals("1")?1:0;
					// parseInt needs page to be a decimal number string; callers pass "1" or
					// page+"".
					msg.arg2=Integer.parseInt(page);
					handle.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Message codes: 1 shows the "msg" text as a toast, 2 reads the total from json, 3 builds rows
	 * from the reply in obj. The worker thread sets json before sending 2.
	 */
	Handler handle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dg.dismiss();
				isLoading=false;
				String st = msg.getData().getString("msg");
				if (st != null) {
					AppGlobal.showToast(getApplicationContext(), st, Toast.LENGTH_SHORT);
				}
				break;
			case 2:
				try {
					TextView txt=(TextView) findViewById(R.id.txt_test);
					txt.setText(Html.fromHtml("您过去三个月总共消费了<font color='#FF0000'>"+json.getString("total")+"</font>元"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dg.dismiss();
				break;
			case 3:
				// A reply for a tab or page no longer shown is dropped.
				if(msg.arg1!=itemtype||msg.arg2!=Me_MyConsume.this.page)break;
				if(dg!=null)dg.dismiss();
				isLoading=false;
				JSONObject reply=(JSONObject) msg.obj;
				// Page 1 replaces all rows and later pages append, so page 2 of the unpaid tab
				// adds its rows after the first ten.
				if(Me_MyConsume.this.page==1)listvs.clear();
				LayoutInflater inflater=getLayoutInflater();
				JSONArray ja;
				try {
					ja = reply.getJSONArray("list");
					for(int i=0;i<ja.length();i++){
						JSONObject jb=ja.getJSONObject(i);
						final String order_id=jb.getString("order_id");
						String create_time=jb.getString("create_time");
						final String name=jb.getString("name");
						final String all_price=jb.getString("all_price");
						String img_url_thumb=jb.getString("img_url_thumb");
						View vitem;
						// Unpaid rows get pay and delete buttons; paid rows show the order's
						// status text in brackets instead.
						if(itemtype==1){
							vitem=inflater.inflate(R.layout.me_myconsume_itemnot, null);
							final View view=vitem;
							OnClickListener click=new OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.submit:
										// The pay amount is read back from this row's money view,
										// which holds the all_price value set further below.
										TextView tv1=(TextView) view.findViewById(R.id.money);
										AlipayTools at=new AlipayTools(Me_MyConsume.this);
										at.toAlipay(tv1.getText().toString(),order_id,name);
										break;
									case R.id.delete:
										v.setEnabled(false);
										dg=new Dialog(Me_MyConsume.this,R.style.LoadingDialog);
										dg.setContentView(R.layout.dialog_loading);
										((TextView) dg.findViewById(R.id.text)).setText("正在删除...");
										dg.show();
										new Thread(){
											public void run() {
												JSONObject jb=InterManage.deleteOrder(((CusAppliction) getApplication()).getUid(),order_id);
												// A refused or failed delete is told as such, not as deleted.
												if(jb!=null&&jb.optString("status").equals("1")){
													deleteHandler.sendEmptyMessage(1);
												}else{
													Message msg=Message.obtain();
													msg.what=1;
													msg.getData().putString("msg", jb==null?"网络异常":"异常");
													handle.sendMessage(msg);
												}
											};
										}.start();
										break;
									default:
										break;
									}
								}
							};
							vitem.findViewById(R.id.submit).setOnClickListener(click);
							vitem.findViewById(R.id.delete).setOnClickListener(click);
						}else{
							vitem=inflater.inflate(R.layout.me_myconsume_itemyes, null);
							String status=jb.getString("status");
							((TextView) vitem.findViewById(R.id.status)).setText("("+status+")");
						}
						((TextView) vitem.findViewById(R.id.name)).setText(name);
						((TextView) vitem.findViewById(R.id.time)).setText(create_time);
						((TextView) vitem.findViewById(R.id.money)).setText(all_price);
						SmartImageView sm=(SmartImageView)vitem.findViewById(R.id.cart_item_layout_product_img);
						// The thumbnail path from the reply is appended to the server base
						// address.
						sm.setImageUrl(AppGlobal.SERVER_IP +img_url_thumb);
						listvs.add(vitem);
					}
					// The footer is removed before it may be re-added, so it stays the single last
					// row.
					if(listvs.contains(loadingtxt)){
						listvs.remove(loadingtxt);
					}
					// A full page means ten or more entries: a reply with 10 entries gets the
					// footer and can trigger the next page, while one with 9 ends paging.
					if(ja!=null&&ja.length()>=10)listvs.add(loadingtxt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sa.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Handles only a confirmed delete; it switches to the unpaid tab, which the deleted order came
	 * from, and reloads it.
	 */
	Handler deleteHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dg.dismiss();
				AppGlobal.showToast(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT);
				itemtype=1;
				// reload from the first page so the list is rebuilt instead of appended
				page=1;
				loadOrders(((CusAppliction) getApplication()).getUid(),"1","1");
				break;
			default:
				break;
			}
		};
	};
	
	public void back(View view){
		finish();
	}
	/**
	 * Shared click handler for both tab buttons and the continue-shopping button. Both tabs are
	 * reset to black first, then the tapped one is coloured orange and given an underline drawable
	 * at its bottom.
	 */
	public void click(View view){
		Button yesButton=(Button) findViewById(R.id.yespayment);
		Button notButton=(Button) findViewById(R.id.notpayment);
		yesButton.setTextColor(Color.parseColor("#000000"));
		notButton.setTextColor(Color.parseColor("#000000"));
		switch (view.getId()) {
		case R.id.yespayment:
			itemtype=0;
			page=1;
			loadOrders(((CusAppliction) getApplication()).getUid(),"2","1");
			yesButton.setTextColor(Color.parseColor("#f56525"));
			notButton.setCompoundDrawables(null, null, null, null);
			Button yesTapped = (Button) view;
			Drawable yesLine=this.getResources().getDrawable(R.drawable.l_xiaofei_orange);
			// setCompoundDrawables draws nothing without bounds, so they are set from the
			// drawable's own minimum size.
			yesLine.setBounds(0, 0, yesLine.getMinimumWidth(), yesLine.getMinimumHeight());
			yesTapped.setCompoundDrawables(null, null, null, yesLine);
			break;
		case R.id.notpayment:
			itemtype=1;
			page=1;
			loadOrders(((CusAppliction) getApplication()).getUid(),"1","1");
			yesButton.setCompoundDrawables(null, null, null, null);
			notButton.setTextColor(Color.parseColor("#f56525"));
			Button notTapped=(Button) view;
			Drawable notLine=this.getResources().getDrawable(R.drawable.l_xiaofei_orange);
			notLine.setBounds(0, 0, notLine.getMinimumWidth(), notLine.getMinimumHeight());
			notTapped.setCompoundDrawables(null, null, null, notLine);
			break;
			case R.id.me_goonshop:
				// Result code 3 is returned to the calling activity before this one closes.
				setResult(3);
				finish();
				break;
		default:
			break;
		}
	}
	
	public class ShopAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count includes the footer row when it is present.
			return listvs.size();
		}
		@Override
		public Object getItem(int position) {
			// Rows are looked up only by position in listvs, so getItem and getItemId return
			// placeholders.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored; each position always returns its own stored view, including
			// the footer.
			View view=listvs.get(position);
			// the tagged "loading" row triggers fetching the next page
			if(view.getTag()!=null&&!isLoading){
				// Page is bumped before the request, so the call asks for the new value; on page 1
				// the footer requests "2". No further page is asked for until this one's reply is handled.
				isLoading=true;
				Me_MyConsume.this.page++;
				// The request status follows the current tab: "1" for unpaid, "2" for paid.
				// itemtype is written back unchanged so that the reply's arg1 matches it.
				if(itemtype==1){
					Me_MyConsume.this.itemtype=1;
					loadOrders(((CusAppliction) getApplication()).getUid(),"1",page+"");
				}else{
					Me_MyConsume.this.itemtype=0;
					loadOrders(((CusAppliction) getApplication()).getUid(),"2",page+"");
				}
			}
			return view;
		}
		
	}
}
