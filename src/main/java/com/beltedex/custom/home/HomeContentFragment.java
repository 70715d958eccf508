/*
 * Builds the home screen: it inflates the layout, wires the shortcut buttons to their activities,
 * fills the notice line and lists the most-liked designs. onCreateView stores the activity, root
 * view and inflater in static fields, then starts HomeItemTask and the notice thread. HomeItemTask
 * requests designs sorted by like count in descending order, downloads each thumbnail in
 * doInBackground and collects them in homeItem. onPostExecute then adds one card per item to
 * itemStrip on the main thread. Most shortcuts open their activity only after
 * AppGlobal.checkLoginAndNet passes.
 */
package com.beltedex.custom.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.entity.HomeItem;
import com.beltedex.custom.homechild.AnnouncementListActivity;
import com.beltedex.custom.homechild.ChestsActivity;
import com.beltedex.custom.homechild.FreeAwardActivity;
import com.beltedex.custom.homechild.IDemandDesignActivity;
import com.beltedex.custom.homechild.Money_GainGb;
import com.beltedex.custom.homechild.Owe;
import com.beltedex.custom.homechild.Share;
import com.beltedex.custom.homechild.TodayActivity;
import com.beltedex.custom.loopj.image.WebImage;
import com.beltedex.custom.mechild.Me_MyStrategy;
import com.beltedex.custom.shopchild.CustomCupKe;
import com.beltedex.custom.shopchild.CustomPhoneKe;
import com.beltedex.custom.shopchild.CustomphotoKe;
import com.beltedex.custom.shopchild.ShopCowryInfo;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeContentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static and set on each onCreateView; the cards' click listeners use it as the Intent
	 * context.
	 */
	public  static Activity parentAct = null;
	public static View cuview = null;
	private Intent intent;
	private int max = Integer.MAX_VALUE;
	/**
	 * Set from onCreateView so that onPostExecute can inflate the cards.
	 */
	static LayoutInflater inflater;
	LinearLayout itemStrip;
	/**
	 * Filled by HomeItemTask in the background and read by onPostExecute after the task ends.
	 */
	List<HomeItem> homeItem = null;
	private ArrayList<HomeItem> list;
	private Dialog dg;
    private ArrayList<View> homeList;
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {

		// The statics are set before HomeItemTask starts because its callbacks read cuview,
		// inflater and parentAct.
		parentAct = getActivity();
		cuview = inflate.inflate(R.layout.home_content, null);
		inflater = inflate;
		// 找到滚动的容器
		itemStrip = (LinearLayout) cuview.findViewById(R.id.hscv);
		// A fresh list per view, so a recreated view shows only the items fetched for it.
		homeItem = new ArrayList<HomeItem>();
		//设置监听事件
		cuview.findViewById(R.id.but_freeaw).setOnClickListener(this);
		cuview.findViewById(R.id.customPhoneKe).setOnClickListener(this);
		cuview.findViewById(R.id.home_zhuanGb).setOnClickListener(this);
		cuview.findViewById(R.id.home_ganen).setOnClickListener(this);
		cuview.findViewById(R.id.home_share).setOnClickListener(this);
		cuview.findViewById(R.id.fabusheji).setOnClickListener(this);
		cuview.findViewById(R.id.jinrihuodong).setOnClickListener(this);
		cuview.findViewById(R.id.wodegonglue).setOnClickListener(this);
		cuview.findViewById(R.id.home_baoxiang).setOnClickListener(this);
		cuview.findViewById(R.id.photo).setOnClickListener(this);
		cuview.findViewById(R.id.shuibei).setOnClickListener(this);
		
		// homeList is replaced only when the application holds a list; otherwise it keeps its
		// earlier value, which is null on first creation.
		if(((CusAppliction)getActivity().getApplication()).getHomeList()!=null){
			homeList = ((CusAppliction)getActivity().getApplication()).getHomeList();//获取首页列表
		}
		new HomeItemTask().execute();
		// The notice view is found by tag because it has no id.
		showNotice((TextView) cuview.findViewWithTag("notice"));
		
		return cuview;
	}
	/**
	 * 公告入口：显示最新公告的标题（system/notice），点击打开公告列表
	 */
	private void showNotice(final TextView notice) {
		// With no id, its click reaches onClick with View.NO_ID.
		notice.setOnClickListener(this);
		// uid and the version name are read on the main thread before the worker starts, then
		// passed as final copies.
		final String uid = ((CusAppliction) getActivity().getApplication()).getUid();
		String version = "";
		try {
			// If the package lookup throws, version keeps its initial value and the request still
			// goes out.
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String ver = version;
		new Thread() {
			public void run() {
				final JSONObject jb = InterManage.getNotice("0", uid, ver);
				// Text changes only when status is "1"; any other reply leaves the layout's own
				// text, and a missing title leaves just the prefix, since optString then returns
				// an empty string.
				if (jb != null && "1".equals(jb.optString("status"))) {
					// post runs the update on the view's UI thread, because the reply arrives on
					// this worker thread.
					notice.post(new Runnable() {
						public void run() {
							notice.setText("公告：" + jb.optString("title"));
						}
					});
				}
			}
		}.start();
	}
	/**
	 * 点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// photo, customPhoneKe, shuibei and the notice open at once, while every other case opens
		// only when checkLoginAndNet returns true.
		switch (v.getId()) {
		case R.id.photo :
			intent = new Intent(cuview.getContext(), CustomphotoKe.class);
			startActivity(intent);
			break;
		case R.id.home_zhuanGb :
			if (AppGlobal.checkLoginAndNet(getActivity())) {//检查用户是否登录和网络是否连接
				intent = new Intent(cuview.getContext(), Money_GainGb.class);
				startActivity(intent);
			}
			break;
		case R.id.home_baoxiang :
			if (AppGlobal.checkLoginAndNet(getActivity()) ) {//检查用户是否登录和网络是否连接
				intent = new Intent(cuview.getContext(), ChestsActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.but_freeaw:
			if (AppGlobal.checkLoginAndNet(getActivity()) ) {//检查用户是否登录和网络是否连接
				intent = new Intent(cuview.getContext(), FreeAwardActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.home_ganen:
			if (AppGlobal.checkLoginAndNet(getActivity()) ) {//检查用户是否登录和网络是否连接
				intent = new Intent(cuview.getContext(), Owe.class);
				startActivity(intent);
			}
			break;
		case R.id.home_share:
			if (AppGlobal.checkLoginAndNet(getActivity()) ) {//检查用户是否登录和网络是否连接
				intent = new Intent(cuview.getContext(), Share.class);
				startActivity(intent);
			}
			break;
		case R.id.customPhoneKe:
				intent = new Intent(cuview.getContext(), CustomPhoneKe.class);
				startActivity(intent);
			break;
		case R.id.fabusheji:
			if (AppGlobal.checkLoginAndNet(getActivity()) ) {//检查用户是否登录和网络是否连接
				intent = new Intent(cuview.getContext(), IDemandDesignActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.shuibei:
				intent = new Intent(cuview.getContext(), CustomCupKe.class);
				startActivity(intent);
			break;
		case R.id.jinrihuodong:
			if (AppGlobal.checkLoginAndNet(getActivity()) ) {//检查用户是否登录和网络是否连接
				intent = new Intent(cuview.getContext(), TodayActivity.class);
				startActivity(intent);
			}
			break;
		case View.NO_ID:// 公告入口（布局里只有它没有id）
			startActivity(new Intent(cuview.getContext(), AnnouncementListActivity.class));
			break;
		case R.id.wodegonglue:
			if (AppGlobal.checkLoginAndNet(getActivity()) ) {//检查用户是否登录和网络是否连接
				intent = new Intent(cuview.getContext(), Me_MyStrategy.class);
				startActivity(intent);
			}
			break;
		default :
			break;
		}
	}
	

	class HomeItemTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override

		protected Boolean doInBackground(Void... params) {//后台工作
			// Asks for designs ordered by the "good" field, their like count, in descending order.
			JSONObject js = InterManage.getShopInfo("0" , "0" , "1" ,"good" , "DESC");//按点赞数量降序获取商品
			boolean result = false;
			// isNull is true both for a missing key and for a JSON null, so either case returns
			// false without touching homeItem.
			if (js != null && !js.isNull("list")) {
				JSONArray jsar = null;
				try {
					jsar = (JSONArray) js.get("list");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (list == null) {
					list = new ArrayList<HomeItem>();
				}
				// A JSONException on one entry skips only that entry; result becomes true once any
				// entry is added.
				for (int i = 0; i < jsar.length(); i++) {
					try {
						JSONObject jss = (JSONObject) jsar.get(i);
						// 提取信息
						String category_name = jss.getString("category_name");//产品名称
						String nickName = jss.getString("designer");//设计者
						String url = jss.getString("img_url_thumb");//设计图片地址
						String good = jss.getString("good");//点赞数量
						String design_id = jss.getString("design_id");//作品id
						HomeItem hi = new HomeItem();
						// 获得图片
						WebImage wi = new WebImage(AppGlobal.SERVER_IP + url);
						// The thumbnail is downloaded here, on the background thread, so
						// onPostExecute only sets a ready bitmap.
						hi.setBitmap(wi.getBitmap(getActivity()));
						// 设置内容
						hi.setCategoryName(category_name);
						hi.setNickName(nickName);
						hi.setGood(good);
						hi.setId(design_id);
						homeItem.add(hi);
						result = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
				return result;
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The loading view is hidden and the strip shown even when no item was loaded.
			cuview.findViewById(R.id.inload).setVisibility(View.GONE);//圈圈部分隐藏
			itemStrip.setVisibility(View.VISIBLE);//商品信息显示
			
			for (int i = 0; i < homeItem.size(); i++) {
				View v = inflater.inflate(R.layout.homecontentfoot, null);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				TextView txtNickName = (TextView) v.findViewById(R.id.txtNickName);
				TextView good = (TextView) v.findViewById(R.id.good);
				ImageView img = (ImageView) v.findViewById(R.id.img);
				txtName.setText(homeItem.get(i).getCategoryName());
				txtNickName.setText("设计师:" + homeItem.get(i).getNickName());
				good.setText(homeItem.get(i).getGood());
				img.setImageBitmap(homeItem.get(i).getBitmap());
				// j captures this card's index so its click opens that item's design id in
				// ShopCowryInfo.
				final int j=i;
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(parentAct,ShopCowryInfo.class);
						intent.putExtra("id", homeItem.get(j).getId());
						startActivity(intent);
					}
				});
				itemStrip.addView(v);
			}
		}
	}

}
