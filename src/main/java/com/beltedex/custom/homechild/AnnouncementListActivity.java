/*
 * Loads the first page of up to 30 announcements and lists them. AnnoTask clears mList, fills it
 * in the background from InterManage.getAnnouncement, and on success attaches a new
 * AnnouncementAdapter that reads the same list; on failure it shows a network toast. Clicking an
 * item passes its title, time and content to AnnouncementActivity.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.entity.AnnouncementItem;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 公告列表
 * 
 */
public class AnnouncementListActivity extends Activity implements
		View.OnClickListener {

	/** 页码 */
	private static final String PAGE = "1";
	/** 一次显示的数据条数 */
	private static final String PAGESIZE = "30";

	private ImageButton back;
	private ListView mlistView;

	/**
	 * Filled by AnnoTask and read by the adapter. The adapter is created only after filling ends.
	 */
	private List<AnnouncementItem> mList;

	private AnnouncementAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_list);
		initView();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.announcementlist_btnback);
		mlistView = (ListView) findViewById(R.id.announcementlist_listview);
		back.setOnClickListener(this);

		// Clicks can only reach items after onPostExecute sets the adapter.
		new AnnoTask().execute();
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AnnouncementListActivity.this,
						AnnouncementActivity.class);
				// Returns the mList entry through the adapter's getItem.
				AnnouncementItem announ = (AnnouncementItem) parent.getItemAtPosition(position);
				intent.putExtra("title", announ.getTitle());
				intent.putExtra("time", announ.getTime());
				intent.putExtra("content", announ.getContent());
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.announcementlist_btnback:
			this.finish();
			break;
		}
	}

	class AnnoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before each fill so that a repeated run does not duplicate entries.
			if (mList == null)
				{mList = new ArrayList<AnnouncementItem>();
				}else{mList.clear();}
			AppGlobal.showLoadDialog(AnnouncementListActivity.this, "正在加载中...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject js = InterManage.getAnnouncement(PAGE, PAGESIZE);
			// A null response returns false, which shows the network toast.
			if (js != null) {
				try {
					// A missing key in any entry throws JSONException and returns false. Entries
					// added before it stay in mList, but no adapter is set.
					JSONArray jsarr = (JSONArray) js.get("list");
					for (int i = 0; i < jsarr.length(); i++) {
						AnnouncementItem item = new AnnouncementItem();
						JSONObject json = (JSONObject) jsarr.get(i);
						String title = json.getString("title");
						String content = json.getString("content");
						String create_time = json.getString("create_time");
						item.setContent(content);
						item.setTime(create_time);
						item.setTitle(title);
						mList.add(item);

					}
					// An empty "list" array still returns true and gives an empty list view.
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissed whether or not the load worked.
			AppGlobal.dismissLoadDialog();
			if (result) {

				mAdapter = new AnnouncementAdapter();
				mlistView.setAdapter(mAdapter);
			} else {
				AppGlobal.showToast(AnnouncementListActivity.this,
						"网络异常，请检查网络！", Toast.LENGTH_LONG);
			}

		}
	}

	class AnnouncementAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Inflates a new row every call; the recycled view v is not used.
			View view = LayoutInflater.from(
					AnnouncementListActivity.this).inflate(
					R.layout.announcementlist_item, null);
			TextView time = (TextView) view
					.findViewById(R.id.announcementlist_item_time);
			TextView title = (TextView) view
					.findViewById(R.id.announcementlist_item_title);
			// The time is shown wrapped in parentheses.
			time.setText("(" + mList.get(position).getTime() + ")");

			String titleStr = mList.get(position).getTitle();
			// Titles over 13 characters are cut to the first 11 plus "...": a 15-character title
			// shows as 14 characters, while a 13-character title shows whole.
			if (titleStr.length() > 13)
				titleStr = titleStr.substring(0, 11) + "...";
			title.setText(titleStr);
			return view;
		}

	}

}
