/*
 * Builds the main news screen: a row of radio-button tabs above a ViewPager that holds one
 * fragment per column. onCreate starts a background load of type 2 (column list plus version
 * check), then setTab reads the stored columns from the local database and, if there are too few,
 * shows a wait view and fetches them with a type 0 load. Worker threads post integer codes to the
 * handler, which builds the views, saves new columns, shows errors, opens ColumnActivity or shows
 * the update dialog, all on the UI thread. The static tabTitle list is shared by the handler, the
 * workers and the static pager adapter, which takes its page count and node ids from it. Tab
 * checks and page swipes drive each other through the radio group listener and the page listener.
 */
package com.garlaria.banyuetannews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlaria.banyuetannews.bean.AppVerUpdate;
import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.bean.SerResMessage;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.fragment.FirstUIFragment;
import com.garlaria.banyuetannews.fragment.MainUIFragment;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.JsonUtil;
import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.ToastUtils;
import com.garlaria.banyuetannews.utils.UpdateVersionUtils;
import com.garlaria.banyuetannews.utils.XMLParser;
import com.garlaria.banyuetannews.widget.LoadingDialog;
import com.garlaria.banyuetannews.widget.MyProgressDialog;
import com.garlaria.banyuetannews.widget.SyncHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity {

	public static final String ARGUMENTS_NAME = "arg";

	private static List<ColumnItem> tabTitle; // tab名的列表
	/**
	 * Shared static slot that the handler sets to null before opening ColumnActivity when offline;
	 * the worker in loadData declares its own local list with the same name.
	 */
	public static List<ColumnItem> columns;
	private static Boolean isExit = false;
	private ViewPager mViewPager;
	private LayoutInflater mInflater;
	private TabFragmentPagerAdapter mAdapter;
	private ImageView add_channel;
	private SyncHorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private ImageView iv_nav_right;
	private RelativeLayout wait_dialog;
	private ImageView loading_img;
	private TextView load_text;
	/**
	 * Set in initView to a quarter of the screen width after subtracting 50dp, so four tabs fill
	 * the visible bar; each tab button and the indicator use this width.
	 */
	private int indicatorWidth;
	/**
	 * X offset where the indicator animation starts; it holds the left edge of the last checked
	 * tab.
	 */
	private int currentIndicatorLeft = 0;
	/**
	 * Index of the selected page, written by onPageSelected and read by message 1 to choose which
	 * arrows to show.
	 */
	public int pos = 0;
	private LoadingDialog loadingDialog;
	/**
	 * Set by the add-channel button; message 7 reads it and clears it so the channel screen still
	 * opens when there is no network.
	 */
	private boolean add_click = false;

	private LinearLayout main_vp_lay;
	// 软件提示升级控件
	private MyProgressDialog update_dialog;
	private Button update_yes;
	private LinearLayout update_content;
	private Button update_cannel;
	private TextView update_msg;
	private AppVerUpdate appVerUpdate; //软件更新
	private SerResMessage msgBody; //通用消息体

	private RelativeLayout rl_nav;

	/**
	 * Created on the main thread, so messages sent from the loadData worker and the download
	 * helper are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Arrow visibility for the current pos; with 6 tabs, pos 5 shows only the left arrow,
			// pos 3 or 4 shows both, and pos 0 to 2 shows only the right. With four or fewer tabs,
			// neither arrow is shown.
			case 1:
				if (tabTitle.size() > 4) {
					if (pos == tabTitle.size() - 1) {
						iv_nav_left.setVisibility(View.VISIBLE);
						iv_nav_right.setVisibility(View.GONE);
					} else if (pos >= 3 && pos <= tabTitle.size() - 2) {
						iv_nav_left.setVisibility(View.VISIBLE);
						iv_nav_right.setVisibility(View.VISIBLE);
					} else if (pos >= 0 && pos < 3) {
						iv_nav_left.setVisibility(View.GONE);
						iv_nav_right.setVisibility(View.VISIBLE);
					}
				} else {
					iv_nav_left.setVisibility(View.GONE);
					iv_nav_right.setVisibility(View.GONE);
				}
				break;
			// Posted by a type 0 load after it has appended the fetched columns; builds the
			// screen, then saves each tab that has no row yet so the next setTab finds it locally.
			case 2:
				findViewById();
				initView();
				setListener();
				for (int i = 0; i < tabTitle.size(); i++) {
					// A null result and an empty result are both treated as not yet stored.
					if (DBUtils.selectColumnById(
							DatabaseHelper.COLUMN_TABLE, MainActivity.this,
							tabTitle.get(i).getNodeid()) == null
							|| DBUtils.selectColumnById(
									DatabaseHelper.COLUMN_TABLE,
									MainActivity.this,
									tabTitle.get(i).getNodeid()).size() == 0) {
						DBUtils.insert(DatabaseHelper.COLUMN_TABLE,
								MainActivity.this, tabTitle.get(i).getNodeid(),
								tabTitle.get(i).getNodename());
					}
				}
				break;

			// Sent when no network is found, by setTab or by loadData.
			case 7:

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.getMyToast(MainActivity.this, "没有可用的网络，请检查设置").show();
				if (add_click) {
					add_click = false;
					Intent intent = new Intent(MainActivity.this,ColumnActivity.class);
					columns = null;
					startActivity(intent);
				}

				break;

			// Failure code of the first column load started by setTab; after the toast it posts
			// 105 so the screen is built from whatever tabTitle already holds.
			case 103://首次加载栏目列表
				ToastUtils.getToast(MainActivity.this,
						getResources().getString(R.string.error_msg)).show();
				handler.sendEmptyMessage(105);
				break;

			// Sent by the add-channel button and by a type 1 load.
			case 104:
				Intent intent = new Intent(MainActivity.this,ColumnActivity.class);
				startActivity(intent);
				break;

			case 105:
				
				// initView creates a fresh adapter, so the notify call below refreshes that new
				// adapter.
				findViewById();
				initView();
				setListener();
				mAdapter.notifyDataSetChanged();
				break;

			// Failure code of the type 2 load in onCreate and of the retry from the wait view.
			case 106:// 首页数据加载失败
				ToastUtils.getMyToast(MainActivity.this,
						getResources().getString(R.string.error_msg)).show();

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
				
			case 155:////SD卡已满
				//关闭更新界面
				ToastUtils.getMyToast(MainActivity.this,"SD卡已满！").show();
				update_dialog.dismiss();
				break;
				
			case 152://SD卡不存在
				ToastUtils.getMyToast(
						MainActivity.this,"请您先安装SD卡！").show();
				//关闭更新界面
				update_dialog.dismiss();
				break;


			// Codes 130, 152 and 155 are the failure codes handed to downLoadApk by the update
			// button.
			case 130://新版本下载失败
				ToastUtils.getMyToast(MainActivity.this,
						"下载新版本失败!").show();
				break;

			// Posted by a type 2 load when the server error code is 0. The versions are compared
			// with equals, so any difference from the installed version name shows the dialog.
			case 129://版本更新
				
				try {
					//===============================软件更新==============================================
					String newVersion = appVerUpdate.getNewVersion();
					//获取版本号
					UpdateVersionUtils us = new UpdateVersionUtils();
					String oldVersion =us.getVersionName(MainActivity.this);
					
					if(!newVersion.equals(oldVersion)){
						update_msg.setText("有新版本了，"+appVerUpdate.getNewVersion());
						TextView t = null;
						String updateText = appVerUpdate.getUpdateText();
						// Each line of the update text becomes one white TextView; for example
						// "a\nb" adds two views.
						for (int i = 0; i < updateText.split("\n").length; i++) {
							t = new TextView(MainActivity.this);
							t.setTextColor(getResources().getColor(R.color.white));//设置字体颜色
							t.setText(updateText.split("\n")[i].trim());			
							update_content.addView(t);
						}
						update_dialog.show();
					}
				} catch (Exception e) {
					// An exception here, such as a null appVerUpdate field, is printed and no
					// dialog is shown.
					e.printStackTrace();
				}
				//===============================软件更新==============================================
				
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The wait views are looked up first because setTab may show them before the rest of the
		// screen is built.
		wait_dialog = (RelativeLayout) findViewById(R.id.wait_load_dlg);
		loading_img = (ImageView) findViewById(R.id.loadingImageView);
		load_text = (TextView) findViewById(R.id.load_text);
		wait_dialog.setClickable(false);
		// Registers this handler with the shared helper so that other code can post to the main
		// screen.
		if(Constant.handlerUtils!=null){
			Constant.handlerUtils.setMainHandler(handler);
		}
		main_vp_lay = (LinearLayout) findViewById(R.id.main_vp_lay);
		Constant.display = MainActivity.this.getWindowManager()
				.getDefaultDisplay(); // 获取屏幕信息
		loadingDialog = LoadingDialog.createDialog(MainActivity.this);
		loadingDialog.setMessage("正在加载...");
		
		//===============================软件更新==============================================
		//软件升级提示
		update_dialog = MyProgressDialog.createDialog(this,R.layout.update_dialog);
		// The update dialog views are found here because setListener attaches their click handlers
		// later; the placeholder text is replaced by message 129.
		update_msg = (TextView)update_dialog.findViewById(R.id.update_dialog_msg);
		update_msg.setText("有新版本了，V2.0");
		update_content = (LinearLayout) update_dialog
				.findViewById(R.id.update_content);
		update_yes = (Button) update_dialog.findViewById(R.id.update_yes);
		update_cannel = (Button) update_dialog.findViewById(R.id.update_cannel);
		
		// The version check starts before setTab assigns tabTitle; a type 2 load never touches
		// tabTitle.
		loadData(2, 106);

		Constant.DEFAULT_COLUMN.setNodename("今日谈");
		Constant.DEFAULT_COLUMN.setNodeid(-1);

		setTab();

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		wait_dialog.setVisibility(View.GONE);
		main_vp_lay.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		MainActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Example: 1080 px wide at density 3 gives 50dp = 150 px, so (1080 - 150) / 4 = 232 px per
		// tab.
		indicatorWidth = (dm.widthPixels - SyncHorizontalScrollView
				.dip2px(MainActivity.this, 50)) / 4;
		// Matches what message 1 shows for pos 0.
		if (tabTitle.size() <= 4) {
			iv_nav_left.setVisibility(View.GONE);
			iv_nav_right.setVisibility(View.GONE);
		}
		else {
			iv_nav_left.setVisibility(View.GONE);
			iv_nav_right.setVisibility(View.VISIBLE);

		}
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);
		mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);
		mInflater = LayoutInflater.from(this);
		initNavigationHSV();
		// 实例化TabFragmentPagerAdapter
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mAdapter.notifyDataSetChanged();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		((RadioButton) rg_nav_content.getChildAt(pos)).setChecked(true);
		// Keeps three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);
	}

	private void initNavigationHSV() {
		// 根据栏目生成顶部导航按钮，名称超过4个字时去掉前两个字
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tabTitle.size(); i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.main_top_item, null);
			// The id doubles as the child index and the page index in the checked-change listener.
			rb.setId(i);
			// Example: a six-character name drops its first two characters and keeps the last
			// four.
			if (tabTitle.get(i).getNodename().length() > 4) {
				rb.setText(tabTitle.get(i).getNodename()
						.subSequence(2, tabTitle.get(i).getNodename().length()));
			} else {
				rb.setText(tabTitle.get(i).getNodename());
			}
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
	}

	/**
	 * Looks up the navigation and pager fields; it must run before initView and setListener, which
	 * both use them.
	 */
	private void findViewById() {

		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		add_channel = (ImageView) findViewById(R.id.add_channel);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

	}

	private void setListener() {

		update_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					UpdateVersionUtils us = new UpdateVersionUtils();
					
					// The handler and the three failure codes let the download helper report back
					// to messages 130, 152 and 155.
					us.downLoadApk(MainActivity.this, appVerUpdate, handler,130,152,155);
			}
		});
		
		update_cannel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭更新，进入应用程序
				update_dialog.dismiss();
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Clicking the button checks it, and the group listener then calls setCurrentItem
				// with the same index; after that, message 1 updates the arrows.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
					pos = position;
					handler.sendEmptyMessage(1);
				}

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (rg_nav_content.getChildAt(checkedId) != null) {

							// Slides the indicator along x from the previous tab's left edge to
							// the new tab's left edge.
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft(),
									0, 0);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							// Keeps the indicator at the end position, because the animation does
							// not move the view itself.
							animation.setFillAfter(true);

							// c.启动动画
							iv_nav_indicator.startAnimation(animation);

							mViewPager.setCurrentItem(checkedId);
							// d.将此次的位置赋值给currentIndicatorLeft
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft();
							// Scrolls so the chosen tab has two tabs on its left; with 232 px
							// tabs, tab 5 gives 1160 - 464 = 696, and tabs 0 and 1 give a negative
							// target.
							if (rg_nav_content.getChildCount() > 2)
								mHsv.smoothScrollTo(
										(checkedId > 1 ? ((RadioButton) rg_nav_content
												.getChildAt(checkedId))
												.getLeft() : 0)
												- ((RadioButton) rg_nav_content
														.getChildAt(2))
														.getLeft(), 0);
																			
						}
					}
				});

		// The loading dialog shown here is dismissed in onResume when this screen returns.
		add_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {	
				add_click = true;
				loadingDialog.show();
				handler.sendEmptyMessage(104);
			}
		});

		// Retry from the wait view: it restores the loading look, blocks further taps and runs a
		// type 0 load that reports failure as 106.
		wait_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loading_img.setVisibility(View.VISIBLE);
				load_text.setText("加载中...");
				load_text.setTextColor(getResources().getColor(
						R.color.black));
				wait_dialog.setClickable(false);
				loadData(0, 106);
			}
		});

	}

	/**
	 * 读取本地栏目，栏目不足时从网络加载，否则直接显示
	 */
	private void setTab() {
		tabTitle = DBUtils.selectAllColumn(
				DatabaseHelper.COLUMN_TABLE, MainActivity.this);
		// Loads from the network when the list is empty, or when it has exactly one column and a
		// network is present; one stored column while offline posts 7 and then 105, and two or
		// more columns build the screen directly.
		if (tabTitle.size() <= 1&&(tabTitle.size()!=1||NetWorkUtil.getNetWork(MainActivity.this))) {
			main_vp_lay.setVisibility(View.GONE);
			Constant.startLoadAnim(wait_dialog);
			loadData(0,103);
		} else {
			if(!NetWorkUtil.getNetWork(MainActivity.this)){
				handler.sendEmptyMessage(7);
			}
			handler.sendEmptyMessage(105);
		}
	}

	/**
	 * 在后台线程加载栏目列表，type为2时同时检查版本更新
	 */
	public void loadData(final int type, final int code) {

		if (NetWorkUtil.getNetWork(MainActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						XMLParser parser = new XMLParser();
						// The parser receives the handler and the failure code so it can report on
						// its own.
						String xml = parser.getNewsList(handler, code);
						InputStream in = new ByteArrayInputStream(
								xml.getBytes("UTF-8"));
						// A local list: the type 2 and type 0 workers run at the same time.
						List<ColumnItem> columns = parser.parseColumnItem(in);
						if (columns == null) {
							columns = new ArrayList<ColumnItem>();
						}
						if (columns != null && columns.size() > 0) {
							for (int i = 0; i < columns.size(); i++) {
								// Columns with node id 2 are dropped from the fetched list.
								if (columns.get(i).getNodeid() == 2) {
									columns.remove(i);
								}
							}
						}

						if (type == 1 && columns.size() != 0) {
							handler.sendEmptyMessage(104);
						}
						else if(type==0){
							// A type 0 load appends to the list read by setTab; message 2 follows
							// only if the result is not empty.
							tabTitle.addAll(columns);
							if(tabTitle.size()>0){
								handler.sendEmptyMessage(2);
							}
						}
						// A type 2 load also fetches version JSON; message 129 is posted only when
						// the parsed body exists and its error code is 0.
						if(type==2){
							String json = XMLParser.getVersion(handler,code);
							msgBody = (SerResMessage) new JsonUtil().parseJson(json,SerResMessage.class);
							System.out.println("--升级--》"+json);
						if(msgBody!=null){
							appVerUpdate = (AppVerUpdate) new JsonUtil().parseJsonSubObject(msgBody.getMsgBody(), AppVerUpdate.class);
							if(msgBody.getErrorCode()==0)
								handler.sendEmptyMessage(129);
							}
						}	
					} catch (Exception e) {
						// Any exception ends the worker here and reports the failure code.
						e.printStackTrace();
						handler.sendEmptyMessage(code);
					}
				}
			}).start();
		}else{
			// Offline: no thread starts, and message 7 reports it.
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * Static nested adapter, so it reads the static tabTitle for both its count and its node ids.
	 */
	public static class TabFragmentPagerAdapter extends
			FragmentStatePagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft;
			// Page 0 is always MainUIFragment with type -1, whatever node id tabTitle holds at
			// index 0.
			if (position == 0) {
				//该栏目是今日谈
				int type = -1;
				ft = MainUIFragment.instance(type);
			} else {
				ft = FirstUIFragment.instance(tabTitle.get(position).getNodeid());
			}
			return ft;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {
			return tabTitle.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes each notifyDataSetChanged rebuild every page, so
			// column changes appear.
			return POSITION_NONE;
		}
	}

	@Override
	protected void onResume() {
		if (NetWorkUtil.getNetWork(MainActivity.this)) {
			MobclickAgent.onPageStart("主页面"); // 统计页面
			MobclickAgent.onResume(this);
		} // 统计时长
		// When the column set has changed, it reloads from the database, rebuilds the tab buttons
		// and the adapter, and goes back to the first tab.
		if (Constant.isChanged) {
			tabTitle.clear();
			tabTitle = DBUtils.selectAllColumn(
					DatabaseHelper.COLUMN_TABLE, MainActivity.this);
			initNavigationHSV();
			mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(0);
			((RadioButton) rg_nav_content.getChildAt(0)).setChecked(true);
		}
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Analytics calls are paired with onResume and made only when a network is present.
		if (NetWorkUtil.getNetWork(MainActivity.this)) {
			MobclickAgent.onPageEnd("主页面");
			MobclickAgent.onPause(this);
		}
		super.onPause();
	}

	/**
	 * The first back press sets isExit and schedules a reset after 2000 ms; a second press within
	 * that window exits. A TimerTask can be scheduled only once, so each press schedules a new one.
	 */
	Timer tExit = new Timer();

	/**
	 * Two back presses within 2000 ms exit; the method returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				finish();
				// Ends the process after finishing the activity.
				System.exit(0);
			}
		}
		return false;
	}

}
