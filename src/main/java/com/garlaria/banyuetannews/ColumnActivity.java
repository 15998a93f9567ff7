/*
 * Shows the column subscription list and an auto-rotating ad banner, and keeps both in local
 * database tables so they can be shown without a network. onCreate first fills the list from the
 * cached column table. When online, it fetches the column XML and the ad data on a background
 * thread and posts codes to handler. Code 10 refreshes the list, 11 rewrites the column table, 12
 * rewrites the ad table and 88 builds the banner. Code 89 falls back to the cache and shows an
 * error toast. The banner reads the shared static Constant.ads, and a scheduled task advances
 * currentItem through mHandler under the same lock that manual swipes take in onPageSelected.
 */
package com.garlaria.banyuetannews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlaria.banyuetannews.adapter.ColumnListAdapter;
import com.garlaria.banyuetannews.bean.Ad;
import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.bean.ImageAndUrl;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.utils.AsyncImageLoader;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.ToastUtils;
import com.garlaria.banyuetannews.utils.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class ColumnActivity extends Activity {

	private ImageView top_back;
	private TextView top_title; 
	private ListView column_list;  
	private Button top_right_button;
	private RelativeLayout main_top_lay;

	private ColumnListAdapter adapter;     

	private List<ColumnItem> columns = null;

	private AsyncImageLoader asyncImageLoader;
	private Bitmap defaultbmp;

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloumn_activity); 
		Constant.isChanged = false;
		initView();
		// Placeholder bitmap passed to Constant.initPhoto for each banner page.
		defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.aoshi);
		asyncImageLoader = new AsyncImageLoader();
		mViewPager = (ViewPager) findViewById(R.id.vp_ads);
		// A manual swipe resets the auto-advance counter, so the next timer tick moves on from the
		// page the user chose, not from where the timer last was.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				synchronized (ColumnActivity.this) {
					oldPosition = position;
					currentItem = oldPosition;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		if(columns != null){
			columns.clear();
		}
		// Cached columns appear at once; a successful fetch later replaces this list and redraws
		// it through message 10.
		columns = DBUtils.selectAllColumn(DatabaseHelper.COLUMNS_TABLE, ColumnActivity.this);	
		if(columns == null){
			columns = new ArrayList<ColumnItem>();   
		}
		adapter = new ColumnListAdapter(ColumnActivity.this, columns);
		column_list.setAdapter(adapter); 
		if(NetWorkUtil.getNetWork(this)){
			new Thread(new Runnable() {  
				public void run() {  
					try {
						XMLParser parser = new XMLParser();
						// Message 89 makes the handler fall back to cached ads and columns, so a
						// failed fetch ends here and leaves the cache as it is.
						String xml = parser.getNewsList(handler, 89);
						if (xml.equals("")) return;
						InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
						columns = parser.parseColumnItem(in);
						if(columns != null){
							for(int i = 0; i < columns.size(); i++){
								// Drops the column whose node id is 2 before it is shown or
								// cached.
								if(columns.get(i).getNodeid() == 2 ){
									columns.remove(i);
								}
							}
							// These are handled on the main thread after this thread has assigned
							// columns. 10 redraws the list and 11 writes the same list to the
							// column table.
							handler.sendEmptyMessage(10);
							handler.sendEmptyMessage(11);
						}
						xml = XMLParser.doAdJson(null, -1);
						in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
						Constant.ads = (ArrayList<Ad>) parser.parseAd(in);
						// 88 builds the pager from Constant.ads. 12, which rewrites the ad table,
						// is sent only when parsing returned a list from a reply (a failed request
						// gives an empty string, and the cached ads stay).
						handler.sendEmptyMessage(88);
						if(Constant.ads != null && !xml.equals("")){
							handler.sendEmptyMessage(12);
						}
						
					} catch(Exception e){  
						e.printStackTrace();  
					}
				}  
			}).start();

		}else{
			// Offline, the banner comes from the cached ad table and a toast reports no network;
			// the list keeps the cached columns loaded above.
			Constant.ads = DBUtils.selectAD(DatabaseHelper.AD_TABLE, ColumnActivity.this);
			handler.sendEmptyMessage(88);
			handler.sendEmptyMessage(8);
		}

	}

	private void initView(){
		top_back = (ImageView) findViewById(R.id.top_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right_button  = (Button) findViewById(R.id.top_button);
		main_top_lay  = (RelativeLayout) findViewById(R.id.main_top_lay);
		main_top_lay.setBackgroundResource(R.drawable.top_commint_bg);
		top_right_button.setVisibility(View.VISIBLE);
		top_right_button.setText("推 荐");
		top_back.setVisibility(View.VISIBLE);
		top_title.setText("半月谈网栏目订阅");
		column_list = (ListView) findViewById(R.id.column_list);
		setListener();
	}

	@Override
	protected void onDestroy() {
		// The auto-advance task would otherwise run every 3 s and keep this screen alive.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onDestroy();
	}

	private void setListener(){
		top_back.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				ColumnActivity.this.finish();
			}  
		});

		top_right_button.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				Intent intent = new Intent(ColumnActivity.this,
						AppActivity.class);
				ColumnActivity.this.startActivity(intent);
			}  
		});

	}

	Handler handler = new Handler(){  
		public void handleMessage(Message msg) { 
			switch(msg.what){
			case 10:
				adapter.notifyDataSetChanged(columns);
				break;
			case 8:
				ToastUtils.getToast(ColumnActivity.this, "没有可用的网络，请检查设置").show();
				break;
			// Sent by the network thread when the column fetch fails. It reloads ads and columns
			// from the cache, redraws both through 88 and 10, and shows the error toast.
			case 89:		
				Constant.ads = DBUtils.selectAD(DatabaseHelper.AD_TABLE, ColumnActivity.this);
				handler.sendEmptyMessage(88);
				if(columns != null){
					columns.clear();
				}
				columns = DBUtils.selectAllColumn(DatabaseHelper.COLUMNS_TABLE, ColumnActivity.this);
				if(columns != null){
					handler.sendEmptyMessage(10);
				}	
				ToastUtils.getMyToast(ColumnActivity.this, getResources().getString(R.string.error_msg)).show();
				break;
			case 11:
				// Replaces the column table with the fetched list. The cache read only decides
				// whether old rows must be deleted first; when it returns null, the rows are
				// inserted directly.
				List<ColumnItem> datas = DBUtils.selectAllColumn(DatabaseHelper.COLUMNS_TABLE, ColumnActivity.this);
				if(datas != null){
					DBUtils.deleteData(ColumnActivity.this, DatabaseHelper.COLUMNS_TABLE);
					for (int i = 0; i < columns.size(); i++) {
						DBUtils.insert(DatabaseHelper.COLUMNS_TABLE,
								ColumnActivity.this,
								columns.get(i).getNodeid(),
								columns.get(i).getNodename());

					}
				}else{
					for (int m = 0; m < columns.size(); m++) {
						DBUtils.insert(DatabaseHelper.COLUMNS_TABLE,
								ColumnActivity.this,
								columns.get(m).getNodeid(),
								columns.get(m).getNodename());

					}
				}
				break;
			case 12:
				// Same replace-or-fill pattern for the ad table, copying each ad's image and
				// target address from Constant.ads.
				List<Ad> ads = DBUtils.selectAD(DatabaseHelper.AD_TABLE, ColumnActivity.this);
				if(ads != null){
					DBUtils.deleteData(ColumnActivity.this, DatabaseHelper.AD_TABLE);		    	  
					for (int k = 0; k < Constant.ads.size(); k++) {
						DBUtils.insertAd(
								DatabaseHelper.AD_TABLE,
								ColumnActivity.this,
								Constant.ads.get(k).getImg(),
								Constant.ads.get(k).getTarurl());
					}
				}else{
					for (int m = 0; m < Constant.ads.size(); m++) {
						DBUtils.insertAd(
								DatabaseHelper.AD_TABLE,
								ColumnActivity.this,
								Constant.ads.get(m).getImg(),
								Constant.ads.get(m).getTarurl());
					}  
				}
				break;
			case 88:
				// The banner is built only when at least one ad exists; a null or empty list
				// leaves the pager without an adapter.
				if(Constant.ads != null && Constant.ads.size() != 0){
					getDatas();
				}
				break;
			}
			super.handleMessage(msg);  
		}  
	};
	private ViewPager mViewPager;
	private ViewPagerAdapter pagerAdapter;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index of the page the timer shows next. The timer thread and the main thread both change it
	 * while holding the activity's lock.
	 */
	private int currentItem;
	/**
	 * Last page selected by a swipe, copied into currentItem.
	 */
	private int oldPosition = 0;
	int pos;
	/**
	 * Banner entries in ad order. The pager's page count and the wrap-around modulus both come
	 * from its size.
	 */
	List<ImageAndUrl> imageInfosShow = new ArrayList<ImageAndUrl>();
	private ArrayList<ImageView> images;

	/**
	 * Copies each ad's image address into imageInfosShow, with a url of the form item-->i as a
	 * label, then attaches the pager adapter and starts auto-advance. Page taps look up the target
	 * address in Constant.ads by the same position, so both lists must keep the same order.
	 */
	private void getDatas(){

		for (int i = 0; i < Constant.ads.size(); i++) {
			ImageAndUrl item = new ImageAndUrl();
			item.setImageurl(Constant.ads.get(i).getImg());
			item.setUrl("item-->" + i);
			imageInfosShow.add(item);
		}
		images = new ArrayList<ImageView>();
		for (int i = 0; i < imageInfosShow.size(); i++) {
			ImageView item = new ImageView(this);
			this.pos = i;
			images.add(item);
		}
		pagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(pagerAdapter);
		vpChangeTask();
	}

	/**
	 * The first move comes after 2 s, then each later one 3 s after the previous move finishes.
	 * The executor is kept in a field so onDestroy can shut it down.
	 */
	private void vpChangeTask(){
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2,
				3, TimeUnit.SECONDS);
	}

	private ArrayList<View> dots = new ArrayList<View>();

	/**
	 * Moves the pager on the main thread, because the timer task runs on the executor's own thread
	 * and must not touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentItem);
		};
	};

	private class ViewPagerTask implements Runnable {
		@Override
		@SuppressLint("HandlerLeak")
		public void run() {
			// Wraps to the first page after the last one. With 3 images the order is 0, 1, 2, 0.
			// The lock keeps a swipe on the main thread from being lost or read stale here.
			synchronized (ColumnActivity.this) {
				currentItem = (currentItem + 1) % (imageInfosShow.size());
			}
			// The message carries no data; mHandler reads currentItem when it runs.
			mHandler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Each page is inflated from item_pager when the pager asks for it and removed again in
	 * destroyItem. The root view of a page is its own key, which isViewFromObject compares.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);			
		}

		@Override
		public int getCount() {
			return imageInfosShow.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			final int position1 = position; // 在容器的这个位置放这个图片咯
			ImageAndUrl item = imageInfosShow.get(position);
			View imageLayout = LayoutInflater.from(ColumnActivity.this).inflate(R.layout.item_pager, null);
			
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_ad);
			
			String imgUrl = item.getImageurl();
			imageView.setTag(imgUrl);
			imageView.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					
					// A tap opens the ad's target address in a viewer; a null or empty address
					// makes the tap do nothing.
					if(Constant.ads.get(position1).getTarurl() != null 
							&& !Constant.ads.get(position1).getTarurl().equals("")){
						Uri uri = Uri.parse(Constant.ads.get(position1).getTarurl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);				
						ColumnActivity.this.startActivity(it);
					}

				}  
			});
			Constant.initPhoto(imageView, imgUrl, defaultbmp, ColumnActivity.this, asyncImageLoader);
			((ViewPager) view).addView(imageLayout, 0);

			return imageLayout;
		}
	}

	/**
	 * Returns the bitmap held by a drawable, or null for a null drawable. A drawable that is not a
	 * BitmapDrawable throws ClassCastException at the cast.
	 */
	public Bitmap drawToBmp(Drawable d) {
		Bitmap bitmap = null;
		if (d != null) {
			BitmapDrawable bd = (BitmapDrawable) d;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}
	//检测网络是否存在
	public static boolean checkConnection(Context mContext) {
		// Returns true only for a non-null context whose active network reports itself available;
		// having no active network counts as offline.
		if (mContext != null) {

			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	//检测是否是wifi
	public static boolean isWifi(Context mContext) {
		// True only when the active network's type name is exactly WIFI; a null context or no
		// active network gives false.
		if (mContext != null) {

			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null&&networkInfo.getTypeName().equals("WIFI")) {
				return true;
			}
		}
		return false;
	}

}
