/*
 * Shows a paged news list and keeps the latest batch in the local news table. onCreateView starts
 * loadData, which fetches one page of XML on a worker thread, parses it into TableItem rows and
 * posts them to handler with a message code, load type and page number. On the main thread,
 * handler replaces or appends to mStrings, refreshes the adapter and XListView, and calls
 * insertNewsToDB to cache the rows. Pull-to-refresh and load-more both go through loadData with
 * code 1001, while the first load uses code 4. Tapping a row opens NewsContentActivity with the
 * row's URL, and onResume closes the dialog shown for that tap.
 */
package com.garlaria.banyuetannews.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.garlaria.banyuetannews.NewsContentActivity;
import com.garlaria.banyuetannews.R;
import com.garlaria.banyuetannews.adapter.MainListAdapter;
import com.garlaria.banyuetannews.bean.TableItem;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.DateFormatUtil;
import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.ToastUtils;
import com.garlaria.banyuetannews.utils.XMLParser;
import com.garlaria.banyuetannews.widget.LoadingDialog;
import com.garlaria.banyuetannews.widget.XListView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻Fragment
 * 
 */

@SuppressLint("HandlerLeak")
public class MainUIFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	/**
	 * Load types travel as msg.arg1, and the latest one is also kept in LoadType, which picks the
	 * toast style in cases 102 and 5.
	 */
	private int LOAD = 0;
	private int REFRESH = 1;
	private int LOAD_MORE = 2;
	private XListView xlistview;
	private MainListAdapter mAdapter;
	Display display;
	private RelativeLayout wait_load_dlg;
	private int LoadType = LOAD;
	/**
	 * The adapter shares this list, so handler changes appear after a notify. Case 5 may swap it
	 * for the cached rows from the database.
	 */
	private List<TableItem> mStrings = new ArrayList<TableItem>();
	private List<TableItem> news = null;
	/**
	 * Nothing in this class changes it from 0. As a result, every refresh requests page 1, and
	 * insertNewsToDB wipes the table before storing any non-empty batch.
	 */
	private int pageIndex = 0;
	public static int lastPage = 0;
	/**
	 * Holds the last page that delivered a non-empty batch, starting at 0. onLoadMore passes it to
	 * loadData, which requests xPage + 1.
	 */
	int xPage;
	boolean isLast = false;
	private LoadingDialog loadingDialog;
	private int columnId;
	
	/**
	 * An index of -1 leaves the arguments null, which onCreate reads as columnId -1.
	 */
	public static MainUIFragment instance(int index) {
		final MainUIFragment channel = new MainUIFragment();
		Bundle bundle = null;
		if(index == -1) {
			bundle = null;
		} else {
			bundle = new Bundle();
			bundle.putInt("index", index);
		}
		channel.setArguments(bundle);
		return channel;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// A value of -1 later decides that case 5 falls back to the cached news table instead of
		// marking the list as empty.
		columnId = bundle != null ? bundle.getInt("index") : -1;
	}
	@TargetApi(12)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.first_fragment, container, false);
		wait_load_dlg = (RelativeLayout) view.findViewById(R.id.wait_load_dlg);
		// The animation keeps running until a handler case hides wait_load_dlg.
		Constant.startLoadAnim(wait_load_dlg);
		if (getActivity() != null) {
			// Results reach handler on the main thread only after this method returns, so initView
			// has set up the list by then.
			loadData(pageIndex, 4, LOAD);// 请求数据
			initView(view);
		}
		return view;
	}

	public void initView(View v) {
		xlistview = new XListView(getActivity());
		xlistview = (XListView) v.findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
		// The adapter is handed mStrings itself rather than a copy, so later clears and appends in
		// handler reach it directly.
		mAdapter = new MainListAdapter(getActivity(), mStrings, Constant.posterAds);
		xlistview.setAdapter(mAdapter);

		// On first creation mStrings is empty, so the list stays hidden behind the wait view. If
		// the view is rebuilt while rows are already held, the list shows at once.
		if (mStrings.isEmpty()) {
			xlistview.setVisibility(View.GONE);
		}
		if (mStrings.size() != 0) {
			wait_load_dlg.setVisibility(View.GONE);
			xlistview.setVisibility(View.VISIBLE);
		}
		loadingDialog = LoadingDialog.createDialog(getActivity());
		loadingDialog.setMessage("正在加载...");
	}

	private void loadData(final int page, final int code, final int loadType) {
		LoadType = loadType;
		final XMLParser parser = new XMLParser();
		// With no network, message 5 is sent straight away instead of starting a thread. It runs
		// on the main thread after the current work finishes.
		if (NetWorkUtil.getNetWork(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The requested page is one past the argument. The first load and every
					// refresh pass pageIndex 0 and fetch PageIndex=1; onLoadMore passes the last
					// xPage, so after page 1 it fetches page 2. The reply, page and batch stay with
					// this load and go to handler with its type, so loads running together keep
					// apart, and a failed load advances no page and appends nothing.
					List<TableItem> strings = new ArrayList<TableItem>();
					int xPage = page + 1;
					if (loadType == REFRESH) {
						xlistview.setPullRefreshEnable(true);
						Constant.isRefreshSuccess = false;
					}
					// The parser is given handler and code 102, and handler treats that code as a
					// load error and shows an error toast.
					String xml = parser.getXmlFromUrl("http://api3.news-feed.example/GetList.aspx?Command-Request-Type=getzxlist&Content-type=applocation/vbs.xml&ClientType=android&PageIndex="
							+ xPage + "&ColumnId=2", handler, 102);
					Constant.isFirstLogin = false;
					// A null reply or a parse failure is only printed. strings then stays empty,
					// so case 4 keeps the old rows and case 1001 posts message 3.
					try {
						InputStream in = new ByteArrayInputStream(xml
								.getBytes("UTF-8"));
						List<TableItem> items = parser.parseTableItem(in);
						strings.clear();
						for (TableItem table : items) {
							strings.add(table);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Refresh results are posted after 1500 ms, and every other load type is
					// posted at once.
					if (loadType == REFRESH) {
						isLast = false;
						handler.sendMessageDelayed(handler.obtainMessage(code, loadType, xPage, strings), 1500);
					} else {
						handler.sendMessage(handler.obtainMessage(code, loadType, xPage, strings));
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(5);
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			List<TableItem> strings = (List<TableItem>) msg.obj;
			switch (msg.what) {
			case 4: // 加载网络刷新
				if (getActivity() == null)
					return;
				// An empty batch keeps both the current rows and xPage.
				if (!strings.isEmpty()) {
					mStrings.clear();
					mStrings.addAll(strings);
					xPage = msg.arg2;
				}
				if (xlistview.getVisibility() == View.GONE) {
					xlistview.setVisibility(View.VISIBLE);
				}
				wait_load_dlg.setVisibility(View.GONE);
				xlistview.setVisibility(View.VISIBLE);
				Constant.isRefreshSuccess = true;
				if (getActivity() != null) {
					// If the first row's id is missing from the news table, the batch counts as
					// new and a fresh adapter is set. Otherwise only the poster ads are pushed to
					// the current adapter. Integer.parseInt throws if an id is not numeric.
					if (mStrings.size() != 0
							&& DBUtils.selectAllNewsById(DatabaseHelper.NEWS_TABLE,
									getActivity(), Integer
											.parseInt(mStrings.get(0)
													.getTableId())) == null) {
						mAdapter = new MainListAdapter(getActivity(),
								mStrings, Constant.posterAds);
						xlistview.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataChanged(Constant.posterAds);
					}
				}
				xlistview.setRefreshTime(DateFormatUtil.getCurrentDateEN());
				xlistview.stopRefresh();
				// news is set even when the batch is empty. insertNewsToDB then deletes nothing
				// and inserts nothing.
				news = strings;
				insertNewsToDB();
				break;
			case 102:
				if (getActivity() != null) {
					// LoadType belongs to the most recent loadData call, which need not be the
					// call that failed.
					if (LoadType == LOAD) {
						ToastUtils.getToast(getActivity(),
								getResources().getString(R.string.error_msg))
								.show();
					} else {
						ToastUtils
								.getMyToast(getActivity(),
										getResources()
												.getString(R.string.error_msg))
								.show();
					}
				}
				Constant.isRefreshSuccess = true;
				break;
			case 3: // 最新数据已全部加载
				if (getActivity() == null)
					return;
				ToastUtils.getMyToast(getActivity(), "最新数据已全部加载完成！").show();
				break;
			case 5: // 无可用网络
				if (getActivity() == null) {
					return;
				}
				if (LoadType == LOAD) {
					ToastUtils.getToast(getActivity(), "没有可用的网络，请检查设置").show();
				} else {
					ToastUtils.getMyToast(getActivity(), "没有可用的网络，请检查设置")
							.show();
				}
				wait_load_dlg.setVisibility(View.GONE);
				xlistview.setVisibility(View.VISIBLE);
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				Constant.isRefreshSuccess = true;
				// Only a fragment built without arguments (columnId -1) falls back to the cached
				// news table.
				if (columnId == -1 && getActivity() != null) {
					mStrings = DBUtils.selectAllNews(DatabaseHelper.NEWS_TABLE, getActivity());
				} else {
					xlistview.setIsHasData(false);
				}
				// This runs before the null check below, so Constant.mStrings can be left null
				// when the database returns null.
				Constant.mStrings = mStrings;
				if (mStrings == null) {
					mStrings = new ArrayList<TableItem>();
				}
				mAdapter.setLists(mStrings);
				mAdapter.notifyDataSetChanged();
				break;
			case 1001: // 刷新
				if (getActivity() == null) {
					return;
				}
				// A REFRESH batch replaces the list, and LOAD_MORE appends to it. For example, 10
				// rows from page 1 plus a page-2 batch of 10 give 20 rows with xPage 2. An empty
				// batch posts message 3, the all-loaded toast.
				if (!strings.isEmpty()) {//加载的数据不为空
					if (msg.arg1 == REFRESH) {
						mStrings.clear();
					}
					for (int i = 0; i < strings.size(); i++) {
						mStrings.add(strings.get(i));
					}
					xPage = msg.arg2;
				} else {
					handler.sendEmptyMessage(3);
				}
				Constant.mStrings = mStrings;
				if (Constant.posterAds != null
						&& Constant.posterAds.size() != 0) {
					if (mStrings.size() != 0 && DBUtils.selectAllNewsById(DatabaseHelper.NEWS_TABLE,
							getActivity(), Integer
									.parseInt(mStrings.get(0).getTableId())) == null) {
						mAdapter = new MainListAdapter(getActivity(), mStrings, Constant.posterAds);
						xlistview.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataChanged(Constant.posterAds);
					}
				}
				mAdapter.notifyDataSetChanged();
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				if (LoadType == REFRESH) {
					xlistview.setPullRefreshEnable(true);
				}
				Constant.isRefreshSuccess = true;
				// Rows from case 1001 are cached only when selectAllNews returns null for the news
				// table.
				if (DBUtils.selectAllNews(DatabaseHelper.NEWS_TABLE, getActivity()) == null) {
					news = strings;
					insertNewsToDB();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 缓存数据(新闻)
	 */
	public void insertNewsToDB() {
		if (getActivity() == null)
			return;
		// 在插入新的数据时，清空原有的数据
		if (pageIndex == 0 && news != null && news.size() != 0) {
			DBUtils.deleteData(getActivity(), DatabaseHelper.NEWS_TABLE);
		}

		if (news == null || getActivity() == null) {
			return;
		}
		// A row is inserted only when looking up its id returns null or an empty list, so ids
		// already stored are skipped. Each row may be looked up twice.
		for (TableItem tableItem : news) {
			if (DBUtils.selectAllNewsById(DatabaseHelper.NEWS_TABLE,
					getActivity(), Integer.parseInt(tableItem.getTableId())) == null
					|| DBUtils.selectAllNewsById(DatabaseHelper.NEWS_TABLE,
							getActivity(),
							Integer.parseInt(tableItem.getTableId())).size() == 0) {
				DBUtils.insertNews(getActivity(),
						Integer.parseInt(tableItem.getTableId()),
						tableItem.getTableTitle(), tableItem.getTablePic(),
						tableItem.getTableText(), tableItem.getTableUrl());
			}
		}
	}

	/***
	 *  刷新
	 */
	@Override
	public void onRefresh() {
		xlistview.setRefreshTime(DateFormatUtil.getCurrentDateEN());
		loadData(pageIndex, 1001, REFRESH);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// For example, after page 1 xPage is 1, so this call requests page 2 and appends the
		// result.
		loadData(xPage, 1001, LOAD_MORE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (getActivity() == null)
			return;
		Constant.isChanged = false;
		loadingDialog.show();
		Intent intent = new Intent(getActivity().getApplicationContext(),
				NewsContentActivity.class);
		// Adapter positions run one ahead of mStrings indexes: position 1 opens mStrings[0].
		intent.putExtra("content_url", mStrings.get(position - 1).getTableUrl());
		intent.setAction("news");
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// The dialog shown by onItemClick stays open until the fragment resumes. loadingDialog is
		// created in initView, which must have run before this point.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onResume();
	}
}
