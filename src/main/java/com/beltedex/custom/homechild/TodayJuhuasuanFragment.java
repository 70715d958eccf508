/*
 * Loads a list of discounted items in the background and shows them in a ListView, each row with
 * its own countdown. onActivityCreated starts JuTask, which shows a loading dialog, turns the JSON
 * from InterManage.juhuasuan into mList and stores that list on the application object. On
 * success, onPostExecute records the load time and attaches JuhuasuanAdapter. Each bound row is
 * styled by its state and gets a CountDownTimer kept in timeList, and onPause and onResume stop
 * and rebind those timers. Tapping a row opens ShopCowryInfo for that item's design id.
 */
package com.beltedex.custom.homechild;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.entity.TodayJuhuasuanObject;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.shopchild.ShopCowryInfo;
import com.beltedex.custom.toolmanage.InterManage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayJuhuasuanFragment extends Fragment{
	private ListView mListView;
	/**
	 * mList holds the rows in display order, with the server's "now" entry at index 0 and the
	 * "list" entries after it. doInBackground replaces it on each load.
	 */
	private ArrayList<TodayJuhuasuanObject> mList,mmList;
	private JuhuasuanAdapter mAdapter;
	private Dialog loadingDialog;
	private Handler handler;
	/**
	 * Keyed by list position, holding the last timer started for that row. It is created in
	 * onCreateView, so it exists before any row is bound.
	 */
	private SparseArray<CountDownTimer> timeList;
	/**
	 * Wall-clock milliseconds at which the adapter was attached, read by getStorageTime.
	 */
	private long loadTime;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The task starts after the view exists, so mListView is set by the time onPostExecute
		// attaches the adapter.
		new JuTask().execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.today_juhuasuan_listview, container, false);
		timeList=new SparseArray<CountDownTimer>();
		mListView=(ListView)v.findViewById(R.id.today_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		// mList is null until the first load runs. The ListView has no header, so position indexes
		// mList directly and row 0 is the "now" entry.
		if(mList!=null){
		Intent intent=new Intent(TodayJuhuasuanFragment.this.getActivity(),ShopCowryInfo.class);
		String design_id=mList.get(position).getDesign_id();
		// The item's design_id is passed to ShopCowryInfo under the key "id".
		intent.putExtra("id", design_id);
		TodayJuhuasuanFragment.this.startActivity(intent);
				}
			}
		});
		return v;
	}
	
	
	@Override
	public void onPause() {
		// Stops every running countdown before the fragment leaves the foreground; onResume
		// starts them again.
		countTimeStop();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The rows are bound again, so each restarts its countdown from its own time left.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	//loading...
	private void showLoadDialog(String content) {
		// The dialog can be cancelled with back, and dismissDialog later calls dismiss on this
		// same instance.
		loadingDialog = new Dialog(getActivity(),R.style.LoadingDialog);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.setCancelable(true);
		TextView text = (TextView) loadingDialog
				.findViewById(R.id.text);
		text.setText(content);
		loadingDialog.show();
	}
	
	//dismiss dialog
	private void dismissDialog(){
		loadingDialog.dismiss();
	}
	
	//切换日期显示
	private String dateSwitch(String day){
		String result="";
		// Maps "0" to "6" onto Sunday to Saturday labels. Any other value, such as "7", gives an
		// empty string.
		if(day.equals("0")){result="周日";}
		else if(day.equals("1")){result="周一";}
		else if(day.equals("2")){result="周二";}
		else if(day.equals("3")){result="周三";}
		else if(day.equals("4")){result="周四";}
		else if(day.equals("5")){result="周五";}
		else if(day.equals("6")){result="周六";}
		return result;
	}
	//折扣汉字显示
	private String dateSwitchDiscount(int day){
		String result="";
	    // Maps 0 to 6 onto the Chinese numerals zero to six, and gives an empty string for any
	    // other number.
	    switch(day){
	    case 0:
	    	result="零";
	    	break;
	    case 1:
	    	result="一";
	    	break;
	    case 2:
	    	result="二";
	    	break;
	    case 3:
	    	result="三";
	    	break;
	    case 4:
	    	result="四";
	    	break;
	    case 5:
	    	result="五";
	    	break;
	    case 6:
	    	result="六";
	    	break;
	    }
		return result;
	}
	//获得折扣
	private String getDiscount(String src){
	if(!TextUtils.isEmpty(src)){
		// Server sends the discount as a fraction. "0.85" gives 8.5, then Math.round(85) / 10f
		// keeps the half, so the label reads "8.5折" ("0.8" reads "8折"). A non-numeric value
		// throws NumberFormatException.
		float num=Float.parseFloat(src)*10;
		return new java.text.DecimalFormat("#.#").format(Math.round(num*10)/10f)+"折";
	} else{
		return "无信息";
	}
	}
	
	//倒计时计算
	private String getCountSrc(long time){
		// Splits seconds into hours, minutes and seconds, each padded to two digits. For 3725 this
		// gives h=1, m=2, s=5 and returns "01 : 02 : 05". There is no day field, so 100 hours or
		// more prints three hour digits.
		int h=(int) (time/3600);
		int m=(int) ((time-h*3600)/60);
		int s=(int) (time-h*3600-m*60);
		String hour,min,second;
		if(h<10){
			hour="0"+h;
		} else{
			hour=h+"";
		}
		if(m<10){
			min="0"+m;
		} else{
			min=m+"";
		}
		if(s<10){
			second="0"+s;
		} else{
			second=s+"";
		}
		String result=hour+" : "+min+" : "+second;
		return result;
	}
	//控件显示状态
	private void selectState(TextView view,String state,TextView[] textViews){
		// Indexes follow the array built in getView: 0 day label, 2 old price, 3 discount, 4 new
		// price, 5 join count, 6 title. The branches cover upcoming, ended and in progress. Any
		// other state leaves the layout's own styling.
		if(state.equals("即将开始")){
			 view.setBackgroundResource(R.drawable.today_juhuasuan_gone);
			for(int i=0;i<textViews.length;i++){
				if(i==0){
					textViews[i].setBackgroundResource(R.drawable.today_juhuasuan_week2);
				}else if(i==6){
					textViews[i].setTextColor(Color.parseColor("#00B2EE"));
				}else if(i==2){
					textViews[i].setTextColor(Color.parseColor("#00B2EE"));
				} else if(i==4){
					textViews[i].setTextColor(Color.parseColor("#ff0000"));
				}else if(i==3){
					textViews[i].setTextColor(Color.parseColor("#ffffff"));
				}else{
				    textViews[i].setTextColor(Color.parseColor("#84959d"));
				}
			}
		} else if(state.equals("已结束")){
			 view.setBackgroundResource(R.drawable.today_juhuasuan_stop);
			for(int i=0;i<textViews.length;i++){
				if(i==0){
					textViews[i].setBackgroundResource(R.drawable.today_juhuasuan_week2);
				} 
				else if(i==3){
					textViews[i].setTextColor(Color.parseColor("#ffffff"));
				}
				 else{
				    textViews[i].setTextColor(Color.parseColor("#84959d"));
				}
			}
		}  else if(state.equals("正在进行")){
			 view.setBackgroundResource(R.drawable.today_juhuasuan_ing);
			for(int i=0;i<textViews.length;i++){
				if(i==0){
					textViews[i].setBackgroundResource(R.drawable.today_juhuasuan_week);
				}else if(i==6){
					textViews[i].setTextColor(Color.parseColor("#00B2EE"));
				} else if(i==4){
					textViews[i].setTextColor(Color.parseColor("#ff0000"));
				}else if(i==5){
					textViews[i].setTextColor(Color.parseColor("#84959d"));
				}else if(i==3){
					textViews[i].setTextColor(Color.parseColor("#ffffff"));
				} else{
				    textViews[i].setTextColor(Color.parseColor("#000000"));
				}
			}
		}
	}
	//名称长度
	private String getLimitString(String src){
		// A title of 29 or more characters is cut to 25 plus "...", which makes 28. A title of 28
		// or fewer is returned unchanged.
		if(src.length()>28){
			return src.substring(0,25)+"...";
		} else{
			return src;
		}
	}
	
	//定义一种删除线样式
	private void setStrikethroughText(String src,TextView view){
		SpannableString sp=new SpannableString(src);
		StrikethroughSpan strike=new StrikethroughSpan();
		TextPaint paint=new TextPaint();
		paint.setColor(Color.parseColor("#ff0000"));// 删除线的颜色
		strike.updateDrawState(paint);
		// The strikethrough spans the whole string, including the "原价：" label.
		sp.setSpan(strike, 0, src.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(sp);
	}
	
	//内置变量储存时间
	private void storageTime(){
		// Each row's countdown holds the seconds left when the list loaded; this keeps when that was.
		loadTime = System.currentTimeMillis();
	}
	
	//获取内置时间
	private long getStorageTime(int position){
		// The row's own countdown less the time since the list loaded. With 60 seconds loaded and
		// 5000 ms elapsed, this returns 55 seconds. The result can be zero or negative once the
		// row's time has run out.
		long dx = System.currentTimeMillis()- loadTime;
		return Long.parseLong(mList.get(position).getCountdown()) - dx/1000;
	}

	//定义倒计时器
	private void countTime(int position,long allTime,final TextView view){
		 // allTime is in seconds and the timer ticks once per second. Each row keeps one timer in
		 // timeList: binding the row again stops the one before, and onPause cancels them all.
		 if(timeList.get(position)!=null){
			 timeList.get(position).cancel();
		 }
		 // Ticks run on the thread that created the timer, which here is the main thread, so they
		 // can set the TextView. millisUntilFinished/1000 drops the fraction. If allTime is zero
		 // or less, the timer finishes at once and onFinish clears the text.
		 CountDownTimer timer=new CountDownTimer(allTime*1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					view.setText("剩余时间："+ getCountSrc(millisUntilFinished/1000));
				}

				@Override
				public void onFinish() {
					view.setText("");
				}
		};
		timeList.put(position,timer);
		timer.start();
	}
	
	//停止了倒计时器
	private void countTimeStop(){
		// Cancelled timers are not removed, so the map keeps one entry for each row position bound
		// so far.
		for(int i=0;i<timeList.size();i++){
			timeList.valueAt(i).cancel();
		}
	}
	 
	
	//获取网络时间
	private void getNetworkDate(){
		URL url;
		try {
			// connect does network I/O, so this must run off the main thread.
			url = new URL("http://www.bjtime.cn");//取得资源对象
			URLConnection uc=url.openConnection();//生成连接对象
			uc.connect(); //发出连接
			// Reads the Date header of the response, or 0 if it has none, and stores it on the
			// application object as "yyyy-MM-dd".
			long timeMillis=uc.getDate(); //取得网站日期时间
			Date date=new Date(timeMillis);
			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd"); 
			String today=sdformat.format(date);
			Log.i("multicast","date"+today);
			((CusAppliction) getActivity()
					.getApplication()).date = today;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();
		}
	}
	
	
	//请求数据
	class JuTask extends AsyncTask<Void, Void, Boolean>{
		// Taken before the work starts: the user may leave the screen while it runs.
		private CusAppliction app;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			app=(CusAppliction) getActivity().getApplication();
			showLoadDialog("数据正在加载中...");
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean results=false;
			// A null response leaves results false, which shows the network error toast.
			JSONObject js=InterManage.juhuasuan();
			// mList is replaced before parsing, so a failed parse leaves it empty or partly
			// filled.
			mList=new ArrayList<TodayJuhuasuanObject>();
			if(js!=null){
				try {
					String status=js.getString("status");
					// Success needs status "1" and a non-empty "list". With an empty list the
					// "now" entry is not shown either.
					if(status.equals("1")){
						JSONArray jsa=(JSONArray)js.get("list");
						if(jsa.length()>0){
							// The "now" entry comes from its own object. Its "week" value chooses
							// its day label, and its "time" is its countdown in seconds.
							TodayJuhuasuanObject juhuasuan=new TodayJuhuasuanObject();
							JSONObject jsaNow=(JSONObject)js.get("now");
							String design_id=jsaNow.getString("design_id");
							String category_name=jsaNow.getString("category_name");
							// These casts need string values. A number here throws
							// ClassCastException, which the JSONException handler does not catch.
							String price=(String)jsaNow.get("price");
							String discount=(String)jsaNow.get("discount");
							String special=(String)jsaNow.get("special");
							String join=(String)jsaNow.get("join");
							String state=(String)jsaNow.get("state");
							String imgUrl=(String)jsaNow.get("img_url_thumb");
							String title=(String)jsaNow.get("title");
							String designer=(String)jsaNow.get("designer");
							String time=(String)jsaNow.get("time");
							String week=(String)jsaNow.get("week");
							juhuasuan.setCategoryName(category_name);
							juhuasuan.setDesign_id(design_id);
							juhuasuan.setDiscount(discount);
							juhuasuan.setJoin(join);
							juhuasuan.setNewPrice(special);
							juhuasuan.setOldPrice(price);
							juhuasuan.setState(state);
							// Image paths are relative and are prefixed with the server address.
							juhuasuan.setImgUrl(AppGlobal.SERVER_IP +imgUrl);
							juhuasuan.setTime(week);
							juhuasuan.setTitle(title);
							juhuasuan.setDesigner(designer);
							juhuasuan.setCountdown(time);
							mList.add(juhuasuan);
							for(int i=0;i<jsa.length();i++){
								TodayJuhuasuanObject juhuasuans=new TodayJuhuasuanObject();
								JSONObject json=(JSONObject)jsa.get(i);
								String design_ids=json.getString("design_id");
								String category_names=json.getString("category_name");
								String prices=(String)json.get("price");
								String discounts=(String)json.get("discount");
								String specials=(String)json.get("special");
								String joins=(String)json.get("join");
								String states=(String)json.get("state");
								String imgUrls=(String)json.get("img_url_thumb");
								String titles=(String)json.get("title");
								String designers=(String)json.get("designer");
								String times=(String)json.get("time");
								juhuasuans.setCategoryName(category_names);
								juhuasuans.setDesign_id(design_ids);
								juhuasuans.setDiscount(discounts);
								juhuasuans.setJoin(joins);
								juhuasuans.setNewPrice(specials);
								juhuasuans.setOldPrice(prices);
								juhuasuans.setState(states);
								juhuasuans.setImgUrl(AppGlobal.SERVER_IP +imgUrls);
								// List entries use their array index as the day key, so entry 0 is
								// labelled Sunday and entries from index 7 on get no label.
								juhuasuans.setTime(i+"");
								juhuasuans.setTitle(titles);
								juhuasuans.setDesigner(designers);
								juhuasuans.setCountdown(times);
								mList.add(juhuasuans);
							}
							 results=true;
							 // The previous list is cleared before the new one is stored, so any
							 // other holder of the old reference sees it empty.
							 if(app.getTodayList()!=null){
								 app.getTodayList().clear();
							 }
							 app.setTodayList(mList);
						}
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
}
			return results;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The user has left the screen: nothing is shown.
			if(!isAdded()){
				return;
			}
			dismissDialog();
			if(result){
				// The load time is taken before the adapter is attached, so every row's time left
				// is measured from this moment.
				storageTime();
				mAdapter=new JuhuasuanAdapter();
				mListView.setAdapter(mAdapter);
			} else{
				AppGlobal.showToast(TodayJuhuasuanFragment.this.getActivity(), "网络异常，请重试！", Toast.LENGTH_LONG);
			}
		}
	}
	
	
     	
	class JuhuasuanAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count and the items are read from mList as it is at each call.
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on every call and convertView is not reused, so each
				// call also starts a fresh timer for the row, stopping the row's one before.
				View view=LayoutInflater.from(TodayJuhuasuanFragment.this.getActivity()).inflate(R.layout.today_juhuasuan_item, null);
				TextView today_juhuasuan_categoryName=(TextView)view.findViewById(R.id.today_juhuasuan_categoryName);
				TextView today_juhuasuan_oldPrice=(TextView)view.findViewById(R.id.today_juhuasuan_oldPrice);
				TextView today_juhuasuan_discount=(TextView)view.findViewById(R.id.today_juhuasuan_discount);
				TextView today_juhuasuan_newPrice=(TextView)view.findViewById(R.id.today_juhuasuan_newPrice2);
				TextView today_juhuasuan_join=(TextView)view.findViewById(R.id.today_juhuasuan_join);
				TextView today_juhuasuan_stata=(TextView)view.findViewById(R.id.today_juhuasuan_stata);
				SmartImageView today_juhuasuan_imgUrl=(SmartImageView)view.findViewById(R.id.today_juhuasuan_imgUrl);
				TextView today_juhuasuan_title=(TextView)view.findViewById(R.id.today_juhuasuan_title);
				TextView today_juhuasuan_countdown=(TextView)view.findViewById(R.id.today_juhuasuan_countdown);
				TextView today_juhuasuan_designer=(TextView)view.findViewById(R.id.today_juhuasuan_designer);
				TextView today_juhuasuan_newPrices=(TextView)view.findViewById(R.id.today_juhuasuan_newPrice);
				TextView today_juhuasuan_time=(TextView)view.findViewById(R.id.today_juhuasuan_time);
				// The day label comes from the week value for the "now" entry and from the index
				// for the others.
				today_juhuasuan_time.setText(dateSwitch(mList.get(position).getTime()));
				today_juhuasuan_categoryName.setText(mList.get(position).getCategoryName());
				setStrikethroughText("原价：￥"+mList.get(position).getOldPrice(), today_juhuasuan_oldPrice);
				today_juhuasuan_discount.setText(getDiscount(mList.get(position).getDiscount()));
				today_juhuasuan_newPrice.setText("￥"+mList.get(position).getNewPrice());
				// The join count is shown followed by "人购买".
				today_juhuasuan_join.setText(mList.get(position).getJoin()+"人购买");
				today_juhuasuan_imgUrl.setImageUrl(mList.get(position).getImgUrl());
				today_juhuasuan_title.setText(getLimitString(mList.get(position).getTitle()));
				today_juhuasuan_designer.setText("设计师："+mList.get(position).getDesigner());
				// selectState styles these views by their place in this array, so the order must
				// stay as it is.
				TextView[] textViews={today_juhuasuan_time,today_juhuasuan_categoryName,today_juhuasuan_oldPrice,
				 today_juhuasuan_discount,today_juhuasuan_newPrice,today_juhuasuan_join,today_juhuasuan_title,
				 today_juhuasuan_designer,today_juhuasuan_newPrices};
				selectState(today_juhuasuan_stata,mList.get(position).getState(),textViews);
				// A countdown of zero or less starts no timer and leaves the countdown view as the
				// layout sets it. A value that is not a number throws NumberFormatException.
				if(Integer.parseInt(mList.get(position).getCountdown())>0){
					// Each row counts down its own time left: its countdown less the time since the load.
					countTime(position,getStorageTime(position),today_juhuasuan_countdown);
				}
			return view;
		}
	}
}
