/*
 * Lists the account's G币 records from InterManage.getMoneyGb one page at a time. Each record row
 * is inflated and filled when its page arrives and is kept in listViews, which the adapter returns
 * as they are. A "正在加载..." TextView tagged "1" is added as the last item after a page of 10 or
 * more rows. Requests run on plain threads that store the reply in jsonob and post what 1 or 2 to
 * the handler, and binding that footer while isLoading is false starts the next request.
 */
package com.beltedex.custom.homechild;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是币箱界面底部我的购物G币 
 */
public class MoneyTreasureBottomGbFragment extends Fragment
{
	View views;
	/**
	 * Record rows in arrival order, followed by at most one footer, loadingtxt, at the end.
	 */
	List<View> listViews = new ArrayList<View>();
	TextView loadingtxt;  // 加载txt
	MyListAdapter ma;
	/**
	 * Raised inside the worker thread just before each later request, so page 1 is requested only
	 * by onActivityCreated.
	 */
	int currentPage = 1;
	/** True while a later page is on its way, so the footer bound again asks for no other. */
	boolean isLoading;
	JSONObject jsonob;
	Dialog dg;
	/**
	 * Created with the fragment, so handleMessage runs on that thread, and jsonob is read here
	 * after the worker has assigned it.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Cleared for both outcomes, so binding the footer again can start another request.
			isLoading = false;
			switch (msg.what) {
			case 1:
				JSONArray jans = null;
				try {
					dg.dismiss();
					jans = jsonob.getJSONArray("list");
					for(int i=0; i<jans.length(); i++) {  //处理数据
						// Rows are inflated here rather than in getView; the adapter never reuses
						// convertView.
						View view = View.inflate(views.getContext(),R.layout.money_listviewlinefragment, null);
						JSONObject jb = jans.getJSONObject(i);
						((TextView)view.findViewById(R.id.money_time)).setText(jb.getString("create_time"));
						((TextView)view.findViewById(R.id.money_money)).setText(jb.getString("gold"));
						((TextView)view.findViewById(R.id.money_source)).setText(jb.getString("category_name"));
						listViews.add(view);
					}
					
					TextView text_sum = (TextView)views.findViewById(R.id.total_Gb);
					text_sum.setText("共获得 " + jsonob.getString("sum") + " G币");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The footer is taken out and added back after the new rows so that it stays last.
				if (listViews.contains(loadingtxt)) {   // 正在加载的
					listViews.remove(loadingtxt);
				}
				
				// For example, 10 rows puts the footer back and 6 rows leaves it off, which ends
				// paging. If parsing fails before jans is set, jans is null and no footer is
				// added.
				if (jans != null && jans.length() >= 10) {
					listViews.add(loadingtxt);   // 加入加载提示
				}
				ma.notifyDataSetChanged();   // 数据刷新
				break;

			case 2:
				// 异常提示用户
				dg.dismiss();
				AppGlobal.showToast(getActivity(), "网络数据异常", Toast.LENGTH_SHORT);
			default:
				break;
			}
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		views = inflater.inflate(R.layout.money_treasure_bottom_gb, null);
		return views;
	}
	
@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached before any data arrives, while listViews is empty and getCount
		// returns 0.
		ListView lv = (ListView) views.findViewById(R.id.money_listview);
		ma = new MyListAdapter();
		lv.setAdapter(ma);
		
		loadingtxt= new TextView(getActivity()); // 加载数据时显示用
		loadingtxt.setGravity(Gravity.CENTER);
		loadingtxt.setText("正在加载...");
		loadingtxt.setPadding(0, 10, 0, 10);
		// The tag is what getView uses to tell the footer apart, since record rows have no tag.
		loadingtxt.setTag("1"); // 标记为加载项
		
		// 获取数据
		dg = new Dialog(getActivity(), R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		((TextView) dg.findViewById(R.id.text)).setText("正在获取...");
		dg.show();
		new Thread()  // 开启线程获取数据
		{
			public void run() {
				JSONObject ja = InterManage.getMoneyGb(((CusAppliction)getActivity().getApplication()).getUid(),
						currentPage + "");
				jsonob = ja;
				Message msg = Message.obtain();
				if (ja == null) {
					msg.what = 2;
				}else {
					msg.what = 1;
				} 
				
				handler.sendMessage(msg); 
			};
		}.start();
	}
		
	private class MyListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each position returns its stored view; a non-null tag marks the footer.
			View vs = listViews.get(position);
			// Showing the footer, while no page is on its way, fetches the next page; currentPage
			// is raised inside the thread before the request.
			if (vs.getTag() != null && !isLoading) { //最后一项
				isLoading = true;
				new Thread(){
					public void run() {
						currentPage++;
						JSONObject ja = InterManage.getMoneyGb(((CusAppliction)getActivity().getApplication()).getUid(),
								currentPage + "");
						jsonob = ja;
						Message msg = Message.obtain();
						msg.what = ja == null ? 2 : 1;
						handler.sendMessage(msg);
						};
				}.start();	 
			}
			return vs ;
		}
	}
}
