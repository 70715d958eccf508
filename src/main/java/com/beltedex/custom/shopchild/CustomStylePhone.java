/*
 * Shows a phone-case picker screen. It fetches the style, colour and price entries for one phone
 * category from the server in a background task, then lays out the styles and colours that exist
 * in fixed button slots and shows the price for the chosen pair. onCreate shows a loading dialog
 * and starts Show, whose onPostExecute dismisses the dialog and calls initSelect; initSelect fills
 * the style slots, preselects the style passed in the intent and preselects its first colour.
 * click handles every slot tap by looking the pair up in lists through getColor and getPrice, and
 * setTitleImg swaps a preview image for known category, style and colour combinations. enter sends
 * the chosen ids and price back to the calling activity with result code 2.
 */
package com.beltedex.custom.shopchild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.entity.Phoneke;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selection state lives in fields shared by initSelect, click, clearColor and enter. All view
 * work runs on the UI thread, and the server data arrives through Show.
 */
public class CustomStylePhone extends Activity {
	/**
	 * Style id the caller passes under "styleId". initSelect preselects it, and enter returns this
	 * value unchanged even after the user has tapped another style.
	 */
	int styleId = -1;
	/**
	 * Title text, replaced in initSelect by the "categoryName" extra, or by a fixed fallback when
	 * that extra is empty.
	 */
	String categoryName = "手机型号";
	/**
	 * Every style, colour and price entry parsed from the server response. Show writes it on its
	 * worker thread, and the UI thread reads it only after onPostExecute.
	 */
	private ArrayList<Phoneke> lists;
	/**
	 * Colour ids for one style, as returned by getColor. initSelect and the style branches of
	 * click reuse it as scratch space.
	 */
	private ArrayList<String> strlist;
	private Handler handler = new Handler();
	/**
	 * Last colour button given the highlighted image; clearColor resets all slots anyway before a
	 * new one is highlighted.
	 */
	private ImageButton selectedColorButton;
	/**
	 * The style check view that is currently highlighted in yellow, kept so the next style tap can
	 * restore its plain background.
	 */
	private View lastselect = null;
	private View viewlast;
	private View viewtemp;
	/**
	 * Holds the array returned by getPrice: index 0 is the price text and index 1 the price id.
	 */
	private String[] priceData = new String[2];
	/**
	 * Selected style id as a decimal string. The colour branches of click parse it with
	 * Integer.parseInt, so it must hold a number before any colour button is tapped.
	 */
	private String stuff_id;
	private TextView price;
	private String price_id;
	private String color_id;
	/**
	 * Slot cursors for selectColor and selectStyle. Each counts the slots filled during one pass
	 * and is set back to 0 at the end of that pass.
	 */
	private int point = 0;
	private int point2 = 0;
	/**
	 * Colour button slots in fill order. Slot i shows whichever colour selectColor placed i-th, so
	 * a button's id name does not fix the colour it shows.
	 */
	private int[] colorButtonIds = new int[] { R.id.black, R.id.white, R.id.blue, R.id.red, R.id.sliver, R.id.gold, R.id.pink, R.id.purple, R.id.tou };
	/**
	 * Three parallel arrays indexed by style slot: the frame that gets the style picture, the
	 * tappable check view, and the name label.
	 */
	private int[] styleLayoutIds = new int[] { R.id.iimg1, R.id.iimg2, R.id.iimg3, R.id.iimg4, R.id.iimg5, R.id.iimg6, R.id.iimg7 };
	private int[] styleCheckIds = new int[] { R.id.st1, R.id.st2, R.id.st3, R.id.st4, R.id.st5, R.id.st6, R.id.st7 };
	private int[] styleNameIds = new int[] { R.id.st_name1, R.id.st_name2, R.id.st_name3, R.id.st_name4, R.id.st_name5, R.id.st_name6, R.id.st_name7 };
	/**
	 * Colour id held by each colour slot, in slot order. click reads color.get(i) for slot i, so
	 * this list must be rebuilt whenever the slots are refilled.
	 */
	private ArrayList<Integer> color = new ArrayList<Integer>();
	/**
	 * Style id held by each style slot, in slot order. The style branches of click read
	 * style.get(i) for slot i.
	 */
	private ArrayList<Integer> style = new ArrayList<Integer>();
	/**
	 * Category id read from the intent inside Show and used by setTitleImg to choose preview
	 * images.
	 */
	private String category_id;
	private ViewGroup titleImg;
	/**
	 * Loading dialog shown while Show runs and dismissed in onPostExecute.
	 */
	Dialog dg;
	/**
	 * Only the style branches of click leave this at 1, so only they move the yellow highlight.
	 * Colour taps set 2, the details button sets 3, and click resets it to 1 at its end.
	 */
	int status = 1;//判断是否切换颜色 样式 2：颜色 1：样式

	/**
	 * Builds the screen and, when a network is present, shows the loading dialog and starts the
	 * fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_style_phone);

		// Without a connection only a toast is shown; nothing is loaded and the slots stay as the
		// layout defines them.
		if (AppGlobal.isNetworkConnected(getApplicationContext())) {
			dg = new Dialog(this, R.style.LoadingDialog);
			dg.setContentView(R.layout.dialog_loading);
			TextView tip = (TextView) dg.findViewById(R.id.text);
			tip.setText("正在获取...");
			// titleImg is looked up before init so that setTitleImg can use it once the data
			// arrives.
			titleImg = (ViewGroup) findViewById(R.id.phone_title_img);
			dg.show();
			// init has to come after setContentView, because onPostExecute leads to initSelect,
			// which finds views by id.
			init();
		} else {
			AppGlobal.showToast(getApplicationContext(), "网络异常，请检查您的网络！", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Runs on the UI thread after the entries are loaded. It fills the style slots from the stuff
	 * ids of all entries, highlights the slot holding the requested style, then fills the colour
	 * slots for that style and preselects the first colour with its price. For example, with
	 * styleId 6 and style slots [1, 2, 6], index 2 is found and st3 turns yellow.
	 */
	@SuppressWarnings("unused")
	private void initSelect() {

		View sview = null;

		// getExtras is dereferenced directly, so the caller must pass extras; a missing "styleId"
		// reads as 0 under Bundle.getInt.
		styleId = getIntent().getExtras().getInt("styleId");
		categoryName = getIntent().getExtras().getString("categoryName");
		if (TextUtils.isEmpty(categoryName)) {
			categoryName = "手机样式";
		}
		TextView title = (TextView) findViewById(R.id.phoneStyle_title);
		title.setText(categoryName);
		Log.i("liming", "styleId: " + styleId);

		// Holds one stuff id per entry, duplicates included. selectStyle only tests membership, so
		// duplicates change nothing.
		ArrayList<String> stuffIds = new ArrayList<String>();
		for (int i = 0; i < lists.size(); i++) {
			stuffIds.add(lists.get(i).getStuff_id());
			Log.i("liming:", "stafid::" + lists.get(i).getStuff_id());
		}
		selectStyle(stuffIds);

		// indexOf compares with an autoboxed Integer and yields the slot position of styleId. A
		// result of -1 means the style is not offered, and stuff_id then stays unset.
		int styleindex = style.indexOf(styleId);
		Log.i("liming", "styleindex: " + styleindex + "  styleSize:" + style.size());
		if (styleindex != -1) {
			stuff_id = styleId + "";
			//根据索引找到对应的id，设置为黄色背景
			sview = findViewById(styleCheckIds[styleindex]);
			sview.setBackgroundResource(R.drawable.style_bg_zheng_yellow);
		} else {
			AppGlobal.showToast(this, "请选择手机样式", Toast.LENGTH_SHORT);
		}

		strlist = getColor(styleId, lists);

		// Records the preselected check view so the first style tap can restore its background; it
		// stays null when the requested style was not found.
		lastselect = sview;

		strlist = getColor(styleId, lists);
		// When the requested style has colours, colour slot 0 is preselected. Its id, price and
		// price id come from the entry that matches both the style and the colour.
		if (strlist.size() != 0) {
			selectColor(strlist);
			// selectColor can place no colour at all when strlist holds none of the ids 1 to 9, so
			// this check guards color.get(0).
			if (color.size() > 0) {
				color_id = String.valueOf(color.get(0));
				priceData = getPrice(styleId, lists, (color.get(0)).intValue());
				price = (TextView) findViewById(R.id.style_price);
				price.setVisibility(View.VISIBLE);
				// This prefix includes a space, unlike the one written by click. enter sends
				// whichever text is shown back to the caller.
				price.setText("￥ " + priceData[0]);
				price_id = priceData[1];
				// The button with id black is always slot 0, so it is the slot holding
				// color.get(0) whatever colour that is.
				selectedColorButton = (ImageButton) findViewById(R.id.black);
				selectedColorButton.setImageResource(getDrawSelector((color.get(0)).intValue(), 1));
			}
		}

		// Example: category "24", style "1" and colour "2" show p6_guijiao_heise in the preview.
		setTitleImg(category_id, stuff_id, color_id);
	}

	/**
	 * Checks the selection in the order style, colour, price id, and shows a toast for the first
	 * one that is empty. TextUtils.isEmpty treats null and "" alike, so this catches both the
	 * unset state and the blanks written by the style branches of click. On success it returns
	 * result code 2 with the ids, the server's "rmb" value as "yGood" and the shown price text,
	 * then finishes.
	 */
	public void enter(View view) {
		Log.i("liming:", "styleId：  " + styleId + "  stuff_id  " + stuff_id+ "  color_id  " + color_id+ "  price_id  " + price_id);
		if (TextUtils.isEmpty(stuff_id)) {
			AppGlobal.showToast(getApplicationContext(), "请选择手机样式！", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(color_id)) {
			AppGlobal.showToast(getApplicationContext(), "请选择手机颜色！", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(price_id)) {
			AppGlobal.showToast(getApplicationContext(), "亲，系统没有产生价格数据，请重新操作下！", Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent();
			intent.putExtra("styleId", styleId);
			intent.putExtra("price_id", price_id);
			intent.putExtra("stuff_id", stuff_id);
			intent.putExtra("color_id", color_id);
			// balance is written by getResult on the worker thread and is null when the response
			// was null.
			intent.putExtra("yGood", balance);
			System.out.println("--------2:" + balance);
			intent.putExtra("price", price.getText().toString());
			System.out.println("ssss:" + price.getText().toString());
			setResult(2, intent);
			finish();
		}
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void back(View view) {
		finish();
	}
	
	//"点击"事件
	public void click(View view) {
		// A colour button at slot i takes color.get(i) as color_id, looks up the price for the
		// current style and that colour, resets all slots to plain images, highlights this slot
		// and refreshes the preview. A style check at slot i blanks the ids, rebuilds the colour
		// slots for style.get(i) and records that style as stuff_id. For example, with color [1,
		// 2, 8] a tap on the white button gives color_id "2".
		switch (view.getId()) {
		case R.id.black:
			clearColor();
			// Only slots filled by selectColor are visible, so a tappable slot i always has an
			// entry in color. The other eight colour cases follow this same pattern with their own
			// index.
			color_id = String.valueOf(color.get(0));
			// getPrice leaves both fields null when no entry matches, and enter then rejects the
			// empty price_id.
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(0)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.black);
			selectedColorButton.setImageResource(getDrawSelector((color.get(0)).intValue(), 1));
			// Status 2 stops the shared tail of click from moving the style highlight onto this
			// colour button.
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.white:
			clearColor();
			color_id = String.valueOf(color.get(1));
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(1)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.white);
			selectedColorButton.setImageResource(getDrawSelector((color.get(1)).intValue(), 1));
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.blue:
			clearColor();
			color_id = String.valueOf(color.get(2));
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(2)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.blue);
			selectedColorButton.setImageResource(R.drawable.l_style_blue2);
			selectedColorButton.setImageResource(getDrawSelector((color.get(2)).intValue(), 1));
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.red:
			clearColor();
			color_id = String.valueOf(color.get(3));
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(3)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.red);
			selectedColorButton.setImageResource(getDrawSelector((color.get(3)).intValue(), 1));
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.sliver:
			clearColor();
			color_id = String.valueOf(color.get(4));
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(4)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.sliver);
			selectedColorButton.setImageResource(R.drawable.l_style_sliver2);
			selectedColorButton.setImageResource(getDrawSelector((color.get(4)).intValue(), 1));
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.gold:
			clearColor();
			color_id = String.valueOf(color.get(5));
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(5)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.gold);
			selectedColorButton.setImageResource(R.drawable.l_style_gold2);
			selectedColorButton.setImageResource(getDrawSelector((color.get(5)).intValue(), 1));
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.pink:
			clearColor();
			color_id = String.valueOf(color.get(6));
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(6)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.pink);
			selectedColorButton.setImageResource(getDrawSelector((color.get(6)).intValue(), 1));
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.purple:
			clearColor();
			color_id = String.valueOf(color.get(7));
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(7)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.purple);
			selectedColorButton.setImageResource(R.drawable.l_style_purple2);
			selectedColorButton.setImageResource(getDrawSelector((color.get(7)).intValue(), 1));
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.tou:
			clearColor();
			color_id = String.valueOf(color.get(8));
			priceData = getPrice(Integer.parseInt(stuff_id), lists, (color.get(8)).intValue());
			price = (TextView) findViewById(R.id.style_price);
			price.setVisibility(View.VISIBLE);
			price.setText("￥" + priceData[0]);
			price_id = priceData[1];
			selectedColorButton = (ImageButton) findViewById(R.id.tou);
			selectedColorButton.setImageResource(R.drawable.l_style_transparent2);
			selectedColorButton.setImageResource(getDrawSelector((color.get(8)).intValue(), 1));
			status = 2;
			setTitleImg(category_id, stuff_id, color_id);
			break;
		case R.id.custom_details:
			// Opens CustomDetails with "typeid" set to "1"; status 3 keeps the style highlight
			// where it is.
			Intent intent = new Intent(this, CustomDetails.class);
			intent.putExtra("typeid", "1");
			startActivity(intent);
			status = 3;
			break;
		case R.id.st1:
			// The ids are blanked rather than nulled, so enter asks for a colour until one is
			// tapped. setTitleImg is not called here, so the preview keeps its previous image.
			price_id = "";
			stuff_id = "";
			color_id = "";
			// selectColor only appends, so color must be emptied first or the old style's colours
			// would shift the slot indexes.
			color.clear();
			strlist = getColor(style.get(0).intValue(), lists);
			for (int i = 0; i < style.size(); i++) {
				Log.i("liming", "style:::::  " + String.valueOf(style.get(i)));
			}
			selectColor(strlist);
			// This empties only the list just returned by getColor; the colour slots are already
			// filled by then.
			strlist.clear();
			// view is replaced by the check view itself, so the shared tail highlights st1.
			view = findViewById(R.id.st1);
			// Set after the blanking above, so only this style id survives the branch.
			stuff_id = String.valueOf(style.get(0));
			break;
		case R.id.st2:
			price_id = "";
			stuff_id = "";
			color_id = "";
			color.clear();
			strlist = getColor(style.get(1).intValue(), lists);
			for (int i = 0; i < strlist.size(); i++) {
				Log.i("liming", "strlist:::::    style::  " + String.valueOf(style.get(1)) + strlist.get(i));
			}
			selectColor(strlist);
			strlist.clear();
			view = findViewById(R.id.st2);
			stuff_id = String.valueOf(style.get(1));
			break;
		case R.id.st3:
			price_id = "";
			stuff_id = "";
			color_id = "";
			color.clear();
			strlist = getColor(style.get(2).intValue(), lists);
			for (int i = 0; i < strlist.size(); i++) {
				Log.i("liming", "strlist:::::    style::  " + String.valueOf(style.get(2)) + strlist.get(i));
			}
			selectColor(strlist);
			strlist.clear();
			view = findViewById(R.id.st3);
			stuff_id = String.valueOf(style.get(2));
			break;
		case R.id.st4:
			price_id = "";
			stuff_id = "";
			color_id = "";
			color.clear();
			strlist = getColor(style.get(3).intValue(), lists);
			for (int i = 0; i < strlist.size(); i++) {
				Log.i("liming", "strlist:::::  " + strlist.get(i));
			}
			selectColor(strlist);
			strlist.clear();
			view = findViewById(R.id.st4);
			stuff_id = String.valueOf(style.get(3));
			break;
		case R.id.st5:
			price_id = "";
			stuff_id = "";
			color_id = "";
			color.clear();
			strlist = getColor(style.get(4).intValue(), lists);
			for (int i = 0; i < strlist.size(); i++) {
				Log.i("liming", "strlist:::::  " + strlist.get(i));
			}
			selectColor(strlist);
			strlist.clear();
			view = findViewById(R.id.st5);
			stuff_id = String.valueOf(style.get(4));
			break;
		case R.id.st6:
			price_id = "";
			stuff_id = "";
			color_id = "";
			color.clear();
			strlist = getColor(style.get(5).intValue(), lists);
			selectColor(strlist);
			strlist.clear();
			view = findViewById(R.id.st6);
			stuff_id = String.valueOf(style.get(5));
			break;
		case R.id.st7:
			price_id = "";
			stuff_id = "";
			color_id = "";
			color.clear();
			strlist = getColor(style.get(6).intValue(), lists);
			selectColor(strlist);
			strlist.clear();
			view = findViewById(R.id.st7);
			stuff_id = String.valueOf(style.get(6));
			break;
		}
		// For style taps only, the previous check goes back to the plain background and the tapped
		// one turns yellow and becomes lastselect.
		if (status == 1) {
			if (lastselect != null) {
				lastselect.setBackgroundResource(R.drawable.style_bg_zheng);
			}
			view.setBackgroundResource(R.drawable.style_bg_zheng_yellow);
			lastselect = view;
		}
		// Reset so that the next tap starts from the style default unless its branch sets another
		// value.
		status = 1;
	}

	/**
	 * Puts each filled colour slot back to its plain image, using getDrawSelector mode 2 for the
	 * colour that slot holds. The size checks skip slots beyond the length of color. Callers run
	 * it before highlighting one slot, so that only one slot shows a highlighted image.
	 */
	private void clearColor() {
		int size = color.size();
		for (int i = 0; i < colorButtonIds.length; i++) {
			ImageButton button = (ImageButton) findViewById(colorButtonIds[i]);
			switch (colorButtonIds[i]) {
			case R.id.black:
				// 0 <= size - 1 holds only when color has at least one entry; each later case
				// tests its own index the same way.
				if (0 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(0)).intValue(), 2));
				}
				break;
			case R.id.white:
				if (1 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(1)).intValue(), 2));
				}
				break;
			case R.id.blue:
				if (2 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(2)).intValue(), 2));
				}
				break;
			case R.id.red:
				if (3 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(3)).intValue(), 2));
				}
				break;
			case R.id.sliver:
				if (4 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(4)).intValue(), 2));
				}
			case R.id.tou:
				if (8 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(8)).intValue(), 2));
				}
				break;
			case R.id.gold:
				if (5 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(5)).intValue(), 2));
				}
				break;
			case R.id.pink:
				if (6 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(6)).intValue(), 2));
				}
				break;
			case R.id.purple:
				if (7 <= size - 1) {
					button.setImageResource(getDrawSelector((color.get(7)).intValue(), 2));
				}
				break;
			}
		}
	}

	/**
	 * Hides all colour buttons, then walks colour ids "1" to "9" in fixed order and gives each id
	 * that is present the next free slot, its plain image, visibility and an entry in color. Slot
	 * order follows colour id order, not strlist order: for strlist ["8","2","1"], white goes to
	 * slot 0 (button black), black to slot 1 and silver to slot 2, leaving color [1, 2, 8]. The
	 * point <= 7 guard stops filling once eight slots are used.
	 */
	private void selectColor(ArrayList<String> strlist) {
		// GONE removes unused buttons from the layout, so the visible colours close up without
		// gaps.
		findViewById(R.id.white).setVisibility(View.GONE);
		findViewById(R.id.black).setVisibility(View.GONE);
		findViewById(R.id.red).setVisibility(View.GONE);
		findViewById(R.id.pink).setVisibility(View.GONE);
		findViewById(R.id.white).setVisibility(View.GONE);
		findViewById(R.id.gold).setVisibility(View.GONE);
		findViewById(R.id.purple).setVisibility(View.GONE);
		findViewById(R.id.sliver).setVisibility(View.GONE);
		findViewById(R.id.blue).setVisibility(View.GONE);
		findViewById(R.id.tou).setVisibility(View.GONE);

		point = 0;
		if ((strlist.contains("1")) && (point <= 7)) {
			ImageButton img1 = (ImageButton) findViewById(colorButtonIds[point]);
			img1.setImageResource(R.drawable.l_style_white);
			img1.setVisibility(View.VISIBLE);
			color.add(1);
			point++;
		}
		if ((strlist.contains("2")) && (point <= 7)) {
			ImageButton img2 = (ImageButton) findViewById(colorButtonIds[point]);
			img2.setImageResource(R.drawable.l_style_black);
			img2.setVisibility(View.VISIBLE);
			color.add(2);
			point++;
		}
		if ((strlist.contains("3")) && (point <= 7)) {
			ImageButton img3 = (ImageButton) findViewById(colorButtonIds[point]);
			img3.setImageResource(R.drawable.l_style_red);
			img3.setVisibility(View.VISIBLE);
			color.add(3);
			point++;
		}
		if ((strlist.contains("4")) && (point <= 7)) {
			ImageButton img4 = (ImageButton) findViewById(colorButtonIds[point]);
			img4.setImageResource(R.drawable.l_style_pink);
			img4.setVisibility(View.VISIBLE);
			color.add(4);
			point++;
		}
		if ((strlist.contains("5")) && (point <= 7)) {
			ImageButton img5 = (ImageButton) findViewById(colorButtonIds[point]);
			// The plain image chosen here matches getDrawSelector mode 2 for the same id; for
			// example, id 5 is l_style_transparent in both places.
			img5.setImageResource(R.drawable.l_style_transparent);
			img5.setVisibility(View.VISIBLE);
			color.add(5);
			point++;
		}
		if ((strlist.contains("6")) && (point <= 7)) {
			ImageButton img6 = (ImageButton) findViewById(colorButtonIds[point]);
			img6.setImageResource(R.drawable.l_style_gold);
			img6.setVisibility(View.VISIBLE);
			color.add(6);
			point++;
		}
		if ((strlist.contains("7")) && (point <= 7)) {
			ImageButton img7 = (ImageButton) findViewById(colorButtonIds[point]);
			img7.setImageResource(R.drawable.l_style_purple);
			img7.setVisibility(View.VISIBLE);
			color.add(7);
			point++;
		}
		if ((strlist.contains("8")) && (point <= 7)) {
			ImageButton img8 = (ImageButton) findViewById(colorButtonIds[point]);
			img8.setImageResource(R.drawable.l_style_sliver);
			img8.setVisibility(View.VISIBLE);
			color.add(8);
			point++;
		}
		if ((strlist.contains("9")) && (point <= 7)) {
			ImageButton img9 = (ImageButton) findViewById(colorButtonIds[point]);
			img9.setImageResource(R.drawable.l_style_blue);
			img9.setVisibility(View.VISIBLE);
			color.add(9);
			point++;
		}
		point = 0;
	}

	/**
	 * Does the same slot filling for styles. It hides the seven check views, then for each style
	 * id 1 to 7 present in strlist takes the next slot, sets the slot picture from stylebg and its
	 * label, shows the check view and appends the id to style. For stuff ids ["6","1","6","2"],
	 * the slots become 1, 2, 6 in that order.
	 */
	private void selectStyle(ArrayList<String> strlist) {

		// INVISIBLE keeps the space of unused style slots in the layout, unlike the GONE used for
		// colour buttons, and only the check views are hidden, not the frames or labels.
		findViewById(R.id.st1).setVisibility(View.INVISIBLE);
		findViewById(R.id.st2).setVisibility(View.INVISIBLE);
		findViewById(R.id.st3).setVisibility(View.INVISIBLE);
		findViewById(R.id.st4).setVisibility(View.INVISIBLE);
		findViewById(R.id.st5).setVisibility(View.INVISIBLE);
		findViewById(R.id.st6).setVisibility(View.INVISIBLE);
		findViewById(R.id.st7).setVisibility(View.INVISIBLE);

		// The index matches style id minus 1, the same table as getStyleSelector.
		int[] stylebg = { R.drawable.dz_phone_jd, R.drawable.dz_phone_diandu, R.drawable.dz_phone_laidianshan01, R.drawable.dz_phone_jd,
				R.drawable.dz_phone_pc01, R.drawable.dz_phone_pc02, R.drawable.dz_phone_xz01 };
		point2 = 0;
		if ((strlist.contains("1")) && (point2 <= 6)) {
			FrameLayout fra1 = (FrameLayout) findViewById(styleLayoutIds[point2]);
			fra1.setBackgroundResource(stylebg[0]);
			((TextView) findViewById(styleNameIds[point2])).setText("硅胶");
			findViewById(styleCheckIds[point2]).setVisibility(View.VISIBLE);
			style.add(1);
			point2++;
		}
		if ((strlist.contains("2")) && (point2 <= 6)) {
			FrameLayout fra2 = (FrameLayout) findViewById(styleLayoutIds[point2]);
			fra2.setBackgroundResource(stylebg[1]);
			((TextView) findViewById(styleNameIds[point2])).setText("电镀");
			findViewById(styleCheckIds[point2]).setVisibility(View.VISIBLE);
			style.add(2);
			point2++;
		}
		if ((strlist.contains("3")) && (point2 <= 6)) {
			FrameLayout fra3 = (FrameLayout) findViewById(styleLayoutIds[point2]);
			fra3.setBackgroundResource(stylebg[2]);
			((TextView) findViewById(styleNameIds[point2])).setText("来电闪");
			findViewById(styleCheckIds[point2]).setVisibility(View.VISIBLE);
			style.add(3);
			point2++;
		}
		if ((strlist.contains("4")) && (point2 <= 6)) {
			FrameLayout fra4 = (FrameLayout) findViewById(styleLayoutIds[point2]);
			fra4.setBackgroundResource(stylebg[3]);
			((TextView) findViewById(styleNameIds[point2])).setText("皮质");
			findViewById(styleCheckIds[point2]).setVisibility(View.VISIBLE);
			style.add(4);
			point2++;
		}
		if ((strlist.contains("5")) && (point2 <= 6)) {
			FrameLayout fra5 = (FrameLayout) findViewById(styleLayoutIds[point2]);
			fra5.setBackgroundResource(stylebg[4]);
			((TextView) findViewById(styleNameIds[point2])).setText("塑胶包边");
			findViewById(styleCheckIds[point2]).setVisibility(View.VISIBLE);
			style.add(5);
			point2++;
		}
		if ((strlist.contains("6")) && (point2 <= 6)) {
			FrameLayout fra6 = (FrameLayout) findViewById(styleLayoutIds[point2]);
			fra6.setBackgroundResource(stylebg[5]);
			((TextView) findViewById(styleNameIds[point2])).setText("塑胶不包边");
			findViewById(styleCheckIds[point2]).setVisibility(View.VISIBLE);
			style.add(6);
			point2++;
		}
		if ((strlist.contains("7")) && (point2 <= 6)) {
			FrameLayout fra7 = (FrameLayout) findViewById(styleLayoutIds[point2]);
			fra7.setBackgroundResource(stylebg[6]);
			((TextView) findViewById(styleNameIds[point2])).setText("镶钻");
			findViewById(styleCheckIds[point2]).setVisibility(View.VISIBLE);
			style.add(7);
			point2++;
		}
		point2 = 0;
	}
	
	/**
	 * The "rmb" value from the server response, passed back by enter under "yGood".
	 */
	String balance;
	
	//获取后台数据
	private ArrayList<Phoneke> getResult(JSONObject jb) {
		// Reads "rmb" into balance and turns each object of the "style" array into a Phoneke with
		// its six string fields. A null response gives an empty list. A JSONException, such as one
		// from a missing key, is printed, and the entries parsed before it are returned; a missing
		// "rmb" therefore yields an empty list.
		ArrayList<Phoneke> list = new ArrayList<Phoneke>();
		try {
			if (jb != null) {
				balance = jb.getString("rmb");
				System.out.println("--------1:" + balance);
				JSONArray jsar = jb.getJSONArray("style");
				for (int i = 0; i < jsar.length(); i++) {
					Phoneke phoneke = new Phoneke();
					JSONObject jss = (JSONObject) jsar.get(i);
					phoneke.setColor_id(jss.getString("color_id"));
					phoneke.setColor_name(jss.getString("color_name"));
					phoneke.setPrice(jss.getString("price"));
					phoneke.setPrice_id(jss.getString("price_id"));
					phoneke.setStuff_id(jss.getString("stuff_id"));
					phoneke.setStuff_name(jss.getString("stuff_name"));
					list.add(phoneke);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Starts Show. AsyncTask.execute must be called on the UI thread, and onCreate meets that.
	 */
	private void init() {
		new Show().execute();
	}

	/**
	 * Loads the entries off the UI thread, then hands control to initSelect on the UI thread.
	 */
	class Show extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			// category_id and lists are fields set here on the worker thread; the UI thread reads
			// them only after onPostExecute. The application object must be a CusAppliction for
			// the cast that supplies the uid.
			category_id = getIntent().getExtras().getString("category_id");
			Log.i("liming", "category_id++:" + category_id);
			JSONObject jb = InterManage.getPhoneStyles(((CusAppliction) getApplicationContext()).getUid(), category_id);
			lists = getResult(jb);
			return getCategoryNum(lists);
		}

		@Override
		protected void onPostExecute(ArrayList<String> list) {
			super.onPostExecute(list);
			// initSelect runs here because onPostExecute is on the UI thread, and initSelect
			// touches views.
			dg.dismiss();
			initSelect();
		}
	}

	/**
	 * Returns one stuff id per entry in list order, keeping duplicates; a null list gives an empty
	 * result.
	 */
	private ArrayList<String> getCategoryNum(ArrayList<Phoneke> list) {
		ArrayList<String> styleNum = new ArrayList<String>();
		if (list != null) {
			for (Phoneke phoneke : list) {
				styleNum.add(phoneke.getStuff_id());
			}
			return styleNum;
		} else {
			return styleNum;
		}

	}

	/**
	 * Collects the colour ids of entries whose stuff id string equals id in decimal; for example,
	 * id 6 matches "6" but not "06". Duplicates are kept, and a null list gives an empty result.
	 */
	private ArrayList<String> getColor(int id, ArrayList<Phoneke> list) {
		ArrayList<String> strlist = new ArrayList<String>();
		if (list != null) {
			for (Phoneke phoneke : list) {
				if (phoneke.getStuff_id().equals(id + "")) {
					strlist.add(phoneke.getColor_id());
				}
			}
			return strlist;
		} else {
			return strlist;
		}
	}

	/**
	 * Scans all entries for one that matches both ids as decimal strings. If several match, the
	 * last one wins; if none match, all four elements stay null. The result is [price, price id,
	 * style name, colour name].
	 */
	private String[] getPrice(int style_id, ArrayList<Phoneke> list, int color_id) {
		String[] price = new String[4];
		if (list != null) {
			for (Phoneke phoneke : list) {
				if (phoneke.getStuff_id().equals(style_id + "") && phoneke.getColor_id().equals(color_id + "")) {
					price[0] = phoneke.getPrice();
					price[1] = phoneke.getPrice_id();
					price[2] = phoneke.getStuff_name();
					price[3] = phoneke.getColor_name();
				}
			}
			return price;
		} else {
			return price;
		}
	}

	/**
	 * Maps a colour id from 1 to 9 to its button image: mode 1 gives the highlighted variant and
	 * any other mode the plain one. Both tables share one index order, which differs from colour
	 * id order: id 1 is white at index 1, id 2 is black at index 0 and id 5 is transparent at
	 * index 8. Unknown ids return 0.
	 */
	private int getDrawSelector(int color_id, int mode) {
		int drawable = 0;
		if (mode == 1) {
			int[] drawselector = { R.drawable.l_style_black2, R.drawable.l_style_white2, R.drawable.l_style_red2, R.drawable.l_style_pink2,
					R.drawable.l_style_gold2, R.drawable.l_style_sliver2, R.drawable.l_style_blue2, R.drawable.l_style_purple2,
					R.drawable.l_style_transparent2 };
			switch (color_id) {
			case 1:
				drawable = drawselector[1];
				break;
			case 2:
				drawable = drawselector[0];
				break;
			case 3:
				drawable = drawselector[2];
				break;
			case 4:
				drawable = drawselector[3];
				break;
			case 5:
				drawable = drawselector[8];
				break;
			case 6:
				drawable = drawselector[4];
				break;
			case 7:
				drawable = drawselector[7];
				break;
			case 8:
				drawable = drawselector[5];
				break;
			case 9:
				drawable = drawselector[6];
				break;
			}
		} else {
			int[] drawselector = { R.drawable.l_style_black, R.drawable.l_style_white, R.drawable.l_style_red, R.drawable.l_style_pink,
					R.drawable.l_style_gold, R.drawable.l_style_sliver, R.drawable.l_style_blue, R.drawable.l_style_purple,
					R.drawable.l_style_transparent };
			switch (color_id) {
			case 1:
				drawable = drawselector[1];
				break;
			case 2:
				drawable = drawselector[0];
				break;
			case 3:
				drawable = drawselector[2];
				break;
			case 4:
				drawable = drawselector[3];
				break;
			case 5:
				drawable = drawselector[8];
				break;
			case 6:
				drawable = drawselector[4];
				break;
			case 7:
				drawable = drawselector[7];
				break;
			case 8:
				drawable = drawselector[5];
				break;
			case 9:
				drawable = drawselector[6];
				break;
			}
		}
		return drawable;
	}

	/**
	 * Maps style ids 1 to 7 to the same pictures selectStyle uses, with the stylebg index equal to
	 * the id minus 1; any other id returns 0.
	 */
	private int getStyleSelector(int style_id) {
		int background = 0;
		int[] stylebg = { R.drawable.dz_phone_jd, R.drawable.dz_phone_diandu, R.drawable.dz_phone_laidianshan01, R.drawable.dz_phone_jd,
				R.drawable.dz_phone_pc01, R.drawable.dz_phone_pc02, R.drawable.dz_phone_xz01 };
		switch (style_id) {
		case 1:
			background = stylebg[0];
			break;
		case 2:
			background = stylebg[1];
			break;
		case 3:
			background = stylebg[2];
			break;
		case 4:
			background = stylebg[3];
			break;
		case 5:
			background = stylebg[4];
			break;
		case 6:
			background = stylebg[5];
			break;
		case 7:
			background = stylebg[6];
			break;
		}
		return background;
	}
	
	//设置背景
	private void setTitleImg(String category_id, String stuff_id, String color_id) {
		// 样式或颜色尚未选定时不更新背景
		if (category_id == null || stuff_id == null || color_id == null) {
			return;
		}
		// Picks the preview image by category id, then style id, then colour id, all compared as
		// strings. Combinations not listed leave the current background in place. For example,
		// category "11" with style "2" and colour "6" gives mi3_diandu_jin, while colour "1" for
		// that pair changes nothing.
		if (category_id.equals("10")) {
			if (stuff_id.equals("6")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.mi2_suliaobubaobian_bai);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.mi2_suliaobubaobian_hei);
				}
			}
		} else if (category_id.equals("11")) {
			if (stuff_id.equals("6")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.mi3_suliaobubaobian_bai);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.mi3_suliaobubaobian_hei);
				}
			} else if (stuff_id.equals("2")) {
				if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.mi3_diandu_hei);
				} else if (color_id.equals("3")) {
					titleImg.setBackgroundResource(R.drawable.mi3_diandu_hong);
				} else if (color_id.equals("6")) {
					titleImg.setBackgroundResource(R.drawable.mi3_diandu_jin);
				} else if (color_id.equals("8")) {
					titleImg.setBackgroundResource(R.drawable.mi3_diandu_yin);
				}
			}
		} else if (category_id.equals("12")) {
			if (stuff_id.equals("6")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.red_minote_suliaobubaobian_bai);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.red_minote_suliaobubaobian_hei);
				}
			}
		} else if (category_id.equals("24")) {
			if (stuff_id.equals("6")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.p6_suliaobubaobian_baise);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.p6_suliaobubaobian_heise);
				}
			} else if (stuff_id.equals("1")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.p6_guijiao_baise);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.p6_guijiao_heise);
				}
			}
		} else if (category_id.equals("41")) {
			if (stuff_id.equals("6")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.p7_suliaobubaobian_baise);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.p7_suliaobubaobian_heise);
				}
			}
		} else if (category_id.equals("7")) {
			// Style "6" in this category offers white, black and pink previews, and style "2"
			// offers gold and silver.
			if (stuff_id.equals("6")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.sanxing7100_suliaobubaobian_baise);
				}
				if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.sanxing7100_suliaobubaobian_hese);
				}
				if (color_id.equals("4")) {
					titleImg.setBackgroundResource(R.drawable.sanxing7100_suliaobubaobian_fense);
				}
			} else if (stuff_id.equals("2")) {
				if (color_id.equals("6")) {
					titleImg.setBackgroundResource(R.drawable.sanxing7100_diandu_jinse);
				} else if (color_id.equals("8")) {
					titleImg.setBackgroundResource(R.drawable.sanxing7100_diandu_yinse);
				}
			}
		} else if (category_id.equals("45")) {
			if (stuff_id.equals("6")) {
				if (color_id.equals("4")) {
					titleImg.setBackgroundResource(R.drawable.sanxingnote3_suliaobubaobian_fense);
				}
			} else if (stuff_id.equals("3")) {
				if (color_id.equals("5")) {
					titleImg.setBackgroundResource(R.drawable.sanxingnote3_laidiansan_touse);
				}
			}
		} else if (category_id.equals("6")) {
			if (stuff_id.equals("6")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.sanxings3_suliaobubaobian_baise);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.sanxings3_suliaobubaobian_heise);
				}
			} else if (stuff_id.equals("2")) {
				if (color_id.equals("6")) {
					titleImg.setBackgroundResource(R.drawable.sanxings3_diandu_jinse);
				} else if (color_id.equals("8")) {
					titleImg.setBackgroundResource(R.drawable.sanxings3_diandu_yinse);
				}
			} else if (stuff_id.equals("1")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.sanxings3_guijiao_baise);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.sanxings3_guijiao_heise);
				} else if (color_id.equals("4")) {
					titleImg.setBackgroundResource(R.drawable.sanxings3_guijiao_fense);
				}
			}
		} else if (category_id.equals("5")) {
			// This category has the most combinations: four styles, each with its own colours.
			if (stuff_id.equals("6")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.sanxings4_suliaobubaobian_baise);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.sanxings4_suliaobubaobian_heise);
				}
			} else if (stuff_id.equals("2")) {
				if (color_id.equals("6")) {
					titleImg.setBackgroundResource(R.drawable.sanxings4_diandu_jinse);
				} else if (color_id.equals("8")) {
					titleImg.setBackgroundResource(R.drawable.sanxings4_diandu_yinse);
				} else if (color_id.equals("4")) {
					titleImg.setBackgroundResource(R.drawable.sanxings4_diandu_fense);
				}
			} else if (stuff_id.equals("1")) {
				if (color_id.equals("1")) {
					titleImg.setBackgroundResource(R.drawable.sanxings4_guijiao_baise);
				} else if (color_id.equals("2")) {
					titleImg.setBackgroundResource(R.drawable.sanxings4_guijiao_heise);
				}
			} else if (stuff_id.equals("3")) {
				if (color_id.equals("5")) {
					titleImg.setBackgroundResource(R.drawable.sanxings4_laidiansan_touse);
				}
			}
		}
	}
}
