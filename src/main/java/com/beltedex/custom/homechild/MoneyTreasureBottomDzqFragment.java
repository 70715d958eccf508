/*
 * Pages through the account's 订制券 records from InterManage.getMoneyCaifu and shows them in a
 * ListView under three summary lines. onActivityCreated starts a RefreshTask for page 1. Each task
 * shows a loading dialog, parses one page in the background, and then appends the rows to listData
 * on the main thread, sets up or refreshes the adapter and fills in the summary texts. When
 * getView binds the last row while hasMore is true and isLoading is false, it raises page and
 * starts the next task. Tapping a row opens a dialog that shows that row's code.
 */
package com.beltedex.custom.homechild;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.entity.DzqItem;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTreasureBottomDzqFragment extends Fragment{
	private ListView listview; 
	private TextView total_Gb,used_count,soon_expire;
	private DzqAdapter dzqadapter;
	private List<DzqItem> listData;  //数据
	private int currentPage = 1;    //当前页数         
	/**
	 * The number of the latest page requested. It starts at 1 and is raised only in getView, just
	 * before each later request.
	 */
	private int page =1;
	private String total_Gbs;        //累计获得订制券
	private String used_counts;      //已使用
	private String soon_expires;     //有几张即将过期
	/**
	 * Cleared when a page holds fewer than 10 rows, or when a task ends with no accumulated rows;
	 * once it is false, binding the last row starts no request.
	 */
	private boolean hasMore = true;
	/**
	 * True while a later page is on its way, so the last row bound again asks for no other.
	 */
	private boolean isLoading;
	/**
	 * The code dialog. Each tap replaces it, and both of its buttons dismiss the dialog shown at
	 * that time.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View views = inflater.inflate(R.layout.money_treasure_bottom_dzq, null);
		initView(views);
		return views;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onPostExecute is posted to the main thread, so rows cannot appear before this method
		// returns and sets the item listener below.
		new RefreshTask().execute(page);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// getItemAtPosition goes through DzqAdapter.getItem, so the item is the DzqItem at
				// that position in listData.
				DzqItem dzq = (DzqItem) parent.getItemAtPosition(position);
				String code = dzq.getCode();
				dialog = new Dialog(getActivity(), R.style.MyDialog);  
				dialog.setContentView(R.layout.money_treasure_bottom_dialogdzq);
				EditText et = (EditText) dialog.findViewById(R.id.et_);
				et.setText(code); 
				dialog.findViewById(R.id.dzq_canclebtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.dzq_button_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show(); 
			} 
		});
	}
    
	private void initView(View v)
	{
		listview = (ListView) v.findViewById(R.id.money_listview);
		total_Gb = (TextView) v.findViewById(R.id.total_Gb);
		used_count = (TextView) v.findViewById(R.id.used_count);
		soon_expire = (TextView) v.findViewById(R.id.soon_expire);
	}
	
	class DzqAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// The adapter is first created in onPostExecute, after listData has been set, so
			// listData is never null here.
			return listData.size() ; 
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position); 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// This holder is filled only when a row is inflated. Either way it is replaced by the
			// holder stored in the view's tag, so recycled views reuse their first holder.
			Viewholder viewholder = new Viewholder();
			if(v==null)
			{
				v =LayoutInflater.from(getActivity())
						.inflate(R.layout.money_listviewlinefragment, null);
				viewholder.money_money = (TextView) v.findViewById(R.id.money_money);
				viewholder.money_time = (TextView) v.findViewById(R.id.money_time);
				viewholder.money_source = (TextView) v.findViewById(R.id.money_source);
				v.setTag(viewholder);
			}
			viewholder = (Viewholder)v.getTag();
			// Only the part before the first dot is kept: for example, "20.00" gives "20" and the
			// row shows "20元订制券". A discount with no dot is shown whole.
			String []  temp = listData.get(position).getDiscount().split("\\.");
			viewholder.money_money.setText(temp[0]+"元订制券"); //折扣
			viewholder.money_source.setText(listData.get(position).getState());   //是否使用  
			viewholder.money_time.setText(listData.get(position).getCreate_time()); //获取时间
			// 滑到最后一项时加载下一页
			if(position == listData.size()-1 && hasMore && !isLoading)
			{
				isLoading = true;
 				page ++ ;
 				new RefreshTask().execute(page);
 			}
			return v;
		}	
	}
	
	class Viewholder
	{
		public TextView money_money,money_source,money_time;
	}
	
	/**
	 * Takes the page number and returns that page's parsed rows, or null when the reply is null.
	 */
	class RefreshTask extends AsyncTask<Integer, Void, List<DzqItem>> {
		Dialog dg; 
		// Taken while the fragment is attached: a tab switch may detach it before the task runs.
		CusAppliction app = (CusAppliction) getActivity().getApplication();
		private void showLoadDialog(String content)
		{
			dg = new Dialog(getActivity(), R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			// The loading dialog can be closed with the back key; otherwise onPostExecute
			// dismisses it in both branches.
			dg.setCancelable(true);
			((TextView) dg.findViewById(R.id.text)).setText(content);
			dg.show();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog("亲,正在加载数据...");
		}
		
		@Override
		protected List<DzqItem> doInBackground(Integer... params) {	
			JSONObject ja = InterManage.getMoneyCaifu(app.getUid(),
					""+params[0]);
			// A null reply reaches the else branch of onPostExecute, which shows the no-more-data
			// toast and stops paging even when earlier pages are shown.
			if(ja == null)      
			{
				return null;
			}
			else if(!TextUtils.isEmpty(ja.toString()))
			{ 
				// This page's rows; onPostExecute appends them to listData on the main thread.
				List<DzqItem> items = new ArrayList<DzqItem>();
				try {
					JSONArray jsonArray = ja.getJSONArray("list"); 
					// Fewer than 10 rows marks the last page: 7 rows sets hasMore to false.
					// Exactly 10 rows keeps it true, so one more request is made, and that request
					// may come back empty.
					if(jsonArray.length() < 10)
						hasMore = false;
					for (int i = 0; i < jsonArray.length(); i++) { 
						DzqItem dzq = new DzqItem();
						JSONObject js = (JSONObject) jsonArray.get(i);
						// The totals come from the top-level object. They are read again for every
						// row with the same result, and they keep their earlier values when the
						// list is empty.
						total_Gbs = ja.getString("total");
						used_counts = ja.getString("used_count");
						soon_expires = ja.getString("soon_expire");
						
						dzq.setCreate_time(js.getString("create_time"));
						dzq.setDiscount(js.getString("discount")); 
						dzq.setState(js.getString("state")); 
						dzq.setCode(js.getString("code")); 
						
						items.add(dzq);	
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				return items; 
			}
			else { //已经没数据
				hasMore = false;
				return null;
			}
		}
		
		
		@Override
		protected void onPostExecute(List<DzqItem> result) {  
			super.onPostExecute(result);
			// Cleared before anything else, so the next bind of the last row may request another
			// page.
			isLoading = false;
			// listData is created on the first non-null reply, and each page is appended after
			// the previous ones. The whole accumulated list is checked below, not just this page,
			// so an empty later page after a full one still updates the view rather than showing
			// the toast.
			if (result != null) {
				if (listData == null) {
					listData = new ArrayList<DzqItem>();
				}
				listData.addAll(result);
				result = listData;
			}
			if(result != null && result.size() != 0)
			{
				// The adapter is created once, on the first data that is not empty; later pages
				// only call notifyDataSetChanged on it.
				if(dzqadapter == null)
				{
					dzqadapter = new DzqAdapter();
					listview.setAdapter(dzqadapter);
				}
				dzqadapter.notifyDataSetChanged();
				total_Gb.setText("共获得 "+total_Gbs+"张 订制券");
				used_count.setText("已使用 "+used_counts+"张 订制券");
				soon_expire.setText("有 "+soon_expires+"张订制券马上即将过期");
				dg.dismiss();  //关闭对话框
			}
			else{  //没有数据显示
				hasMore = false ;
				AppGlobal.showToast(app, "亲，没有可以加载的数据了！", Toast.LENGTH_SHORT);
				dg.dismiss();
			}
		}
	}


}
