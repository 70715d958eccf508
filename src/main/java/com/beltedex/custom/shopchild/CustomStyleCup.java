/*
 * Lets the user pick a cup material style and a color for a category, then hands the chosen style,
 * color, price and balance back to the calling activity. On creation it reads the category from
 * the intent. When the network is up, it shows a blocking loading dialog and runs Task, which
 * fetches rows off the UI thread, parses them into list and builds styleList from their stuff ids.
 * Back on the UI thread the style grid is filled. Tapping a style rebuilds colorList and the color
 * grid and reprices, and tapping a color reprices again. The fields list, stuff_Id, color_Id,
 * price, price_Id and balance are shared state written by these steps and read by the confirm
 * button.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.entity.Color;
import com.beltedex.custom.entity.CupKe;
import com.beltedex.custom.entity.Style;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 杯子的样式和颜色显示
 */
public class CustomStyleCup extends Activity implements View.OnClickListener {
	private Button back,sure,details;
	private TextView title;
	private String titleName = "样式";
	/**
	 * Overwritten in initView by the category_id extra, so this value only lasts until then.
	 */
	private String category_Id = "10";
	private String parent_Id = "3";
	/**
	 * Starting color for the first price lookup; a style tap replaces it with that style's first
	 * color when the style has no row for it.
	 */
	private String color_Id = "1";
	/**
	 * One CupKe per fetched row, each pairing a stuff id with a color id, price and price id;
	 * getPrice, getColor and getStuff all scan it.
	 */
	private ArrayList<CupKe> list;
	private Dialog dg;
	private ImageView titleImg;
	/**
	 * Set only by a getPrice match, so it stays 0.0 until some row matches both ids.
	 */
	private float price;
	private String price_Id;
	private String balance;
	private String stuff_Id;
	private GridView gridStyle,gridColor;
	private ArrayList<Style> styleList;
	private BaseAdapter styleAdapter,colorAdapter;
	private ArrayList<Color> colorList;
	/**
	 * Style cell highlighted last, kept so the next style tap can turn it back to the plain
	 * background.
	 */
	private View tempView_style;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_style_cup);
		
		initView();
	}

	private void initView() {
		back = (Button)findViewById(R.id.custom_style_cup_back);
		title = (TextView)findViewById(R.id.custom_style_cup_title);
		sure = (Button)findViewById(R.id.custom_style_cup_sure);
		details = (Button)findViewById(R.id.custom_style_cup_details);
		gridStyle = (GridView)findViewById(R.id.style_cup_style_gridview);
		// The color grid is found by its "color" tag across the whole window rather than by id.
		gridColor = (GridView)getWindow().getDecorView().findViewWithTag("color");
		titleName = getIntent().getStringExtra("categoryname");
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		details.setOnClickListener(this);
		
		category_Id = getIntent().getStringExtra("category_id");
		// setTitleImg calls equals on this value, so the category_id extra must be present.
		setTitleImg(category_Id);
		// Without a network the dialog and task are skipped, so both grids stay empty and only a
		// toast is shown.
		if (AppGlobal.isNetworkConnected(getApplicationContext())) {
			showLoadDialog(this);
			new Task().execute();
		}else{
			AppGlobal.showToast(getApplicationContext(),"网络异常，请检查您的网络！",Toast.LENGTH_LONG);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_style_cup_back:
			finish();
			break;
		// Returns result code 2 with the current selection; price goes as text, so 39.9f is sent
		// as "39.9", and stuff_Id is still null if no style was tapped.
		case R.id.custom_style_cup_sure:
			Intent intent2 = new Intent();
			intent2.putExtra("stuff_Id", stuff_Id);
			intent2.putExtra("color_Id", color_Id);
			intent2.putExtra("price", price+"");
			intent2.putExtra("balance", balance);
			intent2.putExtra("price_Id", price_Id);
			setResult(2, intent2);
			finish();
			break;
		case R.id.custom_style_cup_details:
			Intent intent = new Intent(CustomStyleCup.this,CustomDetails.class);
			// The details screen is always opened with the fixed type id "3".
			intent.putExtra("typeid", "3");
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Runs the fetch and parsing off the UI thread, then fills the style grid on it; the loading
	 * dialog cannot be cancelled, so dismissing it here is the only way it closes.
	 */
	public class Task extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			initData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dg.dismiss();
			// styleList stays null only when initData skipped an empty category id.
			if (styleList != null) {
				Log.i("cupstyle", "styleList size:"+styleList.size()+"  "+styleList.toString());
				initStyle();
			}
		}
	}
	
	/**
	 * Binds colorList, just rebuilt by getColor, to the color grid; tapping a color highlights
	 * that cell and reprices the current stuff_Id with the chosen color.
	 */
	private void initColor() {
		colorAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = LayoutInflater.from(CustomStyleCup.this).inflate(R.layout.style_cup_color_item, null);
				}
				ImageView colorimg = (ImageView) v.findViewById(R.id.custom_style_cup_color_img);
				colorimg.setImageResource(colorList.get(position).getResourceId());
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return colorList.get(position);
			}
			
			@Override
			public int getCount() {
				return colorList.size();
			}
		};
		gridColor.setAdapter(colorAdapter);
		gridColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Color color = (Color) parent.getItemAtPosition(position);
				v.setBackgroundResource(R.drawable.style_bg_zheng_yellow);
				color_Id = color.getId();
				getPrice(stuff_Id,color_Id);
			}
		});
		
	}

	/**
	 * Binds styleList to the style grid; each tap moves the highlight, rebuilds the colors for the
	 * chosen stuff id, reprices, and shows the price as "￥ " followed by the float.
	 */
	private void initStyle() {
		styleAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = LayoutInflater.from(CustomStyleCup.this).inflate(R.layout.style_cup_style_item, null);
				}            
				// Recycled cells are reset to the plain background so a reused view does not carry
				// over a highlight.
				v.setBackgroundResource(R.drawable.style_bg_zheng);
				ImageView styleImg = (ImageView) v.findViewById(R.id.style_cup_style_styleimg);
				TextView styleName = (TextView) v.findViewById(R.id.style_cup_style_stylename);
				styleImg.setImageResource(styleList.get(position).getResourceId());
				Log.i("cupstyle", "styleName:"+styleList.get(position).getName());
				styleName.setText(styleList.get(position).getName());
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return styleList.get(position);
			}
			
			@Override
			public int getCount() {
				return styleList.size();
			}
		};
		gridStyle.setAdapter(styleAdapter);
		gridStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (tempView_style != null) {
					tempView_style.setBackgroundResource(R.drawable.style_bg_zheng);
				}
				Style style = (Style) parent.getItemAtPosition(position);
				v.setBackgroundResource(R.drawable.style_bg_zheng_yellow);
				stuff_Id = style.getId();
				Log.i("cupsytle", "stuff_Id: "+stuff_Id);
				// getColor must run before initColor, since the adapter reads colorList, and both
				// must run before the check below, which scans colorList.
				getColor(stuff_Id);
				initColor();
				// A style that lacks the current color is priced in its first color.
				boolean offered = false;
				// Example: color_Id "1" with a style offering only colors 2 and 3 leaves offered
				// false, so color_Id becomes "2".
				for (Color c : colorList) offered |= c.getId().equals(color_Id);
				if (!offered && !colorList.isEmpty()) color_Id = colorList.get(0).getId();
				// The price shown here is looked up from the new stuff_Id and the current
				// color_Id, which stays "1" until a color is tapped, where the style offers it.
				getPrice(stuff_Id,color_Id);
				TextView price_cup = (TextView)findViewById(R.id.style_cup_price);
				price_cup.setVisibility(View.VISIBLE);
				price_cup.setText("￥ "+price);
				// Stored last, after the highlight is set, so the next tap restores this cell.
				tempView_style = v;
			}
		});
		
	}
	
	/**
	 * Runs on the background thread: fetches the rows for the user and category, parses them into
	 * list, then derives styleList; with an empty category id nothing is fetched and styleList
	 * stays null.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(category_Id)) {
			Log.i("cupsytle", "category_Id:"+category_Id);
			// The application context is cast to CusAppliction to read the user id sent along with
			// the category.
			JSONObject jb = InterManage.getPhoneStyles(((CusAppliction)getApplicationContext()).getUid(), category_Id);
			Log.i("cupstyle", "jsons："+jb.toString());
			list = parseJson(jb);
			
			Log.i("cupstyle", "list："+list.size());
			getStuff();
		}
	}
	
	/**
	 * Reads the "style" array into CupKe rows and stores "rmb" as balance. A null object gives an
	 * empty list; a JSONException is logged and the rows added before it are returned, possibly
	 * none.
	 */
	private ArrayList<CupKe> parseJson(JSONObject jb) {
		ArrayList<CupKe> list = new ArrayList<CupKe>();
		try {
			if (jb != null) {
				JSONArray jsar = jb.getJSONArray("style");
				balance = (String) jb.get("rmb");
				for (int i=0; i<jsar.length(); i++){
					CupKe cupke = new CupKe();
					JSONObject jss = (JSONObject) jsar.get(i);
					cupke.setColor_id(jss.getString("color_id"));
					cupke.setColor_name(jss.getString("color_name"));
					cupke.setPrice(jss.getString("price"));
					cupke.setPrice_id(jss.getString("price_id"));
					cupke.setStuff_id(jss.getString("stuff_id"));
					cupke.setStuff_name(jss.getString("stuff_name"));
					list.add(cupke);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Scans every row and keeps the last one whose stuff and color ids both match, setting price
	 * and price_Id; with no match both keep their earlier values. Example: a row with stuff "9",
	 * color "1" and price "39.9" gives price 39.9 for those ids.
	 */
	private void getPrice(String stuff_Id,String color_Id){
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getStuff_id().equals(stuff_Id)) {
				if (list.get(i).getColor_id().equals(color_Id)) {
					price = Float.parseFloat(list.get(i).getPrice());
					price_Id = list.get(i).getPrice_id();
				}
			}
		}
	}
	
	/**
	 * Maps the color ids of the rows for this stuff id to Color entries in row order; only ids "1"
	 * to "9" are mapped, others are dropped, and a repeated id yields a repeated entry.
	 */
	private void getColor(String stuff_Id){
		// colorList is rebuilt on each style tap, one color per matching row.
		colorList = new ArrayList<Color>();
		ArrayList<String> colorTemp = new ArrayList<String>();
		//先整合出所有的color_id
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getStuff_id().equals(stuff_Id)) {
				colorTemp.add(list.get(i).getColor_id());
			}
		}
		for (int i = 0; i < colorTemp.size(); i++) {
			Color color = new Color();
			if (colorTemp.get(i).equals("1")) {
				color.setId("1");
				color.setName("白色");
				color.setResourceId(R.drawable.l_style_white);
				color.setResourceId2(R.drawable.l_style_white2);
				colorList.add(color);
			}else if (colorTemp.get(i).equals("2")) {
				color.setId("2");
				color.setName("黑色");
				color.setResourceId(R.drawable.l_style_black);
				color.setResourceId2(R.drawable.l_style_black2);
				colorList.add(color);
			}else if (colorTemp.get(i).equals("3")) {
				color.setId("3");
				color.setName("红色");
				color.setResourceId(R.drawable.l_style_red);
				color.setResourceId2(R.drawable.l_style_red2);
				colorList.add(color);
			}else if (colorTemp.get(i).equals("4")) {
				color.setId("4");
				color.setName("粉色");
				color.setResourceId(R.drawable.l_style_pink);
				color.setResourceId2(R.drawable.l_style_pink2);
				colorList.add(color);
			}else if (colorTemp.get(i).equals("5")) {
				color.setId("5");
				color.setName("透色");
				color.setResourceId(R.drawable.l_style_transparent);
				color.setResourceId2(R.drawable.l_style_transparent2);
				colorList.add(color);
			}else if (colorTemp.get(i).equals("6")) {
				color.setId("6");
				color.setName("金色");
				color.setResourceId(R.drawable.l_style_gold);
				color.setResourceId2(R.drawable.l_style_gold2);
				colorList.add(color);
			}else if (colorTemp.get(i).equals("7")) {
				color.setId("7");
				color.setName("紫色");
				color.setResourceId(R.drawable.l_style_purple);
				color.setResourceId2(R.drawable.l_style_purple2);
				colorList.add(color);
			}else if (colorTemp.get(i).equals("8")) {
				color.setId("8");
				color.setName("银色");
				color.setResourceId(R.drawable.l_style_black);
				color.setResourceId2(R.drawable.l_style_black2);
				colorList.add(color);
			}else if (colorTemp.get(i).equals("9")) {
				color.setId("9");
				color.setName("蓝色");
				color.setResourceId(R.drawable.l_style_blue);
				color.setResourceId2(R.drawable.l_style_blue2);
				colorList.add(color);
			}
		}
	}
	
	/**
	 * Collects every row's stuff id, then adds one Style per known id in the fixed order 9, 8, 10,
	 * 11, whatever the row order; the contains checks make repeated ids yield one entry, and other
	 * ids get no style.
	 */
	private void getStuff() {
		styleList = new ArrayList<Style>();
		ArrayList<String> styleTemp = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			styleTemp.add(list.get(i).getStuff_id());
		}
		Style style;
		if (styleTemp.contains("9")) {
			style = new Style();
			style.setId("9");
			style.setName("陶瓷");
			style.setResourceId(R.drawable.t_cup_stuff_taoci);
			styleList.add(style);
		}
		if (styleTemp.contains("8")) {
			style = new Style();
			style.setId("8");
			style.setName("塑胶包边");
			style.setResourceId(R.drawable.dz_phone_xz01);
			styleList.add(style);
		}
		if (styleTemp.contains("10")) {
			style = new Style();
			style.setId("10");
			style.setName("塑胶包边");
			style.setResourceId(R.drawable.dz_phone_xz01);
			styleList.add(style);
		}
		if (styleTemp.contains("11")) {
			style = new Style();
			style.setId("11");
			style.setName("塑胶包边");
			style.setResourceId(R.drawable.dz_phone_xz01);
			styleList.add(style);
		}
	}
	
	/**
	 * Shows a non-cancellable loading dialog and keeps it in dg so Task can dismiss it.
	 */
	private void showLoadDialog(Context ct) {
		dg = new Dialog(ct,R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(false);
		TextView txt = (TextView)dg.findViewById(R.id.text);
		txt.setText("加载中...");
		dg.show();
	}
	
	/**
	 * Picks a header image for category ids 31 to 34 and fades it in; any other id leaves the
	 * layout's image untouched.
	 */
	private void setTitleImg(String category_Id){
		if (category_Id.equals("31")) {
			titleImg = (ImageView)findViewById(R.id.style_cup_titleimg);
			titleImg.setImageResource(R.drawable.style_cup_titleimg_3);
			setAnimation(titleImg);
		}else if (category_Id.equals("32")) {
			titleImg = (ImageView)findViewById(R.id.style_cup_titleimg);
			titleImg.setImageResource(R.drawable.style_cup_titleimg_4);
			setAnimation(titleImg);
		}else if (category_Id.equals("33")) {
			titleImg = (ImageView)findViewById(R.id.style_cup_titleimg);
			titleImg.setImageResource(R.drawable.style_cup_titleimg_1);
			setAnimation(titleImg);
		}else if (category_Id.equals("34")) {
			titleImg = (ImageView)findViewById(R.id.style_cup_titleimg);
			titleImg.setImageResource(R.drawable.style_cup_titleimg_2);
			setAnimation(titleImg);
		}
	}
	
	/**
	 * Fades the view from transparent to fully opaque over 1000 ms.
	 */
	private void setAnimation(ImageView imgview){
		AnimationSet animation = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		//动画结束后保持状态
		alpha.setFillAfter(true);
		alpha.setDuration(1000);
		animation.addAnimation(alpha);
		imgview.startAnimation(alpha);
	}
}
