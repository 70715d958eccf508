/*
 * An ImageView that loads its picture from a SmartImage, such as a web URL or a contact, on a
 * thread pool shared by every instance, and that reports horizontal swipes. Every setImageUrl,
 * setImageContact and setImage overload ends in the four-argument setImage. That method shows the
 * optional loading resource, cancels this view's previous task, and submits a new SmartImageTask.
 * On completion the task sets the bitmap or the fallback and calls the listener. onTouchEvent
 * records where a touch goes down and up inside the view, and a horizontal move of more than 30
 * pixels calls the SmartTouchListener.
 */
package com.beltedex.custom.loopj.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载
 *
 */
public class SmartImageView extends ImageView {

	private static final int LOADING_THREADS = 4;
	/**
	 * Static, so at most 4 loads run at once across all views; cancelAllTasks replaces it.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	/**
	 * Holds only the newest task for this view; each setImage call cancels it before creating a
	 * new one.
	 */
	private SmartImageTask currentTask;
	/**
	 * Start (x1, y1) and end (x2, y2) of the current gesture, in view coordinates; onTouchEvent
	 * resets them at each ACTION_DOWN inside the view.
	 */
	float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
	
	
	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setImageUrl(String url) {
		setImage(new WebImage(url));
	}

	public void setImageUrl(String url, SmartImageTask.OnCompleteListener completeListener) {
		setImage(new WebImage(url), completeListener);
	}

	public void setImageUrl(String url, final Integer fallbackResource) {
		setImage(new WebImage(url), fallbackResource);
	}

	public void setImageUrl(String url, final Integer fallbackResource, SmartImageTask.OnCompleteListener completeListener) {
		setImage(new WebImage(url), fallbackResource, completeListener);
	}

	public void setImageUrl(String url, final Integer fallbackResource, final Integer loadingResource) {
		setImage(new WebImage(url), fallbackResource, loadingResource);
	}

	public void setImageUrl(String url, final Integer fallbackResource, final Integer loadingResource, SmartImageTask.OnCompleteListener completeListener) {
		setImage(new WebImage(url), fallbackResource, loadingResource, completeListener);
	}
	
	public void setImageContact(long contactId) {
		setImage(new ContactImage(contactId));
	}
	
	public void setImageContact(long contactId, final Integer fallbackResource) {
		setImage(new ContactImage(contactId), fallbackResource);
	}
	
	public void setImageContact(long contactId, final Integer fallbackResource, final Integer loadingResource) {
		setImage(new ContactImage(contactId), fallbackResource, loadingResource);
	}
	
	public void setImage(SmartImage image) {
		setImage(image,(SmartImageTask.OnCompleteListener) null);
	}
	
	/**
	 * With both resources null, nothing changes while loading, and a null result leaves the
	 * current image in place.
	 */
	public void setImage(SmartImage image, final SmartImageTask.OnCompleteListener completeListener) {
		setImage(image, (Integer)null, (Integer)null, completeListener);
	}

	/**
	 * The single resource serves as both loading image and fallback.
	 */
	public void setImage(SmartImage image, final Integer fallbackResource) {
		setImage(image, fallbackResource, fallbackResource, null);
	}

	public void setImage(SmartImage image, final Integer fallbackResource, final SmartImageTask.OnCompleteListener completeListener) {
		setImage(image, fallbackResource, fallbackResource, completeListener);
	}

	public void setImage(SmartImage image, final Integer fallbackResource, final Integer loadingResource) {
		setImage(image, fallbackResource, loadingResource, null);
	}

	public void setImage(SmartImage image, final Integer fallbackResource, final Integer loadingResource, final SmartImageTask.OnCompleteListener completeListener) {
		// Set a loading resource
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		
		// Cancel and replace the current task
		if (currentTask != null) {
			currentTask.cancel();
			currentTask = null;
		}
		currentTask = new SmartImageTask(getContext(), image);
		currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
			@Override
			public void onComplete(Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
				} else if (fallbackResource != null) {
					setImageResource(fallbackResource);
				}
				if (completeListener != null) {
					completeListener.onComplete();
				}
			}
		});
		threadPool.execute(currentTask);
	}
	
	/**
	 * Stops pending and running loads for every SmartImageView, since the pool is static. The new
	 * pool lets later setImage calls run.
	 */
	public static void cancelAllTasks() {
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean consumed = true;// 事件消耗
		
		// The minimum horizontal distance, in pixels, for a swipe; vertical movement is never
		// checked.
		float minSwipe = 30f;
		
		// event coordinates are relative to this view
		RectF rectf =new RectF(0, 0, getWidth(), getHeight());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(isInRect(event.getX(), event.getY(), rectf)){
				x1 = event.getX();
				y1 = event.getY();
				// a new gesture has no end point yet: one lifted outside is no swipe
				x2 = x1;
				y2 = y1;
				Log.i("devuser", "x1: " + x1 + "  y1  " + y1);
			}
			// ACTION_DOWN is always passed to ImageView, so its own click handling can start even
			// when the gesture turns into a swipe.
			consumed = super.onTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// If the finger lifts outside the view, x2 keeps its reset value, which equals x1, so
			// the difference is 0 and no swipe is reported.
			if(isInRect(event.getX(), event.getY(), rectf)){
				x2 = event.getX();
				y2 = event.getY();
				Log.i("devuser", "x2: " + x2 + "  y2  " + y2);
			}
			Log.i("devuser11111111", "x1: " + x1 + "  y1  " + y1);
			
			// For example, down at x=100 and up at x=150 gives 50 > 30, a right swipe. Up at x=60
			// gives -40 < -30, a left swipe. Up at x=120 gives 20, so the event goes to ImageView
			// as an ordinary tap.
			if(x2-x1 > minSwipe){//x轴正向移动 -- 向右滑动
				Log.i("devuser", "》》》》》》》右滑动");
				if (smarttouchlistener != null) {
					smarttouchlistener.onTouchRightListener(SmartImageView.this);
					// 事件消耗
				}else{
					// 无监听，不消耗事件
					consumed = false;
				}
			}else if (x2-x1 < -minSwipe) {//x轴负向移动 -- 向左滑动
				Log.i("devuser", "》》》》》》》左滑动");
				if (smarttouchlistener != null) {
					smarttouchlistener.onTouchLeftListener(SmartImageView.this);
				}else{
					// 无监听，不消耗事件
					consumed = false;
				}

			}else{
				// Short moves reach ImageView's ACTION_UP handling, so an ordinary click still
				// works.
				consumed = super.onTouchEvent(event);
			}
		}else{
			// ACTION_MOVE, ACTION_CANCEL and all other actions are handled by ImageView alone.
			consumed = super.onTouchEvent(event);
		}
		
		return consumed;
	}
	
	/**
	 * Uses strict bounds: a point on an edge, such as x=0 or x=getWidth(), counts as outside.
	 */
	private boolean isInRect(float x, float y, RectF rect){
		if(rect.left <x && x< rect.right && rect.top < y && y < rect.bottom ){
			return true;
		}else return false;
	}
	
	/**
	 * Stays null until setSmartTouchListener is called. Until then, swipes are not consumed.
	 */
	private SmartTouchListener smarttouchlistener;

	/**
	 * "Right" means the finger moved toward larger x values, and "left" toward smaller ones.
	 */
	public interface SmartTouchListener {
		public void onTouchRightListener(SmartImageView view);
		public void onTouchLeftListener(SmartImageView view);
	}

	// 设置触摸监听事件
	public void setSmartTouchListener(SmartTouchListener listener) {

		// Passing null reverts to not consuming swipes.
		Log.i("devuser", "SmartTouchListener:::" + listener);
		// 将外部监听对象赋值内部对象
		smarttouchlistener = listener;

	}
}
