/*
 * Shows and edits the signed-in user's profile. On start it loads the profile on a worker thread
 * and fills the form; submit checks the fields and saves them on another worker thread. Both
 * workers report back only through the Handler, which runs on the UI thread, shows a toast and
 * dismisses whatever dialog dg holds. Loaded data passes to the Handler through getMyinfoJn, which
 * is set before the message is sent. Sex and love status are kept as the tag strings of the
 * checked radio buttons, and the industry is picked from a fixed list.
 */
package com.beltedex.custom.mechild;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料界面Activity
 */
public class Me_MyInfoActivity extends Activity {

	public TextView me_txt_yy_MM_dd, me_age;
	private EditText me_phone, me_Qq, me_weibo, me_weixin, me_like, me_school,
			me_learn_long, me_class, me_edit_nichen;
	private RadioGroup me_radiogroup_sex, me_radiogroup_lovemarry;
	private LinearLayout me_Linear_birthday,me_Linearhangye;
	public TextView me_hangye;
	/**
	 * Hold the tag of the checked radio button in each group. "1" is the value sent if neither
	 * group changes, since loading only checks another button for "2" or "3".
	 */
	private String sex = "1";
	private String lovemarry = "1";

	/**
	 * Date the picker opens at and the birthday text shows. month is 0-based as in Calendar, so it
	 * is shown plus one.
	 */
	private int year;

	private int month;

	private int day;
	/**
	 * Taken once when the activity is created. Every age is its year minus a birth year.
	 */
	Calendar now = Calendar.getInstance();
	/**
	 * Written on the load thread before message 2 is sent, then read only by the Handler.
	 */
	JSONObject getMyinfoJn;
	private int newwyear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me_myinfo);

		me_txt_yy_MM_dd = (TextView) this.findViewById(R.id.me_txt_yy_MM_dd);
		me_Linear_birthday = (LinearLayout) findViewById(R.id.me_Linear_birthday);
		me_age = (TextView) findViewById(R.id.me_age);

		me_hangye = (TextView) findViewById(R.id.me_hangye);
		me_Linearhangye=(LinearLayout) findViewById(R.id.me_Linearhangye);
		me_edit_nichen = (EditText) findViewById(R.id.me_edit_nichen);
		me_like = (EditText) findViewById(R.id.me_like);
		me_phone = (EditText) findViewById(R.id.me_phone);
		me_learn_long = (EditText) findViewById(R.id.me_learn_long);
		me_school = (EditText) findViewById(R.id.me_school);
		me_class = (EditText) findViewById(R.id.me_class);
		me_Qq = (EditText) findViewById(R.id.me_Qq);
		me_weixin = (EditText) findViewById(R.id.me_weixin);
		me_weibo = (EditText) findViewById(R.id.me_weibo);

		// 男女单选
		me_radiogroup_sex = (RadioGroup) findViewById(R.id.me_radiogroup_sex);
		// 恋爱状态单选
		me_radiogroup_lovemarry = (RadioGroup) findViewById(R.id.me_radiogroup_lovemarry);
		me_radiogroup_sex
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the checked button's tag as a String, so each button in both
						// groups needs a string tag set in the layout.
						sex = (String) group.findViewById(checkedId).getTag();
						System.out.println("DEBUG性别" + sex);
					}
				});
		me_radiogroup_lovemarry
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						lovemarry = (String) group.findViewById(checkedId)
								.getTag();
						System.out.println("DEBUG恋爱" + lovemarry);
					}
				});
		// 生日时间选择
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		// Starts the picker and the birthday text at today, for example 2024-3-5 with month 2
		// shown as 3. The loaded birthdate replaces the text later.
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
		me_txt_yy_MM_dd.setText(new StringBuilder().append(year).append("-")
				.append((month + 1)).append("-").append(day));

		me_Linear_birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passing the current fields reopens the picker at the last date set by
				// dateListener.
				DatePickerDialog dpd = new DatePickerDialog(
						Me_MyInfoActivity.this, dateListener, year, month, day);
				dpd.show();

			}

		});
		me_Linearhangye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showIndustryDialog();
			}

		});
		// The loading dialog is not cancelable, so it stays up until the Handler dismisses dg
		// after either reply.
		dg = new Dialog(this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(false);
		((TextView) dg.findViewById(R.id.text)).setText("正在获取...");
		dg.show();
		new Thread() {
			public void run() {
				JSONObject jb = InterManage
						.getMyinfo(((CusAppliction) getApplicationContext())
								.getUid());
				Message msg = Message.obtain();
				if (jb == null) {
					msg.what = 1;
					msg.getData().putString("msg", "网络异常");
					handle.sendMessage(msg);
				} else {
					try {
						// Only status "1" counts as a successful load. Any other status, or a
						// missing key that throws, sends message 1 with a toast text instead.
						if (jb.getString("status").equals("1")) {
							getMyinfoJn = jb;
							msg.what = 2;
							handle.sendMessage(msg);
						} else {
							msg.what = 1;
							msg.getData().putString("msg", "异常");
							handle.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 1;
						msg.getData().putString("msg", "异常");
						handle.sendMessage(msg);
					}
				}
			};
		}.start();

	}

	/** 行业 Dialog **/
	ArrayAdapter<String> myArrayAdapter;
	AlertDialog dialog;
	private ListView listview;
	/**
	 * Shared by the loading dialogs and the industry dialog. Whichever was assigned last is the
	 * one that gets dismissed.
	 */
	Dialog dg;

	/****
	 * 弹出行业选择对话框
	 */
	private void showIndustryDialog() {

		// Replaces dg with a new dialog each time the industry row is tapped.
		dg = new Dialog(this, R.style.MyDialog);
		dg.setContentView(R.layout.dialog_select_phone);
		ImageButton cancel = (ImageButton) dg.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dg.dismiss();
			}
		});
		// 设置顶部标题
		((TextView) dg.findViewById(R.id.txt_tel)).setText("选择行业");
		listview = (ListView) dg.findViewById(R.id.phone_listview);
		// The adapter wraps this same list, so the entries added below after setAdapter still show
		// when the dialog opens. Clearing first stops entries from doubling on each opening.
		list.clear();
		myArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		listview.setAdapter(myArrayAdapter);
		list.clear();
		list.add("计算机/互联网");
		list.add("通信/电子");
		list.add("会计/金融/银行/保险");
		list.add("贸易/消费/制造/运营");
		list.add("制药/医疗");
		list.add("媒体/广告/公关");
		list.add("房地产/建筑/物业");
		list.add("专业服务/教育/培训");
		list.add("酒店/旅游");
		list.add("美容/保健");
		list.add("物流/运输");
		list.add("能源/原材料");
		list.add("政府/教育/科研");
		list.add("学生");
		list.add("其他");
		dg.show();
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the same list that backs the adapter. The chosen text is shown
				// as the industry and is sent as it is on save.
				String cname = list.get(position);
				me_hangye.setText(cname);
				if (dg != null) {
					dg.dismiss();
				}
				dg = null;
			}
		});

	}

	private ArrayList<String> list = new ArrayList<String>();

	// 年月日
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Keeping the picked values makes the next picker open at this date.
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};
	private int newyear;

	/**
	 * 计算年龄并设置生日
	 **/
	private void updateDate() {
		newyear = now.get(Calendar.YEAR);
		// Age is only the difference in years; month and day do not count. A future year shows the
		// current year with the picked month and day, and age 0. For example, if the current year
		// is 2024, picking 1990 gives 34 and picking 2030 gives 0.
		if (year > newyear) {
			me_txt_yy_MM_dd.setText(new StringBuilder().append(newyear)
					.append("-").append((month + 1)).append("-").append(day));
			me_age.setText(new StringBuilder().append(newyear - newyear)
					.toString());
		} else {
			me_txt_yy_MM_dd.setText(new StringBuilder().append(year)
					.append("-").append((month + 1)).append("-").append(day));
			me_age.setText(new StringBuilder().append(newyear - year)
					.toString());
		}
		System.out.println("当前年: " + now.get(Calendar.YEAR));
		System.out.println("年龄" + (newyear - year));

	}

	/**
	 * Both cases dismiss whatever dialog dg holds when the message arrives. showIndustryDialog
	 * replaces dg and its item click sets it to null, so opening the industry picker while a load
	 * or save is pending changes which dialog this reaches.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String ms = msg.getData().getString("msg");
				AppGlobal.showToast(getApplicationContext(), ms,
						Toast.LENGTH_SHORT);
				// Message 1 serves load errors and every save outcome, success included, so its
				// only work is the toast and dismissing the dialog.
				dg.dismiss();
				break;
			case 2:
				try {
					me_edit_nichen.setText(getMyinfoJn.getString("nickname"));
					// Only "2" checks another button, so any other value leaves the sex button
					// from the layout checked while sex keeps "1".
					if (getMyinfoJn.getString("sex").equals("2")) {
						me_radiogroup_sex.check(R.id.me_rad_girl);
					}
					// The birthday text comes straight from the server. year, month and day stay
					// at today, so the picker still opens at today.
					me_txt_yy_MM_dd.setText(getMyinfoJn.getString("birthdate"));
					String chose = me_txt_yy_MM_dd.getText().toString().trim();
					System.out.println("_-----------------文本的年chose：" + chose);
					// Only the first four characters are read as the year; a birthdate that does not
					// start with a four-digit year (none stored) counts as this year, age 0. Month and
					// day are ignored: "1990-12-31" gives the current year minus 1990 for the whole year.
					int txtyear = chose.matches("\\d{4}.*") ? Integer.parseInt(chose.substring(0, 4)) : now.get(Calendar.YEAR);
					System.out.println("_-----------------文本的年：" + txtyear);

					newwyear = now.get(Calendar.YEAR);
					System.out.println("_-----------------当前年：" + newwyear);
					me_age.setText(new StringBuilder().append(
							newwyear - txtyear).toString());
					System.out.println("_-----------------文本的年龄："
							+ (newwyear - txtyear));

					// Only "2" and "3" move the selection. Any other value keeps the checked
					// button and lovemarry unchanged.
					String loveStatus = getMyinfoJn.getString("love_status");
					if (loveStatus.equals("2")) {
						me_radiogroup_lovemarry.check(R.id.me_two);
					}
					if (loveStatus.equals("3")) {
						me_radiogroup_lovemarry.check(R.id.me_three);
					}
					me_like.setText(getMyinfoJn.getString("interest"));

					me_hangye.setText(getMyinfoJn.getString("industry"));
					me_phone.setText(getMyinfoJn.getString("mobile_number"));
					me_Qq.setText(getMyinfoJn.getString("qq"));
					me_weixin.setText(getMyinfoJn.getString("weixin"));
					me_weibo.setText(getMyinfoJn.getString("weibo"));
					me_school.setText(getMyinfoJn.getString("school"));
					me_learn_long.setText(getMyinfoJn.getString("major"));
					me_class.setText(getMyinfoJn.getString("class"));
					// A missing key throws before this line; the catch below then toasts and
					// dismisses, and the fields filled so far stay filled.
					dg.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					AppGlobal.showToast(getApplicationContext(), "异常", Toast.LENGTH_SHORT);
					dg.dismiss();
				}
				break;
			}

		};
	};

	// 返回键
	public void back(View view) {
		finish();
	}

	// 提交
	public void submit(View v) {
		final String nickname = me_edit_nichen.getText().toString();
		// check uses find, so only patterns anchored with both ^ and $ must match the whole text.
		// Inside square brackets the | characters are themselves allowed characters. An empty
		// field passes every check.
		if (!check(nickname, "^[一-龥|a-z|A-Z|0-9]{2,12}$")) {
			AppGlobal.showToast(getApplicationContext(),
					"请输入您的昵称！昵称只能由汉字，数字，字母组成(2-12位)", Toast.LENGTH_SHORT);
			return;
		}
		final String phonenumber = me_phone.getText().toString();
		// Eleven digits starting with 1 and then 3, 4, 5 or 8. For example, 13812345678 passes and
		// 12812345678 fails.
		if (!check(phonenumber, "^1[3|4|5|8][0-9]\\d{8}$")) {
			AppGlobal.showToast(getApplicationContext(), "请确认您的电话号码是否有误!",
					Toast.LENGTH_SHORT);
			return;
		}
		String qq = me_Qq.getText().toString();
		// Anchored only at the end, so a run of 6 to 13 digits starting 1 to 9 at the end of the
		// text is enough. For example, both 123456 and ab123456 pass.
		if (!check(qq, "[1-9]\\d{5,12}$")) {
			AppGlobal.showToast(getApplicationContext(),
					"\t\t您输入的QQ错误!\n\n\t温馨提示:QQ最少位数是6位数字!", Toast.LENGTH_SHORT);
			return;
		}
		String weixin = me_weixin.getText().toString();
		// A phone number, a run of letters and digits, or an email-like address each pass. Only
		// when all three fail is the toast shown.
		boolean weixinOk = check(weixin, "^1[3|4|5|8][0-9]\\d{8}$");
		if (!weixinOk)
			weixinOk = check(weixin, "^[A-Za-z0-9]+$");
		if (!weixinOk)
			weixinOk = check(weixin,
					"^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$");

		if (!weixinOk) {
			AppGlobal.showToast(getApplicationContext(),
					"\t\t您输入的微信账号格式错误!\n\n\t温馨提示:微信号可以由QQ号,邮箱,微信账号登录即可!",
					Toast.LENGTH_SHORT);
			return;
		}

		String weibo = me_weibo.getText().toString();

		boolean weiboOk = check(weibo, "^1[3|4|5|8][0-9]\\d{8}$");
		if (!weiboOk)
			weiboOk = check(weibo, "^[A-Za-z0-9]+$");
		if (!weiboOk)
			weiboOk = check(weibo,
					"^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$");

		if (!weiboOk) {
			AppGlobal.showToast(getApplicationContext(),
					"\t\t您输入的微博账号格式错误!\n\n\t温馨提示:微信号可以由QQ号,邮箱,会员账号登录即可!",
					Toast.LENGTH_SHORT);
			return;
		}

		String school = me_school.getText().toString();
		// School names need 4 to 12 characters, which may be CJK ideographs, ASCII letters or
		// digits.
		if (!check(school, "^[一-龥|a-z|A-Z|0-9]{4,12}$")) {
			AppGlobal.showToast(getApplicationContext(),
					"您输入的学校名称有误！请正确输入您的学校名称！", Toast.LENGTH_SHORT);
			return;
		}
		String learn = me_learn_long.getText().toString();
		// Majors allow ideographs, letters and commas, 2 to 15 characters, but no digits.
		if (!check(learn, "^[一-龥|a-z|A-Z|,]{2,15}$")) {
			AppGlobal.showToast(getApplicationContext(), "请正确输入您在学校所学的专业！",
					Toast.LENGTH_SHORT);
			return;
		}

		String my_class = me_class.getText().toString();
		// Without ^, any 2 to 12 allowed characters at the end of the text satisfy find.
		if (!check(my_class, "[一-龥|a-z|A-Z|0-9|-]{2,12}$")) {
			AppGlobal.showToast(getApplicationContext(), "请正确输入您在学校所学的班级！",
					Toast.LENGTH_SHORT);
			return;
		}

		// Assigning dg here means the Handler's reply for this save dismisses this dialog.
		dg = new Dialog(this, R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(false);
		((TextView) dg.findViewById(R.id.text)).setText("正在保存...");
		dg.show();
		new Thread() {
			public void run() {
				// The form values are read when the thread runs, so the nickname and phone
				// captured here are the ones that passed the checks.
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("customer_id",
						((CusAppliction) getApplicationContext()).getUid());
				hm.put("sex", sex + "");
				hm.put("nickname", nickname);
				hm.put("birthdate", me_txt_yy_MM_dd.getText().toString());
				hm.put("love_status", lovemarry + "");
				hm.put("industry", me_hangye.getText().toString());
				hm.put("interest", me_like.getText().toString());
				hm.put("mobile_number", phonenumber);
				hm.put("qq", me_Qq.getText().toString());
				hm.put("weixin", me_weixin.getText().toString());
				hm.put("weibo", me_weibo.getText().toString());
				hm.put("school", me_school.getText().toString());
				hm.put("major", me_learn_long.getText().toString());
				hm.put("class", me_class.getText().toString());
				JSONObject jn = InterManage.saveMyInfo(hm);
				try {
					Message msg = Message.obtain();
					if (jn == null) {
						msg.what = 1;
						msg.getData().putString("msg", "网络异常");
						handle.sendMessage(msg);
					} else {
						// On success the toast names the reward when gold_get is not "0". The
						// app-wide gold total is replaced by the server's gold value, and the
						// nickname is replaced only if it is not blank.
						if (jn.getString("status").equals("1")) {
							msg.what = 1;
							if (!jn.getString("gold_get").equals("0")) {
								msg.getData().putString(
										"msg",
										"保存成功,你获得"
												+ jn.getString("gold_get")
												+ "G币奖励");
							} else {
								msg.getData().putString("msg", "保存成功");
							}
							((CusAppliction) getApplicationContext())
									.setGb(jn.getString("gold"));
							if (!me_edit_nichen.getText().toString().trim()
									.equals("")) {
								((CusAppliction) getApplicationContext())
										.setNickName(me_edit_nichen.getText()
												.toString());
							}
							handle.sendMessage(msg);
						} else {
							msg.what = 1;

							msg.getData().putString("msg", "保存失败");
							handle.sendMessage(msg);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 1;
					msg.getData().putString("msg", "保存失败");
					handle.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Returns true for empty text, so every optional field may be left blank. Otherwise it is true
	 * if any part of text matches, not necessarily all of it.
	 */
	private boolean check(String text, String symbol_validate) {

		if ("".equals(text)) {
			return true;
		}

		Pattern pattern = Pattern.compile(symbol_validate);
		Matcher matcher = pattern.matcher(text);
		return matcher.find();
	}
}
