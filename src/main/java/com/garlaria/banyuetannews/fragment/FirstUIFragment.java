/*
 * Shows one news column as a pull-to-refresh list and opens an article when a row is tapped. Each
 * load runs on a new thread that fetches one page of XML for the column, parses it into TableItems
 * and posts the batch to handler with a message code, the load kind and the page number. The
 * handler writes the batch into the list that Constant.maps holds for columnId, which is the same
 * list the adapter shows, and then updates the list view and the wait panel. xPage remembers the
 * last page that delivered items, so a refresh restarts from page 1 and load more asks for the
 * page after xPage.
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
 * The handler is created on the main thread, so every message below is handled there, with the
 * batch that the worker thread filled.
 */
@SuppressLint("HandlerLeak")
public class FirstUIFragment extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Load kinds: loadData stores one in LoadType and sends it as arg1 of the result message,
	 * where REFRESH makes the handler clear the list before appending.
	 */
	private int LOAD = 0;
	private int REFRESH = 1;
	private int LOAD_MORE = 2;

	/**
	 * The kind of the latest request, one of LOAD, REFRESH or LOAD_MORE. The handler reads it to
	 * pick the toast style; each result message carries its own kind.
	 */
	private int LoadType = 0;

	private XListView xlistview;
	private MainListAdapter mAdapter;

	private List<TableItem> mStrings = new ArrayList<TableItem>();
	private LoadingDialog loadingDialog;
	Display display;
	/**
	 * Never changed here, so the first load and every refresh request page pageIndex + 1, which is
	 * page 1.
	 */
	private int pageIndex = 0;
	/**
	 * Page number of the last batch that held items, taken from the message's arg2. onLoadMore
	 * passes it to loadData, which asks for the next page: after the first load it is 1, so load
	 * more fetches page 2.
	 */
	int xPage;
	/**
	 * Static, so it is shared by every instance; run compares it with the page about to be
	 * requested.
	 */
	public static int lastPage = 0;

	private RelativeLayout wait_load_dlg;
	private int columnId;

	/**
	 * A columnId of -1 stores no arguments, and onCreate turns missing arguments back into -1.
	 */
	public static FirstUIFragment instance(int columnId) {
		FirstUIFragment channel = new FirstUIFragment();
		Bundle bundle;
		if (columnId == -1) {
			bundle = null;
		} else {
			bundle = new Bundle();
			bundle.putInt("index", columnId);
		}
		channel.setArguments(bundle);
		return channel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		columnId = b != null ? b.getInt("index") : -1;
		// The adapter is built on the list stored under columnId, so while this entry is not
		// replaced, mStrings holds what the list shows.
		Constant.maps.put(columnId, mStrings);
	}

	@TargetApi(12)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.first_fragment, container,
				false);
		wait_load_dlg = (RelativeLayout) rootView
				.findViewById(R.id.wait_load_dlg);
		Constant.startLoadAnim(wait_load_dlg);
		if (getActivity() != null) {
			// The result arrives as a handler message only after this method returns, so initView
			// has set up xlistview and mAdapter before they are used.
			loadData(pageIndex, 4, LOAD);
			initView(rootView);
		}
		return rootView;
	}

	public void initView(View view) {
		xlistview = (XListView) view.findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
		// The adapter gets the list from Constant.maps rather than mStrings, so the handler's
		// later writes to that entry appear after notifyDataSetChanged.
		mAdapter = new MainListAdapter(getActivity(),
				Constant.maps.get(columnId), Constant.posterAds);
		if (mStrings.isEmpty()) {
			xlistview.setVisibility(View.GONE);
		}
		if (mStrings.size() != 0) {
			wait_load_dlg.setVisibility(View.GONE);
			xlistview.setVisibility(View.VISIBLE);
		}
		xlistview.setAdapter(mAdapter);
		loadingDialog = LoadingDialog.createDialog(getActivity());
		loadingDialog.setMessage("正在加载...");
	}

	/**
	 * code picks how the handler treats the result: 4 replaces the list on the first load, and
	 * 1001 appends, or replaces for REFRESH. Without a network, no thread starts and only message
	 * 5 is sent.
	 */
	private void loadData(final int page, final int code, final int loadType) {
		LoadType = loadType;
		final XMLParser parser = new XMLParser();
		if (NetWorkUtil.getNetWork(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The reply, page and batch stay with this load and go to handler with its type,
					// so a refresh and a load more running together keep apart, and a failed load
					// advances no page and appends nothing.
					List<TableItem> strings = new ArrayList<TableItem>();
					// This local shadows the field xPage, which is set only on the main thread
					// when a non-empty batch arrives.
					int xPage = page + 1;
					// Past the last page: report it and step back one page
					if (lastPage == xPage) {
						handler.sendEmptyMessage(3);
						// With lastPage 3 and page 2, xPage becomes 3, so message 3 is sent and
						// the request asks for page 2 again.
						xPage = lastPage - 1;
					}
					// PageIndex and ColumnId in the query select the page and the column; the
					// handler and code 102 are passed to the parser along with the URL.
					String xml = parser.getXmlFromUrl(
							"http://api3.news.example/GetList.aspx?"
									+ "Command-Request-Type=getzxlist&"
									+ "Content-type=applocation/vbs.xml&"
									+ "ClientType=android&" + "PageIndex="
									+ xPage + "&" + "ColumnId=" + columnId,
							handler, 102);
					// If the reply is null or cannot be parsed, the exception is caught and
					// strings stays empty, so the result message still goes out with an empty
					// batch.
					try {

						InputStream in = new ByteArrayInputStream(xml
								.getBytes("UTF-8"));
						List<TableItem> items = parser.parseTableItem(in);
						strings.clear();
						for (TableItem body : items) {
							strings.add(body);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (loadType == REFRESH) {
						// A refresh result reaches the handler only after 2000 ms.
						handler.sendMessageDelayed(handler.obtainMessage(code, loadType, xPage, strings), 2000);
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
			// 102 is the code handed to getXmlFromUrl; here it only shows an error toast and stops
			// both list animations.
			case 102:
				if (getActivity() != null) {
					if (LoadType == LOAD) {
						ToastUtils.getToast(getActivity(),
								getResources().getString(R.string.error_msg))
								.show();
					} else {
						ToastUtils
								.getMyToast(getActivity(),
										getResources().getString(
												R.string.error_msg)).show();
					}
				}
				xlistview.stopRefresh();
				xlistview.stopLoadMore();
				break;
			case 3:
				if (getActivity() != null) {
					ToastUtils.getMyToast(getActivity(), "最新数据已全部加载完成！")
							.show();
				}
				break;
			case 5:
				if (getActivity() != null) {
					if (LoadType == LOAD) {
						ToastUtils.getToast(getActivity(), "没有可用的网络，请检查设置")
								.show();
					} else {
						ToastUtils.getMyToast(getActivity(), "没有可用的网络，请检查设置")
								.show();
					}
				}
				wait_load_dlg.setVisibility(View.GONE);
				xlistview.setVisibility(View.VISIBLE);
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				// Without a network the shown list is kept as it was, and the column is given an
				// empty list first if it has none.
				Constant.mStrings = mStrings;
				if (Constant.maps.get(columnId) == null) {
					Constant.maps.put(columnId, new ArrayList<TableItem>());
				}
				mAdapter.setLists(Constant.maps
						.get(columnId));
				mAdapter.notifyDataSetChanged();
				break;
			case 1001:
				// An empty batch changes neither the list nor xPage; instead it queues message 3,
				// the all-loaded toast, which also happens after a failed fetch or parse.
				if (!strings.isEmpty()) {
					if (msg.arg1 == REFRESH) {
						// Only a refresh replaces the list; load more appends to it.
						Constant.maps.get(columnId).clear();
					}
					Constant.maps.get(columnId).addAll(strings);
					xPage = msg.arg2;
				} else {
					handler.sendEmptyMessage(3);
				}
				Constant.mStrings = Constant.maps
						.get(columnId);
				mAdapter.notifyDataSetChanged();
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				break;
			case 4:
				// First load: a non-empty batch replaces the column list, and an empty one keeps
				// what was there. The wait panel is hidden in either case.
				if (!strings.isEmpty()) {
					Constant.maps.get(columnId).clear();
					Constant.maps.get(columnId).addAll(strings);
					xPage = msg.arg2;
				}
				if (xlistview.getVisibility() == View.GONE) {
					xlistview.setVisibility(View.VISIBLE);
				}
				wait_load_dlg.setVisibility(View.GONE);
				xlistview.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				xlistview.setRefreshTime(DateFormatUtil.getCurrentDateEN());
				xlistview.stopRefresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		xlistview.setRefreshTime(DateFormatUtil.getCurrentDateEN());
		loadData(pageIndex, 1001, REFRESH);
	}

	@Override
	public void onLoadMore() {
		loadData(xPage, 1001, LOAD_MORE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View parent, int position,
			long id) {
		Constant.isChanged = false;
		loadingDialog.show();
		Intent intent = new Intent(getActivity().getApplicationContext(),
				NewsContentActivity.class);
		// Rows are read from mStrings at position - 1, so position 1 opens the first item. This
		// matches the shown list only while Constant.maps still holds mStrings for columnId.
		intent.putExtra("content_url", mStrings.get(position - 1).getTableUrl());
		intent.setAction("news");
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// Closes the dialog that onItemClick showed before starting the article screen, once this
		// fragment resumes.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onResume();
	}

}
