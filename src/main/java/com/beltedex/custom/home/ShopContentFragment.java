/*
 * Shows a shop screen made of a three-page banner that advances itself, four category tabs, a
 * sub-category bar, a sort dialog and a product list built two products per row. loadSp runs
 * InterManage.getShopInfo on a worker thread and posts the category, page number, product array
 * and sub-category array to handler. The handler drops stale replies and turns the rest into row
 * views kept in rows, which is the list behind shopAdapter. Click listeners set the shared fields
 * page, currentCid, loadType, sort and order before they call loadSp, and the handler reads page,
 * currentCid and loadType when the reply arrives. The banner fills its images from a separate ad
 * request, and MyThread ticks autoPlayHandler until onDestroyView interrupts it.
 */
package com.beltedex.custom.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.homechild.AdActivity;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.shopchild.ShopCowryInfo;
import com.beltedex.custom.toolmanage.InterManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopContentFragment extends Fragment
{
	/**
	 * Products of the last accepted reply, which the handler walks to build rows.
	 */
	JSONArray jsonarr;
	/**
	 * Sub-category array from the last reply that carried one; a reply whose "sub" is null leaves
	 * the previous array in place.
	 */
	JSONArray jsonarritem;

	private ViewPager viewPager;
	private ViewGroup group;
	private ImageView imageView;
	/**
	 * Dot indicators, one per banner page, at the same index as pageViews.
	 */
	private ImageView[] imageViews;
	private ArrayList<View> pageViews;
	/**
	 * Index of the banner page that auto-play shows next. It starts at 1, so the first tick moves
	 * from page 0 to page 1, and onPageSelected wraps it back to 0 after the last page.
	 */
	int current = 1;
	Boolean side = true;
	TextView loadingtxt;
	/**
	 * Every button in the sub-category bar, kept so that a press can turn all of them black before
	 * it highlights the pressed one.
	 */
	private List<Button> subCategoryButtons = new ArrayList<Button>();
	LayoutInflater inflater;
	BaseAdapter shopAdapter;
	/**
	 * Row views behind shopAdapter, in display order; the loading row, when present, is always
	 * last.
	 */
	List<View> rows = new ArrayList<View>();
	/**
	 * Category id of the list on screen; the handler drops a reply for any other id.
	 */
	String currentCid = "0";
	String filter_type = "0";
	/**
	 * Page of the product list most recently asked for. A value of 1 means a fresh list that
	 * replaces rows and shows the loading dialog.
	 */
	int page = 1;
	Dialog loadingDialog;
	View view;
	/**
	 * Set to 1 when a banner page was selected since auto-play last checked, and 0 otherwise; both
	 * the main thread and MyThread write it.
	 */
	int pageChanged = 0;
	boolean userhua = false;
	int currentse;
	/**
	 * Decides whether the handler rebuilds the sub-category bar: 0 at start, 1 after a
	 * sub-category press, 2 after a category tab press. Only 2 rebuilds it.
	 */
	int loadType = 0;
	LinearLayout lyshopItem;
	// A next page is on its way: the loading row asks for no other until its reply is handled.
	boolean isLoading = false;
	MyThread autoPlay;

	public View.OnClickListener subCategoryClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The dialog is dismissed first because loadSp replaces loadingDialog with a new one
			// when page is 1.
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}

			for (int i = 0; i < subCategoryButtons.size(); i++)
			{
				Button ve = subCategoryButtons.get(i);
				ve.setTextColor(Color.parseColor("#000000"));
			}
			Button bt = (Button) v;
			bt.setTextColor(Color.parseColor("#f4540d"));
			// page is reset before loadSp, since loadSp reads it to decide on the dialog and the
			// handler accepts only a reply whose page equals it.
			page = 1;
			// loadType 1 keeps the sub-category bar as it is when the reply arrives.
			loadType = 1;
			// The tag is the category_id the button was built with, or "0" for "全部".
			currentCid = v.getTag().toString();
			loadSp(currentCid, "0", "1", sort, order);
		}
	};

	/**
	 * Sort key and direction passed to every load; the filter dialog changes them, and they carry
	 * over when the category changes.
	 */
	String sort = "";
	String order = "DESC";

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The auto-play thread started with this view ends with it.
		autoPlay.interrupt();
	}
	/**
	 * Banner images in page order; the i-th entry of the ad list fills the i-th image.
	 */
	List<SmartImageView> imgViews=new ArrayList<SmartImageView>();
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The banner ad request runs off the main thread; its result is posted as what 0 when
		// there is no reply, or what 2 with the reply object.
		new Thread()
		{
			@Override
			public void run()
			{
				JSONObject jb=InterManage.shopAd("1");
				Message msg = Message.obtain();
				if(jb==null){
					msg.what=0;
				}else{
					msg.what=2;
					msg.obj=jb;
				}
				handler.sendMessage(msg);
			};
		}.start();
		
		this.inflater = inflater;
		// Loading row appended under a full page; getView looks for its "load" tag to ask for the
		// next page.
		loadingtxt = new TextView(getActivity());
		loadingtxt.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		loadingtxt.setText("正在加载...");
		loadingtxt.setPadding(0, 10, 0, 10);
		loadingtxt.setTag("load");
		view = inflater.inflate(R.layout.shop_content, null);
		view.findViewById(R.id.but_shop_recommend)
				.setOnClickListener(categoryTabClickListener);// 推荐
		view.findViewById(R.id.but_shop_phone_ke)
				.setOnClickListener(categoryTabClickListener);// 手机壳
		view.findViewById(R.id.but_shop_photo)
				.setOnClickListener(categoryTabClickListener);// 照片
		view.findViewById(R.id.but_shop_cup)
				.setOnClickListener(categoryTabClickListener);// 杯子
		view.findViewById(R.id.shop_chose)
				.setOnClickListener(filterClickListener);// 筛选

		// 将要分页显示的View装入数组中
		pageViews = new ArrayList<View>();

		View view_image1 = inflater.inflate(R.layout.item01, null);
		final  SmartImageView iv = (SmartImageView) view_image1
				.findViewById(R.id.item_image1);
		imgViews.add(iv);
		pageViews.add(view_image1);
		View view_image2 = inflater.inflate(R.layout.item02, null);
		final  SmartImageView iv1=(SmartImageView)view_image2
		 .findViewById(R.id.item_image2);
		imgViews.add(iv1);
		pageViews.add(view_image2);
		View view_image3 = inflater.inflate(R.layout.item03, null);
		final  SmartImageView iv2=(SmartImageView)view_image3
		 .findViewById(R.id.lostimg);
		imgViews.add(iv2);
		pageViews.add(view_image3);

		viewPager = (ViewPager) view.findViewById(R.id.shop_viewpager);
		viewPager.setAdapter(new GuidePageAdapter());

		// One dot per banner page, with the first one orange to match page 0, which is shown at
		// start.
		imageViews = new ImageView[pageViews.size()];

		// 小圆点的容器，用于定位小圆点的位置
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		for (int i = 0; i < pageViews.size(); i++)
		{
			imageView = new ImageView(view.getContext());
			// The size is given in pixels, 8 by 8.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(8, 8));

			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0)
			{
				imageViews[i]
						.setBackgroundResource(R.drawable.custom_dianorage);
			} else
			{
				imageViews[i]
						.setBackgroundResource(R.drawable.custom_dianwirte);
			}
			group.addView(imageViews[i]);

		}

		// init creates shopAdapter. Replies reach the handler only after onCreateView returns on
		// the main thread, so the adapter exists before notifyDataSetChanged is called on it.
		init(view, inflater);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		autoPlay = new MyThread();
		autoPlay.start();

		// lyshopItem must be found before initShopTiBut runs, because that method adds the button
		// to it.
		lyshopItem = (LinearLayout) view.findViewById(R.id.shop_item_ti);
		// Start state: only "全部" is shown, in orange. loadType is still 0, so the first reply does
		// not rebuild the bar.
		initShopTiBut("全部", "0", "#f4540d");
		currentCid = "0";
		if (AppGlobal.isNetworkConnected(this.getActivity()))
			{
				// The first load uses "good", the same key the 点赞 choice in the filter dialog
				// sets.
				sort = "good";
				loadSp(currentCid, "0", "1", sort, order);
		} else {
			AppGlobal.showToast(this.getActivity(), "网络异常，请检查您的网络！", Toast.LENGTH_LONG);
		}
		
		return view;
	}

	/**
	 * Builds one sub-category button whose tag is the category id it loads on press, registers it
	 * in subCategoryButtons and appends it to lyshopItem. inflater and lyshopItem must already be
	 * set.
	 */
	private void initShopTiBut(String text, String tag,
			String color)
	{
		View ve = inflater.inflate(R.layout.shop_title_item, null);
		Button bt = (Button) ve.findViewById(R.id.shop_it_bt);
		bt.setText(text);
		bt.setTextColor(Color.parseColor(color));
		bt.setTag(tag);
		bt.setOnClickListener(subCategoryClickListener);
		subCategoryButtons.add(bt);
		lyshopItem.addView(ve);
	}

	/**
	 * The category tabs map to fixed ids: 推荐 "0", 手机壳 "1", 照片 "2", 杯子 "3". The clicked tab gets an
	 * orange label and underline; all the others turn black with no underline.
	 */
	View.OnClickListener categoryTabClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			View lin1 = view.findViewById(R.id.tx_line1);
			View lin2 = view.findViewById(R.id.tx_line2);
			View lin3 = view.findViewById(R.id.tx_line3);
			View lin4 = view.findViewById(R.id.tx_line4);
			lin1.setBackgroundColor(Color.TRANSPARENT);
			lin2.setBackgroundColor(Color.TRANSPARENT);
			lin3.setBackgroundColor(Color.TRANSPARENT);
			lin4.setBackgroundColor(Color.TRANSPARENT);

			Button bu = (Button) view.findViewById(R.id.but_shop_cup);
			bu.setTextColor(Color.parseColor("#000000"));
			bu = (Button) view.findViewById(R.id.but_shop_recommend);
			bu.setTextColor(Color.parseColor("#000000"));
			bu = (Button) view.findViewById(R.id.but_shop_phone_ke);
			bu.setTextColor(Color.parseColor("#000000"));
			bu = (Button) view.findViewById(R.id.but_shop_photo);
			bu.setTextColor(Color.parseColor("#000000"));

			bu = (Button) view.findViewById(R.id.but_shop_photo);
			bu.setTextColor(Color.parseColor("#000000"));
			bu = (Button) v;
			bu.setTextColor(Color.parseColor("#f4540d"));
			// page goes to 1 before loadSp for the same reasons as in the sub-category listener.
			// loadType 2 makes the reply rebuild the bar from its "sub" array.
			page = 1;
			loadType = 2;
			// The sub-category bar is emptied now and refilled from the reply, because loadType 2
			// makes the handler rebuild it.
			lyshopItem.removeAllViews();
			subCategoryButtons.clear();
			switch (v.getId())
			{
				case R.id.but_shop_recommend:// 推荐
					lin1.setBackgroundColor(Color.parseColor("#f4540d"));
					if (AppGlobal.isNetworkConnected(ShopContentFragment.this
							.getActivity()))
					{
						loadSp("0", "0", "1", sort, order);
						// currentCid is set right after loadSp on the main thread, so it is in
						// place before the handler sees the reply, which is queued behind this
						// click.
						currentCid = "0";
					} else
					{
						AppGlobal.showToast(
								ShopContentFragment.this.getActivity(),
								"网络异常，请检查您的网络！", Toast.LENGTH_LONG);
					}

					break;
				case R.id.but_shop_phone_ke:// 手机壳
					lin2.setBackgroundColor(Color.parseColor("#f4540d"));
					if (AppGlobal.isNetworkConnected(ShopContentFragment.this
							.getActivity()))
					{
						loadSp("1", "0", "1", sort, order);
						currentCid = "1";
					} else
					{
						AppGlobal.showToast(
								ShopContentFragment.this.getActivity(),
								"网络异常，请检查您的网络！", Toast.LENGTH_LONG);
					}

					break;
				case R.id.but_shop_photo:// 照片
					lin3.setBackgroundColor(Color.parseColor("#f4540d"));
					if (AppGlobal.isNetworkConnected(ShopContentFragment.this
							.getActivity()))
					{
						loadSp("2", "0", "1", sort, order);
						currentCid = "2";
					} else
					{
						AppGlobal.showToast(
								ShopContentFragment.this.getActivity(),
								"网络异常，请检查您的网络！", Toast.LENGTH_LONG);
					}

					break;
				case R.id.but_shop_cup:// 杯子
					lin4.setBackgroundColor(Color.parseColor("#f4540d"));
					if (AppGlobal.isNetworkConnected(ShopContentFragment.this
							.getActivity()))
					{
						loadSp("3", "0", "1", sort, order);
						currentCid = "3";
					} else
					{
						AppGlobal.showToast(
								ShopContentFragment.this.getActivity(),
								"网络异常，请检查您的网络！", Toast.LENGTH_LONG);
					}

					break;

				default:
					break;
			}
		}
	};

	View.OnClickListener filterClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.shop_chose:// 筛选
					if (AppGlobal
							.isNetworkConnected(ShopContentFragment.this
									.getActivity()))
					{

						final Dialog dialog = new Dialog(
								ShopContentFragment.this.getActivity(),
								R.style.MyDialog);
						dialog.setContentView(R.layout.dialog_scsx);
						dialog.findViewById(R.id.shop_cha).setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										dialog.dismiss();
									}
								});

						// The arrows show the direction a press will switch to: with order "DESC"
						// they read ↑, and a press sets "ASC".
						if (order.equals("DESC")) {
							Button btzan= (Button)dialog.findViewById(R.id.shop_zan);
							btzan.setText("点  赞 ↑");
							Button btshijian= (Button)dialog.findViewById(R.id.shop_time);
							btshijian.setText("时  间 ↑");
							Button btxiaoliang= (Button)dialog.findViewById(R.id.shop_num);
							btxiaoliang.setText("销  量 ↑");
						}else{
							Button btzan= (Button)dialog.findViewById(R.id.shop_zan);
							btzan.setText("点  赞 ↓");
							Button btshijian= (Button)dialog.findViewById(R.id.shop_time);
							btshijian.setText("时  间 ↓");
							Button btxiaoliang= (Button)dialog.findViewById(R.id.shop_num);
							btxiaoliang.setText("销  量 ↓");
						}
						dialog.findViewById(R.id.shop_zan)
								.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
									
										TextView shaixuan=(TextView) view.findViewById(R.id.shaixuan);
										shaixuan.setText("点赞");
										
										dialog.dismiss();
										// Every choice flips order, whatever the previous sort key
										// was; for example, with order "DESC", pressing 时间 gives
										// sort "create_time" and order "ASC". loadType is left as
										// it is, so the bar is rebuilt only if the last press left
										// it at 2.
										sort = "good";
										if (order.equals("DESC"))
										{
											order = "ASC";
											
										} else
										{
											order = "DESC";
											
										}
										
										page = 1;
										loadSp(currentCid, filter_type, "1",
												sort, order);
									}
								});

						dialog.findViewById(R.id.shop_time).setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{

										TextView shaixuan=(TextView) view.findViewById(R.id.shaixuan);
										shaixuan.setText("时间");
										
										dialog.dismiss();
										sort = "create_time";
										if (order.equals("DESC"))
										{
											order = "ASC";
										} else
										{
											order = "DESC";
										}
										page = 1;
										loadSp(currentCid, filter_type, "1",
												sort, order);
									}
								});

						dialog.findViewById(R.id.shop_num).setOnClickListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{

										TextView shaixuan=(TextView) view.findViewById(R.id.shaixuan);
										shaixuan.setText("销量");
										
										dialog.dismiss();
										sort = "buy_num";
										if (order.equals("DESC"))
										{
											order = "ASC";
										} else
										{
											order = "DESC";
										}
										page = 1;
										loadSp(currentCid, filter_type, "1",
												sort, order);
									}
								});
						dialog.show();

					} else
					{
						AppGlobal.showToast(
								ShopContentFragment.this.getActivity(),
								"网络异常，请检查您的网络！", Toast.LENGTH_LONG);
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Runs on the main thread. what 0 is a failed ad request, 1 is a product page, and 2 is the ad
	 * list for the banner.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				AppGlobal.showToast(ShopContentFragment.this.getActivity(), "亲，你网络不给力哦",Toast.LENGTH_LONG);
				break;
				case 1:
					// The reply is dropped when the category or page changed since it was asked
					// for; the worker hands its category, page, list and sub-categories in the message.
					Object[] reply = (Object[]) msg.obj;
					if (!reply[0].equals(currentCid) || msg.arg1 != page)
						break;
					// Any accepted reply, including a fresh page 1, clears the flag, so the
					// loading row can ask again.
					isLoading = false;
					jsonarr = (JSONArray) reply[1];
					if (reply[2] != null)
						jsonarritem = (JSONArray) reply[2];
					// Page 1 replaces the whole list; later pages append after the old loading row
					// is taken out.
					if (page == 1)
						rows.clear();
					else
						rows.remove(loadingtxt);
					// loadType stays 2 until a sub-category button is pressed, so the bar is
					// rebuilt from "sub" for every page loaded in that state. "全部" with tag "0"
					// always comes first.
					if (loadType == 2)
					{
						lyshopItem.removeAllViews();
						initShopTiBut("全部", "0", "#000000");
						// With no sub-category array the bar keeps only "全部".
						for (int i = 0; jsonarritem != null && i < jsonarritem.length(); i++)
						{
							try
							{
								JSONObject jb2 = jsonarritem.getJSONObject(i);
								String id = jb2.getString("category_id");
								String name = jb2.getString("name");
								initShopTiBut(name, id, "#000000");
							} catch (JSONException e)
							{
								// An entry missing a key is skipped, and the remaining entries are
								// still added.
								e.printStackTrace();
							}
						}

					}
					// Two products per row: i is advanced a second time inside the loop for the
					// right half. For example, 5 products give rows (0,1), (2,3) and (4) with the
					// right half hidden.
					for (int i = 0; i < jsonarr.length(); i++)
					{
						View nview = inflater.inflate(R.layout.shop_spitems,
								null);

						// A missing key stops filling this row part way, but the row is still
						// added below.
						try
						{
							JSONObject jb = jsonarr.getJSONObject(i);
							String id = jb.getString("design_id");
							String price = jb.getString("price");
							String url = jb.getString("img_url_thumb");
							String good = jb.getString("good");
							SmartImageView im = (SmartImageView) nview
									.findViewById(R.id.imgbt1);
							im.setImageUrl(AppGlobal.SERVER_IP + url);

							((TextView) nview.findViewById(R.id.moeny1))
									.setText("￥" + price);
							((TextView) nview.findViewById(R.id.good1))
									.setText(good);

							// The tags carry design_id; each listener reads the tag of the clicked
							// view and passes it to ShopCowryInfo as the "id" extra.
							im.setTag(id);
							View spview1 = nview.findViewById(R.id.shop1);
							spview1.setTag(id);
							View.OnClickListener listener = new View.OnClickListener()
							{
										@Override
										public void onClick(View view)
										{
											Intent intent=new Intent(getActivity().getApplicationContext(),ShopCowryInfo.class);
											intent.putExtra("id",view.getTag().toString());
											startActivity(intent);
										}
							};
							// findViewById on a view returns the view itself when its id matches,
							// so the listener lands on spview1.
							spview1.findViewById(R.id.shop1).setOnClickListener(listener);

							// 每行显示两件商品
							if (i + 1 < jsonarr.length())
							{

								jb = jsonarr.getJSONObject(++i);

								id = jb.getString("design_id");
								price = jb.getString("price");
								url = jb.getString("img_url_thumb");
								good = jb.getString("good");
								((TextView) nview.findViewById(R.id.good2))
										.setText(good);
								SmartImageView im1 = (SmartImageView) nview
										.findViewById(R.id.imgbt2);
								im1.setImageUrl(AppGlobal.SERVER_IP + url);
								((TextView) nview.findViewById(R.id.moeny2))
										.setText("￥" + price);
								View spview2 = nview.findViewById(R.id.shop2);
								spview2.setTag(id);
								spview2.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										Intent intent=new Intent(getActivity().getApplicationContext(),ShopCowryInfo.class);
										intent.putExtra("id",view.getTag().toString());
										startActivity(intent);
									}
						    	});

							} else
							{
								// INVISIBLE keeps the right half's space in the layout while
								// hiding it.
								nview.findViewById(R.id.shop2).setVisibility(
										View.INVISIBLE);
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}

						rows.add(nview);
					}

					// A page of 10 or more products may have a next one, so the loading row goes
					// last; fewer ends the list. For example, 10 products give 5 rows plus the
					// loading row.
					if (jsonarr.length() >= 10)
					{
						rows.add(loadingtxt);
					}
					// getCount reads rows.size(), so the list must be told after rows changes.
					shopAdapter.notifyDataSetChanged();

					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
					}
					break;
			case 2:
				JSONObject jb;
				try
				{
					jb = (JSONObject)msg.obj;
					JSONArray jbarr=jb.getJSONArray("list");
					for (int i = 0; i < jbarr.length(); i++)
					{
						jb=jbarr.getJSONObject(i);
						final String img_id=jb.getString("img_id");
						String img_url=jb.getString("img_url");
						// The URL is the server address prefixed to the relative img_url; each
						// click opens AdActivity with that entry's img_id.
						imgViews.get(i).setImageUrl(AppGlobal.SERVER_IP + img_url);
						imgViews.get(i).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent(getActivity(),AdActivity.class);
								intent.putExtra("img_id",img_id);
								System.out.println(img_id);
								startActivity(intent);
							}
						});
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The banner pages live for the whole view in pageViews. instantiateItem adds the stored view
	 * and returns it as the page key, isViewFromObject compares by identity, and destroyItem
	 * detaches the same view again.
	 */
	class GuidePageAdapter extends PagerAdapter
	{
		// 获取要滑动的控件的数量
		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		// 判断显示的是否是同一个页面
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// The PagerAdapter default is POSITION_UNCHANGED, so existing pages are never
			// re-created.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public void finishUpdate(View container)
		{
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// current becomes the page after the selected one: 0 gives 1, 1 gives 2, and 2 wraps
			// to 0.
			current = position + 1;
			// Both swipes and auto-play selections raise the flag.
			pageChanged = 1;
			if (position == 2)
			{
				current = 0;
			}
			// Paints the selected dot orange and every other dot white.
			for (int i = 0; i < imageViews.length; i++)
			{
				imageViews[position]
						.setBackgroundResource(R.drawable.custom_dianorage);

				if (position != i)
				{
					imageViews[i]
							.setBackgroundResource(R.drawable.custom_dianwirte);
				}

			}
		}
	}

	private class MyThread extends Thread
	{
		@Override
		public void run()
		{
			while (side)
			{
				try
				{
					// One tick every 2000 ms.
					MyThread.sleep(2000);
					// A tick advances only when no page was selected since the previous tick;
					// otherwise it only clears the flag and waits for the next tick.
					if (pageChanged == 0)
					{
						pageChanged = 1;
						autoPlayHandler.sendEmptyMessage(1);
					}
					pageChanged = 0;
				} catch (InterruptedException e)
				{
					// onDestroyView stops the auto-play.
					return;
				}
			}
		}
	}

	Handler autoPlayHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// 当用户手动滑动之后，重置倒计时
				if (pageChanged == 1)
				{
					pageChanged = 0;
				}
				// Moves to the index worked out at the last selection.
				viewPager.setCurrentItem(current);
			}
		}
	};

	/**
	 * 加载商品列表
	 * 
	 * @param cid 商品分类id
	 * @param type
	 */
	private void loadSp(final String cid, final String type,
			final String page, final String sort, final String order)
	{
		// this.page is the field; the page parameter shadows it. The dialog appears only for a
		// first page, while later pages rely on the loading row.
		if (this.page == 1)
		{

			loadingDialog = new Dialog(view.getContext(), R.style.LoadingDialog);
			loadingDialog.setContentView(R.layout.dialog_loading);
			TextView txt = (TextView) loadingDialog.findViewById(R.id.text);
			txt.setText("正在加载...");
			loadingDialog.show();
		}

		new Thread()
		{
			@Override
			public void run()
			{
				JSONObject jb = InterManage.getShopInfo(cid, type, page, sort,
						order);
				try
				{
					JSONArray list = new JSONArray();
					JSONArray sub = null;
					// A null reply or a missing "list" still posts an empty list and a null sub,
					// so a first page shows an empty list and the dialog is dismissed.
					if (jb != null && !jb.isNull("list"))
					{
						list = jb.getJSONArray("list");
						sub = jb.getJSONArray("sub");
					}
					// The handler sets jsonarr and jsonarritem from these on the main thread.
					Message msg = Message.obtain();
					msg.what = 1;
					// arg1 carries the page asked for, so "2" gives 2, and the handler compares it
					// with the field.
					msg.arg1 = Integer.parseInt(page);
					msg.obj = new Object[] { cid, list, sub };
					handler.sendMessage(msg);

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	void init(View view, LayoutInflater inflater)
	{
		ListView lv = (ListView) view.findViewById(R.id.shop_listView);
		// The adapter serves the prepared views in rows by position.
		shopAdapter = new BaseAdapter()
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are built ahead of time in rows and returned as they are. convertView is never
				// reused.
				View vi = rows.get(position);
				if (vi.getTag() != null)
				{
					// 显示到加载提示时加载下一页
					if (vi.getTag().toString().equals("load") && !isLoading)
					{
						// The flag stops repeated getView calls from asking twice. page is raised
						// before loadSp, so for example page 1 becomes 2 and "2" is requested
						// without a dialog, since page is no longer 1.
						isLoading = true;
						page++;
						loadSp(currentCid, filter_type, page + "", sort, order);
					}
				}
				return vi;
			}

			@Override
			public long getItemId(int position)
			{

				return 0;
			}

			@Override
			public Object getItem(int position)
			{

				return null;
			}

			@Override
			public int getCount()
			{

				return rows.size();
			}
		};
		lv.setAdapter(shopAdapter);
	}
}
