/*
 * Resolves a SmartImage on a worker thread and posts the bitmap, which may be null, to a handler
 * bound to the main looper. The caller sets the handler before the task runs. cancel only
 * suppresses delivery and does not stop a fetch that is already under way.
 */
package com.beltedex.custom.loopj.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在线程池里取一张图片，取完交给主线程的 OnCompleteHandler；取消后不再回调
 */
public class SmartImageTask implements Runnable {
	private static final int BITMAP_READY = 0;

	private final Context context;
	private final SmartImage image;
	/**
	 * Volatile so that a cancel made on the main thread is seen by the thread running run().
	 */
	private volatile boolean cancelled = false;
	private OnCompleteHandler onCompleteHandler;

	/**
	 * 在主线程里收到位图
	 */
	public static abstract class OnCompleteHandler extends Handler {
		public OnCompleteHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			onComplete((Bitmap) msg.obj);
		}

		public abstract void onComplete(Bitmap bitmap);
	}

	/**
	 * 图片加载完成（成功或失败）后通知
	 */
	public interface OnCompleteListener {
		public void onComplete();
	}

	public SmartImageTask(Context context, SmartImage image) {
		this.context = context;
		this.image = image;
	}

	@Override
	public void run() {
		Bitmap bitmap = image == null ? null : image.getBitmap(context);
		// Read once into a local, so the null check and the send use the same handler even if it
		// is replaced at the same moment.
		OnCompleteHandler handler = onCompleteHandler;
		if (!cancelled && handler != null) {
			handler.sendMessage(handler.obtainMessage(BITMAP_READY, bitmap));
		}
	}

	public void setOnCompleteHandler(OnCompleteHandler handler) {
		this.onCompleteHandler = handler;
	}

	public void cancel() {
		cancelled = true;
	}
}
