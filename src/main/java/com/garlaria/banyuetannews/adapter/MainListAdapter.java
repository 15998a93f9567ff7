/*
 * Backs the main news list from TableItem rows. Each row shows a title, a text and a picture
 * passed to Constant.initPhoto together with a shared AsyncImageLoader and a default bitmap. Two
 * view types are reported, position 0 and the rest, but getView fills both with the same list_item
 * layout. getFirstView separately builds a header: the main_vps layout pinned to the bottom of a
 * FrameLayout whose background is the default image. setLists swaps the data without redrawing.
 */
package com.garlaria.banyuetannews.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaria.banyuetannews.R;
import com.garlaria.banyuetannews.bean.PosterAd;
import com.garlaria.banyuetannews.bean.TableItem;
import com.garlaria.banyuetannews.utils.AsyncImageLoader;
import com.garlaria.banyuetannews.utils.Constant;

import java.util.List;

@SuppressLint("HandlerLeak")
public class MainListAdapter extends BaseAdapter {
	/**
	 * The framework requires getItemViewType to return values in 0..TYPE_COUNT-1, here 0 or 1.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	private Context context;
	private List<TableItem> lists;
	TextView adTxt;

	AsyncImageLoader asyncImageLoader;
	Bitmap defaultBmp;
	private int currentItem = 0;
	private int currentType;
	Bitmap defaultbmp;

	View firstItemView = null;
	private int oldPosition = 0;

	public MainListAdapter(Context context, List<TableItem> lists,
			List<PosterAd> posterAds) {
		this.context = context;
		this.lists = lists;
		asyncImageLoader = new AsyncImageLoader();
		BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(
				R.drawable.default_img);
		defaultBmp = bd.getBitmap();
	}

	/**
	 * No redraw happens until notifyDataSetChanged is called.
	 */
	public void setLists(List<TableItem> lists) {
		this.lists = lists;
	};

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		// Keeping row 0 in its own type means a recycled view offered for position 0 can only come
		// from another type-0 row.
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}

	public void notifyDataChanged(List<PosterAd> posterAds) {
		notifyDataSetChanged();
	}

	/**
	 * Each call inflates a new header and replaces the asyncImageLoader field that rows also use.
	 */
	public View getFirstView() {
		firstItemView = LayoutInflater.from(context).inflate(R.layout.main_vps,
				null);
		FrameLayout f = new FrameLayout(context);
		f.setBackgroundResource(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoader();

		FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// With WRAP_CONTENT height and BOTTOM gravity, the inflated header sits at the bottom edge
		// over the default background.
		pm.gravity = Gravity.BOTTOM;
		f.addView(firstItemView, pm);
		return f;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);

		// This is inflated on every call but used only when there is no recycled view to fill.
		View othersItemView = LayoutInflater.from(context).inflate(
				R.layout.list_item, null);
		if (convertView == null) {
			convertView = othersItemView;
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_title);
		TextView content = (TextView) convertView
				.findViewById(R.id.item_content);
		ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
		name.setText(lists.get(position).getTableTitle());
		content.setText(lists.get(position).getTableText());
		if (lists.get(position).getTablePic()
				.equals("http://www.magazine.example")) {
			lists.get(position).setTablePic("default");
		}
		Constant.initPhoto(img, lists.get(position).getTablePic(),
				defaultBmp, context, asyncImageLoader);

		return convertView;
	}

}
