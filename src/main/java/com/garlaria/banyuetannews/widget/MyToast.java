/*
 * A short toast centred on screen that shows a message in a custom my_toast layout.
 */
package com.garlaria.banyuetannews.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlaria.banyuetannews.R;

public class MyToast extends Toast{
	Context context;
	View view;
	public MyToast(Context context){
		super(context);
		this.context = context;
		// setMessage uses the view inflated here, so the view must exist before any message is
		// set.
		setView();
	}
	
	/**
	 * 设置
	 */
	public void setView(){
		view = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		this.setView(view);
		this.setDuration(Toast.LENGTH_SHORT);
		this.setGravity(Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 设置消息内容
	 */
	public void setMessage(String msg){
		// The message view is looked up again on each call.
		TextView txt = (TextView) view.findViewById(R.id.toast_msg);
		txt.setText(msg);
	}
}
