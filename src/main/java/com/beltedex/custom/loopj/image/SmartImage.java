/*
 * Declares a source that produces a Bitmap for a given Context.
 */
package com.beltedex.custom.loopj.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 网络图片加载 接口实现
 *
 */
public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
