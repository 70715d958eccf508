/*
 * Shows a paged list of cash records for the current user, fetched on background threads and
 * turned into row views on the main thread. onActivityCreated shows a loading dialog and requests
 * page 1. Each response is stored in jsonob and posted as what 1, and the handler inflates one row
 * per "list" entry into listViews and sets the total line. When a page has at least 10 entries,
 * the tagged loadingtxt row is appended; binding that row fetches the next page, and isLoading
 * holds back a second request until the handler runs. jsonob, currentPage and isLoading are shared
 * by the worker threads and the handler.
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

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTreasureBottomGoldFragment extends Fragment {

	View views;
	/**
	 * Holds the prebuilt rows in display order; the adapter reads this list directly for its count
	 * and its views.
	 */
	List<View> listViews=new ArrayList<View>();
	/**
	 * The page last requested, starting at 1; the paging worker increments it before asking, so
	 * after page 1 the next request sends "2".
	 */
	int currentPage = 1;
	/** True while a later page is on its way, so the loading row bound again asks for no other. */
	boolean isLoading;
	MyListAdapter ma;
	TextView loadingtxt;
	JSONObject jsonob;
	Dialog dg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		views = inflater.inflate(R.layout.money_treasure_bottom_xgold, null);
		return views;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView lv = (ListView) views.findViewById(R.id.money_listview);
		
		ma = new MyListAdapter();
		lv.setAdapter(ma);
		
		// The loading row is reused across pages; its tag "1" is what getView checks, while the
		// inflated record rows have no tag set here.
		loadingtxt = new TextView(getActivity());
		loadingtxt.setGravity(Gravity.CENTER);
		loadingtxt.setText("正在加载...");
		loadingtxt.setTag("1");
		
		dg = new Dialog(getActivity(), R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		((TextView) dg.findViewById(R.id.text)).setText("正在获取...");
		dg.show();
      	new Thread(){
    		public void run() {
    			JSONObject ja = InterManage.getMoneyGoldXj(((CusAppliction)getActivity().getApplication()) .getUid(),currentPage + "") ;
    			// Only a non-null response is stored and posted as what 1. A null response posts
    			// ERROR, which closes the dialog with the network toast.
    			if(ja!=null){
    				jsonob=ja;
    				AppGlobal.getNetStatus(ja, handler);
    				Message msg = Message.obtain();
    					msg.what = 1;
    					handler.sendMessage(msg);
    			} else {
    				handler.sendEmptyMessage(AppGlobal.ERROR);
    			}
    		};
    	}.start();
	}

	private class MyListAdapter extends BaseAdapter {

		public int getCount() {
			return listViews.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are built once in the handler and kept in listViews, so the recycled convertView is
		 * never used.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Returns the row view itself, so binding the loading row is the signal that the list
			// has scrolled to its end.
			View view = listViews.get(position);
			
			// the tagged loading row triggers loading of the next page, unless one is on its way
			if(view.getTag() !=null && !isLoading){
				isLoading = true;
				new Thread(){
		    		public void run() {
			    			currentPage ++;
			    			  	JSONObject ja = InterManage.getMoneyGoldXj(((CusAppliction)getActivity().getApplication()) .getUid(),currentPage + "") ;
			    			if(ja!=null){
			    			jsonob=ja;
		    				Message msg = Message.obtain();
		    					msg.what = 1;
		    					handler.sendMessage(msg);
			    			} else {
			    				handler.sendEmptyMessage(AppGlobal.ERROR);
			    			}
		    		};
		    	}.start();
			}
			return view;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isLoading is cleared on every message, success or error, so the loading row can
			// start another request the next time it is bound.
			AppGlobal.getErrorNetHandler(msg, getActivity());
			isLoading = false;
			switch (msg.what) {
			case AppGlobal.ERROR:
				dg.dismiss();
				break;
			case 1:
				JSONArray jans = null;
				try {
					// If "list" is missing, jans stays null, the loop is skipped and no loading
					// row is added, so paging stops.
					jans = jsonob.getJSONArray("list");
					for (int i = 0; i < jans.length(); i++) {
						View view = View.inflate(views.getContext(),R.layout.money_listviewlinefragment, null);
						JSONObject jb = jans.getJSONObject(i);
						
						((TextView) view.findViewById(R.id.money_time)).setText(jb.getString("create_time"));
						
						((TextView) view.findViewById(R.id.money_money)).setText(jb.getString("rmb"));
						
						((TextView) view.findViewById(R.id.money_source)).setText(jb.getString("category_name"));
						listViews.add(view);
					}
					
					((TextView)views.findViewById(R.id.total_Gb)).setText("共获得 "+jsonob.getString("sum")+"元 现金");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The loading row is taken out before being re-added, so it stays last; for
				// example a page of 10 entries appends 10 rows and then the loading row, while a
				// page of 7 appends 7 and ends paging.
				if(listViews.contains(loadingtxt))
					listViews.remove(loadingtxt);
				if(jans!=null && jans.length()>=10)
					listViews.add(loadingtxt);
				ma.notifyDataSetChanged();		
				// Runs after every page, although the dialog was shown only for the first request.
				dg.dismiss();
				break;
			}
		}
	};
}
