/*
 * Lets the user pick a local photo on two screens swapped with setContentView: a folder list and a
 * grid of one folder's photos. A background thread groups media-store image paths by parent
 * directory and passes the map to handler, which publishes it to both adapters. Thumbnails are
 * decoded at reduced size on AsyncTasks and kept in an LRU cache. Tapping a photo opens
 * CropActivity, and only a saved crop closes this screen.
 */
package com.galvedor.localphoto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltedex.custom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 本地相册：列出手机里的图片文件夹，点开文件夹显示其中的照片，点照片交给 CropActivity 裁剪。
 * 裁剪保存（结果码5，路径在 "result"）原样返回给调用 AppGlobal.crop 的界面；放弃裁剪则留在相册。
 */
public class AlbumActivity extends Activity {
	/**
	 * Request code for CropActivity, checked in onActivityResult.
	 */
	private static final int CROP = 1;
	private View folderView;
	private View gridView;
	/**
	 * Records which screen is showing, so back returns from the grid to the folders instead of
	 * leaving.
	 */
	private boolean showGrid = false;
	/** 文件夹路径 -> 其中的图片路径（按修改时间从新到旧） */
	private LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Keys of folders in map order, giving each folder a stable list position.
	 */
	private ArrayList<String> folderList = new ArrayList<String>();
	/**
	 * Refers to the opened folder's own list inside folders.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	/**
	 * Holds up to 60 thumbnails, counted by entry, shared by the folder list and the grid.
	 */
	private LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(60);
	private BaseAdapter folderAdapter;
	private BaseAdapter photoAdapter;

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Replaces the map in one step on the main thread, so the adapters never see a partly
			// built map.
			folders = (LinkedHashMap<String, ArrayList<String>>) msg.obj;
			folderList = new ArrayList<String>(folders.keySet());
			folderView.findViewById(R.id.pb_load).setVisibility(View.GONE);
			TextView tip = (TextView) folderView.findViewById(R.id.tv_tip);
			if (folderList.isEmpty()) {
				tip.setText("手机里没有找到图片");
			} else {
				tip.setVisibility(View.GONE);
			}
			folderAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		folderView = getLayoutInflater().inflate(R.layout.photofolder, null);
		gridView = getLayoutInflater().inflate(R.layout.photogrid, null);
		setContentView(folderView);

		folderAdapter = new BaseAdapter() {
			public int getCount() {
				return folderList.size();
			}

			public Object getItem(int position) {
				return folderList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.photofolder_item, parent, false);
				}
				String dir = folderList.get(position);
				ArrayList<String> list = folders.get(dir);
				((TextView) v.findViewById(R.id.tv_info)).setText(new File(dir).getName());
				((TextView) v.findViewById(R.id.tv_num)).setText(list.size() + "张");
				// Every folder has at least one path, because loadFolders creates a list only when
				// adding to it. The first path is the newest image, given the query order.
				setThumb((ImageView) v.findViewById(R.id.iv_folder), list.get(0));
				return v;
			}
		};
		ListView lv = (ListView) folderView.findViewById(R.id.lv_photofolder);
		lv.setAdapter(folderAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// photos is reassigned before notifying, so the grid adapter counts the new
				// folder.
				photos = folders.get(folderList.get(position));
				photoAdapter.notifyDataSetChanged();
				showGrid = true;
				setContentView(gridView);
			}
		});

		photoAdapter = new BaseAdapter() {
			public int getCount() {
				return photos.size();
			}

			public Object getItem(int position) {
				return photos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.photogrid_item, parent, false);
				}
				setThumb((ImageView) v.findViewById(R.id.iv_thumbnail), photos.get(position));
				return v;
			}
		};
		GridView gv = (GridView) gridView.findViewById(R.id.gv_photos);
		gv.setAdapter(photoAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumActivity.this, CropActivity.class);
				intent.putExtra("data", photos.get(position));
				startActivityForResult(intent, CROP);
			}
		});

		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = loadFolders();
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 查询媒体库里全部图片，按所在文件夹分组 */
	private LinkedHashMap<String, ArrayList<String>> loadFolders() {
		LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
		Cursor c = null;
		try {
			// Only the file path column is read, newest modification first; getString(0) relies on
			// it being the only column.
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (c != null && c.moveToNext()) {
				String path = c.getString(0);
				// A null path, or one with no parent directory, is skipped.
				String dir = path == null ? null : new File(path).getParent();
				if (dir == null) {
					continue;
				}
				// Insertion order puts the folder holding the most recently modified image first.
				if (!map.containsKey(dir)) {
					map.put(dir, new ArrayList<String>());
				}
				map.get(dir).add(path);
			}
		} catch (Exception e) {// 没有读取权限等
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	/** 后台按 inSampleSize 解码小图，显示时视图还对应这张图才设置 */
	private void setThumb(final ImageView iv, final String path) {
		// The tag records which path this possibly recycled view wants now, so a late decode for
		// an older path does not overwrite it.
		iv.setTag(path);
		Bitmap bm = thumbs.get(path);
		// Set even when null, so a recycled view does not show its previous picture while
		// decoding.
		iv.setImageBitmap(bm);
		if (bm != null) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				// First pass reads only the dimensions and decodes no pixels.
				BitmapFactory.decodeFile(path, op);
				int size = Math.max(op.outWidth, op.outHeight);
				op.inSampleSize = 1;
				// Doubles the sample size while the longest side halved again stays at least 120
				// px. For a 1000 px side this gives 2, 4, 8 and stops at 8, because 1000/16 = 62,
				// so the thumbnail is 125 px.
				while (size / (op.inSampleSize * 2) >= 120) {
					op.inSampleSize *= 2;
				}
				op.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, op);
			}

			protected void onPostExecute(Bitmap b) {
				if (b != null) {
					// Cached even when the view has moved on, so scrolling back finds it ready.
					thumbs.put(path, b);
					if (path.equals(iv.getTag())) {
						iv.setImageBitmap(b);
					}
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 裁剪保存：把结果交回调用者；放弃（10）或返回则继续选图
		if (requestCode == CROP && resultCode == 5) {
			// The crop intent, with its "result" path, is passed back unchanged to whatever
			// started this activity.
			setResult(5, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (showGrid) {
			showGrid = false;
			setContentView(folderView);
		} else {
			// Leaving from the folder list reports a cancel to the caller.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
