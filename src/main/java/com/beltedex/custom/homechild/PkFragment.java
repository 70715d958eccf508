/*
 * Shows a daily PK ranking for one of eight days around the current week and lets the user claim a
 * reward for their own top-three row. onCreateView builds the day icons from getWeekDate, then
 * starts MyTask for today. MyTask loads the ranking into mList, which PkAdapter renders. A tap on
 * the user's own row starts ReceiveTask for the date held in datee; tapping a past or current day
 * icon rewrites datee and reloads. A help dialog opens on entry unless the user has saved the
 * choice to hide it.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.entity.TodayPkItem;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkFragment extends Fragment {
	private ListView listView;
	private String uid;
	private PkAdapter mAdapter;
	/**
	 * The selected day. It is passed to the first load and to every claim, and day-icon taps
	 * overwrite its fields in place.
	 */
	private Datee datee;
	private ArrayList<TodayPkItem> mList;
	private Dialog dg;
	private Dialog helpDg;
	/**
	 * The eight day icons; icon i stands for the date in weekList[i].
	 */
	private ImageView[] imgList;
	/**
	 * True from MyTask.onPreExecute until its onPostExecute; day-icon taps start no new load while
	 * it is set.
	 */
	private boolean taskRun = false;
	/**
	 * Eight date strings: index 0 is the Sunday before this week, indices 1 to 7 are Monday to
	 * Sunday.
	 */
	private String[] weekList;
	/**
	 * Today's index in weekList: 1 for Monday through 7 for Sunday.
	 */
	private int week;
	private static final String HELP = "help";
	/**
	 * receiveState and reward are written by ReceiveTask's background thread and read in its
	 * onPostExecute.
	 */
	private String receiveState;
	private String reward;
	private TextView personTextView;
	/**
	 * The day's participant count from "sign_total", written in the background and shown after the
	 * load.
	 */
	private String personNum;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pk_fragment, container, false);
		listView = (ListView) v.findViewById(R.id.pk_listview);
		personTextView = (TextView) v.findViewById(R.id.pk_personnum);
		uid = ((CusAppliction) getActivity().getApplication()).getUid();
		// Order matters: imgList must exist before the calls below, and getWeekDate sets weekList,
		// week and datee, which initWeekImg and startTask read.
		getInitImgList(v);
		// getWeekDate also sets datee to today, so the first load below asks for today.
		weekList = getWeekDate();
		initWeekImg(imgList);
		setInitBackground(week);
		startTask(datee.toString(), null, 1);
		// Help shows when the saved flag is "1" or was never saved (empty); a saved "0" hides it.
		if (getHelpFromSharePre(getActivity()).equals("1")
				|| getHelpFromSharePre(getActivity()).equals("")) {
			showHelpDialog();
		}
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Adds a text view a tenth of the screen wide and high, with FrameLayout params at
	 * bottom-right, and an inflated help layout to the given container.
	 */
	private void showHelp(ViewGroup container) {
		TextView helpBtn = new TextView(getActivity());
		int height = getActivity().getResources().getDisplayMetrics().heightPixels;
		int width = getActivity().getResources().getDisplayMetrics().widthPixels;
		FrameLayout.LayoutParams pam = new FrameLayout.LayoutParams(width / 10, height / 10);
		pam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		helpBtn.setLayoutParams(pam);
		helpBtn.setText("产看PK规则");
		container.addView(helpBtn);

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.pk_help,
				null);
		container.addView(v);
	}

	/**
	 * index 1 loads the ranking for date; index 2 claims the reward for date and updates img on
	 * success. Other values do nothing.
	 */
	private void startTask(String date, ImageView img, int index) {
		switch (index) {
		case 1:
			new MyTask().execute(date);
			break;

		case 2:
			new ReceiveTask().execute(date, img);
			break;
		}

	}

	/**
	 * Loads the ranking for the date passed to execute and shows it in the list.
	 */
	class MyTask extends AsyncTask<String, Void, Boolean> {
		// Parsed in the background and handed to mList in onPostExecute.
		private ArrayList<TodayPkItem> items = new ArrayList<TodayPkItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskRun = true;
			showLoadDialog("正在加载数据...");
			// The list is emptied on the UI thread, with the adapter told, and refilled in
			// onPostExecute; the adapter reads this same list.
			if (mList == null) {
				mList = new ArrayList<TodayPkItem>();
			} else {
				mList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... date) {
			boolean result = false;
			// A null reply leaves result false and shows the network-error toast.
			JSONObject js = InterManage.getPkInfo(uid, date[0]);
			if (js != null) {
				try {
					// A missing key or bad entry makes result false, and items parsed before it
					// are not shown.
					JSONArray jsonArray = (JSONArray) js.get("list");
					personNum = js.getString("sign_total");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.get(i);
						TodayPkItem item = new TodayPkItem();
						item.setNo(json.getString("no"));
						item.setNickname(json.getString("nickname"));
						item.setGold(json.getString("gold"));
						item.setReward(json.getString("reward"));
						item.setReceive(json.getString("state"));
						item.setUid(json.getString("customer_id"));
						items.add(item);
					}
					result = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The user has left the screen: nothing is shown.
			if (!isAdded()) {
				return;
			}
			dismissDialog();
			taskRun = false;
			if (result) {
				personTextView.setText(getNumString(personNum));
				// mList is set in onPreExecute, so it is not null here.
				if (mList != null) {
					mList.addAll(items);
					// The adapter is created on the first successful load; later loads only notify
					// it, since it reads mList directly.
					if (mAdapter == null) {
						mAdapter = new PkAdapter();
						listView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			} else {
				/********************** 网络异常，请重试 *************************/
				AppGlobal.showToast(getActivity(), "网络异常，请重试！",
						Toast.LENGTH_LONG);
			}
		}

	}

	/**
	 * Claims a reward. The execute arguments are the date string and the row's receive ImageView.
	 */
	class ReceiveTask extends AsyncTask<Object, Void, Boolean> {
		ImageView img;

		@Override
		protected Boolean doInBackground(Object... date) {
			boolean result = false;
			JSONObject js = InterManage.getPkReward(uid, (String) date[0]);
			img = (ImageView) date[1];
			if (js != null) {
				try {
					receiveState = js.getString("status");
					// The reward amount is read only when status is "1"; it is the only case that
					// uses it.
					if (receiveState.equals("1")) {
						reward = js.getString("reward");
					}
					result = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The user has left the screen: nothing is shown.
			if (!isAdded()) {
				return;
			}
			// A status other than 1, -1, -2 or -3 shows nothing.
			if (result) {
				if (receiveState.equals("1")) {
					/********************** 成功领取xxG币，再接再厉哦！ *************************/
					AppGlobal.showToast(getActivity(), "成功领取" + reward
							+ "G币，再接再厉哦！", Toast.LENGTH_LONG);
					// Only the icon changes; mList keeps the old state until the next load.
					img.setBackgroundDrawable(null);
					img.setImageResource(R.drawable.today_pk_getted);
				} else if (receiveState.equals("-1")) {
					/********************** 亲，未进入前三名不能领取 *************************/
					AppGlobal.showToast(getActivity(), "亲，未进入前三名不能领取！",
							Toast.LENGTH_LONG);
				} else if (receiveState.equals("-2")) {
					/********************** 亲，无法领取 *************************/
					AppGlobal
							.showToast(getActivity(), "亲，无法领取！", Toast.LENGTH_LONG);
				} else if (receiveState.equals("-3")) {
					/********************** 亲，您已经领过了，不可以重复领取！ *************************/
					AppGlobal.showToast(getActivity(), "亲，您已经领过了，不可以重复领取！",
							Toast.LENGTH_LONG);
				}
			} else {
				/********************** 网络异常，请重试 *************************/
				AppGlobal.showToast(getActivity(), "网络异常，请重试！",
						Toast.LENGTH_LONG);
			}
		}

	}

	class PkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// mList is cleared and refilled on the UI thread, and the adapter is notified each
			// time.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int index = position;
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pk_item, null);
			TextView no = (TextView) view.findViewById(R.id.pk_item_no);
			ImageView noImg = (ImageView) view.findViewById(R.id.pk_item_no1);
			TextView nickname = (TextView) view
					.findViewById(R.id.pk_item_nickname);
			TextView gold = (TextView) view.findViewById(R.id.pk_item_gold);
			TextView reward = (TextView) view.findViewById(R.id.pk_item_reward);
			final ImageView receive = (ImageView) view
					.findViewById(R.id.pk_item_receive);
			no.setVisibility(View.VISIBLE);
			no.setText(mList.get(position).getNo());
			nickname.setText(handleNullString(mList.get(position)
					.getNickname()));
			gold.setText(mList.get(position).getGold());
			reward.setText(mList.get(position).getReward() + "G");
			receive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the row whose trimmed uid matches the user's starts a claim, for the
					// day in datee. Other rows show a toast.
					if (mList.get(index).getUid().trim().equals(uid)) {
						Log.i("tianjiangwei", "datee" + datee.toString());
						startTask(datee.toString(), receive, 2);
					} else {
						AppGlobal
								.showToast(getActivity(), "即将开始：亲，PK一触即发，做好夺取第一名的准备哟！", Toast.LENGTH_LONG);
					}

				}
			});

			setReceiveImage(receive, no, noImg, mList.get(position).getNo(),
					mList.get(position).getReceive(), mList.get(position)
							.getUid());
			return view;
		}

	}

	/**
	 * The prefix is 7 characters, so the red span starts at the count. For num "12", src has
	 * length 10 and the span covers "12" and the final character.
	 */
	private SpannableString getNumString(String num) {
		String src = "当天参与人数:" + num + "人";
		SpannableString sp = new SpannableString(src);
		sp.setSpan(new ForegroundColorSpan(Color.RED), 7, src.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/**
	 * no and state must be integer strings, or Integer.parseInt throws. Ranks 1 to 3 replace the
	 * rank text with a medal image; other ranks show the text.
	 */
	private void setReceiveImage(ImageView receiveView, TextView noView,
			ImageView noViewImg, String no, String state, String uid) {
		int num = Integer.parseInt(no);
		int index = Integer.parseInt(state);
		switch (num) {
		case 1:
			noView.setVisibility(View.GONE);
			noViewImg.setVisibility(View.VISIBLE);
			noViewImg.setImageResource(R.drawable.today_pk_gold);
			break;
		case 2:
			noView.setVisibility(View.GONE);
			noViewImg.setVisibility(View.VISIBLE);
			noViewImg.setImageResource(R.drawable.today_pk_sliver);
			break;
		case 3:
			noView.setVisibility(View.GONE);
			noViewImg.setVisibility(View.VISIBLE);
			noViewImg.setImageResource(R.drawable.today_pk_bronze);
			break;
		default:
			noView.setVisibility(View.VISIBLE);
			noViewImg.setVisibility(View.GONE);
			break;
		}
		// Only rows ranked below 4 change their receive icon. The user's own row shows it by state
		// (-3 claimed, -2 or -1 one look, 1 another). An unlisted state keeps the layout's image.
		// Other users' rows get the same look as -2.
		if (num < 4) {
			Log.i("tianjiangwei", "num:?>>>>>>>>>>" + num);
			receiveView.setBackgroundDrawable(null);
			if (this.uid.equals(uid)) {
				switch (index) {
				case -3:
					receiveView.setImageResource(R.drawable.today_pk_getted);
					break;
				case -2:
					receiveView.setImageResource(R.drawable.today_pk_getting2);
					break;
				case -1:
					receiveView.setImageResource(R.drawable.today_pk_getting2);
					break;
				case 1:
					receiveView.setImageResource(R.drawable.today_pk_getting1);
					break;
				}
			} else {
				receiveView.setImageResource(R.drawable.today_pk_getting2);
			}
		}
	}

	/** 显示加载中的Dialog */
	private void showLoadDialog(String content) {
		dg = new Dialog(getActivity(), R.style.LoadingDialog);
		dg.setContentView(R.layout.dialog_loading);
		dg.setCancelable(true);
		((TextView) dg.findViewById(R.id.text)).setText(content);
		dg.show();
	}

	private void showHelpDialog() {
		helpDg = new Dialog(getActivity(), R.style.MyDialog);
		helpDg.setContentView(R.layout.pk_help);
		helpDg.setCancelable(true);
		TextView know = (TextView) helpDg.findViewById(R.id.pk_help_know);
		final ImageView helpImage = (ImageView) helpDg
				.findViewById(R.id.pk_argee);
		ViewGroup v1 = (ViewGroup) helpDg.findViewById(R.id.pk_argee_lin);
		know.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissHelpDialog();
			}
		});
		v1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice follows the application's isHelp flag, not the saved preference; true
				// saves 0 (hide help) and false saves 1. Each tap flips the flag, so a second tap
				// undoes the first.
				boolean help = ((CusAppliction) getActivity().getApplication()).isHelp;
				((CusAppliction) getActivity().getApplication()).isHelp = !help;
				if (help) {
					helpImage.setBackgroundDrawable(null);
					helpImage.setBackgroundResource(R.drawable.recgg);
					saveHelpToSharePre(getActivity(), 0);
				} else {
					helpImage.setBackgroundDrawable(null);
					helpImage.setBackgroundResource(R.drawable.rectangle);
					saveHelpToSharePre(getActivity(), 1);
				}
			}
		});
		helpDg.show();
	}

	/** 取消加载中的Dialog */
	private void dismissDialog() {
		dg.dismiss();
	}

	private void dismissHelpDialog() {
		helpDg.dismiss();
	}

	/** 处理空昵称及超过7个的文字 */
	private String handleNullString(String src) {
		String result;
		if (!TextUtils.isEmpty(src)) {
			if (src.length() > 7) {
				result = src.substring(0, 7) + "...";
			} else {
				result = src;
			}
		} else {
			result = "无昵称";
		}
		return result;
	}

	private String[] getWeekDate() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;// 月份
		int day = calendar.get(Calendar.DAY_OF_MONTH);// 获取几号
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). Subtracting 1 and mapping 0 to 7 gives
		// Monday 1 through Sunday 7.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 获取今天周几
		Log.i("tianjiangwei", "year" + year);
		Log.i("tianjiangwei", "month" + month);
		Log.i("tianjiangwei", "day" + day);
		datee = new Datee(year + "", month + "", day + "");
		if (week == 0) {
			week = 7;
		}
		Log.i("tianjiangwei", "week" + week);
		this.week = week;
		String[] result = new String[8];
		// On a Wednesday, week is 3 and j runs from -3 to 4: result[0] is the Sunday before,
		// result[3] is today and result[7] is the next Sunday.
		for (int j = -week; j < result.length - week; j++) {
			Calendar dayCalendar = Calendar.getInstance();
			// Calendar.add moves across month and year ends, so the eight dates stay consecutive.
			dayCalendar.add(Calendar.DATE, j);
			result[j + week] = getDateString(dayCalendar);
		}
		for (int j = 0; j < result.length; j++) {
			Log.i("tianjiangwei", j + ">>>>>" + result[j]);
		}
		return result;
	}

	private String getDateString(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;// 月份
		int day = cal.get(Calendar.DAY_OF_MONTH);// 获取几号
		// Month and day are not zero-padded, so month 3 day 5 give "-3-5" at the end.
		return new Datee(year + "", month + "", day + "").toString();
	}

	/**
	 * Icons before today load a past day, today's icon reloads today, and later icons only show a
	 * toast; the split follows the week field.
	 */
	private void initWeekImg(ImageView[] img) {
		for (int i = 0; i < img.length; i++) {
			final int ii = i;
			if (i < week) {
				img[i].setImageResource(R.drawable.today_pk_stop);
				img[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The highlight moves even while a load runs; datee and the data change
						// only when no load is running.
						setInitBackground(ii);
						if (!taskRun) {
							// datee is set to the tapped day, so a later claim goes to that day.
							String[] s = weekList[ii].split("-");
							datee.year = s[0];
							datee.month = s[1];
							datee.day = s[2];
							setInitBackground(ii);
							startTask(weekList[ii], null, 1);
						}
					}
				});
			} else if (i == week) {
				String[] s = weekList[ii].split("-");
				datee.year = s[0];
				datee.month = s[1];
				datee.day = s[2];
				img[i].setImageResource(R.drawable.today_pk_ing);
				img[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!taskRun) {
							// Back to today: datee follows again, so a claim goes to today.
							String[] s = weekList[ii].split("-");
							datee.year = s[0];
							datee.month = s[1];
							datee.day = s[2];
							setInitBackground(ii);
							startTask(weekList[ii], null, 1);
						}
					}
				});
			} else {
				img[i].setImageResource(R.drawable.today_pk_begin);
				img[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppGlobal.showToast(getActivity(), "亲，PK未开始，不可以查看的！",
								Toast.LENGTH_SHORT);
					}
				});
			}
		}
	}

	/**
	 * Clears the highlight from all eight icons, then marks index, which must be 0 to 7.
	 */
	private void setInitBackground(int index) {
		for (int i = 0; i < imgList.length; i++) {
			imgList[i].setBackgroundDrawable(null);
		}
		imgList[index].setBackgroundResource(R.drawable.shape_tongyong_style2);
	}

	private void getInitImgList(View view) {
		ImageView[] result = { (ImageView) view.findViewById(R.id.pk_img1),
				(ImageView) view.findViewById(R.id.pk_img2),
				(ImageView) view.findViewById(R.id.pk_img3),
				(ImageView) view.findViewById(R.id.pk_img4),
				(ImageView) view.findViewById(R.id.pk_img5),
				(ImageView) view.findViewById(R.id.pk_img6),
				(ImageView) view.findViewById(R.id.pk_img7),
				(ImageView) view.findViewById(R.id.pk_img8) };
		this.imgList = result;
	}

	/**
	 * commit writes synchronously; the flag is stored as the string "0" or "1".
	 */
	private void saveHelpToSharePre(Activity activity, int flag) {
		SharedPreferences sp = activity.getSharedPreferences(HELP,
				Context.MODE_PRIVATE);
		sp.edit().putString("ishelp", flag + "").commit();
	}

	/**
	 * Returns an empty string when nothing has been saved yet.
	 */
	private String getHelpFromSharePre(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(HELP,
				Context.MODE_PRIVATE);
		String help = sp.getString("ishelp", "");
		return help;
	}

	/**
	 * Holds year, month and day as strings so the day-icon handlers can set them from the parts of
	 * a split "y-m-d" string.
	 */
	class Datee {
		String year;
		String month;
		String day;
		String week;

		public Datee(String year, String month, String day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		public Datee() {

		}

		@Override
		public String toString() {
			return year + "-" + month + "-" + day;
		}

	}

}
