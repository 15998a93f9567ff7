/*
 * Shows a strip of poster ads from the shared list Constant.posterAds as a swipeable pager with a
 * caption bar and one indicator dot per ad. The constructor inflates the layout, sets the pager to
 * a fifth of the display height and registers `handler` with Constant.handlerUtils. When a message
 * with code 110 arrives, getDatas builds the adapter and dots from the list and starts
 * auto-rotation. A single scheduler thread then advances currentItem and posts to mHandler, which
 * switches pages on the view's own thread; each page change updates the caption and dots. Page
 * images come from FileCache first, then AsyncImageLoader, with a default bitmap as the fallback.
 */
package com.garlaria.banyuetannews.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlaria.banyuetannews.R;
import com.garlaria.banyuetannews.bean.ImageAndUrl;
import com.garlaria.banyuetannews.bean.PosterAd;
import com.garlaria.banyuetannews.utils.AsyncImageLoader;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.FileCache;
import com.garlaria.banyuetannews.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class FirstVpBanner extends LinearLayout{
	/**
	 * Null until the first 110 message; getDatas replaces it with a new adapter on each call.
	 */
	private ViewPagerAdapter adapter;
	LayoutInflater inflater;
	XMLParser parser = new XMLParser();
	String xml = "";
	List<PosterAd> strings = new ArrayList<PosterAd>();
	/**
	 * Index of the page shown. onPageSelected writes it, ViewPagerTask writes it on the scheduler
	 * thread, and mHandler reads it.
	 */
	private int currentItem;
	/**
	 * Index of the dot that is currently highlighted, so the next selection can reset it; initDots
	 * sets it back to 0.
	 */
	private int oldPosition = 0;

	// 存放图片的集合
	private ArrayList<ImageView> images;

	/**
	 * Stays null until vpChangeTask runs; the null check in getDatas keeps a second 110 message
	 * from starting another scheduler.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 110 is the only code handled; any other message is ignored.
			case 110:
				getDatas();
				// getDatas has just set a fresh adapter, so this extra refresh runs only when
				// there is at least one ad.
				if(Constant.posterAds.size() != 0){
					adapter.notifyDataSetChanged();	
				}
				break;
			}
		}
	};
	private ArrayList<View> dots = new ArrayList<View>();
	private MyViewPager mViewPager;

	RelativeLayout ad_bottom;
	TextView adTxt;
	
	View view;
	Context mContext;
	Bitmap defaultbmp;
	AsyncImageLoader asyncImageLoader;
	
	public FirstVpBanner(Context context ,Display display ,int type) {
		super(context);
		this.mContext = context;
		view = LayoutInflater.from(context).inflate(R.layout.main_vp, null);
		addView(view);
		// The cast requires default_img to be a bitmap resource; this bitmap is shown while images
		// load or when none is cached.
		BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_img);
		defaultbmp = bd.getBitmap();
		// If handlerUtils is still null at this point, the banner's handler is not registered with
		// it.
		if(Constant.handlerUtils != null){
			Constant.handlerUtils.setBannerHandler(handler);
		}
		
		asyncImageLoader = new AsyncImageLoader();
		
		mViewPager = (MyViewPager) view.findViewById(R.id.vp_ads);
		ad_bottom = (RelativeLayout) view.findViewById(R.id.ad_buttom);
		adTxt = (TextView) view.findViewById(R.id.ad_txt);
		// The pager height is a fifth of the display height; for example, a 1920-pixel-high
		// display gives 384 pixels.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, display.getHeight() / 5);
		mViewPager.setLayoutParams(lp);
		
		// Type 0 hides the caption bar; any other value shows it.
		if(type == 0){
			ad_bottom.setVisibility(View.GONE);
		}else{
			ad_bottom.setVisibility(View.VISIBLE);
		}

		// Makes sure the shared list exists so that getCount, the listener and the rotation can
		// call size() on it.
		if (Constant.posterAds == null) {
			Constant.posterAds = new ArrayList<PosterAd>();
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The caption is cut to 15 characters: a 20-character text shows characters 0 to
				// 14, and a 9-character text shows in full. A null text leaves the previous
				// caption in place.
				if(Constant.posterAds.get(position).getPosterText() != null){
					if(Constant.posterAds.get(position).getPosterText().length() >= 15){
						adTxt.setText(Constant.posterAds.get(position).getPosterText().subSequence(0, 15));	
					}else{
						adTxt.setText(Constant.posterAds.get(position).getPosterText());
					}
				}

				// Builds the dots here if a page is selected before initDots has run.
				if (dots.size() == 0) {
					initDots();
				}
				// 设置默认背景
				dots.get(oldPosition).setBackgroundResource(
						R.drawable.dxt_point_nomral);
				// 更换背景
				dots.get(position).setBackgroundResource(
						R.drawable.dxt_point_selected);
				oldPosition = position;
				// Syncing currentItem here makes auto-rotation continue from a page the user
				// swiped to.
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void getDatas() {


		for(int i=0 ;i<Constant.posterAds.size() ;i++){
			ImageAndUrl imageItem = new ImageAndUrl();
			
			imageItem.setImageurl(Constant.posterAds.get(i).getPosterPic());
			imageItem.setUrl("item-->" + i);
			// Only the first ad (i == 0) sets the caption here, using the same 15-character cut as
			// onPageSelected.
			if(i == 0 && Constant.posterAds.get(i).getPosterText() != null){
				if(Constant.posterAds.get(i).getPosterText().length() >= 15){
					adTxt.setText(Constant.posterAds.get(i).getPosterText().subSequence(0, 15));	
				}else{
					adTxt.setText(Constant.posterAds.get(i).getPosterText());
				}
			}
		}

		// 存放图片的集合
		images = new ArrayList<ImageView>();
		for (int i = 0; i < Constant.posterAds.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			images.add(imageView);
		}
		// A new adapter passed to setAdapter makes the pager rebuild every page from the current
		// list.
		adapter = new ViewPagerAdapter();
		adapter.notifyDataSetChanged();
		mViewPager.setAdapter(adapter);
		initDots();
		// 开启自动轮播，轮播时记下当前海报的链接供点击打开；轮播要至少一张海报
		if (scheduledExecutorService == null && Constant.posterAds.size() != 0) {
			vpChangeTask();
		}
	}

	/**
	 * 动态添加点点的方法
	 */
	private void initDots() {
		// 获取线性布局
		LinearLayout ll_vp_point = (LinearLayout) view.findViewById(R.id.ll_vp_point);

		// Clears old dots so repeated calls do not stack them; dot 0 is the selected one again.
		ll_vp_point.removeAllViews();
		dots.clear();
		oldPosition = 0;

		// 添加点点
		for (int i = 0; i < Constant.posterAds.size(); i++) {
			ImageView iv_image = (ImageView) LayoutInflater.from(mContext)
					.inflate(R.layout.item_dots, null);
			if (i == 0) {
				// 设置默认点点背景颜色
				iv_image.setBackgroundResource(R.drawable.dxt_point_selected);
			}
			iv_image.setTag(Constant.posterAds.get(i));
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(15, 15);
			pm.leftMargin = 8;
			pm.gravity = Gravity.CLIP_VERTICAL;
			iv_image.setLayoutParams(pm);
			ll_vp_point.addView(iv_image);
			dots.add(iv_image);
		}
	}

	/**
	 * 开启定时任务
	 */
	private void vpChangeTask() {
		// A single thread means rotation ticks never overlap.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes 2 seconds after start, and each later tick comes 3 seconds after
		// the previous one finishes.
		scheduledExecutorService.scheduleWithFixedDelay(
				new ViewPagerTask(), 2, 3, TimeUnit.SECONDS);
	}

	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// The index wraps around; for example, with 4 ads, index 3 goes to 0. getDatas
			// schedules this task only when the list has ads.
			currentItem = (currentItem + 1) % Constant.posterAds.size();

			// This runs on the scheduler thread, so the page switch is handed to mHandler rather
			// than done here.
			mHandler.obtainMessage().sendToTarget();

		}

	}

	/**
	 * Runs on the thread that built the view, the only place rotation changes the pager.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			PosterAd item = Constant.posterAds.get(currentItem);
			mViewPager.setPos(mContext, item.getPosterUrl());
			// The smooth scroll triggers onPageSelected, which updates the caption, dots and
			// currentItem.
			mViewPager.setCurrentItem(currentItem, true);
		};
	};

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public int getCount() {
			return Constant.posterAds.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the layout view itself, as returned by instantiateItem.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View view, int pos) {
			final PosterAd item = Constant.posterAds.get(pos);

			View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.item_pager_image, null);

			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			
			final String imgUrl = item.getPosterPic();
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The URL tag lets the async callback find this view again with findViewWithTag, which
			// matches the view's own tag.
			imageView.setTag(imgUrl);
			// When online, the order is: file cache, then AsyncImageLoader (a drawable now, or
			// null and a later callback), then the default bitmap.
			if(checkConnection()){
				
				Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
				if(bmpFromSD != null){ 
					imageView.setImageBitmap(bmpFromSD);
				}else{
					Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallBack() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							// Saves the loaded image to FileCache, then sets it only if the view
							// still carries this URL as its tag.
							Bitmap bitmap = drawToBmp(imageDrawable);
							FileCache.getInstance().saveBmpData(imgUrl, bitmap);
							
							ImageView imageViewByTag = null;
							if(bitmap != null){
								imageViewByTag = (ImageView) imageView.findViewWithTag(imgUrl);
							}
							if (imageViewByTag != null) {
							    // Both branches set the bitmap; the non-Wi-Fi branch also sets
							    // FIT_XY again.
							    if(isWifi(mContext)){
									imageViewByTag.setImageBitmap(bitmap);
									}else{
										if(bitmap != null){
											imageViewByTag.setImageBitmap(bitmap);
											imageViewByTag.setScaleType(ImageView.ScaleType.FIT_XY);
										}
									}
							    
							}
						}
					});
					// A null result means no image is ready yet, so the default image shows until
					// the callback arrives.
					if(cachedImage == null){
						imageView.setImageBitmap(defaultbmp);
					}else{
						if(isWifi(mContext)){
							Bitmap bitmap = drawToBmp(cachedImage);
							imageView.setImageBitmap(bitmap);
						}
						else{
							Bitmap bitmap = drawToBmp(cachedImage);
							imageView.setImageBitmap(bitmap);
						}
					}
				}
				
			}else{
				// When offline, only the file cache is tried.
				Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
				if(bmpFromSD != null){
					ImageView imageViewByTag = (ImageView) imageView.findViewWithTag(imgUrl);
					imageViewByTag.setImageBitmap(bmpFromSD);
				}else{
					imageView.setImageBitmap(defaultbmp);
				}
			}
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}
	}
	
	/**
	 * Returns null for a null drawable; any other drawable must be a BitmapDrawable, or the cast
	 * throws.
	 */
	public Bitmap drawToBmp(Drawable d){
		Bitmap bitmap = null;
		if(d != null){
			BitmapDrawable bd = (BitmapDrawable) d;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}
	
	// 判断网络连接
	public boolean checkConnection() {
		// Returns true only when an active network exists and reports itself available.
		ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// 检查网络
		if (networkInfo == null) {
			return false;
		} else {
			return networkInfo.isAvailable();
		}
	}
	
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// The check is true only when the active network's type name equals "WIFI"; with no active
		// network it returns false.
		if (activeNetInfo != null && activeNetInfo.getTypeName().equals("WIFI")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断网络连接
	 */
	public static boolean checkConnection(Context mContext) {
		// Same check as the instance version, but a null context returns false.
		if(mContext != null){
			ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// 检查网络
			if (networkInfo == null) {
				return false;
			} else {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}
}
