/*
 * Lets the user pick a photo frame style and colour, looks up the matching price, and returns the
 * choice to the calling activity as a result. After a network check, a background task fetches the
 * price table for the category, parses it into one row per style/colour pair and builds the style
 * list. On the UI thread the style grid is then shown. Tapping a style rebuilds the colour grid
 * from the rows for that style and reprices. Style, colour, price and price id live in fields
 * shared by the click handlers, and the confirm button sends them back.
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
import com.beltedex.custom.entity.PhotoKe;
import com.beltedex.custom.entity.Style;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own button clicks, and the three buttons share this listener. The grids
 * use anonymous listeners instead.
 */
public class CustomStylePhoto extends Activity implements View.OnClickListener{

    private Button back,sure,details;
    private TextView title;
    private String titleName ="样式";
    /**
     * gridColor is found by its "color" tag on the window's decor view, not by id. The colour
     * adapter is attached to it again on every style tap.
     */
    private GridView gridColor,gridStyle;
    private BaseAdapter colorAdapter,styleAdapter;
    private ArrayList<Color> colorList;
    private ArrayList<Style> styleList;
    /**
     * The style cell highlighted last, kept so the next style tap can reset it to the plain
     * background.
     */
    private View tempView_style;
    /**
     * color_Id starts at "1", so price lookups made before any colour tap match colour "1" when
     * the style offers it. stuff_Id stays null until a style is tapped.
     */
    private String stuff_Id,color_Id="1";//商品ID
    /**
     * Written only by getPrice. It keeps its old value, 0 at first, when no row matches.
     */
    private float price;//商品价格
    /**
     * This default is replaced in initData by the "category_id" intent extra. The extra may be
     * null if the caller does not set it.
     */
    private  String category_Id="10";//种类ID
    /**
     * Read as a string from the response's "rmb" key. It stays null if the response is null or
     * fails to parse before that key.
     */
    private String balance;
    private String price_Id;
    private String parent_Id="2";//父类ID
    private Dialog dg;
    /**
     * Parsed price rows, one per style/colour pair, filled on the background thread. getPrice and
     * getColor iterate it, so it must be set before the style grid exists.
     */
    private ArrayList<PhotoKe> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_style_photo);
        // Without a connection only the toast is shown. No views are bound and no listeners are
        // set, so the buttons do nothing.
        if (AppGlobal.isNetworkConnected(getApplicationContext())) {
            initView();
        } else {
            AppGlobal.showToast(getApplicationContext(), "网络异常，请检查您的网络！", Toast.LENGTH_LONG);
        }
    }

    //初始化视图
    private void initView(){
        back = (Button) findViewById(R.id.custom_style_photo_back);
        title = (TextView) findViewById(R.id.custom_style_photo_title);
        sure = (Button) findViewById(R.id.custom_style_photo_sure);
        details = (Button) findViewById(R.id.custom_style_photo_details);
        gridStyle = (GridView)findViewById(R.id.style_photo_style_gridview);
        gridColor = (GridView)getWindow().getDecorView().findViewWithTag("color");
        titleName = getIntent().getStringExtra("categoryname");
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        details.setOnClickListener(this);

        // The dialog cannot be cancelled and is dismissed only in Task.onPostExecute, so the user
        // waits until the data load finishes.
        showLoadDialog(this);
        new Task().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_style_photo_back:
                finish();
                break;
            case R.id.custom_style_photo_sure:
                // stuff_Id is set only by a style tap, so confirming requires a style choice. The
                // colour falls back to the default or to the style's first colour.
                if (!TextUtils.isEmpty(stuff_Id)){
                    Intent intent = new Intent();
                    intent.putExtra("stuff_Id", stuff_Id);//stuff
                    intent.putExtra("color_Id", color_Id);//color
                    intent.putExtra("price", price);//价格
                    intent.putExtra("balance", balance);//余额

                    intent.putExtra("price_id", price_Id);
                    Log.i("zhaoliming","price:"+price+" balance: "+balance+" color_Id"+color_Id);
                    // Result code 100 with five extras. price goes in as a float, and the other
                    // four as strings.
                    setResult(100, intent);
                    finish();
                }else {
                    AppGlobal.showToast(getApplicationContext(),"请选择相框样式",Toast.LENGTH_LONG);
                }

                break;
            case R.id.custom_style_photo_details:
                Intent intent = new Intent(CustomStylePhoto.this,CustomDetails.class);
                intent.putExtra("typeid","2");
                startActivity(intent);
                break;
        }
    }

    //初始化颜色选择控件
    private void initColor(){
        // The adapter reads colorList directly. Because getColor replaces that list on each style
        // tap, initColor must run after getColor to show the new colours.
        colorAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled cells are reused, and only the image is rebound.
                if(view == null){
                    view = LayoutInflater.from(CustomStylePhoto.this).inflate(R.layout.style_photo_color_item, null);
                }
                ImageView colorimg = (ImageView) view.findViewById(R.id.custom_style_photo_color_img);
                colorimg.setImageResource(colorList.get(position).getResourceId());
                return view;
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Color color = (Color) parent.getItemAtPosition(position);
                // This tap highlights the cell but does not clear earlier colour highlights.
                // Rebuilding the adapter on the next style tap redraws the grid.
                view.setBackgroundResource(R.drawable.style_bg_zheng_yellow);
                color_Id = color.getId();
                // Updates price and price_Id for the confirm button. The price label is written
                // only in the style tap handler, so it keeps the value from the last style tap.
                getPrice(stuff_Id,color_Id);
            }
        });
    }

    //初始化样式选择控件
    private void initStyle(){
        styleAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if(view == null){
                    view = LayoutInflater.from(CustomStylePhoto.this).inflate(R.layout.style_photo_style_item, null);
                }
                // Every bound cell starts with the plain background. The highlight is set only by
                // the click handler.
                view.setBackgroundResource(R.drawable.style_bg_zheng);
                ImageView styleImg = (ImageView) view.findViewById(R.id.style_photo_style_styleimg);
                TextView styleName = (TextView) view.findViewById(R.id.style_photo_style_stylename);
                styleImg.setImageResource(styleList.get(position).getResourceId());
                Log.i("zhaoliming","styleName:"+styleList.get(position).getName());

                styleName.setText(styleList.get(position).getName());
                return view;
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the previous highlight before applying the new one, so at most one
                // tracked style cell is shown as selected.
                if (null != tempView_style) {
                    tempView_style.setBackgroundResource(R.drawable.style_bg_zheng);
                }
                Style style = (Style) parent.getItemAtPosition(position);
                view.setBackgroundResource(R.drawable.style_bg_zheng_yellow);
                stuff_Id = style.getId();
                Log.i("zhaolimnig","stuff_Id: "+stuff_Id);
                // Rebuilds colorList for the tapped style. The check below and initColor both
                // depend on this new list. Example: rows (3,"2") and (3,"4") with color_Id "1"
                // give colours [2,4]. Since "1" is absent, color_Id becomes "2" and the price
                // comes from row (3,"2").
                getColor(stuff_Id);
                initColor();
                // A style that lacks the current colour is priced in its first colour.
                boolean offered = false;
                for (Color c : colorList) offered |= c.getId().equals(color_Id);
                // If the style has no colours, color_Id is left as is, and getPrice then finds no
                // row and keeps the previous price.
                if (!offered && !colorList.isEmpty()) color_Id = colorList.get(0).getId();
                // Must run before the price text is set, because the label shows the price field
                // this lookup writes.
                getPrice(stuff_Id,color_Id);
                tempView_style = view;
                TextView price_photo = (TextView) findViewById(R.id.style_photo_price);
                price_photo.setVisibility(View.VISIBLE);
                price_photo.setText("￥ "+ price);
            }
        });
    }

    //加载数据
    private void initData(){
        // Runs on the AsyncTask's background thread, so the blocking interface call stays off the
        // UI thread.
        category_Id = getIntent().getStringExtra("category_id");//获取种类ID
        Log.i("zhaolimnig","category_Id:" +category_Id);
        // Assumes the application context is a CusAppliction, which supplies the uid sent with the
        // category.
        JSONObject jb = InterManage.getPhoneStyles(((CusAppliction) getApplicationContext()).getUid(), category_Id);//解析接口 获取价格
        list = parseJson(jb);
        // Builds styleList from the rows just parsed. initStyle later reads styleList on the UI
        // thread.
        getStuff();
    }


    //解析JSON
    private   ArrayList<PhotoKe> parseJson(JSONObject jb){
        ArrayList<PhotoKe> list = new ArrayList<PhotoKe>();
        try {
            if (jb != null) {
                // The "style" array is read before "rmb", so a missing array leaves balance unset.
                // Each element must carry all six string keys, or a JSONException stops the loop
                // there.
                JSONArray jsar = jb.getJSONArray("style");
                balance = (String) jb.get("rmb");//获取余额
                for (int i = 0; i < jsar.length(); i++) {//解析style节点
                    PhotoKe photoke = new PhotoKe();
                    JSONObject jss = (JSONObject) jsar.get(i);
                    photoke.setColor_id(jss.getString("color_id"));
                    photoke.setColor_name(jss.getString("color_name"));
                    photoke.setPrice(jss.getString("price"));
                    photoke.setPrice_id(jss.getString("price_id"));
                    photoke.setStuff_id(jss.getString("stuff_id"));
                    photoke.setStuff_name(jss.getString("stuff_name"));
                    list.add(photoke);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    //根据样式和颜色查询价格
    private void getPrice(String stuff_Id,String color_Id){
        for (int i = 0;i<list.size();i++){
            // Scans every row and does not stop at a match, so when pairs repeat the last matching
            // row wins. Float.parseFloat throws NumberFormatException on a non-numeric price, and
            // nothing here catches it.
            if (list.get(i).getStuff_id().equals(stuff_Id)&&list.get(i).getColor_id().equals(color_Id)){
                price = Float.parseFloat(list.get(i).getPrice());
                price_Id = list.get(i).getPrice_id();
            }
        }
    }

    //获取颜色
    private void getColor(String stuff_Id){

        colorList = new ArrayList<Color>();
        ArrayList<String> colorTemp = new ArrayList<String>();

        // Colour ids are collected in row order, and duplicates are kept. Example: rows (2,"1"),
        // (2,"3") and (5,"1") with stuff_Id "2" give ["1","3"].
        for (int i = 0;i<list.size();i++){
            if (list.get(i).getStuff_id().equals(stuff_Id)){
                colorTemp.add(list.get(i).getColor_id());
            }
        }
        // Ids "1" to "9" map to a name and two drawables. Any other id is dropped, so colorList
        // can be shorter than colorTemp.
        for (int i = 0;i<colorTemp.size();i++){
            Color color = new Color();
            if (colorTemp.get(i).equals("1")){
                color.setId("1");
                color.setName("白色");
                color.setResourceId(R.drawable.l_style_white);
                color.setResourceId2(R.drawable.l_style_white2);
                colorList.add(color);
            }else if (colorTemp.get(i).equals("2")){
                color.setId("2");
                color.setName("黑色");
                color.setResourceId(R.drawable.l_style_black);
                color.setResourceId2(R.drawable.l_style_black2);
                colorList.add(color);
            }else if (colorTemp.get(i).equals("3")){
                color.setId("3");
                color.setName("红色");
                color.setResourceId(R.drawable.l_style_red);
                color.setResourceId2(R.drawable.l_style_red2);
                colorList.add(color);
            }else if (colorTemp.get(i).equals("4")){
                color.setId("4");
                color.setName("粉色");
                color.setResourceId(R.drawable.l_style_pink);
                color.setResourceId2(R.drawable.l_style_pink2);
                colorList.add(color);
            }else if (colorTemp.get(i).equals("5")){
                color.setId("5");
                color.setName("透色");
                color.setResourceId(R.drawable.l_style_transparent);
                color.setResourceId2(R.drawable.l_style_transparent2);
                colorList.add(color);
            }else if (colorTemp.get(i).equals("6")){
                color.setId("6");
                color.setName("金色");
                color.setResourceId(R.drawable.l_style_gold);
                color.setResourceId2(R.drawable.l_style_gold2);
                colorList.add(color);
            }else if (colorTemp.get(i).equals("7")){
                color.setId("7");
                color.setName("紫色");
                color.setResourceId(R.drawable.l_style_purple);
                color.setResourceId2(R.drawable.l_style_purple2);
                colorList.add(color);
            }else if (colorTemp.get(i).equals("8")){
                color.setId("8");
                color.setName("银色");
                color.setResourceId(R.drawable.l_style_black);
                color.setResourceId2(R.drawable.l_style_black2);
                colorList.add(color);
            }else if (colorTemp.get(i).equals("9")){
                color.setId("9");
                color.setName("蓝色");
                color.setResourceId(R.drawable.l_style_blue);
                color.setResourceId2(R.drawable.l_style_blue2);
                colorList.add(color);
            }
        }
    }

    //获取样式
    private void getStuff(){
        styleList = new ArrayList<Style>();
        ArrayList<String> styleTemp = new ArrayList<String>();
        // Every row's style id is collected, duplicates included. The contains checks below remove
        // the duplicates.
        for (int i = 0;i<list.size();i++){
            styleTemp.add(list.get(i).getStuff_id());
        }

        Style style;

        // Styles are added in the fixed order 8, 2, 3, 4, 5, 6, 7, whatever the row order. Ids
        // outside that set are dropped. Example: row ids 3, 8, 3 give styleList [8, 3].
        if (styleTemp.contains("8")){
            style = new Style();
            style.setId("8");
            style.setName("石板");
            style.setResourceId(R.drawable.t_photo_stuff_taoci);
            styleList.add(style);
        }
        if (styleTemp.contains("2")){
            style = new Style();
            style.setId("2");
            style.setName("塑胶包边");
            style.setResourceId(R.drawable.dz_phone_xz01);
            styleList.add(style);
        }
        if (styleTemp.contains("3")){
            style = new Style();
            style.setId("3");
            style.setName("塑胶包边");
            style.setResourceId(R.drawable.dz_phone_xz01);
            styleList.add(style);
        }
        if (styleTemp.contains("4")){
            style = new Style();
            style.setId("4");
            style.setName("塑胶包边");
            style.setResourceId(R.drawable.dz_phone_xz01);
            styleList.add(style);
        }
        if (styleTemp.contains("5")){
            style = new Style();
            style.setId("5");
            style.setName("塑胶包边");
            style.setResourceId(R.drawable.dz_phone_xz01);
            styleList.add(style);
        }
        if (styleTemp.contains("6")){
            style = new Style();
            style.setId("6");
            style.setName("塑胶包边");
            style.setResourceId(R.drawable.dz_phone_xz01);
            styleList.add(style);
        }
        if (styleTemp.contains("7")){
            style = new Style();
            style.setId("7");
            style.setName("塑胶包边");
            style.setResourceId(R.drawable.dz_phone_xz01);
            styleList.add(style);
        }

    }

    //显示Load
    private  void showLoadDialog(Context context){
        // Stored in dg so onPostExecute can dismiss the same dialog after loading.
        dg = new Dialog(context, R.style.LoadingDialog);
        dg.setContentView(R.layout.dialog_loading);
        dg.setCancelable(false);
        TextView text = (TextView) dg.findViewById(R.id.text);
        text.setText("加载中...");
        dg.show();
    }
    /**
     * doInBackground fills list and styleList off the UI thread. onPostExecute runs on the UI
     * thread and can therefore touch views. As an inner class, the task holds a reference to the
     * activity.
     */
    public class Task extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before the grid is built, so the dialog closes even if initStyle fails.
            dg.dismiss();
            // The style grid is created only after the data load, so every style tap finds list
            // already filled.
            initStyle();
        }
    }
}
