/*
 * Application object that holds per-process user state (uid, nickname, gb, latest date) and the
 * image caches that screens reach through getApplication(). onCreate sets uid to "-1", the
 * logged-out value that AppGlobal checks, and builds the memory LruCache. The disk cache stays
 * null until setDiskcache is called.
 */
package com.beltedex.custom.control;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;

import com.android.volley.toolbox.DiskBasedCache;
import com.beltedex.custom.entity.TodayJuhuasuanObject;

import java.util.ArrayList;

/** 
 * 自定义Appliction
 */

public class CusAppliction extends Application {
	/**用户ID*/
	private String uid;
	/**当前最新一期的集华算日期*/
	public String date;
	public long juhuasuanCountN2=0;
	/**是否帮助*/
	public boolean isHelp=true;
	/**用户昵称*/
	private String nickName;
	/** 缓存图片路径 */
	private final static String PATH = "/mnt/sdcard/beltedex"
			+ "/imgcache";
	/** 缓存图片的最大容量 */
	private final static int CACHESIZE = 5 * 1024 * 1024;
	/**磁盘缓存图片的最大容量*/
	private final static int DISKCACHESIZE = 15 * 1024 * 1024;
	/**图片缓存LruCache*/
	private LruCache<String, Bitmap> lrucache;
	/**本地磁盘缓存*/
	private DiskBasedCache diskcache;
         /**股币*/
        private String gb;
	/** 首页gallery中子view*/
	private ArrayList<View> homeList;
	/**查看橱窗的集华算集合*/
	private ArrayList<TodayJuhuasuanObject> mTodayList;
	public ArrayList<TodayJuhuasuanObject> getTodayList() {
		return mTodayList;
	}
	public void setTodayList(ArrayList<TodayJuhuasuanObject> mTodayList) {
		this.mTodayList = mTodayList;
	}
	public ArrayList<View> getHomeList() {
		return homeList;
	}
	public void setHomeList(ArrayList<View> homeList) {
		this.homeList = homeList;
	}
	public String getNickName() {
		return nickName;
	}
        public String getGb() {
		return gb;
	}
        public void setGb(String gb) {
		this.gb = gb;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public LruCache<String, Bitmap> getLrucache() {
		return lrucache;
	}
	public void setLrucache(LruCache<String, Bitmap> lrucache) {
		this.lrucache = lrucache;
	}
	public DiskBasedCache getDiskcache() {
		return diskcache;
	}
	public void setDiskcache(DiskBasedCache diskcache) {
		this.diskcache = diskcache;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Each process start begins logged out, and within this class only setUid changes that.
		uid = "-1";
		// The limit is 5 MiB. A 1000x1000 ARGB_8888 bitmap counts as 4,000,000 bytes, so adding a
		// second one evicts the least recently used entry.
		lrucache = new LruCache<String, Bitmap>(CACHESIZE) {
			// CACHESIZE is in bytes, so each bitmap counts by its size
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}
}
