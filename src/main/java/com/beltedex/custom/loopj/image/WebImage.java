/*
 * Downloads a bitmap for a URL string and keeps it in a static LRU cache, keyed by URL and shared
 * by every instance. The cache counts entries, not bytes, because sizeOf is not overridden.
 * getBitmap checks the cache first and downloads only on a miss. Failed downloads are never
 * cached, so they are tried again on the next call.
 */
package com.beltedex.custom.loopj.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片：按地址下载位图，下载过的放在内存缓存里
 * getBitmap 会阻塞，应在工作线程里调用
 */
public class WebImage implements SmartImage {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	//最近用过的 30 张图片
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30);

	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		if (url == null) {
			return null;
		}
		// A hit returns the same Bitmap object to every caller with the same URL.
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			bitmap = download(url);
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	//下载失败或不是图片时返回 null
	private static Bitmap download(String address) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200 yields null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
