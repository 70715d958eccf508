/*
 * Shows a three-page image carousel with dot indicators and three shortcuts to the photo, cup and
 * phone pages. onCreateView starts a worker thread that fetches ad data through
 * InterManage.shopAd("2") and sends the result to handle, which puts each returned image onto the
 * matching page and makes it open AdActivity. It also builds the pages, the adapter and the dots,
 * then starts a MyThread that asks handle every two seconds to move the pager to the page in
 * current. The worker threads and the main-thread handler share current, swiped, running and
 * carousel, and the page listener keeps current and the dots in step with the page shown.
 */
package com.beltedex.custom.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.homechild.AdActivity;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.shopchild.CustomCupKe;
import com.beltedex.custom.shopchild.CustomPhoneKe;
import com.beltedex.custom.shopchild.CustomphotoKe;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义定制页面
 */
public class DoCustom extends Fragment implements View.OnClickListener {

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ViewGroup group;//轮播图的位置
	/**
	 * Cleared in onDestroy; MyThread's loop ends once it reads false.
	 */
	boolean running = true;//判断控制线程的
	/**
	 * Index of the page the next automatic tick moves to; it starts at 1 because page 0 is shown
	 * first.
	 */
	int current = 1;//当前页
	/**
	 * Set to 1 whenever a page is selected; MyThread reads it to skip a tick and then resets it.
	 */
	int swiped=0;
	/**
	 * 链表保存商城板块图片数据
	 */
	List<SmartImageView> imgViews = new ArrayList<SmartImageView>();// 商城板块的图片
	/** The carousel of the current view; one of an older view stops after its sleep. */
	private volatile MyThread carousel;
	/**
	 * Handles messages from the worker threads: what 1 is a carousel tick, 0 a failed ad fetch and
	 * 2 the ad JSON in obj.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if(swiped==1){
					swiped=0;//重置手动滑动标记
				}
				// setCurrentItem on a different page fires onPageSelected, which moves current on
				// to the next page and sets swiped to 1 again.
				viewPager.setCurrentItem(current);//设置轮播图的当前页
			}else if(msg.what==0) {
				AppGlobal.showToast(getActivity(),"亲，你网络不给力哦",Toast.LENGTH_LONG);
			}else if(msg.what==2){
				try {
					// The reply must hold a "list" array; a missing key or bad entry ends the loop
					// in the catch, and images set before that stay set.
					JSONArray images=((JSONObject)msg.obj).getJSONArray("list");//获取商城板块图片地址
					for(int i=0;i<images.length();i++){
						JSONObject jb=images.getJSONObject(i);
						final String img_id=jb.getString("img_id");
						String img_url=jb.getString("img_url");
						// Entry i fills the i-th image in creation order, so entry 0 goes to page
						// one; the URL is SERVER_IP followed by the relative img_url.
						imgViews.get(i).setImageUrl(AppGlobal.SERVER_IP +img_url);
						imgViews.get(i).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getActivity(),AdActivity.class);
								intent.putExtra("img_id",img_id);
								startActivity(intent);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * 获取商城板块广告
		 */
		new Thread(){

			@Override
			public void run() {
				// The network call runs on this worker thread, and a null reply is reported as
				// what 0 so the handler shows the network toast.
				JSONObject jb=InterManage.shopAd("2");//获取商城板块广告
				Message msg=Message.obtain();
				if(jb==null){
					msg.what=0;
				}else{
					msg.what=2;
					msg.obj=jb;
				}
				handle.sendMessage(msg);
			}
			
		}.start();
		View view = inflater.inflate(R.layout.custom_content, null);//获取布局内容
		// imgViews is a field that outlives a recreated view, so clearing it keeps positions 0 to
		// 2 pointing at this view's three page images.
		imgViews.clear();//只保留本次视图的图片
		pageViews = new ArrayList<View>();//链表保存3页面
		 // 根据布局生成view
		View view_image1 = inflater.inflate(R.layout.item01, null);
		SmartImageView iv=(SmartImageView)view_image1.findViewById(R.id.item_image1);//获取第一页面的图片
		imgViews.add(iv);//向链表保存第一页图片
		pageViews.add(view_image1);
		
		View view_image2 = inflater.inflate(R.layout.item02, null);
		SmartImageView iv1=(SmartImageView)view_image2.findViewById(R.id.item_image2);//获取第二页面的图片
		imgViews.add(iv1);//向链表保存第二页图片
		pageViews.add(view_image2);
		
		View view_image3 = inflater.inflate(R.layout.item03, null);
		SmartImageView iv2=(SmartImageView)view_image3.findViewById(R.id.lostimg);//获取第3个页面的图片
		imgViews.add(iv2);
		pageViews.add(view_image3);
		
		viewPager = (ViewPager) view.findViewById(R.id.custom_viewpager);//获取轮播图
        viewPager.setAdapter(new GuidePageAdapter());
		
        // One dot per page, three here, each 8 by 8 pixels with 20 pixels of side padding.
        imageViews = new ImageView[pageViews.size()];
        group = (ViewGroup) view.findViewById(R.id.viewGroup);
        for (int i = 0; i < pageViews.size(); i++) {//轮播图点设置
            imageView = new ImageView(view.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(8, 8));
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i] = imageView;
            // Page 0 shows first, so its dot starts orange and the others white.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.custom_dianorage);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.custom_dianwirte);
            }
            group.addView(imageViews[i]);
        }
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());

        // Assigning carousel before start means any older MyThread fails its carousel == this
        // check after its sleep, so only this view's thread keeps moving the pager.
        carousel = new MyThread();//自定义的多线程  调用轮播图
        carousel.start();//启动多线程  启动轮播图
        view.findViewById(R.id.photo).setOnClickListener(this);//点击相关事件
        view.findViewById(R.id.cup).setOnClickListener(this);//点击相关事件
        view.findViewById(R.id.phone).setOnClickListener(this);//点击相关事件
		return view;
	}

	/*
	 * 实现点击事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {//点击相关事件处理
		case R.id.phone:
			startActivity(new Intent(getActivity(),CustomPhoneKe.class));
			break;
		case R.id.photo:
			startActivity(new Intent(getActivity(),CustomphotoKe.class));
			break;
		case R.id.cup:
			startActivity(new Intent(getActivity(),CustomCupKe.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop checks this flag only after its current sleep and tick, so one more tick may
		// still be sent.
		running = false;//停止多线程
	}

	/**
	 * 指引页面Adapter
	 * 
	 */
	class GuidePageAdapter extends PagerAdapter {

		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;//视图是否对应该页面对象
		}

		// 这里要return为父类的方法
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);//获取当前位置
		}

		/**
		 * Page views live in pageViews and are only detached here, so instantiateItem reattaches
		 * the same view when that position comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));//销毁当前的子view
		}

		/**
		 * Returns the page view itself as the key, which is why isViewFromObject can compare by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));//添加当前视图
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// current becomes the next page index; for example position 1 gives 2, and position 2
			// wraps to 0.
			current = position + 1;//设置当前页
			swiped=1;
			if(position==2){
				current = 0;//最后一页时下一页回到第一页
			}
				/**
				 * 设置当前轮播图点的颜色
				 */
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.custom_dianorage);
					if (position != i) {
						imageViews[i].setBackgroundResource(R.drawable.custom_dianwirte);
					}
			}
		}
	}

	private class MyThread extends Thread {
		/*
		 * 多线程实现轮播图
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			while (running && carousel == this) {
				try {
					Thread.sleep(2000);//睡眠两秒滚动一次
					// A swipe during the sleep sets swiped to 1 and skips this tick, so the slide
					// does not jump right after a manual change; the reset below lets the next
					// tick through.
					if(swiped==0){//只能自动的图片滚动
						swiped=1;
						Message mg =Message.obtain();
						mg.what = 1;
						handle.sendMessage(mg);//发送信息
					}
					swiped=0;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
