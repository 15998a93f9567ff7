/*
 * Backs a list of recommended apps, one row per RecommendAppBean. For each position getView
 * inflates app_list_item, sets the app name and starts an AppImageLoaderTask on the icon string to
 * fill the logo view. The list can be swapped through setLists, and getCount reads whatever list
 * is current.
 */
package com.garlaria.banyuetannews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaria.banyuetannews.R;
import com.garlaria.banyuetannews.bean.RecommendAppBean;
import com.garlaria.banyuetannews.utils.AppImageLoaderTask;
import com.garlaria.banyuetannews.utils.AsyncImageLoader;

import java.util.List;

public class AppListAdapter extends BaseAdapter{
	private Context context;
	private List<RecommendAppBean> lists;
	
	 AsyncImageLoader asyncImageLoader;
	 Bitmap defaultBmp;
	 
	
	public AppListAdapter(Context context, List<RecommendAppBean> lists) {
		this.context = context;
		this.lists = lists;
		asyncImageLoader = new AsyncImageLoader();
		BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_img);  
        defaultBmp = bd.getBitmap();
	}

	/**
	 * Only swaps the reference; rows change once the caller also invokes notifyDataSetChanged.
	 */
	public void setLists(List<RecommendAppBean> lists){
		this.lists =lists;
	};
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row and starts a new image task.
		View view = LayoutInflater.from(context).inflate(R.layout.app_list_item, null);
		ImageView app_logo = (ImageView) view.findViewById(R.id.app_logo);
		TextView app_title = (TextView) view.findViewById(R.id.app_title);
		
		AppImageLoaderTask imageLoaderTask = new AppImageLoaderTask(app_logo);
		// A null icon throws here because toString is called on it.
		imageLoaderTask.execute(lists.get(position).getIcon().toString());
		app_title.setText(lists.get(position).getAppName());
		return view;
	}

}
