/*
 * Shows the paged comment list for the design whose design_id arrives in the starting Intent.
 * startTask runs MyTask, which fetches one page in the background. On the UI thread, MyTask either
 * replaces the shown rows or appends them, and updates page, hasMore, isLoading and the title
 * count. SeeCommentsAdapter draws the shared commentList. Drawing the last row starts the next
 * page when the list is full-sized, no load is running and the last page was full. The refresh
 * button and a returning comment screen both reload the current page.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.entity.SeeCommentsItem;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeCommentsActivity extends Activity implements OnClickListener{
	/**
	 * Sent as the page size in each request, and parsed as 40 to decide hasMore and when paging
	 * starts.
	 */
	private static final String PAGESIZE = "40";
	private static final int REQUESTCODE = 1001;
	/**
	 * onActivityResult checks only this result code; it does not check REQUESTCODE.
	 */
	private static final int RESULTCODE = 1002;
	private ListView mListView;
	private ArrayList<SeeCommentsItem> commentList;//存放评论信息
	private SeeCommentsAdapter mAdapter;//评论列表适配器
	private ImageButton back;//返回按钮
	private TextView toCommit,title;//我要评价
	private String design_id,total;//商品id
	private Button refreshBtn;
	/**
	 * The last page loaded successfully. It starts at 1 and only changes in onPostExecute.
	 */
	private int page = 1;//页码
	/**
	 * Set in startTask and cleared at the end of onPostExecute, on success or failure. While it is
	 * set, getView starts no further page.
	 */
	private boolean isLoading = false;//是否正在执行加载更多
	private boolean hasMore = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_comments);
		initView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seecomments_btnback:
			finish();
			break;
		case R.id.comments_flash:
			// Reloads the current page; because asked equals page, the list is replaced rather
			// than appended to.
			startTask(page);
			break;
		case R.id.seecomments_commit:
			Intent intent = new Intent(SeeCommentsActivity.this,CommitCommentsActivity.class);
			intent.putExtra("design_id", design_id);
			startActivityForResult(intent,REQUESTCODE);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULTCODE) {
			// The comment screen returns RESULTCODE after a comment is sent, so the current page
			// is reloaded to show it.
			startTask(page);
		}
	}
	//初始化
	private void initView(){
		// Sent with every request, and also passed to the comment screen.
		design_id = this.getIntent().getStringExtra("design_id");
		Log.i("devtag", "design_id:>>>>>>>>>>>>"+design_id);
		mListView = (ListView)findViewById(R.id.seecomments_listview);
		back = (ImageButton)findViewById(R.id.seecomments_btnback);
		toCommit = (TextView)findViewById(R.id.seecomments_commit);
		title = (TextView)findViewById(R.id.comment_title);
		refreshBtn = (Button)findViewById(R.id.comments_flash);
		back.setOnClickListener(this);
		toCommit.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		startTask(page);
	}
	//加载数据
	private void startTask(int page){
		isLoading = true;
		MyTask task = new MyTask();
		task.execute(page+"");
	}
	class MyTask extends AsyncTask<String, Void, Boolean>{
		// The page asked for, and its rows: onPostExecute puts them in the adapter's list.
		private int asked;
		private ArrayList<SeeCommentsItem> items = new ArrayList<SeeCommentsItem>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppGlobal.showLoadDialog(SeeCommentsActivity.this, "正在刷新列表...");
			// The list is created once and never cleared here; onPostExecute decides whether the
			// rows replace it or are appended.
			if (commentList == null) {
				commentList = new ArrayList<SeeCommentsItem>();
			}


		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result  = false;
			// The page number travels as text and is parsed back here, so onPostExecute can
			// compare it with page.
			asked = Integer.parseInt(params[0]);
			JSONObject js = InterManage.seeComments(design_id, params[0], PAGESIZE);
			if (js!=null) {
				try {
					JSONArray list = (JSONArray)js.get("list");
					// total is written here on the background thread and read into the title in
					// onPostExecute.
					total = js.getString("total");
					for (int i = 0; i < list.length(); i++) {
						SeeCommentsItem item = new SeeCommentsItem();
						JSONObject json = list.getJSONObject(i);
						String user = json.getString("user");
						String content = json.getString("content");
						String create_time = json.getString("create_time");
						String user_pic = json.getString("user_pic");
						item.setContent(content);
						item.setNickName(user);
						item.setDate(create_time);
						// Avatar paths are turned into full URLs by prefixing SERVER_IP.
						item.setImgUrl(AppGlobal.SERVER_IP +user_pic);
						items.add(item);
					}
					// A page shorter than PAGESIZE clears hasMore, a full one sets it. For example,
					// 25 items clears it and 40 items sets it.
					hasMore = list.length()>=Integer.parseInt(PAGESIZE);
					result  = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed whether or not the load worked.
			AppGlobal.dismissLoadDialog();
			if (result) {
				// Reloading the page shown replaces the list; the next page is added after it.
				if (asked == page) {
					commentList.clear();
				}
				// For example, with page 1 and asked 2, the rows are appended and page becomes 2.
				page = asked;
				commentList.addAll(items);
				title.setText("评价详情（"+total+"条)");
				if (mAdapter == null) {
					mAdapter = new SeeCommentsAdapter();
					mListView.setAdapter(mAdapter);
				}else {
					mAdapter.notifyDataSetChanged();
				}
			}else {
				AppGlobal.showToast(SeeCommentsActivity.this, "网络异常，刷新失败！", Toast.LENGTH_SHORT);
			}
			// Cleared on failure too, so the next time the last row is drawn, a page load can
			// start again.
			isLoading  = false;
		}
	}
	class SeeCommentsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return commentList.size();
		}
		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// Only a newly inflated view gets a holder stored as its tag; a recycled view's holder
			// is read back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.see_comments_item, null);
				holder.content = (TextView)convertView.findViewById(R.id.see_comment_item_content);
				holder.time = (TextView)convertView.findViewById(R.id.see_comment_item_time);
				holder.nickName = (TextView)convertView.findViewById(R.id.see_comment_item_nickname);
				holder.img = (SmartImageView)convertView.findViewById(R.id.see_comment_item_img);
				convertView.setTag(holder);
			}
			ViewHolder holder2 = (ViewHolder)convertView.getTag();
			holder2.img.setImageUrl(commentList.get(position).getImgUrl());
			holder2.content.setText(commentList.get(position).getContent());
			holder2.nickName.setText(commentList.get(position).getNickName());
			holder2.time.setText(commentList.get(position).getDate());
			//加载分页
			if (getCount()>=Integer.parseInt(PAGESIZE)) {
				if (position>=getCount()-1)
					if (!isLoading) {
						if (hasMore) {
							startTask(page + 1);
						}
			        }  
			}
			return convertView;
		}
	}
	class ViewHolder{
		TextView content,time,nickName;
		SmartImageView img;
	}
	
}
