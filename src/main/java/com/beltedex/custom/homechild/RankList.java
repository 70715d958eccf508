/*
 * Shows one of four ranking boards, chosen with a radio group, and marks the signed-in user's own
 * place. The screen is only set up when AppGlobal.checkLoginAndNet passes. Every board choice
 * starts a new RankTask. The task clears the shared mlist on the UI thread and fetches and parses
 * rows in the background. Back on the UI thread, it moves those rows into mlist and its rank into
 * the rank field, then refreshes RankListAdapter, which reads both. lastTask records the most
 * recently started task, so an older task's reply is ignored.
 */
package com.beltedex.custom.homechild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.entity.RankItem;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankList extends Activity{
	/**
	 * Holds the dialog most recently created by showLoadDialog; cancelDialog dismisses only that
	 * one.
	 */
	private Dialog dg;
	/**
	 * Created by the first RankTask.onPreExecute, so it stays null until a load has started; the
	 * adapter is attached only after that.
	 */
	private ArrayList<RankItem> mlist;
	private RankListAdapter rankAdapter;
	private ListView mListView;
	private RadioGroup radiogroup;
	private TextView position,ranklist_position,rankitem_item3;
	/**
	 * uid comes from the application and is sent with every request. rank is the user's own place
	 * from the last accepted reply; getView compares it with each row's position.
	 */
	private String uid,rank;
	private RankTask lastTask;// the latest board load; an older one's reply is dropped
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ranklist);
		// If the check fails, the layout is shown with no list, no load and no radio listener.
		if (AppGlobal.checkLoginAndNet(this)) {
			initView();
		}
	}

	private void initView() {
		radiogroup = (RadioGroup)findViewById(R.id.ranklist_radiogroup);
		position = (TextView)findViewById(R.id.ranklist_position);
		mListView = (ListView)findViewById(R.id.ranklist_listview);
		ranklist_position = (TextView)findViewById(R.id.ranklist_position);
		rankitem_item3 = (TextView)findViewById(R.id.rankitem_item3);
		uid = ((CusAppliction)getApplication()).getUid();
		// All buttons are first drawn gray, then the first is drawn orange, which matches board
		// "1" being loaded below.
		for (int i = 0; i < radiogroup.getChildCount(); i++) {
			RadioButton child = (RadioButton)radiogroup.getChildAt(i);
			child.setTextColor(getResources().getColor(R.color.white));
			child.setBackgroundResource(R.drawable.gray_yuanbtn);
		}
		RadioButton child = (RadioButton)radiogroup.getChildAt(0);
		child.setTextColor(getResources().getColor(R.color.white));
		child.setBackgroundResource(R.drawable.orange_ru_orange);
		rankitem_item3.setText("历史签到G币");
		// The first load is started directly, because the check-change listener is only attached
		// afterwards.
		new RankTask().execute("1");
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			// Every check repaints all buttons gray and then highlights one by child index. This
			// relies on ranklist_radio1 to ranklist_radio4 being children 0 to 3, in that order.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton child = (RadioButton)group.getChildAt(i);
					child.setTextColor(getResources().getColor(R.color.white));
					child.setBackgroundResource(R.drawable.gray_yuanbtn);
				}
				// Radio buttons 1 to 4 load boards "1" to "4". Each also sets the heading for the
				// third column.
				if (checkedId==R.id.ranklist_radio1) {
					new RankTask().execute("1");
					RadioButton child = (RadioButton)group.getChildAt(0);
					child.setTextColor(getResources().getColor(R.color.white));
					child.setBackgroundResource(R.drawable.orange_ru_orange);
					rankitem_item3.setText("历史签到G币");
				}else if (checkedId==R.id.ranklist_radio2) {
					new RankTask().execute("2");
					RadioButton child = (RadioButton)group.getChildAt(1);
					child.setTextColor(getResources().getColor(R.color.white));
					child.setBackgroundResource(R.drawable.orange_ru_orange);
					rankitem_item3.setText("被感恩次数");
					
				}else if (checkedId==R.id.ranklist_radio3) {
					new RankTask().execute("3");
					RadioButton child = (RadioButton)group.getChildAt(2);
					child.setTextColor(getResources().getColor(R.color.white));
					child.setBackgroundResource(R.drawable.orange_ru_orange);
					rankitem_item3.setText("历史赚G币量");
					
				}else if (checkedId==R.id.ranklist_radio4) {
					new RankTask().execute("4");
					RadioButton child = (RadioButton)group.getChildAt(3);
					child.setTextColor(getResources().getColor(R.color.white));
					child.setBackgroundResource(R.drawable.orange_ru_orange);
					rankitem_item3.setText("历史获得现金");
				}
			}
		});
	}
	/**
	 * Opens HomeActivity explicitly and finishes, instead of just closing this screen.
	 */
	public void back(View v){
		startActivity(new Intent(RankList.this,HomeActivity.class));
		finish();
	}
	
	
	/**
	 * 显示浮动提示框
	 */
	private void showLoadDialog(String content) {
		// A new dialog is made on each call. It can be cancelled by the user, but the running task
		// is not stopped by that.
		dg = new Dialog(RankList.this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(true);
		TextView text = (TextView) dg.findViewById(R.id.text);
		text.setText(content);
		dg.show();
	}

	/**
	 * 取消浮动提示框
	 */
	private void cancelDialog() {
		// dg is null until the first load has shown a dialog.
		if (dg != null) {
			dg.dismiss();
		}
	}
	/**
	 * listview适配器
	 */
	class RankListAdapter extends BaseAdapter{

		
		/**
		 * The adapter holds no copy of its own. mlist is cleared in RankTask.onPreExecute and
		 * filled in onPostExecute with the rows the task parsed in the background.
		 */
		public int getCount() {
			return mlist.size();
		}

		
		public Object getItem(int position) {
			return mlist.get(position);
		}

		
		public long getItemId(int position) {
			// Rows have no ids of their own; the list position serves as the id.
			return position;
		}
		@SuppressLint("ResourceAsColor") 
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and the holder is only used inside this call.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(RankList.this).inflate(R.layout.ranklist_item, null);
			
			holder.positionView = (TextView)convertView.findViewById(R.id.ranklist_item_position);
			holder.nameView = (TextView)convertView.findViewById(R.id.ranklist_item_name);
			holder.numView = (TextView)convertView.findViewById(R.id.ranklist_item_num);
			holder.img = (ImageView)convertView.findViewById(R.id.ranklist_item_img);
			holder.lin = (ViewGroup)convertView.findViewById(R.id.ranklistitem_lin1);
			// The background is cleared here, and only the row matching rank is coloured further
			// down.
			convertView.setBackgroundDrawable(null);
			String  mPosition = mlist.get(position).getPosition().trim();
			holder.img.setImageDrawable(null);
			Log.i("devtag", "position>>>>>>>>>>>>"+(mPosition));
			Log.i("devtag", "rank>>>>>>>>>>>>"+(rank));
			// Places "1", "2" and "3" each get their own image from rankitem_img1 to
			// rankitem_img3. Every other place keeps no image, and all places get the same place
			// text.
			if (mPosition.equals("1")) {
				holder.img.setImageResource(R.drawable.rankitem_img1);
				holder.positionView.setText(("第 "+mPosition+" 名"));
			}
			else if (mPosition.equals("2")) {
				holder.img.setImageResource(R.drawable.rankitem_img2);
				holder.positionView.setText(("第 "+mPosition+" 名"));
			}
			else if (mPosition.equals("3")) {
				holder.img.setImageResource(R.drawable.rankitem_img3);
				holder.positionView.setText(("第 "+mPosition+" 名"));
			}
			else{
				holder.positionView.setText(("第 "+mPosition+" 名"));
				
			}
			
			
			
			String nameSrc = mlist.get(position).getName();
			// Empty names get a placeholder. Names longer than 8 characters keep their first 7
			// characters plus "...", so a 10-character name shows 7 characters and "...", while an
			// 8-character name is kept whole.
			if (TextUtils.isEmpty(nameSrc)) {
				nameSrc = "无昵称";
			}else if(nameSrc.length()>8){
				nameSrc  = nameSrc.substring(0, 7)+"...";
			}
			holder.nameView.setText(nameSrc);
			holder.numView.setText(mlist.get(position).getNum()+"");
			
			// If rank is null, rank+"" is "null", which matches no numeric position. With rank
			// "5", only the row whose "no" is "5" turns green.
			if (mPosition.trim().equals((rank+"").trim())) {
				convertView.setBackgroundColor(Color.GREEN);
			}
			return convertView;
		}
	}

	class ViewHolder{
		public TextView positionView;
		public TextView nameView;
		public TextView numView;
		public ImageView img;
		public ViewGroup lin;
	}
	/**
	 * 异步加载数据
	 */
	class RankTask extends AsyncTask<String, Void, Boolean>{
		// Parsed in the background and handed to mlist and rank in onPostExecute.
		private ArrayList<RankItem> items = new ArrayList<RankItem>();
		/**
		 * This task's own copy of the user's rank; it only reaches the rank field if this task is
		 * still the latest.
		 */
		private String taskRank;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is created once and then cleared on the UI thread before every fetch; the
			// rows this task parses are added in onPostExecute.
			if (mlist==null) {
				mlist = new ArrayList<RankItem>();
			}else {
				mlist.clear();
				if (rankAdapter!=null) {
					rankAdapter.notifyDataSetChanged();
				}
			}
			// Set on the UI thread before the background work starts, so any task started earlier
			// fails the check in its onPostExecute.
			lastTask = this;
			showLoadDialog("正在加载中...");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject js;
			boolean result=true;
			// Boards "1" and "3" use the same call with "1003" or "0" and read "gold". Board "2"
			// reads "refer1", and board "4" reads "rmb". Numbers are parsed and turned back into
			// text, so "007" is shown as "7".
			if (params[0].equals("1")) {
				js = InterManage.zhongChengShenJiang(uid,"1003");
				// Only a null reply sets result to false. If a JSONException happens part way
				// through, the rows added so far are kept and result stays true, so they are shown
				// without a toast.
				if (js==null) {
					result=false;
				}else {
					try {
						// "rank" is read before the status check. If it is missing, no items are
						// added, and no rank is shown.
						taskRank = js.getString("rank");
						// A status other than "1" leaves the list empty while taskRank is already
						// set, so the rank is still shown.
						if (js.getString("status").equals("1")) {
							JSONArray jsonarray = js.getJSONArray("list");
							for (int i = 0; i < jsonarray.length(); i++) {
								RankItem rankitem = new RankItem();
								JSONObject jss = jsonarray.getJSONObject(i);
								rankitem.setPosition(jss.getString("no"));
								rankitem.setName(jss.getString("nickname"));
								rankitem.setNum((Integer.parseInt(jss.getString("gold"))+""));
								items.add(rankitem);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else if (params[0].equals("2")) {
				js = InterManage.tuiGuang(uid);
				if (js==null) {
					result=false;
				}else {
					try {
						taskRank = js.getString("rank");
						if (js.getString("status").equals("1")) {
							JSONArray jsonarray = js.getJSONArray("list");
							for (int i = 0; i < jsonarray.length(); i++) {
								RankItem rankitem = new RankItem();
								JSONObject jss = jsonarray.getJSONObject(i);
								rankitem.setPosition(jss.getString("no"));
								rankitem.setName(jss.getString("nickname"));
								rankitem.setNum((Integer.parseInt(jss.getString("refer1"))+""));
								items.add(rankitem);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else if (params[0].equals("3")) {
				// Same call and field as board "1", but with "0" as the second argument.
				js = InterManage.zhongChengShenJiang(uid,"0");
				if (js==null) {
					result=false;
				}else {
					try {
						taskRank = js.getString("rank");
						if (js.getString("status").equals("1")) {
							JSONArray jsonarray = js.getJSONArray("list");
							for (int i = 0; i < jsonarray.length(); i++) {
								RankItem rankitem = new RankItem();
								JSONObject jss = jsonarray.getJSONObject(i);
								rankitem.setPosition(jss.getString("no"));
								rankitem.setName(jss.getString("nickname"));
								rankitem.setNum(Integer.parseInt(jss.getString("gold"))+"");
								items.add(rankitem);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else if (params[0].equals("4")) {
				js = InterManage.caiFu(uid);
				if (js==null) {
					result=false;
				}else {
					try {
						taskRank = js.getString("rank");
						if (js.getString("status").equals("1")) {
							JSONArray jsonarray = js.getJSONArray("list");
							for (int i = 0; i < jsonarray.length(); i++) {
								RankItem rankitem = new RankItem();
								JSONObject jss = jsonarray.getJSONObject(i);
								rankitem.setPosition(jss.getString("no"));
								rankitem.setName(jss.getString("nickname"));
								// Parsed as a float and prefixed with the currency sign, so
								// "12.50" is shown as "￥ 12.5".
								rankitem.setNum("￥ "+Float.parseFloat(jss.getString("rmb"))+"");
								items.add(rankitem);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// false means the call returned null; in that case onPostExecute shows the network
			// toast.
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A reply to a board the user has since left is dropped.
			if (lastTask != this) {
				return;
			}
			if (result) {
				cancelDialog();
				// mlist was emptied when this task started, and since this task is still the
				// latest, no other task has touched it since.
				mlist.addAll(items);
				rank = taskRank;
				// The adapter is created and attached on the first successful load; later loads
				// only notify it.
				if (rankAdapter==null) {
					rankAdapter = new RankListAdapter();
					mListView.setAdapter(rankAdapter);
				}else {
					rankAdapter.notifyDataSetChanged();
				}
				// Ranks up to 30 are shown as a place, so "30" shows "第 30 名" and "31" shows
				// "未进前30"; a missing or non-numeric rank shows nothing, as the layout has it.
				if (rank == null || !rank.matches("\\d+")) {
					ranklist_position.setText("");
				}else if (Integer.parseInt(rank)<=30) {
					ranklist_position.setText("第 "+rank+" 名");
				}else {
					ranklist_position.setText("未进前30");
				}
				
			}else {
				cancelDialog();
				AppGlobal.showToast(RankList.this, "网络异常，请检查网络！", Toast.LENGTH_LONG);
			}
		}
		
	}

}
