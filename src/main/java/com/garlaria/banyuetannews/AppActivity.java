/*
 * Shows a list of recommended apps fetched from the server and opens an app's download address in
 * a viewer when it is tapped. initView finds the views, starts the loading overlay and calls
 * loadData. loadData checks connectivity, then fetches and parses JSON on a background thread and
 * reports the result to handler as a message code. The handler runs on the main thread. On success
 * it filters out the listing named like this app and binds the list. An empty result hides the
 * overlay with a toast. An error or no network turns the overlay into a tap-to-reload control that
 * calls loadData again.
 */
package com.garlaria.banyuetannews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garlaria.banyuetannews.adapter.AppListAdapter;
import com.garlaria.banyuetannews.bean.RecommendAppBean;
import com.garlaria.banyuetannews.bean.SerResMessage;
import com.garlaria.banyuetannews.utils.Constant;
import com.garlaria.banyuetannews.utils.JsonUtil;
import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.RequestUtils;
import com.garlaria.banyuetannews.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AppActivity extends Activity {

	private ListView app_list;  
	/**
	 * Starts empty, then the loader thread replaces it with the parsed list before posting 82, so
	 * the handler and the click listener both read the new list.
	 */
	private List<RecommendAppBean> apps;
	/**
	 * Raw reply and its parsed envelope, written only on the loader thread; the list comes from
	 * the envelope's message body.
	 */
	private String json;
	private SerResMessage code;
	private AppListAdapter adapter;

	private ImageView top_left;
	private Button top_right;
	private RelativeLayout main_top_lay;
	public static SharedPreferences sp;

	private RelativeLayout wait_dialog;
	private ImageView wait_img;
	private TextView wait_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_activity);
		initView();		
	}

	private void initView(){
		top_left = (ImageView) this.findViewById(R.id.top_back);
		top_right  = (Button) findViewById(R.id.top_button);
		main_top_lay  = (RelativeLayout) findViewById(R.id.main_top_lay);
		main_top_lay.setBackgroundResource(R.drawable.top5);
		top_right.setVisibility(View.GONE);
		top_left.setVisibility(View.VISIBLE);

		app_list = (ListView) findViewById(R.id.app_list);
		this.wait_dialog  = (RelativeLayout) findViewById(R.id.wait_load_dlg);
		this.wait_img  = (ImageView) wait_dialog.findViewById(R.id.loadingImageView);
		this.wait_text  = (TextView) wait_dialog.findViewById(R.id.load_text);
		// The overlay stays up until the handler hides it on message 82 or 83.
		Constant.startLoadAnim(wait_dialog);
		apps = new ArrayList<RecommendAppBean>();
		loadData();
		setListener();
	}

	private void setListener(){
		top_left.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				AppActivity.this.finish();
			}  
		});

		app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Uri uri;
				// Entries with an empty download path open a fixed fallback site address instead.
				if(apps.get(position).getDownLoadPath().equals("")){
					uri = Uri.parse("http://news-portal.example");
				}else{
					uri = Uri.parse(apps.get(position).getDownLoadPath());
				}
				Intent it = new Intent(Intent.ACTION_VIEW, uri);				
				AppActivity.this.startActivity(it);

			}

		});

	}



	/**
	 * Built while the activity is constructed on the main thread, so the codes the loader thread
	 * sends are handled on the main thread, where views may be changed.
	 */
	Handler handler = new Handler(){  
		public void handleMessage(Message msg) { 
			switch(msg.what){
			case 80:
				ToastUtils.getMyToast(AppActivity.this, getResources().getString(R.string.error_msg)).show();
				loadDataAgain();
				break;
			case 81:
				ToastUtils.getMyToast(AppActivity.this, getResources().getString(R.string.has_no_valued_net)).show();
				loadDataAgain();
				break;
			case 82:
				// Compares each name with the app_name string resource to keep this app out of its
				// own recommendations.
				for(int k = 0; k < apps.size(); k++){
					if(apps.get(k).getAppName().equals(getResources().getString(R.string.app_name))){
						apps.remove(k);
					}
				}
				// A fresh adapter is built on each successful load rather than the old one being
				// refreshed.
				adapter = new AppListAdapter(AppActivity.this, apps);
				app_list.setAdapter(adapter);
				wait_dialog.setVisibility(View.GONE);
				break;
			case 83:
				wait_dialog.setVisibility(View.GONE);
				ToastUtils.getMyToast(AppActivity.this, getResources().getString(R.string.has_no_new_application)).show();
				break;
			}
			super.handleMessage(msg);  
		}  
	};  

	private void loadData(){
		// With no connection the handler gets code 81 at once and no thread is started.
		if(NetWorkUtil.getNetWork(AppActivity.this)){
			new Thread(new Runnable() {  
				public void run() {  
					try {
						// A failed request returns an empty string; the catch below then sends
						// message 80, a load error that shows a toast and switches to tap-to-retry.
						json = RequestUtils.getAppList(null, 80);
						JsonUtil jsonUtil = new JsonUtil();
						code = (SerResMessage) jsonUtil.parseJson(json, SerResMessage.class);
						Type ty = new TypeToken<List<RecommendAppBean>>(){}.getType();
						jsonUtil = new JsonUtil();
						apps = jsonUtil.parseJsonForList(code.getMsgBody(), ty);
						// An error reply (no list), null or malformed JSON throws by here.
						if(apps.size() > 0){
							handler.sendEmptyMessage(82);
						}else{
							handler.sendEmptyMessage(83);
						}
					} catch(Exception e){  
						e.printStackTrace();  
						handler.sendEmptyMessage(80);
					}
				}  
			}).start();
		}else{
			handler.sendEmptyMessage(81);
		}
	}

	/**
	 * Turns the wait overlay into a retry button by hiding the spinner image and asking for a tap.
	 * The tap restores the loading look and calls loadData, which reports back through the same
	 * handler codes.
	 */
	private void loadDataAgain(){
		wait_img.setVisibility(View.GONE);
		wait_text.setText("点击重新加载");	
		wait_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				  
				wait_img.setVisibility(View.VISIBLE);
				wait_text.setText("加载中...");	
				loadData();

			}
		});
	}

}
